/*
 * Loads and shows full-screen interstitial ads from one of three networks (AdMob, Facebook or
 * Unity Ads). The network is chosen by comparing the name passed to setAdNetwork with names that
 * init reads once from the "quartet" preferences file. loadInterstitial loads an ad and shows it
 * as soon as it arrives, while loadAdWithTag only preloads into a second set of fields that
 * isAdReady checks and trackAndShow later shows. Before showing, the show paths add to per-day
 * counters keyed by date and tag and may start the lore activity for a delay; showLoadedAd runs
 * once that activity returns RESULT_OK. Click and completion callbacks add to matching per-day
 * click counters that getShowCount and getClickCount read back. All state is static and shared, so
 * each call overwrites the activity, tag and preference handle that later callbacks use.
 */
package com.ixralin.wallpaper.hdwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * Holds only static members, so one ad state serves the whole process. init must run before the
 * other methods, because the date separator and network names it sets are used in every key and
 * every branch.
 */
public class AdManager {




    /**
     * Lowercased name from setAdNetwork. Every load, check and show branch compares it with
     * equals, so it must be set first. Otherwise those calls throw NullPointerException, which
     * their catch blocks log and, when "enquiries" is true, toast.
     */
    private static String adNetwork;
    /**
     * Network names read in init. Branches test AdMob first, then Facebook, then Unity, so if two
     * stored names are equal the earlier branch wins.
     */
    private static String facebookNetwork;
    private static String admobNetwork;
    private static String unityNetwork;

    /**
     * Tag of the most recent show request, set by both track-and-show methods.
     */
    public static String placement;
    /**
     * Tag credited by the click callbacks of ads from loadInterstitial. It is read when the
     * callback fires, so a later loadInterstitial call moves the credit for an earlier ad's click
     * to the new tag.
     */
    public static String tagValue;
    /**
     * Same role as tagValue, for ads preloaded by loadAdWithTag.
     */
    public static String tagValue2;
    private static String lastUnit;
    public static String lastTag;
    /**
     * One request object, rebuilt on each AdMob load.
     */
    private static AdRequest adRequest;
    /**
     * Unity ids parsed by loadInterstitial; isAdReady clears them as a side effect.
     */
    public static String unityGameId = "";
    public static String unityPlacementId = "";
    /**
     * Unity ids parsed by loadAdWithTag and used by isAdReady and the non-listener show path.
     */
    public static String unityGameId2 = "";
    public static String unityPlacementId2 = "";
    /**
     * Parsed in init. onActivityResult only reacts to a result from the lore activity that carries
     * this same code.
     */
    private static int requestCode;
    /**
     * Counts load calls of both kinds since init first ran; isAdReady returns false while it is
     * zero.
     */
    private static int requestCount;

    /**
     * Activity given to the latest load call. trackAndShow only proceeds when its own activity has
     * the same local class name.
     */
    private static Activity currentActivity;
    private static Context appContext;

    /**
     * Activity given to trackAndShow, which starts lore from it.
     */
    private static Activity hostActivity;
    // true when the ad to show was loaded by loadInterstitial, false for loadAdWithTag
    private static boolean fromListener;

    /**
     * Filled by loadInterstitial and shown from its load callback; the fields ending in 2 are
     * filled by loadAdWithTag.
     */
    private static com.google.android.gms.ads.InterstitialAd admobAd;
    private static com.facebook.ads.InterstitialAd facebookAd;

    public static com.google.android.gms.ads.InterstitialAd admobAd2;
    private static com.facebook.ads.InterstitialAd facebookAd2;

    /**
     * Default for every preference lookup. errorSuffix is appended to logged and toasted error
     * codes.
     */
    private static String emptyDefault;
    private static String errorSuffix;
    /**
     * Default text handed to Integer.parseInt in init when "raksha" is absent.
     */
    private static String numberDefault;


    /**
     * Set only in init. It is removed from java.sql.Date's year-month-day text, so each daily
     * counter key embeds an eight-digit date.
     */
    private static String dateSeparator;

    /**
     * Shared handle reassigned by most methods; listener callbacks use whichever value was
     * assigned last.
     */
    private static SharedPreferences prefs;
    /**
     * Context for toasts, set by each load call.
     */
    private static Context toastContext;

    /**
     * Lowercasing means the stored network names must also be lowercase to ever match. A null
     * argument throws here.
     */
    public static void setAdNetwork(String designation){
        adNetwork =designation.toLowerCase();
    }

    /**
     * Runs its body only while facebookNetwork is null, so only the first call reads preferences.
     * The getString default makes facebookNetwork non-null afterwards even if "mandy" is absent.
     */
    public static void init(Activity activity){


        if(facebookNetwork == null){
            prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
            requestCount = 0;
            emptyDefault = "";
            errorSuffix = prefs.getString("siblings",emptyDefault);
            numberDefault = prefs.getString("nagendra",emptyDefault);
            facebookNetwork = prefs.getString("mandy", emptyDefault);
            admobNetwork = prefs.getString("houses", emptyDefault);
            unityNetwork = prefs.getString("sambit", emptyDefault);
            // Throws NumberFormatException, which init does not catch, if the stored text is not a
            // whole number.
            requestCode = Integer.parseInt(prefs.getString("raksha", numberDefault));
            dateSeparator = new String("-");
        }

    }



    /**
     * Returns today's show count for the tag. It rises on each track-and-show call that gets past
     * its checks, and a new date gives a fresh key that reads zero.
     */
    public static long getShowCount(Activity activity,String placementTag){

        long bahuraiCount = 0;
        // Key is "bahurai" plus the date digits plus the tag, matching the keys the show methods
        // write.
        String bahuraiKey = "bahurai" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,emptyDefault) + placementTag;
        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        bahuraiCount = Long.valueOf(prefs.getLong(bahuraiKey,0));
        return bahuraiCount;
    }

    /**
     * Returns today's click count for the tag, as written by the click, leave-application and
     * Unity finish callbacks below; reads zero when no such key exists.
     */
    public static long getClickCount(Activity activity,String placementTag){

        long gymnasticsCount = 0;

        String gymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                emptyDefault) + placementTag;

        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        gymnasticsCount = Long.valueOf(prefs.getLong(gymnasticsKey,0));
        return gymnasticsCount;
    }

    // Counts calls per tag; true past startNum on every divisor-th call while the stored "ramp" count is below maxCount
    public static Boolean shouldShowAd(Activity activity, String placementTag, Long startNum, Long divisor, Long maxCount){

        // The call counter is raised and stored with apply before the test, so every call counts,
        // including ones that return false.
        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String counterKey = "pleasures" + placementTag;
        // Stored under "pleasures" plus the tag, so each tag has its own counter with no date in
        // the key.
        Long counterValue = prefs.getLong(counterKey,0);
        counterValue = counterValue + 1;
        editor.putLong(counterKey, counterValue);
        editor.apply();

        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        String minKey = "ramp" + placementTag;
        // The "ramp" value for the tag is only read here; once it reaches maxCount, every later
        // call returns false.
        Long minValue = prefs.getLong(minKey,0);

        // Example: with startNum 2, divisor 3, maxCount 5 and a stored ramp of 0, calls 1 and 2
        // give false. Call 3 gives true (criteria 0), calls 4 and 5 give false, and call 6 gives
        // true (criteria 3).
        Long criteriaValue = counterValue - startNum - 1;

        // The && short-circuits, so a zero divisor only throws ArithmeticException once the
        // counter passes startNum. Null Long arguments throw on unboxing.
        if((counterValue > startNum) && (criteriaValue % divisor == 0) && (minValue < maxCount)){
            return true;
        }
        return false;

    }

    /**
     * Loads one interstitial and shows it as soon as it is ready; only the AdMob path passes the
     * delay on. prefs is assigned before the try so the catch block can read the enquiries flag.
     */
    public static void loadInterstitial(String designation, Activity activity, Long delay, String tag){

        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        try{

            currentActivity = activity;
            toastContext = activity;
            tagValue = tag;
            lastTag = tag;
            lastUnit = lastUnit;
            // Raised before the network check, so loads for an unknown network are counted too.
            requestCount ++;

            if(adNetwork.equals(admobNetwork)){
                // Each call replaces any earlier object held in the shared field.
                admobAd = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAd.setAdUnitId(designation);
                adRequest = new AdRequest.Builder().build();
                admobAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // When an ad loads, it first goes through trackAndShowFromListener, so a
                        // nonzero delay opens lore before the ad appears.
                        if(admobAd!=null){
                            trackAndShowFromListener(currentActivity,delay, tag);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Logs the code with errorSuffix; the toast appears only when the
                        // "enquiries" preference is true.
                        System.out.println(errorCode + errorSuffix);
                        if(prefs.getBoolean("enquiries",false)){
                            Toast.makeText(toastContext,errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Counts a click twice: under today's key for tagValue and under today's
                        // key for the tag stored as "belly". Both reads happen before apply, so if
                        // the two keys coincide the count rises by one, not two.
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + tagValue;
                        Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                        dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + prefs.getString("belly",emptyDefault);
                        gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                        editor.apply();
                        // Re-reads the handle from the activity that made the latest load call.
                        prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {

                    }


                });
                // The listener is attached before this call so the load callback reaches
                // trackAndShowFromListener.
                admobAd.loadAd(adRequest);
            }else if(adNetwork.equals(facebookNetwork)){

                facebookAd = new com.facebook.ads.InterstitialAd(activity, designation);

                facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        System.out.println(adError.getErrorMessage());
                        if(prefs.getBoolean("enquiries",false)){
                            Toast.makeText(toastContext,adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if(facebookAd!=null){
                            // Facebook ads are shown straight from the load callback, so they skip
                            // the show counter and the delayed lore screen that the AdMob path
                            // goes through.
                            facebookAd.show();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Same two-key click count as the AdMob branch.
                        SharedPreferences.Editor editor = prefs.edit();

                        String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + tagValue;
                        Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                        dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + prefs.getString("belly",emptyDefault);
                        gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                facebookAd.loadAd();
            }else if(adNetwork.equals(unityNetwork)){
                // designation holds "gameId#placementId" for Unity
                String[] idPieces = designation.split("#");

                // Cleared first so a malformed designation leaves no stale ids. "a#b" splits into
                // two pieces, while a string with no # or with two of them fails the length check
                // below.
                unityGameId = "";
                unityPlacementId = "";

                if(idPieces.length == 2){
                    unityGameId = idPieces[0];
                    unityPlacementId = idPieces[1];
                    // If the placement is already ready, it is shown at once through the listener
                    // registered by the earlier call.
                    if(UnityAds.isReady(unityPlacementId)){
                        UnityAds.show(currentActivity, unityPlacementId);
                    }else{
                        // The third argument enables test mode when "enquiries" is true.
                        UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String placementId) {
                                // Only reacts to the placement this call parsed. Because
                                // unityPlacementId is static, a later call changes which placement
                                // triggers a show.
                                if (placementId.equals(unityPlacementId)) {
                                    UnityAds.show(currentActivity, unityPlacementId);
                                }
                            }

                            @Override
                            public void onUnityAdsStart(String placementId) {

                            }

                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                                // A completed or failed Unity ad counts as a click for the tag; a
                                // skipped one adds nothing.
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();

                                    String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + tagValue;
                                    Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                                    dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + prefs.getString("belly",emptyDefault);
                                    gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);


                                } else if (finishState == UnityAds.FinishState.SKIPPED) {

                                } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();

                                    String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + tagValue;
                                    Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                                    dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + prefs.getString("belly",emptyDefault);
                                    gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println(s);
                                if(prefs.getBoolean("enquiries",false)){
                                    Toast.makeText(toastContext,s, Toast.LENGTH_LONG).show();
                                }
                            }
                        },prefs.getBoolean("enquiries",false));
                    }
                }else{
                    // Reached when the designation does not split into exactly two pieces.
                    if(prefs.getBoolean("enquiries",false)){
                        Toast.makeText(toastContext,prefs.getString("recovery",emptyDefault), Toast.LENGTH_LONG).show();
                    }
                }

            }

        }catch(Exception ex){
            System.out.println(ex.getMessage());
            if(prefs.getBoolean("enquiries",false)) {
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Preloads an ad into the second set of fields without showing it. isAdReady reports its
     * state, and trackAndShow with showLoadedAd later shows it.
     */
    public static void loadAdWithTag(String designation, Activity activity, String tag){

        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        try{
            currentActivity = activity;
            toastContext = activity;

            lastUnit = lastUnit;

            // Only tagValue2 changes, so clicks on ads from loadInterstitial keep their own tag.
            tagValue2 = tag;
            lastTag = tag;
            requestCount ++;

            if(adNetwork.equals(admobNetwork)){
                admobAd2 = new com.google.android.gms.ads.InterstitialAd(activity);
                admobAd2.setAdUnitId(designation);
                adRequest = new AdRequest.Builder().build();
                admobAd2.setAdListener(new AdListener() {


                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("australian", errorCode + errorSuffix);
                        if(prefs.getBoolean("enquiries",false)){
                            Toast.makeText(toastContext,errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLeftApplication() {
                        SharedPreferences.Editor editor = prefs.edit();
                        String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + tagValue2;
                        Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                        dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + prefs.getString("belly",emptyDefault);
                        gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    // Nothing happens on load; the ad stays in admobAd2 until showLoadedAd runs
                    // with fromListener false.
                    @Override
                    public void onAdLoaded() {

                    }


                });
                admobAd2.loadAd(adRequest);
            }else if(adNetwork.equals(facebookNetwork)){
                facebookAd2 = new com.facebook.ads.InterstitialAd(activity, designation);
                facebookAd2.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("australian", adError.getErrorMessage() + errorSuffix);
                        if(prefs.getBoolean("enquiries",false)){
                            Toast.makeText(toastContext,adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        SharedPreferences.Editor editor = prefs.edit();

                        String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + tagValue2;
                        Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                        dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                emptyDefault) + prefs.getString("belly",emptyDefault);
                        gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                        gymnasticsCount = gymnasticsCount + 1;
                        editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                        editor.apply();
                        prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                facebookAd2.loadAd();
            }else if(adNetwork.equals(unityNetwork)){
                // designation holds "gameId#placementId" for Unity
                String[] idPieces = designation.split("#");

                unityGameId2 = "";
                unityPlacementId2 = "";

                if(idPieces.length == 2){
                    unityGameId2 = idPieces[0];
                    unityPlacementId2 = idPieces[1];
                    // If the placement is already ready, nothing is done. Otherwise the SDK is
                    // initialized with a listener whose ready callback does nothing, so the ad is
                    // only shown later by showLoadedAd.
                    if(!UnityAds.isReady(unityPlacementId2)){
                        UnityAds.initialize(currentActivity, unityGameId2, new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsReady(String s) {

                            }

                            @Override
                            public void onUnityAdsStart(String s) {

                            }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                                if (finishState == UnityAds.FinishState.COMPLETED) {
                                    SharedPreferences.Editor editor = prefs.edit();

                                    String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + tagValue2;
                                    Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                                    dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + prefs.getString("belly",emptyDefault);
                                    gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);

                                }else if (finishState == UnityAds.FinishState.SKIPPED) {

                                } else if (finishState == UnityAds.FinishState.ERROR) {
                                    SharedPreferences.Editor editor = prefs.edit();

                                    String dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + tagValue2;
                                    Long gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);


                                    dateEmbeddedGymnasticsKey = "gymnastics" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                                            emptyDefault) + prefs.getString("belly",emptyDefault);
                                    gymnasticsCount = prefs.getLong(dateEmbeddedGymnasticsKey,0);
                                    gymnasticsCount = gymnasticsCount + 1;
                                    editor.putLong(dateEmbeddedGymnasticsKey, gymnasticsCount);
                                    editor.apply();
                                    prefs = currentActivity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                System.out.println(s);
                                if(prefs.getBoolean("enquiries",false)){
                                    Toast.makeText(toastContext,s, Toast.LENGTH_LONG).show();
                                }
                            }
                        },prefs.getBoolean("enquiries",false));
                    }
                }
            }else{
                if(prefs.getBoolean("enquiries",false)){
                    Toast.makeText(toastContext,toastContext.getSharedPreferences("quartet",Context.MODE_PRIVATE).getString("recovery",emptyDefault), Toast.LENGTH_LONG).show();
                }
            }

        }catch(Exception ex){
            System.out.println(ex.getMessage());
            Log.e("australian", ex.getMessage() + errorSuffix);

            if(prefs.getBoolean("enquiries",false)) {
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reports whether the ad preloaded by loadAdWithTag can be shown in this activity. Returns
     * false when no load has happened, when the activity's local class name differs from the
     * loading activity's, or when the preloaded object is missing or not loaded.
     */
    public static boolean isAdReady(Activity activity){

        if(currentActivity==null){
            return false;
        }
        if(activity==null){
            return false;
        }
        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        if(!currentActivity.getLocalClassName().equals(activity.getLocalClassName())){
            return false;
        }
        try{
            if(requestCount==0){
                return false;
            }else if(adNetwork.equals(admobNetwork)){
                if(admobAd2==null){
                    return false;
                }
                return admobAd2.isLoaded();
            } else if(adNetwork.equals(facebookNetwork)){
                if(facebookAd2==null){
                    return false;
                }
                return facebookAd2.isAdLoaded();
            }else if(adNetwork.equals(unityNetwork)){

                // Clears the ids from loadInterstitial as a side effect; only the loadAdWithTag
                // placement is checked.
                unityGameId = "";
                unityPlacementId = "";

                // True only once the SDK reports the loadAdWithTag placement ready.
                return UnityAds.isReady(unityPlacementId2);
            }
            else{
                if(prefs.getBoolean("enquiries",false)) {
                    Toast.makeText(activity, prefs.getString("recovery",emptyDefault), Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }catch(Exception ex){
            Log.e("australian", ex.getMessage() + errorSuffix);
            if(prefs.getBoolean("enquiries",false)) {
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            return false;
        }

    }

    /**
     * Shows the ad preloaded by loadAdWithTag. It checks the activity, counts the show under
     * today's tag key and "belly" key, then either shows at once or starts lore and waits for
     * onActivityResult.
     */
    public static void trackAndShow(Activity activity,long delay, String tag){

        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        // Set before the try so showLoadedAd picks the loadAdWithTag fields.
        fromListener = false;
        try{
            hostActivity = activity;
            appContext = activity.getApplicationContext();
            // A mismatch returns before any counting. A null currentActivity throws here and lands
            // in the catch, which toasts through the appContext set just above.
            if(!currentActivity.getLocalClassName().equals(hostActivity.getLocalClassName())){
                if(prefs.getBoolean("enquiries",false)) {
                    Toast.makeText(appContext, prefs.getString("vita",emptyDefault), Toast.LENGTH_LONG).show();
                }
                return;
            }


            placement = tag;



            SharedPreferences.Editor editor = prefs.edit();

            // Same two-key pattern as the click counters, but on the "bahurai" prefix that
            // getShowCount reads.
            String dateEmbeddedBahuraiKey = "bahurai" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                    emptyDefault) + tag;
            Long bahuraiCount = prefs.getLong(dateEmbeddedBahuraiKey,0);
            bahuraiCount = bahuraiCount + 1;
            editor.putLong(dateEmbeddedBahuraiKey, bahuraiCount);


            dateEmbeddedBahuraiKey = "bahurai" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                    emptyDefault) + prefs.getString("belly",emptyDefault);
            bahuraiCount = prefs.getLong(dateEmbeddedBahuraiKey,0);
            bahuraiCount = bahuraiCount + 1;
            editor.putLong(dateEmbeddedBahuraiKey, bahuraiCount);
            editor.apply();
            prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);


            // Example: a delay of 3000 starts lore with "harman" set to 3000 and waits for its
            // result; a delay of 0 calls showLoadedAd directly.
            if(delay != 0){
                Intent intent;
                intent = new Intent(appContext, lore.class);
                intent.putExtra("harman",delay);

                prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
                intent.putExtra("flashes", prefs.getString("flashes",emptyDefault));
                // The ad only appears if this result reaches onActivityResult with the matching
                // request code and RESULT_OK.
                hostActivity.startActivityForResult(intent,requestCode);
            }else{
               showLoadedAd();
            }

        }catch(Exception ex){
            Log.e("australian", ex.getMessage() + errorSuffix);
            if(prefs.getBoolean("enquiries",false)) {
                Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Entry point from the AdMob load callback in loadInterstitial. Unlike trackAndShow, it skips
     * the activity check and marks the ad as coming from loadInterstitial's fields.
     */
    public static void trackAndShowFromListener(Activity activity,long delay, String tag) {

        prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);
        try{
            fromListener = true;
            placement = tag;



            SharedPreferences.Editor editor = prefs.edit();

            String dateEmbeddedBahuraiKey = "bahurai" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                    emptyDefault) + tag;
            Long bahuraiCount = prefs.getLong(dateEmbeddedBahuraiKey,0);
            bahuraiCount = bahuraiCount + 1;
            editor.putLong(dateEmbeddedBahuraiKey, bahuraiCount);


            dateEmbeddedBahuraiKey = "bahurai" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator,
                    emptyDefault) + prefs.getString("belly",emptyDefault);
            bahuraiCount = prefs.getLong(dateEmbeddedBahuraiKey,0);
            bahuraiCount = bahuraiCount + 1;
            editor.putLong(dateEmbeddedBahuraiKey, bahuraiCount);
            editor.apply();

            prefs = activity.getSharedPreferences("quartet",Context.MODE_PRIVATE);

            if(delay != 0){

                SharedPreferences.Editor editor1 = prefs.edit();
                // Stores the "overlay" value under "implicit" before launching lore; showLoadedAd
                // later overwrites "implicit" with the "news" value right before the ad shows.
                editor1.putString("implicit", prefs.getString("overlay",emptyDefault)).apply();

                Intent intent;
                intent = new Intent(toastContext, lore.class);
                intent.putExtra("harman",delay);

                intent.putExtra("flashes", prefs.getString("flashes",emptyDefault));

                // Started from currentActivity, so that activity receives the result carrying
                // requestCode.
                currentActivity.startActivityForResult(intent,requestCode);



            }else{

                showLoadedAd();
            }

        }catch(Exception ex){
            // Failures here are only toasted, not logged.
            if(prefs.getBoolean("enquiries", false)) {
                Toast.makeText(toastContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Releases loaded ads for the selected network. The check on adNetwork returns before prefs is
     * read, because prefs is only assigned by the other methods.
     */
    public static void destroyAd(Activity activity){

        try{
            if(adNetwork == null){
                return;
            }
            // AdMob interstitials are only dereferenced here. Facebook ads are released with
            // destroy(), and the Unity branch releases nothing.
            if(adNetwork.equals(admobNetwork)){
                if(admobAd2 != null){
                    admobAd2 = null;
                }
                if(admobAd != null){
                    admobAd = null;
                }
            }else if(adNetwork.equals(facebookNetwork)){
                if(facebookAd2 != null){
                    facebookAd2.destroy();
                }

                if(facebookAd != null){
                    facebookAd.destroy();
                }
            }else if(adNetwork.equals(unityNetwork)){

            }
            else{
                if(prefs.getBoolean("enquiries", false)) {
                    Toast.makeText(activity, prefs.getString("recovery", emptyDefault), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Exception ex){
            Log.e("australian", ex.getMessage());
            if(prefs.getBoolean("enquiries",false)) {
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives the lore activity's result. Any other request code is ignored, and any result other
     * than RESULT_OK leaves the pending ad unshown.
     */
    static void onActivityResult(int requestCodeV, int resultCode, Intent data){
        if (requestCodeV != requestCode)
            return;
        switch(resultCode){
            case Activity.RESULT_OK:
                showLoadedAd();
                break;
        }




    }

    /**
     * Shows the ad that fromListener points to: loadInterstitial's fields when true,
     * loadAdWithTag's when false. It writes the "news" value under "implicit" just before each
     * show, and for AdMob and Facebook only when the ad object exists.
     */
    static void showLoadedAd() {
        try{
            SharedPreferences.Editor editor1 = prefs.edit();
            String overlayValue = prefs.getString("news",emptyDefault);

            if(adNetwork.equals(admobNetwork)){
                if(fromListener){
                    if(admobAd!=null){
                        editor1.putString("implicit", overlayValue).apply();
                        admobAd.show();
                    }
                }else{
                    if(admobAd2!=null){
                        editor1.putString("implicit", overlayValue).apply();
                        admobAd2.show();
                    }
                }

            }else if(adNetwork.equals(facebookNetwork)){
                if(fromListener){
                    if(facebookAd!=null){
                        editor1.putString("implicit", overlayValue).apply();
                        facebookAd.show();
                    }
                }else{
                    if(facebookAd2!=null){
                        editor1.putString("implicit", overlayValue).apply();
                        facebookAd2.show();
                    }
                }

            }else if(adNetwork.equals(unityNetwork)){
                // Unity is shown without a readiness check, using the placement from the matching
                // load call.
                if(fromListener){
                    editor1.putString("implicit", overlayValue).apply();
                    UnityAds.show(currentActivity, unityPlacementId);

                }else{
                    editor1.putString("implicit", overlayValue).apply();
                    UnityAds.show(currentActivity, unityPlacementId2);
                }
            }
            else{
                // Unknown network: toasts the "recovery" text through appContext, which only
                // trackAndShow sets.
                if(prefs.getBoolean("enquiries",false)) {
                    Toast.makeText(appContext, prefs.getString("recovery", emptyDefault), Toast.LENGTH_LONG).show();
                }
            }
        }catch(Exception ex){
            Log.e("australian", ex.getMessage());
            if(prefs.getBoolean("enquiries",false)) {
                Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
