/*
 * Stand-in for the platform's attachment service: each record's attachment panels hold maps
 * (url, name, ...) that the platform uploaded.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentServiceHelper {

    private static final Map<String, List<Map<String, Object>>> PANELS = new ConcurrentHashMap<>();

    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        PANELS.computeIfAbsent(formId + "/" + pkId + "/" + attachKey, key -> new ArrayList<>()).addAll(attachments);
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean includeTemp) {
        return new ArrayList<>(PANELS.getOrDefault(formId + "/" + pkId + "/" + attachKey, new ArrayList<>()));
    }
}
