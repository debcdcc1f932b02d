// Stand-in for Firebase Realtime Database: a path in the JSON tree of FirebaseDatabase's file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Unlike Firebase, which throws DatabaseException for names holding '.', '#', '$', '[' or ']',
     * this stub appends any name unchecked.
     */
    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** Writes the value, converted with Gson, at this path, making the parent nodes it lacks. */
    public void setValue(Object value) {
        // Unlike Firebase, whose setValue returns before the write completes, this stub writes the
        // file at once and only logs failures.
        try {
            JsonObject root = database.read();
            JsonObject node = root;
            String[] keys = keys();
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof JsonObject)) {
                    node.add(keys[i], new JsonObject());
                }
                node = node.getAsJsonObject(keys[i]);
            }
            node.add(keys[keys.length - 1], new Gson().toJsonTree(value));
            database.write(root);
        } catch (IOException | RuntimeException e) {
            Log.e("FirebaseDatabase", "setValue " + path + ": " + e);
        }
    }

    /** Reads the node once and answers on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement node;
                try {
                    node = database.read();
                } catch (IOException | RuntimeException e) {
                    listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                    return;
                }
                for (String key : keys()) {
                    node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
                }
                listener.onDataChange(new DataSnapshot(node));
            }
        });
    }

    private String[] keys() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }
}
