/*
 * Base for the Robolectric tests. Before each test it points the Firebase database at a JSON file
 * in a temporary folder, clears the static ad state that persists between tests, and installs a
 * Play services package. launch() then starts craps and waits for its preview, while
 * launchWithRemote pushes an edited copy of the stored config under a newer version. The helpers
 * read and write the "quartet" preferences, the local config JSON and the remote node through Gson
 * and the Firebase client.
 */
package com.ixralin.wallpaper.hdwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Starts craps from its launcher intent on a phone with network and Play services, as the host does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    /**
     * Gives each test its own folder, so database.json starts absent and is removed after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    File database;

    @Before
    public void phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        database = new File(tmp.getRoot(), "database.json");
        // Set before any launch, so the Firebase client used by craps and by writeRemote works on
        // this file, which readRemote then parses directly.
        System.setProperty("firebase.database.file", database.getPath());
        // The process outlives a test here: forget the ad state that the last test left.
        for (Class<?> c : new Class<?>[] {AdManager.class, UnityAds.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Instance fields, synthetic fields and names starting with "__" are left alone.
                if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getName().startsWith("__")) {
                    continue;
                }
                f.setAccessible(true);
                // Collections are emptied in place, which also covers final ones. Other non-final
                // statics get 0 if int, false if boolean, and null otherwise.
                if (f.get(null) instanceof Collection) {
                    ((Collection<?>) f.get(null)).clear();
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? false : null);
                }
            }
        }
        // ConfigTest deletes this package again to launch without Play services.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    ActivityController<craps> launch() {
        // Uses the package's launcher intent, so craps starts the way a home screen would start
        // it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<craps> controller =
                Robolectric.buildActivity(craps.class, intent).create().start().resume().visible();
        // The preview is filled asynchronously, so the helper waits until the image view holds a
        // drawable before returning.
        ImageView preview = (ImageView) controller.get().findViewById(R.id.sunshine);
        idleUntil(() -> preview.getDrawable() != null);
        return controller;
    }

    /** A first launch uploads the bundled config; the remote then gets a newer version of it, edited. */
    ActivityController<craps> launchWithRemote(Consumer<teach> edit) {
        // The first launch stores the bundled config and its version. The edited copy goes to the
        // remote as version()+1, so the second launch downloads it.
        launch();
        teach config = localConfig();
        edit.accept(config);
        writeRemote(version() + 1, config);
        return launch();
    }

    static void idleUntil(BooleanSupplier done) {
        // Up to 500 rounds of idling the looper and sleeping 10 ms, about five seconds, which lets
        // background threads post their results.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("quartet", 0);
    }

    long version() {
        // The bundled version is kept as a string under "jinendra". Long.parseLong throws if it is
        // absent or empty.
        return Long.parseLong(prefs().getString("jinendra", ""));
    }

    teach localConfig() {
        // The local config is the Gson JSON of teach stored under "directives".
        return new Gson().fromJson(prefs().getString("directives", ""), teach.class);
    }

    /** Replaces the stored config and its version, as an earlier run would have left them. */
    void storeLocal(long version, Consumer<teach> edit) {
        teach config = localConfig();
        edit.accept(config);
        // The version goes under "wallis" as a long, and commit writes it synchronously before the
        // next launch.
        prefs().edit().putString("directives", new Gson().toJson(config)).putLong("wallis", version).commit();
    }

    String nodePath() {
        // The node path is the concatenation of two stored strings. readRemote splits it on "/".
        return prefs().getString("extending", "") + prefs().getString("planets", "");
    }

    void writeRemote(long version, teach config) {
        planetary node = new planetary();
        node.inspectors = version;
        node.jung = config;
        // Written through the Firebase client, so it lands in the same database file that the app
        // reads.
        FirebaseDatabase.getInstance().getReference(nodePath()).setValue(node);
    }

    planetary readRemote() throws Exception {
        // Walks the JSON tree one path segment at a time to reach the node, then maps it onto
        // planetary.
        JsonElement node = JsonParser.parseString(new String(Files.readAllBytes(database.toPath())));
        for (String key : nodePath().split("/")) {
            node = node.getAsJsonObject().get(key);
        }
        return new Gson().fromJson(node, planetary.class);
    }

    static int pixel(ImageView view) {
        // Images are compared by the pixel at (5, 5), not byte for byte.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    int wallpaperPixel(int position) {
        // R.array.curtain lists the drawable names in gallery order.
        String name = app.getResources().getStringArray(R.array.curtain)[position];
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        return BitmapFactory.decodeResource(app.getResources(), id).getPixel(5, 5);
    }

    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Activity started(Activity from, Class<? extends Activity> type) {
        // Robolectric only records started intents, so the next one is taken and its activity is
        // built and set up by hand.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
