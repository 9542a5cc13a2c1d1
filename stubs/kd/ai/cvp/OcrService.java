/*
 * Stand-in for the platform's OCR service (ai / cvp / OcrService); an OCR engine would outgrow its
 * callers, so a task reads the file at the given path or http link as text in the background, then
 * calls back the service named in its callback settings with the task's final state.
 */
package kd.ai.cvp;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;

public class OcrService {

    private static final Log logger = LogFactory.getLog(OcrService.class);

    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();

    /**
     * Starts a task for the file and answers its id, or a non-zero errorCode for an empty file url.
     */
    public String complexDocExtract(String bizTaskId, String fileUrl, Boolean extractTable, Boolean extractImageInDoc,
                                    Map<String, String> callBack) {
        if (StringUtils.isEmpty(fileUrl)) {
            return reply(1, "fileUrl is empty", null);
        }
        String taskId = UUID.randomUUID().toString();
        tasks.put(taskId, state(taskId, "running", 0));
        Thread worker = new Thread(() -> work(taskId, fileUrl, callBack), "ocr-" + taskId);
        worker.setDaemon(true);
        worker.start();
        return reply(0, "success", taskId);
    }

    public String queryComplexDocExtractInfo(String taskId) {
        JSONObject task = tasks.get(taskId);
        return task == null ? reply(2, "task not found: " + taskId, null) : reply(0, "success", task);
    }

    private void work(String taskId, String fileUrl, Map<String, String> callBack) {
        JSONObject done;
        try {
            // No recognition runs here: the file's bytes are decoded as UTF-8 text, so an image or
            // scanned page gives garbled content, where an OCR service would return the text it
            // recognizes in the image.
            String text = new String(read(fileUrl), StandardCharsets.UTF_8);
            done = state(taskId, "success", 100);
            done.put("docContent", text);
        } catch (Exception e) {
            logger.error("cannot read {}", fileUrl, e);
            done = state(taskId, "error", 100);
        }
        done.put("endDataTimestamps", System.currentTimeMillis());
        tasks.put(taskId, done);
        DispatchServiceHelper.invokeBizService(callBack.get("bizCloudId"), callBack.get("bizAppId"),
                callBack.get("bizCallBackService"), callBack.get("bizCallBackMethod"), done.toJSONString());
    }

    private static byte[] read(String fileUrl) throws IOException {
        if (!fileUrl.startsWith("http")) {
            return Files.readAllBytes(Paths.get(fileUrl));
        }
        try (InputStream in = new URL(fileUrl).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static JSONObject state(String taskId, String status, int progress) {
        JSONObject state = new JSONObject();
        state.put("taskId", taskId);
        state.put("status", status);
        state.put("progress", progress);
        return state;
    }

    private static String reply(int errorCode, String description, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("requestId", UUID.randomUUID().toString());
        reply.put("errorCode", errorCode);
        reply.put("description", description);
        reply.put("data", data);
        return reply.toJSONString();
    }
}
