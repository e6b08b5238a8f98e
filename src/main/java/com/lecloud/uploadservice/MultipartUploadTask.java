/*
 * Sends one file with form fields as a multipart/form-data POST in three pieces: a UTF-8 head with
 * a part per field plus the file part's header, the file's raw bytes, and a closing boundary. The
 * connection comes from UploadService.HTTP_STACK. Progress goes to UploadTask.progress against the
 * sum of the three lengths. When cancel clears shouldContinue, sending stops between buffers and
 * upload returns null without writing the tail.
 */
package com.lecloud.uploadservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Posts the form fields and the file as multipart/form-data (the file in the part "file"). */
public class MultipartUploadTask extends UploadTask {

    @Override
    protected CdeServerResponse upload() throws Exception {
        // The boundary is built from the current time. It must not occur in any field value or in
        // the file's bytes, or the server would split the body there.
        String boundary = "-------UploadService" + System.currentTimeMillis();
        File file = new File(params.filePath);
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> field : params.fields.entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                    .append(field.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(params.fileName).append("\"\r\n")
                .append("Content-Type: application/zip\r\n\r\n");
        // Sizes are counted in encoded UTF-8 bytes, not characters, so total matches what is
        // written. For example, a 300-byte head, a 1000-byte file and a 40-byte tail give total
        // 1340.
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        long total = headBytes.length + file.length() + tailBytes.length;

        HttpURLConnection connection = UploadService.HTTP_STACK.createConnection("POST", params.serverUrl);
        try {
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            long sent = 0;
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(headBytes);
                sent += headBytes.length;
                byte[] buf = new byte[UploadService.BUFFER_SIZE];
                int len;
                while (shouldContinue && (len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    sent += len;
                    progress(sent, total);
                }
                // Returning here still closes both streams and disconnects in finally. run then
                // sees shouldContinue false and reports CANCELLED.
                if (!shouldContinue) {
                    return null;
                }
                out.write(tailBytes);
                sent += tailBytes.length;
                // After the tail, sent equals total when the file length held steady. That lets
                // this last report pass UploadTask.progress's time throttle.
                progress(sent, total);
            }
            int code = connection.getResponseCode();
            // For codes of 400 and up, the answer is read from the error stream. That stream can
            // be null, and then the body is empty.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new CdeServerResponse(code, body == null ? "" : read(body));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end, closes it, and decodes all the bytes at once as UTF-8. Decoding
     * at the end keeps multi-byte characters that span buffers intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
