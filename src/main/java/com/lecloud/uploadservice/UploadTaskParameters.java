/*
 * Holds one upload's inputs and moves them through an Intent. toBundle writes each value under a
 * fixed key, and fromBundle reads the same keys back through the constructor. The constructor
 * copies the fields map, so the caller's map and the Bundle's map are not the one held here.
 */
package com.lecloud.uploadservice;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** What one upload sends: its id, the server address, the file and the form fields. */
public class UploadTaskParameters {

    private final String id;
    final String serverUrl;
    final String filePath;
    final String fileName;
    final Map<String, String> fields;

    UploadTaskParameters(String id, String serverUrl, String filePath, String fileName, Map<String, String> fields) {
        this.id = id;
        this.serverUrl = serverUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        // A null map becomes an empty one, so code that iterates the fields needs no null check.
        this.fields = fields == null ? new HashMap<String, String>() : new HashMap<String, String>(fields);
    }

    public String getId() {
        return id;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("serverUrl", serverUrl);
        bundle.putString("filePath", filePath);
        bundle.putString("fileName", fileName);
        // The map is stored as a HashMap copy because a Bundle takes it as a Serializable and the
        // field is declared as a plain Map.
        bundle.putSerializable("fields", new HashMap<String, String>(fields));
        return bundle;
    }

    /**
     * The "fields" entry is taken to be the string map that toBundle put there. If it is missing,
     * the null becomes an empty map in the constructor.
     */
    @SuppressWarnings("unchecked")
    static UploadTaskParameters fromBundle(Bundle bundle) {
        return new UploadTaskParameters(bundle.getString("id"), bundle.getString("serverUrl"),
                bundle.getString("filePath"), bundle.getString("fileName"),
                (Map<String, String>) bundle.getSerializable("fields"));
    }
}
