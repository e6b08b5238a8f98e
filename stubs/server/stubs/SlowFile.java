/*
 * Stand-in for a slow download host: serves one file a little at a time (chunk bytes, then a
 * pause), so that a download is still running while a test pauses, resumes or queues others.
 * Honours one "Range: bytes=N-" like StubServer. Register with
 * server.handle(host, path, new SlowFile(body, chunk, pauseMs)). With cutFirstAt >= 0 the first
 * ranged reply breaks off after that many bytes (a connection lost mid-download).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlowFile implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final byte[] mBody;
    private final int mChunk;
    private final long mPauseMs;
    private int mCutAt;

    public SlowFile(byte[] body, int chunk, long pauseMs) {
        this(body, chunk, pauseMs, -1);
    }

    public SlowFile(byte[] body, int chunk, long pauseMs, int cutFirstAt) {
        mBody = body;
        mChunk = chunk;
        mPauseMs = pauseMs;
        mCutAt = cutFirstAt;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Math.min(Integer.parseInt(m.group(1)), mBody.length);
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (mBody.length - 1) + "/" + mBody.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = mBody.length - from;
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, length == 0 ? -1 : length);
        int end = mBody.length;
        synchronized (this) {
            if (m != null && m.matches() && mCutAt >= 0) {
                end = Math.min(from + mCutAt, mBody.length);
                mCutAt = -1;
            }
        }
        OutputStream out = ex.getResponseBody();
        try {
            for (int at = from; at < end; at += mChunk) {
                out.write(mBody, at, Math.min(mChunk, end - at));
                out.flush();
                Thread.sleep(mPauseMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
        }
    }
}
