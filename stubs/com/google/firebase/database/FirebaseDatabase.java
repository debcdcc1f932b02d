// Stand-in for Firebase Realtime Database (no registry here serves it): the database is one JSON
// tree kept in the file that the system property "firebase.database.file" names.
package com.google.firebase.database;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseDatabase {
    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(new File(System.getProperty("firebase.database.file",
                "target/firebase-database.json")));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The whole tree; an absent file is an empty database. Throws when the file isn't a JSON object. */
    JsonObject read() throws IOException {
        if (!file.exists()) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    void write(JsonObject root) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }
}
