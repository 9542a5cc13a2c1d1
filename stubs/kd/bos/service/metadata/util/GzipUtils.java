/*
 * Stand-in for the platform's gzip utilities.
 */
package kd.bos.service.metadata.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compress(String text, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(charset));
        }
        return bytes.toByteArray();
    }
}
