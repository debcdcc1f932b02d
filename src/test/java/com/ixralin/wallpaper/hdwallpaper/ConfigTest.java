/*
 * Checks how a launch reconciles the bundled config, the local copy in preferences and the remote
 * Firebase node. Each test stages the state with storeLocal, writeRemote or a changed database
 * file, launches again, and then checks "wallis", localConfig() and applied(). The local copy is
 * put in debug mode so that applied() reports whether it was the one used.
 */
package com.ixralin.wallpaper.hdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

import java.nio.file.Files;

/**
 * A local config in debug mode (moore equal to lean) shows that it was applied: refreshSettings
 * then sets "enquiries", which every launch first clears.
 */
public class ConfigTest extends AppHarness {

    String lean() {
        return prefs().getString("lean", null);
    }

    boolean applied() {
        return prefs().getBoolean("enquiries", false);
    }

    @Test
    public void launchLoadsTheBundledConfigAndStoresItAsTheLocalOne() {
        launch();

        // After a launch, "cooke" holds "drawable".
        assertEquals("drawable", prefs().getString("cooke", null));
        assertEquals(version(), prefs().getLong("wallis", 0));
        // The bundled president equals the number stored as text under "uncover". The bundled
        // moore equals the "verizon" string.
        assertEquals(Long.valueOf(prefs().getString("uncover", "")), localConfig().president);
        assertEquals(prefs().getString("verizon", null), localConfig().moore);
    }

    @Test
    public void anEmptyDatabaseGetsTheBundledConfigUploadedAndTheLocalOneApplied() throws Exception {
        launch();
        // With the file deleted the remote is empty, and the local copy keeps the bundled version
        // but is switched to debug mode.
        assertTrue(database.delete());
        storeLocal(version(), config -> config.moore = lean());

        launch();

        planetary remote = readRemote();
        // The upload carries the bundled version and values, not the debug edit made to the local
        // copy.
        assertEquals(Long.valueOf(version()), remote.inspectors);
        assertEquals(prefs().getString("verizon", null), remote.jung.moore);
        assertEquals(Long.valueOf(prefs().getString("kashiprasad", "")), remote.jung.forces);
        assertTrue(applied());
    }

    @Test
    public void anotherRemoteVersionIsDownloadedStoredAndApplied() {
        launchWithRemote(config -> {
            config.president = 0L;
            config.moore = lean();
        });

        // The remote's newer version replaces the local copy, and its president of 0 stores
        // "yahyaa" as false.
        assertEquals(version() + 1, prefs().getLong("wallis", 0));
        assertEquals(Long.valueOf(0), localConfig().president);
        assertFalse(prefs().getBoolean("yahyaa", true));
        assertTrue(applied());
    }

    @Test
    public void theSameVersionKeepsTheLocalConfig() {
        launch();
        teach remote = localConfig();
        remote.president = 0L;
        // A remote at the same version, even with different content, is ignored. The local debug
        // copy stays, and "yahyaa" is true.
        writeRemote(version(), remote);
        storeLocal(version(), config -> config.moore = lean());

        launch();

        assertEquals(lean(), localConfig().moore);
        assertTrue(applied());
        assertTrue(prefs().getBoolean("yahyaa", false));
    }

    @Test
    public void version999KeepsALocalConfigNotOlderThanTheBundledOneAndReplacesAnOlderOne() {
        launch();
        teach remote = localConfig();
        remote.president = 0L;
        // A remote at version 999 does not replace a local copy at the bundled version. It does
        // replace one that is a version older.
        writeRemote(999, remote);
        storeLocal(version(), config -> config.moore = lean());

        launch();
        assertEquals(version(), prefs().getLong("wallis", 0));
        assertTrue(applied());

        storeLocal(version() - 1, config -> config.moore = lean());
        launch();
        assertEquals(999, prefs().getLong("wallis", 0));
        assertEquals(Long.valueOf(0), localConfig().president);
        // The replacing remote config is not in debug mode, so applied() is false.
        assertFalse(applied());
    }

    @Test
    public void aDatabaseThatIsNotJsonEndsInOnCancelledAndAppliesOnlyACurrentLocalConfig() throws Exception {
        // Unreadable database content ends the read in onCancelled, as the test name says.
        Files.write(database.toPath(), "not json".getBytes());
        launch();
        storeLocal(version(), config -> config.moore = lean());

        launch();
        assertTrue(applied());

        storeLocal(version() - 1, config -> config.moore = lean());
        launch();
        // In that case a local copy older than the bundled version is not applied.
        assertFalse(applied());
        // The bad file is left exactly as it was written.
        assertEquals("not json", new String(Files.readAllBytes(database.toPath())));
    }

    @Test
    public void withoutPlayServicesOrNetworkTheLocalConfigIsAppliedAndTheDatabaseUntouched() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the local copy is still applied.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        storeLocal(version(), config -> config.moore = lean());

        launch();
        assertTrue(applied());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored but Play services are removed. The local copy is applied and no
        // database file is ever created.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        launch();
        assertTrue(applied());
        assertFalse(database.exists());
    }
}
