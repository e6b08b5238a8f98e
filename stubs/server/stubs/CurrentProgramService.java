/*
 * Stand-in for the CA-box current-programme service (interact.example
 * /api/v1/InteractProgram/currentProgram?source=03&aliasNames=<a,b,...>): answers one entry per alias
 * name asked for, in the form the app reads ({"errorno":10000,"data":[{"channelId","aliasName",
 * "current":{"programName"}}]}), the programme named after the alias and the current hour (GMT+8).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

public class CurrentProgramService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String names = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("aliasNames=")) {
                names = URLDecoder.decode(pair.substring("aliasNames=".length()), "UTF-8");
            }
        }
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        StringBuilder data = new StringBuilder();
        int i = 0;
        for (String name : names.split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // The channel id is only the entry's running number (1, 2, ...) and the programme name
            // is the alias plus the current hour, where the real service gives each channel's own
            // id and its actual programme.
            data.append(i == 0 ? "" : ",").append("{\"channelId\":\"").append(++i).append("\",\"aliasName\":\"")
                    .append(name.replace("\"", "\\\"")).append("\",\"current\":{\"programName\":\"")
                    .append(name.replace("\"", "\\\"")).append(String.format(" at %02d:00", hour)).append("\"}}");
        }
        byte[] body = ("{\"errorno\":10000,\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
