/*
 * Stand-in for the platform's GPT action interface: an action the GPT runtime calls by name.
 */
package kd.bos.form.gpt;

import java.util.Map;

public interface IGPTAction {

    Map<String, String> invokeAction(String action, Map<String, String> param);
}
