/*
 * Stand-in for the feedback service's upload endpoint (upload.example /api/v1/feedback), which
 * takes a multipart/form-data POST. Besides what StubServer keeps of every POST, it unpacks the
 * parts: DATA/<host>/<path>/received/<n>/<field name> holds each part's bytes (a file part's file
 * name goes to <field name>.filename), and .../<n>/query the request's query (_ak, _time, _sign).
 * Answers {"errno":10000}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackUpload implements HttpHandler {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File mDataDir;

    public FeedbackUpload(File dataDir) {
        mDataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = type == null ? null : BOUNDARY.matcher(type);
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) || b == null || !b.find()) {
            reply(ex, 400, "{\"errno\":400}");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        File folder = new File(mDataDir, hostOf(ex) + ex.getRequestURI().getPath() + "/received");
        File dir;
        synchronized (FeedbackUpload.class) {
            int n = 1;
            while (new File(folder, String.valueOf(n)).exists()) {
                n++;
            }
            dir = new File(folder, String.valueOf(n));
            if (!dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        Files.write(new File(dir, "query").toPath(), (query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                String field = new File(name.group(1)).getName();
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                Files.write(new File(dir, field).toPath(), content);
                Matcher filename = FILENAME.matcher(headers);
                if (filename.find()) {
                    Files.write(new File(dir, field + ".filename").toPath(),
                            filename.group(1).getBytes(StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
        reply(ex, 200, "{\"errno\":10000}");
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        return host.trim().toLowerCase(java.util.Locale.ROOT);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
