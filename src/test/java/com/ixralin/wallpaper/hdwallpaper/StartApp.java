/*
 * Registers a Play services package, drives craps through create, start, resume and visible, then
 * pumps the main looper until the sunshine image has a drawable or the wait runs out. Only after
 * that wait does it read the gallery, the buttons and the stored civil value, so that work posted
 * to the main thread, such as the stubs' Handler callbacks, has had its chance to run.
 */
package com.ixralin.wallpaper.hdwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts craps from its launcher intent on a phone with network and Google Play
 * services, prints what the screen holds and writes a picture of the window to
 * target/start-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The GoogleApiAvailability stub reports SUCCESS only when the package manager knows this
        // package.
        shadowOf(app.getPackageManager()).installPackage(playServices);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        craps activity = Robolectric.buildActivity(craps.class, launch).create().start().resume().visible().get();
        ImageView preview = (ImageView) activity.findViewById(R.id.sunshine);
        // The loop runs at most 250 rounds of 20 ms, about five seconds, and each idle runs the
        // tasks posted to the main looper.
        for (int i = 0; i < 250 && preview.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Gallery gallery = (Gallery) activity.findViewById(R.id.paved);
        String[] names = app.getResources().getStringArray(R.array.curtain);
        System.out.println("Wallpapers in the gallery: " + gallery.getCount());
        // With nothing selected the position is -1, and indexing names throws.
        System.out.println("Selected: " + names[gallery.getSelectedItemPosition()]
                + (preview.getDrawable() != null ? " (preview shown)" : " (no preview)"));
        for (int id : new int[] {R.id.arvind, R.id.portions, R.id.nearly}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }
        // Mode 0 is MODE_PRIVATE, and an absent key prints 0.
        System.out.println("Launches (civil): " + app.getSharedPreferences("quartet", 0).getLong("civil", 0));

        View root = activity.getWindow().getDecorView();
        // The size comes from the layout done by visible(); a zero width or height makes
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + file.getAbsolutePath());
    }
}
