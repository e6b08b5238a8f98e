/*
 * Stand-in for the video-address parse service (vpsea.flvcd.com/parse-ios.php), which turns a video
 * page's address and a format code into the stream addresses of that format (FLVCDTask). It answers
 * from the server's data: the page http://HOST/PATH is described by DATA/vpsea.flvcd.com/pages/HOST/PATH.json,
 *   {"source":"...","title":"...","thumb":"...","total_duration":ms,
 *    "formats":[{"code":"normal","name":"Standard","V":["http://.../1.mp4", ...]}, ...]}
 * and for the asked format (the first one when the code is empty or unknown) the answer is the
 * service's form: {"source","title","thumb","total_duration","formatList":"a|b","formatCodeList":"x|y",
 * "format":code,"V":[{"U":url}],"TYPE":"DIRECT"}. A page with no description gets the service's error
 * form {"error":1,"code":"NOT_SUPPORT_URL","description":"..."}.
 * Register: server.handle("vpsea.flvcd.com", "/parse-ios.php", new FlvcdParse(server.dataDir())).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlvcdParse implements HttpHandler {

    private final File mDataDir;

    public FlvcdParse(File dataDir) {
        mDataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String page = query.get("url");
        String format = query.get("format");
        String answer;
        try {
            File file = page == null ? null : describing(page);
            answer = file == null ? error(page)
                    : answer(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)),
                            format);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** The data file of a page address, or null when there is none. */
    private File describing(String page) {
        URI uri;
        try {
            uri = URI.create(page);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String host = uri.getHost();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (host == null || path.contains("..")) {
            return null;
        }
        File file = new File(mDataDir, "vpsea.flvcd.com/pages/" + host.toLowerCase() + path + ".json");
        return file.isFile() ? file : null;
    }

    private static String answer(JSONObject page, String format) throws JSONException {
        JSONArray formats = page.getJSONArray("formats");
        JSONObject chosen = formats.getJSONObject(0);
        StringBuilder names = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < formats.length(); i++) {
            JSONObject f = formats.getJSONObject(i);
            if (f.getString("code").equals(format)) {
                chosen = f;
            }
            names.append(i == 0 ? "" : "|").append(f.getString("name"));
            codes.append(i == 0 ? "" : "|").append(f.getString("code"));
        }
        JSONArray v = new JSONArray();
        JSONArray urls = chosen.getJSONArray("V");
        for (int i = 0; i < urls.length(); i++) {
            v.put(new JSONObject().put("U", urls.getString(i)));
        }
        JSONObject out = new JSONObject();
        for (String key : new String[] { "source", "title", "thumb", "total_duration" }) {
            if (page.has(key)) {
                out.put(key, page.get(key));
            }
        }
        return out.put("formatList", names.toString()).put("formatCodeList", codes.toString())
                .put("format", chosen.getString("code")).put("V", v).put("TYPE", "DIRECT").toString();
    }

    private static String error(String page) throws JSONException {
        return new JSONObject().put("error", 1).put("code", "NOT_SUPPORT_URL")
                .put("description", "no video found at " + page).toString();
    }
}
