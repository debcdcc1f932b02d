// Stand-in for Firebase Realtime Database: the node read at a path, null where it is absent.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {
    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    public <T> T getValue(Class<T> valueType) {
        if (node == null || node.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(node, valueType);
    }
}
