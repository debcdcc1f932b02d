/*
 * Runs AdManager through craps as AppHarness launches it. It covers the two launch slots taken
 * from the remote config, the lore screen that can come before an ad, the per-tag show and click
 * counters for the AdMob, Audience Network and Unity paths, the shouldShowAd schedule, the daily
 * caps, the launch gates and Settings parsing. Most tests first push an edited config with
 * launchWithRemote, so the next launch reads the slot specs, then inspect AdManager's static ads
 * by reflection. Tags, network names and expected texts come from pref(), never from literals, so
 * the assertions follow whatever the app stored.
 */
package com.ixralin.wallpaper.hdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

public class AdsTest extends AppHarness {

    /**
     * Returns null when the key is absent. The tests use these values as tags, network names and
     * expected texts.
     */
    String pref(String key) {
        return prefs().getString(key, null);
    }

    /** A slot's spec with the given caps and lore time, shown from the first call, on AdMob. */
    String admobSlot(int shows, int clicks, int loreMillis, String unit) {
        // admobSlot(5, 3, 1500, "unit-a") gives "5,3,1500,0,1,1000,<houses>,unit-a": eight
        // comma-separated fields. The fifth, 1, is the divisor that Settings raises to at least
        // one, and the seventh is the network name that pref("houses") holds.
        return shows + "," + clicks + "," + loreMillis + ",0,1,1000," + pref("houses") + "," + unit;
    }

    /** The slots are made once the bundled config is in, as they name its network. */
    ActivityController<craps> launchWithSlots(Supplier<String> slot21, Supplier<String> slot22) {
        // The suppliers run only inside the edit callback, after launchWithRemote's first launch
        // has stored the bundled config. That is why pref("houses") has a value by then. forces
        // and berries are pinned to 0 and 1, so every slot test starts from the same values.
        return launchWithRemote(config -> {
            config.combining21 = slot21.get();
            config.combining22 = slot22.get();
            config.forces = 0L;
            config.berries = 1L;
        });
    }

    static InterstitialAd interstitial() throws Exception {
        // A null owner reads the static field. The cast assumes the AdMob interstitial class that
        // these tests load.
        return (InterstitialAd) field(null, AdManager.class, "admobAd");
    }

    /**
     * Simulates a click by calling the ad's own listener. The tests below expect AdManager to
     * count it as a click for the tag the ad was loaded under.
     */
    static void click(InterstitialAd ad) throws Exception {
        ((AdListener) field(ad, InterstitialAd.class, "listener")).onAdLeftApplication();
    }

    /**
     * Both counters are read through AdManager's getters, per activity and tag.
     */
    void assertCounts(Activity activity, String tag, long shows, long clicks) {
        assertEquals(shows, AdManager.getShowCount(activity, tag));
        assertEquals(clicks, AdManager.getClickCount(activity, tag));
    }

    @Test
    public void slot21AtLaunchIsLoadedCountedAndShown() throws Exception {
        // With no lore time, slot 21 is counted once under its own tag and once under "belly" at
        // launch. The ad is no longer loaded, which means it was shown. In the tests below,
        // "belly" holds the sum over all tags.
        craps activity = launchWithSlots(() -> admobSlot(5, 3, 0, "unit-a"), () -> "").get();

        assertCounts(activity, pref("breathe"), 1, 0);
        assertCounts(activity, pref("belly"), 1, 0);
        assertFalse(interstitial().isLoaded());
    }

    @Test
    public void slot21WithLoreTimeShowsLoreFirstAndTheAdOnItsResultOk() throws Exception {
        // With a lore time of 1500 the show is already counted at launch, but the ad stays loaded
        // until lore answers.
        craps activity = launchWithSlots(() -> admobSlot(5, 3, 1500, "unit-a"), () -> "").get();
        assertCounts(activity, pref("breathe"), 1, 0);
        assertTrue(interstitial().isLoaded());

        // The lore time reaches lore as the "harman" extra, which lore passes to postDelayed.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1500, intent.getLongExtra("harman", 0));
        // Robolectric only records the start, so lore is built by hand from the recorded intent.
        lore screen = Robolectric.buildActivity(lore.class, intent).setup().get();
        assertEquals(pref("whatsoever"), ((TextView) screen.findViewById(R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        // Advancing the main looper by 1500 ms runs lore's delayed runnable, which sets RESULT_OK
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Handing RESULT_OK back to craps is what makes the pending ad show, so it is no longer
        // loaded.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(interstitial().isLoaded());
    }

    @Test
    public void loreLeftWithBackShowsNoAd() throws Exception {
        craps activity = launchWithSlots(() -> admobSlot(5, 3, 1500, "unit-a"), () -> "").get();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        lore screen = Robolectric.buildActivity(lore.class, intent).setup().get();

        // Back finishes lore with RESULT_CANCELED first. When the delay passes, the runnable sees
        // isFinishing and leaves that result as it is.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), null);

        // A cancelled lore leaves the ad loaded and unshown.
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void slot22IsPreloadedAtLaunchAndShownWhileBrowsing() throws Exception {
        craps activity = launchWithSlots(() -> "", () -> admobSlot(5, 3, 0, "unit-b")).get();
        // Slot 22 is preloaded into admobAd2 at launch, but nothing is counted until it is shown.
        InterstitialAd preloaded = AdManager.admobAd2;
        assertTrue(preloaded.isLoaded());
        assertCounts(activity, pref("hillside"), 0, 0);

        Gallery gallery = (Gallery) activity.findViewById(R.id.paved);
        // Cycles the selection through 0, 1 and 2, at most 60 times, and stops once a show is
        // counted under "hillside". The test does not fix which selection change triggers the ad.
        for (int i = 0; i < 60 && AdManager.getShowCount(activity, pref("hillside")) == 0; i++) {
            gallery.setSelection(i % 3);
            idle();
        }

        assertCounts(activity, pref("hillside"), 1, 0);
        assertCounts(activity, pref("belly"), 1, 0);
        assertFalse(preloaded.isLoaded());
    }

    @Test
    public void backOnCrapsSlot22IsPreloadedAgainUnlessItsAdIsReady() throws Exception {
        ActivityController<craps> controller = launchWithSlots(() -> "", () -> admobSlot(5, 3, 0, "unit-b"));
        craps activity = controller.get();
        InterstitialAd first = AdManager.admobAd2;

        // While the preloaded ad is still ready, pausing and resuming keeps the same instance.
        controller.pause().resume();
        assertSame(first, AdManager.admobAd2);

        // Once the ad has been shown, the next resume loads a new one.
        AdManager.trackAndShow(activity, 0, pref("hillside"));
        controller.pause().resume();
        idle();
        assertNotSame(first, AdManager.admobAd2);
        assertTrue(AdManager.admobAd2.isLoaded());

        // A load under another tag replaces admobAd2. The resume after it reloads slot 22, which
        // lastTag confirms.
        AdManager.loadAdWithTag("unit-c", activity, pref("breathe"));
        idle();
        InterstitialAd otherTag = AdManager.admobAd2;
        controller.pause().resume();
        idle();
        assertNotSame(otherTag, AdManager.admobAd2);
        assertEquals(pref("hillside"), AdManager.lastTag);
        assertTrue(AdManager.admobAd2.isLoaded());
    }

    @Test
    public void admobLoadsShowsAndCountsShowsAndClicksPerTag() throws Exception {
        craps activity = launch().get();
        // Selects the network by the name stored under "houses", the same name admobSlot puts in
        // its specs.
        AdManager.setAdNetwork(pref("houses"));

        // A delay of 0 shows the ad at once, so the show is counted and the ad is no longer
        // loaded. The click then adds a click to tag "one".
        AdManager.loadInterstitial("unit-a", activity, 0L, "one");
        idle();
        assertFalse(interstitial().isLoaded());
        click(interstitial());
        assertCounts(activity, "one", 1, 1);

        AdManager.loadAdWithTag("unit-b", activity, "two");
        idle();
        assertTrue(AdManager.isAdReady(activity));
        AdManager.trackAndShow(activity, 0, "two");
        assertFalse(AdManager.admobAd2.isLoaded());
        click(AdManager.admobAd2);
        assertCounts(activity, "two", 1, 1);
        // "belly" sums both tags: two shows and two clicks.
        assertCounts(activity, pref("belly"), 2, 2);
    }

    @Test
    public void audienceNetworkLoadsShowsAndCountsClicksPerTag() throws Exception {
        craps activity = launch().get();
        // The name stored under "mandy" selects the Audience Network path, whose ads are kept in
        // facebookAd and facebookAd2.
        AdManager.setAdNetwork(pref("mandy"));

        AdManager.loadInterstitial("placement-a", activity, 0L, "one");
        idle();
        com.facebook.ads.InterstitialAd ad = (com.facebook.ads.InterstitialAd) field(null, AdManager.class, "facebookAd");
        assertFalse(ad.isAdLoaded());
        ((InterstitialAdListener) field(ad, com.facebook.ads.InterstitialAd.class, "listener")).onAdClicked(ad);
        // On this path the test expects the immediate show from loadInterstitial to count no show,
        // only the click.
        assertCounts(activity, "one", 0, 1);

        AdManager.loadAdWithTag("placement-b", activity, "two");
        idle();
        assertTrue(AdManager.isAdReady(activity));
        AdManager.trackAndShow(activity, 0, "two");
        ad = (com.facebook.ads.InterstitialAd) field(null, AdManager.class, "facebookAd2");
        assertFalse(ad.isAdLoaded());
        ((InterstitialAdListener) field(ad, com.facebook.ads.InterstitialAd.class, "listener")).onAdClicked(ad);
        assertCounts(activity, "two", 1, 1);
        // "belly" totals one show, from trackAndShow, and the two clicks.
        assertCounts(activity, pref("belly"), 1, 2);
    }

    @Test
    public void unityCountsFinishedAndErroredPlaysPerTag() {
        craps activity = launch().get();
        AdManager.setAdNetwork(pref("sambit"));

        // Unity units are a game and a placement joined by one hash. The test expects each play
        // started by loadInterstitial to add a click and no show, so two plays give 0 shows and 2
        // clicks.
        AdManager.loadInterstitial("game#video", activity, 0L, "one");
        idle();
        assertCounts(activity, "one", 0, 1);
        AdManager.loadInterstitial("game#video", activity, 0L, "one");
        idle();
        assertCounts(activity, "one", 0, 2);

        AdManager.loadAdWithTag("game#rewarded", activity, "two");
        idle();
        assertTrue(AdManager.isAdReady(activity));
        AdManager.trackAndShow(activity, 0, "two");
        assertCounts(activity, "two", 1, 1);

        // No idle runs before the show, so the unit is still pending, yet the test still expects
        // one show and one click for "three".
        AdManager.loadAdWithTag("game#pending", activity, "three");
        AdManager.trackAndShow(activity, 0, "three");
        assertCounts(activity, "three", 1, 1);
        // Totals: shows from "two" and "three", and clicks from "one" twice, "two" and "three".
        assertCounts(activity, pref("belly"), 2, 4);
    }

    @Test
    public void shouldShowAdStartsAfterStartEveryDivisorthCallBelowTheRampCap() {
        craps activity = launch().get();
        StringBuilder calls = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // Passes start 2, divisor 3 and a ramp cap of 1. Over nine calls only the third, sixth
            // and ninth return true.
            calls.append(AdManager.shouldShowAd(activity, "unramped", 2L, 3L, 1L) ? 'T' : '.');
        }
        assertEquals("..T..T..T", calls.toString());

        // The launch left a "ramp" count for the "breathe" tag of at least one. A cap equal to
        // that count gives false, and one above it gives true.
        long ramp = prefs().getLong("ramp" + pref("breathe"), 0);
        assertTrue(ramp >= 1);
        assertFalse(AdManager.shouldShowAd(activity, pref("breathe"), 0L, 1L, ramp));
        assertTrue(AdManager.shouldShowAd(activity, pref("breathe"), 0L, 1L, ramp + 1));
    }

    @Test
    public void theDailyCapsStopThePreloadOnShowsAndOnClicks() throws Exception {
        // A show cap of 1: after one show, the next launch keeps the same shown instance and does
        // not preload a new ad.
        craps activity = launchWithSlots(() -> "", () -> admobSlot(1, 5, 0, "unit-b")).get();
        AdManager.trackAndShow(activity, 0, pref("hillside"));
        InterstitialAd shown = AdManager.admobAd2;
        launch();
        assertSame(shown, AdManager.admobAd2);

        teach config = localConfig();
        config.combining22 = admobSlot(5, 1, 0, "unit-b");
        // The remote must move to version()+2, because launchWithSlots already wrote version()+1.
        // A differing remote version is downloaded on the next launch.
        writeRemote(version() + 2, config);
        launch();
        InterstitialAd clicked = AdManager.admobAd2;
        assertNotSame(shown, clicked);
        // One click reaches the click cap of 1, so the following launch again loads nothing new.
        click(clicked);
        launch();
        assertSame(clicked, AdManager.admobAd2);
    }

    @Test
    public void noAdLoadsAtLaunchWhenRolledOutInDebugModeOrAPrisoner() {
        // With president at 0, the launch stores "yahyaa" as false.
        launchWithRemote(config -> {
            config.combining21 = admobSlot(5, 3, 0, "unit-a");
            config.combining22 = config.combining21;
            config.president = 0L;
        });
        assertFalse(prefs().getBoolean("yahyaa", true));

        teach config = localConfig();
        // Setting moore to the "lean" value puts the config in debug mode, and "enquiries" then
        // records that it was applied.
        config.president = 10L;
        config.moore = pref("lean");
        writeRemote(version() + 2, config);
        launch();
        assertTrue(prefs().getBoolean("enquiries", false));

        config.moore = pref("verizon");
        writeRemote(version() + 3, config);
        // A nonzero "prisoner" value stops the launch from loading any slot, so lastTag stays
        // null. At 0, slot 22 loads again.
        prefs().edit().putLong("prisoner", 1).commit();
        launch();
        assertNull(AdManager.lastTag);

        prefs().edit().putLong("prisoner", 0).commit();
        launch();
        assertEquals(pref("hillside"), AdManager.lastTag);
    }

    @Test
    public void anUnknownNetworkOrAUnityUnitWithoutOneHashRequestsNothing() {
        craps activity = launch().get();
        // "enquiries" is set by hand here, and with it the test expects the toast text stored
        // under "recovery" for the unknown network.
        prefs().edit().putBoolean("enquiries", true).commit();
        AdManager.setAdNetwork("elsewhere");
        AdManager.loadInterstitial("unit-a", activity, 0L, "one");
        AdManager.loadAdWithTag("unit-b", activity, "one");
        idle();
        assertFalse(AdManager.isAdReady(activity));
        assertEquals(pref("recovery"), ShadowToast.getTextOfLatestToast());

        AdManager.setAdNetwork(pref("sambit"));
        // Units with two hashes or with none request nothing, count nothing and leave no ad ready.
        AdManager.loadInterstitial("game#video#again", activity, 0L, "one");
        AdManager.loadInterstitial("video", activity, 0L, "one");
        AdManager.loadAdWithTag("game#video#again", activity, "one");
        idle();
        assertFalse(AdManager.isAdReady(activity));
        assertCounts(activity, "one", 0, 0);
    }

    @Test
    public void anAdLoadedOnCrapsIsNotReadyNorShownOnAnotherScreen() {
        craps activity = launchWithSlots(() -> "", () -> admobSlot(5, 3, 0, "unit-b")).get();
        // The arvind button opens gerald. An ad preloaded on craps is neither ready nor shown
        // there, and it stays loaded.
        activity.findViewById(R.id.arvind).performClick();
        Activity other = started(activity, gerald.class);

        assertFalse(AdManager.isAdReady(other));
        AdManager.trackAndShow(other, 0, pref("hillside"));
        assertCounts(activity, pref("hillside"), 0, 0);
        assertTrue(AdManager.admobAd2.isLoaded());
    }

    @Test
    public void settingsReadsEightFieldsAndKeepsTheDivisorAtOneOrMore() {
        // Spaces are dropped inside every field and the network is lowercased, so " Ad Mob "
        // becomes "admob" and "unit a" becomes "unita". The divisor of 0 is raised to 1.
        Settings slot = new Settings(" 5, 3 ,0,0,0,1000, Ad Mob ,unit a");
        assertEquals(5, slot.maxShows);
        assertEquals(1, slot.divisor);
        assertEquals("admob", slot.network);
        assertEquals("unita", slot.adUnitId);

        // Cases: only seven fields, a non-numeric first field, an empty unit, a non-numeric fourth
        // or fifth field, and a blank sixth. Each resets the caps to 0 and the network to empty.
        for (String broken : new String[] {"5,3,0,0,1,1000,admob", "x,3,0,0,1,1000,admob,unit", "5,3,0,0,1,1000,admob,",
                "5,3,0,x,1,1000,admob,unit", "5,3,0,0,x,1000,admob,unit", "5,3,0,0,1, ,admob,unit"}) {
            Settings reset = new Settings(broken);
            assertEquals(0, reset.maxShows);
            assertEquals("", reset.network);
        }
    }
}
