/*
 * Document extraction (complexDocExtract) through the platform's OCR service and its callback.
 */
package kd.tmc.tgptas.mservice.gpt.billcr.action;

import static kd.tmc.tgptas.example.PlatformExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.tgptas.example.PlatformExample;
import kd.tmc.tgptas.mservice.gpt.billcr.ocr.ComplexDocExtractCallBackService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test calls the action itself; the gai_file ids and links point at files written by the
 * test.
 */
class DocExtractActionTest {

    private final DocExtractAction action = new DocExtractAction();

    @BeforeAll
    static void login() {
        // Login also registers the default callback service and the base records.
        PlatformExample.login();
    }

    @Test
    void extractsTheTextOfAGaiFilesAttachmentAndCallsBack(@TempDir Path dir) throws Exception {
        // Capacity 1: add throws IllegalStateException if a second callback arrives.
        BlockingQueue<String> callbacks = new ArrayBlockingQueue<>(1);
        // The subclass keeps the default work through super, then records the content so the test
        // can wait for it.
        DispatchServiceHelper.register("tmc", "tgptas", "ComplexDocExtractCallBackService", new ComplexDocExtractCallBackService() {
            @Override
            public void callback(String content) {
                super.callback(content);
                callbacks.add(content);
            }
        });
        Path file = dir.resolve("doc.txt");
        Files.write(file, "第一行\nsecond line\n".getBytes(StandardCharsets.UTF_8));

        // fileUrl is the new gai_file id as text.
        Map<String, String> result = action.invokeAction("complexDocExtract", map("fileUrl", String.valueOf(PlatformExample.putGaiFile(file))));

        assertEquals("success", result.get("status"));
        // The content comes back byte for byte, newlines included.
        assertEquals("第一行\nsecond line\n", result.get("docContent"));
        // Waits up to 10 seconds, since the callback may come after invokeAction has returned.
        String callback = callbacks.poll(10, TimeUnit.SECONDS);
        assertTrue(callback.contains(result.get("taskId")) && callback.contains("success"), callback);
    }

    @Test
    void extractsTheTextOfAPlainHttpLink(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("link.txt");
        Files.write(file, "linked text".getBytes(StandardCharsets.UTF_8));
        // A plain http link needs the web server running.
        HttpServer server = PlatformExample.startWebServer();
        try {
            // @TempDir sits under java.io.tmpdir by default, so the file's path relative to that
            // folder is a path the server serves; backslashes are turned to '/' for Windows paths.
            String link = System.getProperty("domain.contextUrl") + "/"
                    + Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().relativize(file).toString().replace('\\', '/');

            assertEquals("linked text", action.invokeAction("complexDocExtract", map("fileUrl", link)).get("docContent"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void failsWithoutFileUrlOrWhenTheServiceRefuses() {
        // A missing fileUrl throws before any service call.
        assertEquals("fileUrl param is required",
                assertThrows(KDBizException.class, () -> action.invokeAction("complexDocExtract", map())).getMessage());
        // A gai_file id with no record gives no url, which the service answers with a non-zero code.
        assertEquals("fileUrl is empty",
                assertThrows(KDBizException.class, () -> action.invokeAction("complexDocExtract", map("fileUrl", "42"))).getMessage());
    }

    @Test
    void returnsStatusErrorForAFileThatCannotBeRead(@TempDir Path dir) {
        // A path to no file answers status error instead of throwing.
        Map<String, String> result = action.invokeAction("complexDocExtract", map("fileUrl", dir.resolve("missing.txt").toString()));

        assertEquals("error", result.get("status"));
    }

    @Test
    void getFilePathKeepsAPathAndCutsAnHttpUrlToItsPathQuery() {
        // A plain path is kept, a url is cut to its path parameter, and a url without one is kept
        // whole.
        assertEquals("/data/a.txt", action.getFilePath("/data/a.txt"));
        assertEquals("/data/a.txt", action.getFilePath("http://host/download?id=1&path=/data/a.txt"));
        assertEquals("http://host/download?id=1", action.getFilePath("http://host/download?id=1"));
    }
}
