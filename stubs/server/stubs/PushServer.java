/*
 * Stand-in for the push server that the push client (com.quadatec.stvpush) keeps a TCP connection
 * to, which no machine here can reach. It speaks the client's framing: a 10-byte big-endian header
 * (type:u8, version:u8, seq:int32, bodyLength:int32) and a body that is AES/ECB/PKCS5 under the key
 * the client's AesUtils holds, JSON inside. It answers, with the request's sequence number:
 *   0 heartbeat  -> 0 (header only)          1 init     -> 2 {"result":0,"hb":..,"reconn":30}
 *   3 register   -> 4 {"result":0,"appid","regid":"reg-<appid>","pkg"}
 *   5 unregister -> 6 {"result":0,"appid"}   50 sync    -> 51 {"apps":[the apps it was given]}
 * each 200 ms after the request, as across a network; it logs the rest (11 push ack, 27 message
 * count, 8 ping reply ...). It pushes what the run gives it: push(type, json) (10 = message or
 * notice), sent to every client that finished init.
 *
 * Start:  java stubs/server/stubs/PushServer.java PORT [SCRIPT]
 * SCRIPT lines:  app {"pkg":..,"appid":..,"regid":..}   an app the sync reply lists
 *                push TYPE {json}                          sent once, half a second after a
 *                                                          client's sync was answered
 * Every frame in or out logs one line: "push-server: <- init seq 1 {..}".
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {

    /** One frame the server received: type, sequence and the decrypted body ("" when none). */
    public static final class Frame {
        public final int type;
        public final int seq;
        public final String body;

        Frame(int type, int seq, String body) {
            this.type = type;
            this.seq = seq;
            this.body = body;
        }
    }

    private static final byte[] KEY = "qdt-stvpush-key!".getBytes(StandardCharsets.UTF_8);

    private final ServerSocket mServer;
    private final List<Client> mClients = new CopyOnWriteArrayList<Client>();
    private final List<Frame> mReceived = new CopyOnWriteArrayList<Frame>();
    private final List<String> mApps = new CopyOnWriteArrayList<String>();
    private final List<String[]> mScripted = new CopyOnWriteArrayList<String[]>();
    private volatile int mHeartbeat = 240;
    private int mSeq = 100000;

    public PushServer(int port) throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public int port() {
        return mServer.getLocalPort();
    }

    /** The heartbeat interval (seconds) the init reply gives. */
    public void setHeartbeat(int seconds) {
        mHeartbeat = seconds;
    }

    /** An app the sync reply lists. */
    public void addApp(String json) {
        mApps.add(json);
    }

    public List<Frame> received() {
        return new ArrayList<Frame>(mReceived);
    }

    /** The first received frame of this type, waiting for it up to timeoutMs; null if none came. */
    public Frame await(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Frame f : mReceived) {
                if (f.type == type) {
                    return f;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public void start() {
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        Socket socket = mServer.accept();
                        log("client connected from " + socket.getRemoteSocketAddress());
                        Client client = new Client(socket);
                        mClients.add(client);
                        Thread t = new Thread(client, "push-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        mServer.close();
        for (Client c : mClients) {
            c.close();
        }
    }

    /** Sends a frame of this type with a JSON body to every client that finished init. */
    public int push(int type, String json) throws IOException {
        int sent = 0;
        for (Client c : mClients) {
            if (c.initialized) {
                c.send(type, nextSeq(), json);
                sent++;
            }
        }
        return sent;
    }

    private synchronized int nextSeq() {
        return ++mSeq;
    }

    private static void log(String line) {
        System.out.println("push-server: " + line);
    }

    private static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        if (!m.find()) {
            return "";
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String name(int type) {
        switch (type) {
            case 0: return "heartbeat";
            case 1: return "init";
            case 2: return "init reply";
            case 3: return "register";
            case 4: return "register reply";
            case 5: return "unregister";
            case 8: return "ping reply";
            case 10: return "push";
            case 11: return "push ack";
            case 27: return "message count";
            case 50: return "sync";
            case 51: return "sync reply";
            default: return "type " + type;
        }
    }

    private final class Client implements Runnable {
        private final Socket mSocket;
        volatile boolean initialized;

        Client(Socket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(mSocket.getInputStream());
                byte[] head = new byte[10];
                while (true) {
                    in.readFully(head);
                    ByteBuffer bf = ByteBuffer.wrap(head);
                    int type = bf.get() & 0xff;
                    bf.get();
                    int seq = bf.getInt();
                    int length = bf.getInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    String json = length == 0 ? "" : new String(aes(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8);
                    mReceived.add(new Frame(type, seq, json));
                    log("<- " + name(type) + " seq " + seq + " " + json);
                    answer(type, seq, json);
                }
            } catch (IOException e) {
                log("client gone: " + e.getMessage());
            } finally {
                mClients.remove(this);
                close();
            }
        }

        private void answer(int type, int seq, String json) throws IOException {
            if (type == 0 || type == 1 || type == 3 || type == 5 || type == 50) {
                // Answered as across a network, not at once: meanwhile the client arms its reply
                // deadline and stores the request's row on its other threads.
                sleep(200);
            }
            switch (type) {
                case 0:
                    send(0, seq, null);
                    break;
                case 1:
                    send(2, seq, "{\"result\":0,\"hb\":" + mHeartbeat + ",\"reconn\":30}");
                    initialized = true;
                    break;
                case 3: {
                    String appid = field(json, "appid");
                    send(4, seq, "{\"result\":0,\"appid\":" + quote(appid) + ",\"regid\":" + quote("reg-" + appid)
                            + ",\"pkg\":" + quote(field(json, "pkg")) + "}");
                    break;
                }
                case 5:
                    send(6, seq, "{\"result\":0,\"appid\":" + quote(field(json, "appid")) + "}");
                    break;
                case 50:
                    send(51, seq, "{\"apps\":[" + String.join(",", mApps) + "]}");
                    pushScripted();
                    break;
                default:
                    break;
            }
        }

        private void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** The script's pushes, once, half a second after the sync was answered. */
        private void pushScripted() {
            final List<String[]> pushes = new ArrayList<String[]>(mScripted);
            mScripted.removeAll(pushes);
            if (pushes.isEmpty()) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        for (String[] p : pushes) {
                            send(Integer.parseInt(p[0]), nextSeq(), p[1]);
                        }
                    } catch (Exception e) {
                        log("push failed: " + e.getMessage());
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        synchronized void send(int type, int seq, String json) throws IOException {
            byte[] body = json == null ? new byte[0] : aes(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8));
            ByteBuffer frame = ByteBuffer.allocate(10 + body.length);
            frame.put((byte) type).put((byte) 1).putInt(seq).putInt(body.length).put(body);
            OutputStream out = mSocket.getOutputStream();
            out.write(frame.array());
            out.flush();
            log("-> " + name(type) + " seq " + seq + (json == null ? "" : " " + json));
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 20000);
        if (args.length > 1) {
            for (String raw : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.startsWith("app ")) {
                    server.addApp(line.substring(4).trim());
                } else if (line.startsWith("push ")) {
                    String[] parts = line.substring(5).trim().split("\\s+", 2);
                    server.mScripted.add(parts);
                }
            }
        }
        server.start();
        log("listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
