package com.quadatec.stvpush.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /** The setting naming the push servers: the file files/push_server, one "host" or "host:port" a line. */
    public static final String SERVER_FILE = "push_server";

    /**
     * The push server addresses of the setting, in order. The list is the caller's own (it drops
     * entries that fail); it is empty when nothing is set, and the service then asks for addresses
     * through RequestIpTask.
     */
    public static List<String> getIpAddress(Context context) {
        List<String> ips = new ArrayList<String>();
        File file = new File(context.getFilesDir(), SERVER_FILE);
        if (!file.exists()) {
            LogUtils.i("No push server set in " + file.getPath());
            return ips;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    ips.add(line);
                }
            }
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        LogUtils.i("Push server addresses: " + ips);
        return ips;
    }
}
