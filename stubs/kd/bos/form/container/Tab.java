/*
 * Stand-in for the platform's tab control: its tab pages and the key of the one shown.
 */
package kd.bos.form.container;

public class Tab extends Container {

    private String currentTab;

    public String getCurrentTab() {
        return currentTab;
    }

    public void activeTab(String tabKey) {
        this.currentTab = tabKey;
    }
}
