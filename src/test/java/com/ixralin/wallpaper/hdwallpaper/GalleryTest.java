/*
 * Tests craps's wallpaper screen. The gallery lists every drawable named in R.array.curtain, and
 * the preview follows the selection. The arvind, portions and nearly buttons end in a device
 * wallpaper, a file in Downloads and a share chooser. Images are compared by the pixel at (5, 5)
 * of decoded bitmaps, and file names and messages are rebuilt from strings the app keeps in
 * preferences.
 */
package com.ixralin.wallpaper.hdwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class GalleryTest extends AppHarness {

    /**
     * Granted through the shadow application, or passed to onRequestPermissionsResult by hand.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void launchShowsEveryWallpaperPreviewsTheSelectedOneAndCountsLaunches() {
        craps activity = launch().get();

        Gallery gallery = (Gallery) activity.findViewById(R.id.paved);
        assertEquals(app.getResources().getStringArray(R.array.curtain).length, gallery.getCount());
        assertEquals(wallpaperPixel(gallery.getSelectedItemPosition()),
                pixel((ImageView) activity.findViewById(R.id.sunshine)));
        // "civil" counts launches: one after the first launch and two after the second.
        assertEquals(1, prefs().getLong("civil", 0));

        launch();
        assertEquals(2, prefs().getLong("civil", 0));
    }

    @Test
    public void selectingAnotherWallpaperDecodesItIntoThePreview() {
        craps activity = launch().get();
        ImageView preview = (ImageView) activity.findViewById(R.id.sunshine);
        int first = pixel(preview);

        ((Gallery) activity.findViewById(R.id.paved)).setSelection(2);
        // The new preview arrives asynchronously, so the test waits until the sampled pixel
        // differs from the first one.
        idleUntil(() -> pixel(preview) != first);

        assertEquals(wallpaperPixel(2), pixel(preview));
    }

    @Test
    public void setMakesTheSelectedWallpaperTheDevicesAndOpensGerald() {
        craps activity = launch().get();
        ((Gallery) activity.findViewById(R.id.paved)).setSelection(1);

        activity.findViewById(R.id.arvind).performClick();

        // Robolectric's wallpaper manager shadow keeps the bitmap that was set for the system
        // wallpaper.
        assertEquals(wallpaperPixel(1), shadowOf(WallpaperManager.getInstance(app))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
        // One set raises both "wagering" and "elegant" to 1. gerald then shows the "tamiflu" text.
        assertEquals(1, prefs().getLong("wagering", 0));
        assertEquals(1, prefs().getLong("elegant", 0));
        TextView message = (TextView) started(activity, gerald.class).findViewById(R.id.message);
        assertEquals(prefs().getString("tamiflu", null), message.getText().toString());
    }

    File savedFile(String name) {
        // The saved name wraps the wallpaper's name in four stored strings: two before it and two
        // after it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                prefs().getString("making", "") + prefs().getString("lingamoorthy", "") + name
                        + prefs().getString("wednesdays", "") + prefs().getString("backing", ""));
    }

    byte[] wallpaperBytes(String name) throws Exception {
        try (InputStream in = app.getResources().openRawResource(
                app.getResources().getIdentifier(name, "drawable", app.getPackageName()))) {
            // The drawable's raw bytes are read so the saved file can be checked as an exact copy.
            return in.readAllBytes();
        }
    }

    @Test
    public void saveWithThePermissionCopiesTheWallpaperIntoDownloads() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        craps activity = launch().get();

        // Two saves of the same wallpaper write the same file and raise "shops" and "stat" to 2.
        activity.findViewById(R.id.portions).performClick();
        activity.findViewById(R.id.portions).performClick();

        File saved = savedFile("ocean");
        assertArrayEquals(wallpaperBytes("ocean"), Files.readAllBytes(saved.toPath()));
        assertEquals(2, prefs().getLong("shops", 0));
        assertEquals(2, prefs().getLong("stat", 0));
        String message = ((TextView) started(activity, gerald.class).findViewById(R.id.message)).getText().toString();
        // gerald's message starts with the "gong" text and ends with the saved file's name.
        assertTrue(message, message.startsWith(prefs().getString("gong", "")) && message.endsWith(saved.getName()));
    }

    @Test
    public void saveAsksForThePermissionAndFinishesOnlyWhenGranted() throws Exception {
        craps activity = launch().get();

        activity.findViewById(R.id.portions).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Discards whatever the click started, so the null check after the denial concerns only
        // the permission result.
        shadowOf(activity).getNextStartedActivity();
        assertFalse(savedFile("ocean").exists());

        // A denial writes nothing and opens nothing.
        activity.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(savedFile("ocean").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(STORAGE);
        // After a grant the pending save runs: the file is written and gerald opens.
        activity.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(wallpaperBytes("ocean"), Files.readAllBytes(savedFile("ocean").toPath()));
        assertEquals(gerald.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsAContentUriOfThePngWrittenIntoTheCache() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        craps activity = launch().get();

        activity.findViewById(R.id.nearly).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(prefs().getString("everyday", null), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the ACTION_SEND intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("image/png", send.getType());
        // The PNG goes into a cache subfolder named by "stranded". Its file name is built from
        // three stored strings.
        File written = new File(new File(app.getCacheDir(), prefs().getString("stranded", "")),
                prefs().getString("doctorate", "") + prefs().getString("wednesdays", "") + prefs().getString("missions", ""));
        // Querying the content URI returns the written file's display name and size.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            file.moveToFirst();
            assertEquals(written.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(written.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Decoding the shared PNG gives the pixel of wallpaper 0, the item selected at launch.
        assertEquals(wallpaperPixel(0), BitmapFactory.decodeByteArray(Files.readAllBytes(written.toPath()), 0, (int) written.length()).getPixel(5, 5));
    }
}
