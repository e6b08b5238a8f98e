/*
 * Stand-in for the live-TV programme guide service (live-api.example /v1/playbill/wholeday/1016/<channelId>):
 * answers the whole day's playbill of the channel asked for, in the form the app's guide parser reads
 * ({"rows":[{"title","playTime","endTime","duration","id","viewPic"}]}, times "yyyy-MM-dd HH:mm:ss" in
 * GMT+8): one programme an hour, today, each titled with the channel id and its start hour.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PlaybillService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String channelId = path.substring(path.lastIndexOf('/') + 1);
        TimeZone gmt8 = TimeZone.getTimeZone("GMT+8");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(gmt8);
        Calendar hour = Calendar.getInstance(gmt8);
        hour.set(Calendar.HOUR_OF_DAY, 0);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        StringBuilder rows = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            String begin = format.format(hour.getTime());
            hour.add(Calendar.HOUR_OF_DAY, 1);
            rows.append(h == 0 ? "" : ",").append("{\"title\":\"Channel ").append(channelId)
                    .append(String.format(" at %02d:00", h)).append("\",\"playTime\":\"").append(begin)
                    .append("\",\"endTime\":\"").append(format.format(hour.getTime()))
                    .append("\",\"duration\":\"3600\",\"id\":\"").append(h + 1).append("\",\"viewPic\":\"\"}");
        }
        byte[] body = ("{\"rows\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
