/*
 * Stand-in for the platform's tab page: a container shown as one tab.
 */
package kd.bos.form.container;

public class TabPage extends Container {
}
