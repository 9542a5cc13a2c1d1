/*
 * Stand-in for the platform's GPT form action interface: an action the GPT runtime calls on a page.
 */
package kd.bos.form.gpt;

import java.util.Map;

public interface IGPTFormAction {

    Map<String, String> invokeAction(String pageId, String action, Map<String, String> param);
}
