/*
 * Stand-in for the live-TV time service (api.letv.com /time): answers the current time of this
 * machine, {"stime":<seconds since 1970>}, from which live TV computes its server-time offset.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TimeService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = ("{\"stime\":" + (System.currentTimeMillis() / 1000) + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
