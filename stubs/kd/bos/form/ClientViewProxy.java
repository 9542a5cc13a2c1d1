/*
 * Stand-in for the platform's client proxy: keeps, in order, each control method call sent to the
 * browser, where the platform reads them.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientViewProxy {

    private final List<Map<String, Object>> actions = new ArrayList<>();

    public void invokeControlMethod(String key, String methodName, Object... args) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("key", key);
        action.put("methodName", methodName);
        action.put("args", Arrays.asList(args));
        actions.add(action);
    }

    public List<Map<String, Object>> getActions() {
        return actions;
    }
}
