/*
 * Shows a gallery of bundled wallpapers with a full-size preview, and buttons to set, save to
 * Downloads, or share the selected one. onCreate first decodes an XOR-encoded raw resource into
 * the "quartet" preferences, reads its keys into fields, and seeds per-launch counters and random
 * values. It then compares the locally stored config version ("wallis") with a version node in
 * Firebase, uploading or downloading config JSON as needed. refreshSettings turns that JSON into a
 * teach object and decides whether AdManager should preload ads. Scrolling the gallery
 * (ImageAdapter.getView) and later resumes then trigger interstitial checks against the same
 * stored config.
 */
package com.ixralin.wallpaper.hdwallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own gallery selection and button click listener; setupViews registers it for both.
 */
public class craps extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    String poorKey;
    String printableKey;
    /**
     * How many interstitial checks getView has triggered since onCreate; 0 selects the first
     * threshold (forces), any later value selects berries.
     */
    long interstitialCount;

    String metasearchKey;
    String separator;

    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String idiotsValue;
    /**
     * When true, onItemSelected only cancels a running decode and starts no new one.
     */
    boolean suppressLoad;

    long currentVersion;

    long minimumVersion;
    /**
     * Random value from 1 to limit, drawn once per launch; refreshSettings turns ads off for this
     * launch when it exceeds settings.president.
     */
    long roll;
    teach mLocalConfig;
    String empty;
    /**
     * Counts onResume calls since onCreate; the first one, which follows onCreate, is skipped by
     * onResume.
     */
    long resumeCount;
    String noiseKey;
    String shardulValue;
    String coutureValue;
    String bulletinValue;
    String numberDefault;
    String warmerValue;
    String mediaType;
    String cacheDirName;
    String secretValue;
    String commitsValue;
    String mandatoryValue;
    String approveValue;
    String devakanthaValue;
    String depecheValue;
    String resourceType;
    String retiredValue;
    String helperValue;
    String detectorValue;
    String suffix;
    boolean plotsFlag;
    String newlyValue;
    String selectedName;
    String launchTag;
    String fingeringKey;
    String crowdsKey;
    String galleryTag;
    String tammyValue;
    String foundersValue;
    /**
     * Parsed from the same "jinendra" key as currentVersion, so the two hold the same number; also
     * used as the Random bound and as the PNG quality in shareImage.
     */
    int limit;
    private Gallery gallery;
    private ImageView preview;
    private Bitmap currentBitmap;

    /**
     * At most one decode task is tracked; a new selection or onDestroy cancels it, and
     * onPostExecute clears it.
     */
    private WallpaperLoader loader;
    /**
     * Gallery positions index both lists, so they stay aligned only if every name in both string
     * arrays resolves to a resource.
     */
    private ArrayList<Integer> thumbnailIds;
    private ArrayList<Integer> wallpaperIds;

    planetary localState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeCount = 0;
        interstitialCount = 0;
        // Mode 0 is MODE_PRIVATE; every later getSharedPreferences("quartet", 0) call in this
        // class returns the same preferences.
        prefs = this.getSharedPreferences("quartet",0);
        editor = prefs.edit();

        // Load the bundled configuration into the preferences
        loadBundledConfig();

        // The reads below only find values because loadBundledConfig() has already run. Keys absent
        // from the bundled resource fall back to the empty string.
        empty = "";

        // Used only as the fallback for the numeric keys parsed below.
        numberDefault = prefs.getString("nagendra",empty);
        mandatoryValue = prefs.getString("mandatory",empty);
        detectorValue = prefs.getString("shakira",empty);
        fingeringKey = prefs.getString("peeyush",empty);
        noiseKey = prefs.getString("moody",empty);
        shardulValue = prefs.getString("settlement",empty);
        launchTag = prefs.getString("breathe",empty);
        galleryTag = prefs.getString("hillside",empty);
        foundersValue = prefs.getString("swingers",empty);
        metasearchKey = prefs.getString("potter",empty);
        poorKey = prefs.getString("edi",empty);
        devakanthaValue = prefs.getString("matrix",empty);
        printableKey = prefs.getString("youths",empty);
        crowdsKey = prefs.getString("mergers",empty);

        // Prefix of every Firebase path; the "planets" value is appended to it to form the config
        // node.
        remotePathPrefix = prefs.getString("extending",empty);


        approveValue = prefs.getString("news",empty);
        newlyValue = prefs.getString("overlay",empty);
        tammyValue = prefs.getString("lean",empty);
        idiotsValue = prefs.getString("verizon",empty);

        warmerValue = prefs.getString("siblings",empty);
        mediaType = prefs.getString("doctorate",empty);

        cacheDirName = prefs.getString("stranded",empty);
        secretValue = prefs.getString("wednesdays",empty);
        commitsValue = prefs.getString("lingamoorthy",empty);
        depecheValue = prefs.getString("squirt",empty);
        separator = prefs.getString("whichever",empty);
        suffix = prefs.getString("missions",empty);
        retiredValue = prefs.getString("backing",empty);
        helperValue = prefs.getString("cerebral",empty);
        bulletinValue = prefs.getString("competing",empty);
        coutureValue = prefs.getString("singer",empty);

        landingValue = prefs.getString("stained",empty);
        resourceType = prefs.getString("cooke",empty);
        chooserTitle = prefs.getString("everyday",empty);


        // Long.parseLong throws NumberFormatException when both "jinendra" and numberDefault are
        // missing or not digits, and that ends onCreate. If "jinendra" is "100", currentVersion
        // and limit are both 100.
        currentVersion = Long.parseLong(prefs.getString("jinendra",numberDefault));
        minimumVersion = Long.parseLong(prefs.getString("discusses",numberDefault));
        limit = Integer.parseInt( prefs.getString("jinendra",numberDefault));
        int versionCode = 0;
        try {
            PackageInfo packageInfo = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        adapterCalls = 0;

        // Must run before refreshSettings, which may be reached from this method or from the
        // Firebase callbacks below.
        AdManager.init(this);

        Random r = new Random();

        // Random.nextInt needs a positive bound, so a limit of 0 or less throws
        // IllegalArgumentException here.
        roll = r.nextInt(limit) + 1;

        editor = prefs.edit();

        // onResume later compares "implicit" with newlyValue.
        editor.putString("implicit",shardulValue);

        // Launch counter kept across launches, unlike the per-launch counters reset below.
        editor.putLong("civil",prefs.getLong("civil",0)+1);

        // Reset on every launch. onWallpaperSet() increments "wagering" and onWallpaperSaved()
        // increments "shops" afterwards.
        editor.putLong("wagering",0);
        editor.putLong("shops",0);

        editor.putLong("summarized",0);

        // Stores a fresh random value from 1 to limit under "ramp" plus each of the eight keys; if
        // two keys hold the same string, the later write replaces the earlier value.
        r = new Random();
        int randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+fingeringKey, randomInt);


        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+noiseKey, randomInt);

        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+launchTag, randomInt);


        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+galleryTag, randomInt);


        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+metasearchKey, randomInt);


        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+poorKey, randomInt);


        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+printableKey, randomInt);


        r = new Random();
        randomInt = r.nextInt(limit) + 1;
        editor.putLong("ramp"+crowdsKey, randomInt);


        // "yahyaa" starts true on every launch and only refreshSettings clears it. "enquiries"
        // starts false and only refreshSettings sets it; it gates the error toasts below.
        editor.putBoolean("yahyaa", true);
        editor.putBoolean("enquiries",false);


        editor.putString("flashes", prefs.getString("whatsoever", empty));

        // apply() updates the in-memory preferences at once, so the reads below already see these
        // values.
        editor.apply();


        prefs = this.getSharedPreferences("quartet",0);


        //layout
        setupViews();

        Gson gson = new Gson();


        // "directives" holds the teach config as JSON, written by saveLocalConfig or
        // downloadRemoteState.
        String configJson = prefs.getString("directives",empty);

        localState = new planetary();


        // A localVersion of 0 means no stored config. This includes JSON stored with no "wallis"
        // version.
        localVersion = 0L;
        if (!configJson.equals(empty))
        {
            localState.jung=gson.fromJson(configJson, teach.class);

            localVersion = prefs.getLong("wallis", 0);
            localState.inspectors = localVersion;
        }


        // saveLocalConfig writes "directives" and sets "wallis" to currentVersion, so localVersion
        // is set to match.
        if (localVersion == 0)
        {
            //no config on device, store the current one
            saveLocalConfig();

            //now just set local to current
            localVersion = currentVersion;

        }


        // check for network
        if (isNetworkAvailable())
        {
            //connected

            try {

                // Firebase is only queried when Play Services reports SUCCESS; the other branches
                // fall back to the local config.
                if (isPlayServicesAvailable(this)) {

                    remoteVersion = null;

                    // Firebase
                    database = FirebaseDatabase.getInstance();

                    remoteRef = database.getReference(remotePathPrefix+prefs.getString("planets",empty)).child("inspectors");

                    remoteLoaded = false;

                    // Read from the database
                    DatabaseReference myRef = database.getReference(remotePathPrefix+prefs.getString("planets",empty)).child("inspectors");

                    // A single read of the "inspectors" child, which holds the remote version
                    // number. The callback runs later on the main thread, after onCreate has
                    // returned.
                    myRef.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            remoteLoaded = true;

                            remoteVersion = dataSnapshot.getValue(Long.class);


                            // With no version stored remotely, the whole node is written from the
                            // bundled values and treated as the current version.
                            if (remoteVersion == null)
                            {
                                //remote missing, upload current
                                uploadRemoteConfig();

                                remoteVersion = currentVersion;

                            }


                            // Long.equals compares values, so a remote 5 and a local 5 keep the
                            // local config.
                            if (remoteVersion.equals(localVersion))
                            {
                                //use local
                                refreshSettings();

                            } else {

                                // Example: remote 999, local 100, current 100 gives
                                // refreshSettings with the local config; remote 999, local 90,
                                // current 100 downloads instead.
                                if (remoteVersion==999 && localVersion >= currentVersion)
                                {
                                    //dont download
                                    refreshSettings();

                                } else {

                                    //download
                                    downloadRemoteState();
                                }

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            remoteLoaded = true;

                            SharedPreferences pref = getSharedPreferences("quartet",0);
                            boolean valueParse = pref.getBoolean("enquiries", false);

                            if (valueParse) {
                                Toast.makeText(craps.this, error.getMessage(), Toast.LENGTH_LONG).show();

                            }

                            // When the local version is below currentVersion, refreshSettings is
                            // skipped, so no ad is preloaded on this launch.
                            if (localVersion >= currentVersion)
                            {
                                //use local
                                refreshSettings();
                            }

                        }
                    });


                } else {

                    // Play Services not available
                    if (prefs.getBoolean("enquiries", false)) {
                        Toast.makeText(this, "poonish",Toast.LENGTH_LONG).show();

                    }


                    if (localVersion >= currentVersion) {
                        //use local
                        refreshSettings();
                    }

                }


            } catch (Exception e) {
                // Covers exceptions thrown while setting up the Firebase read; the fallback is the
                // same as for a failed read.
                if (prefs.getBoolean("enquiries", false)) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (localVersion >= currentVersion)
                {
                    //use local
                    refreshSettings();
                }

            }


        } else {
            //no network

            if (localVersion >= currentVersion)
            {
                //use local
                refreshSettings();
            }

        }

    }


    /**
     * The result comes back to onRequestPermissionsResult, which acts on pendingAction.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                permissionRequestCode
        );
    }

    String chooserTitle;
    String landingValue;

    teach newConfig;
    String remotePathPrefix;
    /**
     * Builds a config from the bundled keys with every combining slot empty and writes it, wrapped
     * with currentVersion as "inspectors", to the node whose "inspectors" child onCreate reads.
     * Long.parseLong throws when any of the four numeric keys is missing or not a number.
     */
    private void uploadRemoteConfig() {
        newConfig = new teach( );

        newConfig.president = Long.parseLong(prefs.getString("uncover",empty));
        newConfig.frau = 0L;

        newConfig.forces = Long.parseLong(prefs.getString("kashiprasad",empty));

        newConfig.berries = Long.parseLong(prefs.getString("story",empty));

        newConfig.bhumi = Long.parseLong(prefs.getString("ivoire",empty));

        newConfig.outlaw = prefs.getString("trained",empty);

        newConfig.select = prefs.getString("dislike",empty);

        newConfig.alfred = prefs.getString("hearing",empty);

        newConfig.moore = idiotsValue;

        newConfig.combining11 = empty;

        newConfig.combining12 = empty;

        newConfig.combining21 = empty;

        newConfig.combining22 = empty;

        newConfig.combining31 = empty;

        newConfig.combining32 = empty;

        newConfig.combining41 = empty;

        newConfig.combining42 = empty;


        planetary state = new planetary();

        state.inspectors = currentVersion;
        state.jung = newConfig;

        database.getReference(remotePathPrefix+prefs.getString("planets",empty)).setValue(state);

    }

    /**
     * Stores the same fields as uploadRemoteConfig, so the local and remote configs keep one
     * shape; a field added to one method needs adding to the other.
     */
    private void saveLocalConfig() {
        newConfig = new teach( );

        newConfig.president = Long.parseLong(prefs.getString("uncover",empty));
        newConfig.frau = 0L;

        newConfig.forces = Long.parseLong(prefs.getString("kashiprasad",empty));

        newConfig.berries = Long.parseLong(prefs.getString("story",empty));

        newConfig.bhumi = Long.parseLong(prefs.getString("ivoire",empty));

        newConfig.outlaw = prefs.getString("trained",empty);

        newConfig.select = prefs.getString("dislike",empty);

        newConfig.alfred = prefs.getString("hearing",empty);

        newConfig.moore = idiotsValue;

        newConfig.combining11 = empty;

        newConfig.combining12 = empty;

        newConfig.combining21 = empty;

        newConfig.combining22 = empty;

        newConfig.combining31 = empty;

        newConfig.combining32 = empty;

        newConfig.combining41 = empty;

        newConfig.combining42 = empty;


        Gson gson = new Gson();

        String jsonstring = gson.toJson(newConfig);

        // config version
        editor.putLong ("wallis", currentVersion);

        editor.putString( "directives", jsonstring);

        editor.apply();

        prefs = this.getSharedPreferences("quartet",0);

    }


    planetary remoteState;
    /**
     * Reads the whole config node into a planetary; a null result leaves the stored config and ad
     * setup untouched.
     */
    private void downloadRemoteState() {
        //download remote configuration

        DatabaseReference myRef = database.getReference(remotePathPrefix+prefs.getString("planets",empty));


        // Read from the database
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                remoteState=null;

                remoteState = dataSnapshot.getValue(planetary.class);

                if ( remoteState != null)
                {
                    //save to local
                    editor = prefs.edit();

                    Gson gson = new Gson();
                    // Only the inner config is stored as JSON; its version goes separately into
                    // "wallis", so the next launch compares it with the remote "inspectors".
                    String jsonstring = gson.toJson(remoteState.jung);

                    editor.putString( "directives", jsonstring);
                    // config version
                    editor.putLong ("wallis", remoteState.inspectors);
                    editor.apply();


                    prefs = getSharedPreferences("quartet", MODE_PRIVATE);

                    //reload
                    refreshSettings();

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Toast.makeText(craps.this, "topless", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Needs "directives" to hold config JSON; onCreate only calls it after a config was stored, by
     * saveLocalConfig or an earlier download.
     */
    private void refreshSettings() {

        Gson gson = new Gson();
        settings=gson.fromJson(prefs.getString("directives", empty), teach.class);


        // Example: with limit 100 and president 30, a roll from 31 to 100 clears "yahyaa", which
        // blocks every ad load and show that checks it later in this launch.
        if (roll > settings.president)
        {
            editor.putBoolean("yahyaa", false);

            editor.apply();

            prefs = this.getSharedPreferences("quartet", 0);

        }

        // When moore matches tammyValue, error toasts are turned on and neither ad slot is
        // preloaded.
        if (settings.moore.equals(tammyValue))
        {
            editor.putBoolean("enquiries", true);

            editor.apply();

            prefs = this.getSharedPreferences("quartet", 0);

        } else {

            // A missing slot becomes "" before Settings reads it.
            if(settings.combining21== null)
                settings.combining21 = "";
            // The slot string supplies the network, ad unit, limits and timing fields used below.
            Settings slotA =  new Settings(settings.combining21);

            long showsA = AdManager.getShowCount(this,launchTag);
            long clicksA = AdManager.getClickCount(this,launchTag);
            // "prisoner" is only read in this class; any value of 1 or more blocks every ad check
            // here.
            long atA = prefs.getLong("prisoner", 0);


            // && stops at the first false check, so AdManager.shouldShowAd is only called when the counts
            // are below the slot's limits, "prisoner" is below 1 and "yahyaa" is still true.
            if (
                    showsA < slotA.maxShows
                            && clicksA < slotA.maxClicks
                            && atA < 1
                            && prefs.getBoolean("yahyaa", false)
                            && AdManager.shouldShowAd(this,launchTag,slotA.startNum,slotA.divisor, slotA.maxCount)
            )
            {
                // The network is set before the load so the interstitial uses the slot's network.
                AdManager.setAdNetwork(slotA.network);
                AdManager.loadInterstitial(slotA.adUnitId,this,slotA.delay,launchTag);

            }


            if(settings.combining22== null)
                settings.combining22 = "";
            // Slot combining22 is only preloaded here; checkInterstitial and onResume decide when
            // it is shown.
            Settings slotB =  new Settings(settings.combining22);

            long showsB = AdManager.getShowCount(this,galleryTag);
            long clicksB = AdManager.getClickCount(this,galleryTag);
            long atB = prefs.getLong("prisoner", 0);


            // The same checks for slot combining22, without AdManager.shouldShowAd.
            if (
                    showsB < slotB.maxShows
                            && clicksB < slotB.maxClicks
                            && atB < 1
                            && prefs.getBoolean("yahyaa", false)
            )
            {
                AdManager.setAdNetwork(slotB.network);
                AdManager.loadAdWithTag(slotB.adUnitId,this,galleryTag);

            }

        }

    }

    int permissionRequestCode;
    int pendingAction;

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, although both storage permissions are requested.
     */
    public boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    // Sets the current bitmap to show in the preview
    static void setCurrentBitmap(craps context, Bitmap b) {
        context.currentBitmap = b;
    }

    static void setLoadTask(craps context, craps.WallpaperLoader task) {
        context.loader = task;
    }
    /**
     * On success the result is set to OK and onWallpaperSet() opens gerald. An IOException is only
     * logged.
     */
    private void setWallpaperFromIndex(int pos) {
        // try-with-resources closes the raw stream whether or not setting the wallpaper succeeds.
        try (InputStream stream = this.getResources().openRawResource(wallpaperIds.get(pos))) {
            setWallpaper(stream);
            setResult(RESULT_OK);

            onWallpaperSet();


        } catch (IOException e) {
            Log.e("sudhan", e.getMessage());
        }
    }

    /**
     * Re-reads the config on each call, so a config stored by downloadRemoteState after onCreate
     * takes effect. The checks match refreshSettings, plus AdManager.isAdReady.
     */
    private void checkInterstitial() {

        settings=new Gson().fromJson(prefs.getString("directives", empty), teach.class);

        if(settings.combining22== null)
            settings.combining22 = "";
        Settings slotB =  new Settings(settings.combining22);

        long showsB = AdManager.getShowCount(craps.this, galleryTag);
        long clicksB = AdManager.getClickCount(craps.this, galleryTag);
        long atB = prefs.getLong("prisoner", 0);


        if (
                showsB < slotB.maxShows
                        && clicksB < slotB.maxClicks
                        && atB < 1
                        && prefs.getBoolean("yahyaa", false)
                        && AdManager.shouldShowAd(craps.this, galleryTag, slotB.startNum, slotB.divisor, slotB.maxCount)
                        && AdManager.isAdReady(this)
        ) {
            // Shown only when the preloaded ad is ready, after the same count and flag checks as
            // refreshSettings.
            AdManager.trackAndShow(this, slotB.delay, galleryTag);

        }

    }

    @Override public void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }

    /**
     * On Android M and later, save and share need the storage permission; without it,
     * pendingAction records which one to finish in onRequestPermissionsResult.
     */
    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.arvind:
                setWallpaperFromIndex(gallery.getSelectedItemPosition());
                break;
            case R.id.portions:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        // Permission is already granted
                        saveWallpaperToDownloads(gallery.getSelectedItemPosition());
                        // Runs whether or not the copy succeeded, since saveWallpaperToDownloads
                        // catches its own IOException.
                        onWallpaperSaved();

                    } else {
                        pendingAction = 1;
                        requestStoragePermission();
                    }
                } else {
                    saveWallpaperToDownloads(gallery.getSelectedItemPosition());
                    onWallpaperSaved();

                }

                break;
            case R.id.nearly:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        // Permission is already granted
                        shareImage(gallery.getSelectedItemPosition());

                    } else {
                        pendingAction = 2;
                        requestStoragePermission();
                    }
                } else {

                    shareImage(gallery.getSelectedItemPosition());

                }

                break;
        }
    }

    /**
     * Writes the selected wallpaper as a PNG into a cache subfolder, then shares it through
     * FileProvider. The file is named mediaType + secretValue + suffix; a new share overwrites the
     * previous one.
     */
    private void shareImage(final int pos) {

        Bitmap bitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(wallpaperIds.get(pos)));

        // PNG is lossless, so Bitmap.compress ignores this quality value.
        int quality=limit;

        try
        {
            File outputDir = new File(getCacheDir(), cacheDirName);
            outputDir.mkdirs();
            // The path is joined with separator, while the Uri below uses the File(dir, name)
            // form, so separator must be the path separator for both to name the same file.
            FileOutputStream bos = new FileOutputStream(outputDir+separator+mediaType+secretValue+suffix);

            bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);

            bos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On a write failure nothing is shared.
            return;
        }


        File imagePath = new File(this.getCacheDir(), cacheDirName);

        // The authority must match a FileProvider declared for the cache folder, or getUriForFile
        // throws IllegalArgumentException.
        Uri imageFromAssetsUri = FileProvider.getUriForFile(this, "com.ixralin.wallpaper.hdwallpaper", new File(imagePath, mediaType+secretValue+suffix));


        if (imageFromAssetsUri!=null) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Lets the receiving app read the content Uri without any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(imageFromAssetsUri, this.getContentResolver().getType(imageFromAssetsUri));
            intent.putExtra(Intent.EXTRA_STREAM, imageFromAssetsUri);
            this.startActivity(Intent.createChooser(intent, chooserTitle));

        }

    }


    /**
     * getView calls since the last triggered interstitial check; reset by setupViews and after
     * each check.
     */
    int adapterCalls = 0;
    /**
     * Decodes the selected full-size wallpaper off the main thread and puts it in the preview. As
     * an inner class it reads the outer activity's wallpaperIds directly.
     */
    class WallpaperLoader extends AsyncTask<Integer, Void, Bitmap> {
        BitmapFactory.Options options;
        craps context;

        WallpaperLoader(craps context) {
            this.context = context;
            options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * requestCancelDecode asks a running decode to stop early; cancel(true) marks the task
         * cancelled and interrupts its thread.
         */
        void cancelDecode() {
            options.requestCancelDecode();
            cancel(true);
        }

        @Override protected Bitmap doInBackground(Integer... args) {
            if (isCancelled()) {
                return null;
            }

            try {
                return BitmapFactory.decodeResource(context.getResources(),
                        wallpaperIds.get(args[0]), options);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            // A decode cancelled after it finished is discarded and its bitmap freed.
            if (isCancelled() || options.mCancel) {
                // If the decoding has been canceled, then exit.
                bitmap.recycle();
                return;
            }

            // The old bitmap is recycled before the view switches, but both steps run in this one
            // main-thread call, so no draw happens in between.
            if (context.currentBitmap != null) {
                context.currentBitmap.recycle();
            }

            ImageView view = context.preview;
            view.setImageBitmap(bitmap);
            craps.setCurrentBitmap(context, bitmap);
            Drawable drawable = view.getDrawable();
            drawable.setFilterBitmap(true);
            drawable.setDither(true);
            view.postInvalidate();

            // Clearing the task lets the next selection start without cancelling a finished one.
            craps.setLoadTask(context, null);
        }
    }

    /**
     * Supplies thumbnail views for the gallery and counts its calls to pace interstitial checks.
     */
    private class ImageAdapter extends BaseAdapter {

        craps activity;
        private LayoutInflater inflater;

        ImageAdapter(craps activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        @Override public int getCount() {
            return activity.thumbnailIds.size();
        }

        @Override public Object getItem(int i) {
            return i;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            adapterCalls++;

            // Re-parsed on each call, so a config downloaded after onCreate sets the thresholds. A
            // missing config skips the checks but still returns the thumbnail.
            settings = new Gson().fromJson(prefs.getString("directives",empty), teach.class);

            if (settings != null)
            {

                if (interstitialCount==0) {
                    //first threshold
                    if ((adapterCalls - 5) > settings.forces) {

                        activity.checkInterstitial();

                        adapterCalls = 0;

                        interstitialCount++;

                    }
                } else {
                    //following thresholds
                    if (adapterCalls > settings.berries) {

                        activity.checkInterstitial();

                        adapterCalls = 0;

                        interstitialCount++;

                    }

                }

            }


            // The recycled view is reused; the monophonic layout's root must be an ImageView for
            // the cast below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.monophonic, parent, false);
            }

            ImageView image;
            image = (ImageView) convertView;
            int thumbnailsIndex = activity.thumbnailIds.get(position);
            image.setImageResource(thumbnailsIndex);
            Drawable thumbnailImage = image.getDrawable();
            if (thumbnailImage != null) {
                thumbnailImage.setDither(true);
            } else {
                Log.e("recreation", String.format("google",
                        thumbnailsIndex, position));
            }

            return image;
        }
    }

    /**
     * Fills thumbnailIds and wallpaperIds from the curtain and dinners string arrays; 24 is only
     * the starting capacity.
     */
    private void loadResourceIds() {
        Resources resources = getResources();
        String packageName = getApplication().getPackageName();

        thumbnailIds = new ArrayList<Integer>(24);
        wallpaperIds = new ArrayList<Integer>(24);

        collectResourceIds(resources, packageName, R.array.curtain, R.array.dinners);
    }


    /**
     * Each name is looked up as a resource of type resourceType; names that resolve to id 0 are
     * dropped without a placeholder.
     */
    private void collectResourceIds(Resources resources, String packageName,
                                    int wallpapersId, int thumbnailsId) {
        String[] wallpapers = resources.getStringArray(wallpapersId);
        for (String name : wallpapers) {
            int resourceId = resources.getIdentifier(name, resourceType, packageName);
            if (resourceId != 0) {
                wallpaperIds.add(resourceId);
            }
        }

        String[] thumbnails = resources.getStringArray(thumbnailsId);
        for (String name : thumbnails) {
            int resourceId = resources.getIdentifier(name, resourceType, packageName);
            if (resourceId != 0) {
                thumbnailIds.add(resourceId);
            }
        }
    }

    teach settings;


    /**
     * Counts the set action, per launch in "wagering" and across launches in "elegant", stores the
     * "tamiflu" value in "acronym", then opens gerald.
     */
    public void onWallpaperSet() {

        editor = prefs.edit();

        editor.putString("acronym",prefs.getString("tamiflu", empty));

        editor.putLong("wagering",prefs.getLong("wagering",0)+1);

        editor.putLong("elegant",prefs.getLong("elegant",0)+1);

        editor.apply();

        prefs = this.getSharedPreferences("quartet",0);

        Intent maya = new Intent(this, gerald.class);
        this.startActivity(maya);
    }

    /**
     * Must run after saveWallpaperToDownloads, which sets selectedName. "acronym" gets the saved
     * file's name parts, prefixed by the "gong" value.
     */
    public void onWallpaperSaved() {


        editor = prefs.edit();

        editor.putString("acronym",prefs.getString("gong", empty)+prefs.getString("making",empty)+commitsValue+selectedName+secretValue+retiredValue);

        // "shops" counts saves in this launch, since onCreate resets it; "stat" counts saves
        // across launches.
        editor.putLong("shops",prefs.getLong("shops",0)+1);

        editor.putLong("stat",prefs.getLong("stat",0)+1);


        editor.apply();

        prefs = this.getSharedPreferences("quartet",0);

        Intent maya = new Intent(this, gerald.class);
        this.startActivity(maya);
    }

    private void saveWallpaperToDownloads(final int index) {

        Bitmap bitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(wallpaperIds.get(index)));

        String path = "";

        // Indexed by gallery position like wallpaperIds, so both match only if every name in
        // curtain resolved.
        String[] items = getResources().getStringArray(R.array.curtain);

        selectedName = items[index];


        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + separator+ prefs.getString("making",empty) + commitsValue  + selectedName + secretValue + retiredValue;


        File outputDir = new File(path);

        // Reopens the raw resource by name, so the bytes are copied unchanged instead of
        // re-encoded from a Bitmap.
        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier(selectedName,resourceType,getPackageName()));


        try
        {
            copyToFile(inputStream, outputDir);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    private void insertMediaEntry(File outputDir) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, outputDir.getAbsolutePath() );
        values.put(MediaStore.MediaColumns.MIME_TYPE, mediaType + "/" + "*");

        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.IS_PENDING, true);

        Uri rootUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri targetUri = getContentResolver().insert(rootUri, values);
    }


    /**
     * Copies the stream into the file in 1 KB chunks, replacing what a file of the same name held.
     * Both streams are closed in finally, even when the copy fails.
     */
    public void copyToFile(final InputStream input, final File outputDir) throws IOException
    {
        // createNewFile returns false for an existing file, and FileOutputStream then truncates
        // it.
        File outputFile = outputDir;

        final int BUFFER = 1024;

        FileOutputStream fileStream = null;

        try {
            outputFile.getParentFile().mkdirs();

            outputFile.createNewFile();

            fileStream = new FileOutputStream(outputFile);

            int bytesRead = 0;

            byte[] buf = new byte[BUFFER];

            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes just read.
            while ((bytesRead = input.read(buf)) > 0) {
                fileStream.write(buf, 0, bytesRead);
            }

        } finally {
            input.close();
            if (fileStream != null)
                fileStream.close();
        }

    }


    /**
     * Returns true when the path already exists, even as a file, or when mkdirs creates it; false
     * only when creation fails.
     */
    public static boolean ensureDirectory(String path) {
        File audioFile = new File(path);
        if (!audioFile.exists()) {       // Ensure necessary directories are present before saving
            final boolean directorySuccessFullyCreated = audioFile.mkdirs();
            if(!directorySuccessFullyCreated) {
                Log.e("breeders :: ", "recruiting");
                return false;
            }
        }
        return true;
    }


    public boolean isPlayServicesAvailable(Context ctx) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Reads the raw resource as hex text, XOR-decodes it and stores each line's quoted key and
     * value in the preferences. Only applies when decoding succeeds; an IOException is logged and
     * leaves the preferences as they were. Always returns "".
     */
    private String loadBundledConfig()
    {
        BufferedReader r = null;

        try {
            // Open the resource
            InputStream is = craps.this.getResources().openRawResource(R.raw.procedure);

            r = new BufferedReader(new InputStreamReader(is));

            // available() gives the resource size, and one read fills the buffer; the text is hex
            // digits, so one byte is one char.
            int measured = is.available();

            char[] bytes = new char[measured];
            // Read the file
            r.read(bytes);

            r.close();

            String text = new String(bytes);

            // The key is itself hex text made by encodeXor, and decodeXor uses its characters
            // directly.
            String key1 = encodeXor("com.ixralin.wallpaper.hdwallpapergoogle", "repapllawdh.repapllaw.repapllawhcaeb.moc");

            text = decodeXor(text, key1);


            editor = prefs.edit();


            String[] lines = text.split("\n");


            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
            {
                // each line holds the key in the first quotes and the value in the second
                String[] parts = (lines[lineIndex].split("\""));

                if (parts.length > 3)
                {
                    editor.putString(parts[1], parts[3]);
                }

            }

            editor.apply();

            prefs = craps.this.getSharedPreferences("quartet",0);


        } catch (IOException e) {
            Log.e(ContentValues.TAG, e.getMessage());
        } finally {

            try {
                if (r != null)
                    r.close();
            }
            catch (IOException e){
                Log.e(ContentValues.TAG, e.getMessage());
            }

        }

        return "";

    }

    private void setupViews() {
        adapterCalls = 0;

        setContentView(R.layout.congrats);
        loadResourceIds();
        setContentView(R.layout.congrats);

        gallery = findViewById(R.id.paved);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        gallery.setCallbackDuringFling(false);

        findViewById(R.id.arvind).setOnClickListener(this);
        findViewById(R.id.portions).setOnClickListener(this);
        findViewById(R.id.nearly).setOnClickListener(this);

        preview = findViewById(R.id.sunshine);
    }

    /**
     * Reads the input as two-digit hex pairs and XORs pair k with key character k. The key is
     * doubled until it covers half the input length. Example: pair "4A" (74) with key character '
     * ' (32) gives 106, 'j'. An odd-length input throws in substring on its last pair.
     */
    private static String decodeXor(String str, String key) {
        StringBuilder decoded = new StringBuilder();
        int keyOffset = 0;

        while (key.length() < str.length() / 2)
            key += key;

        for (int i = 0; i < str.length(); i = i + 2) {

            String temp = str.substring(i, 2 + i);

            int decodedInt = Integer.parseInt(temp, 16);
            decodedInt = decodedInt ^ key.charAt(keyOffset / 2);
            decoded.append(Character.toString((char) decodedInt));
            keyOffset += 2;

        }
        return decoded.toString();
    }

    /**
     * XORs each character with the key character at the same index and writes the result as hex.
     * The key is doubled until it is at least as long as the input.
     */
    private static String encodeXor(String str, String key) {
        String encoded = "";

        while (key.length() < str.length())
            key += key;

        for (int i = 0; i < str.length(); i++) {
            int encodedInt = Integer.valueOf(str.charAt(i)) ^ Integer.valueOf(key.charAt(i));

            String temp = Integer.toHexString(encodedInt);

            // Pads to two digits so decodeXor can read fixed pairs; for example 'a' (97) ^ 'b'
            // (98) = 3 becomes "03". A result above 0xFF gives more than two digits, which
            // decodeXor cannot read back.
            if (temp.length() < 2) {
                temp = 0 + temp;
            }
            if (i==0)
            {
                encoded = temp;
            } else {
                encoded += temp;
            }
        }
        return encoded;
    }

    @Override
    protected void onDestroy() {
        // Releases the ad before the activity is torn down.
        AdManager.destroyAd(this);

        super.onDestroy();

        // A decode still running is cancelled so it does not touch the destroyed activity's views.
        if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) {
            loader.cancel(true);
            loader = null;
        }

    }

    @Override public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // Cancelling the previous decode keeps only the latest selection's bitmap from reaching
        // the preview.
        if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED) {
            loader.cancelDecode();
        }

        if(!suppressLoad) {
            loader = (WallpaperLoader) new WallpaperLoader(this).execute(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        prefs = this.getSharedPreferences("quartet",0);

        resumeCount++;

        long t3 = resumeCount;

        // For resumeCount 2 every branch sets k, and above 2 it is set directly, so k is true
        // whenever this block runs.
        if (t3>1) {


            boolean k = false;
            if (t3==2)
            {
                if (prefs.getString("implicit", empty).equals(newlyValue))
                {
                    k=true;

                } else {

                    if (prefs.getString("implicit", empty).equals(newlyValue) )
                    {
                        k=true;

                    } else {
                        k=true;
                    }

                }

            }

            if (t3>2)
            {
                k = true;
            }

            if (k) {
                // Uses the settings field set by refreshSettings or getView, so one of them must
                // have run before the second resume.
                if(settings.combining22== null)
                    settings.combining22 = "";
                Settings slotB =  new Settings(settings.combining22);


                long showsB = AdManager.getShowCount(this,galleryTag);
                long clicksB = AdManager.getClickCount(this,galleryTag);
                long atB = prefs.getLong("prisoner", 0);


                if (
                        showsB < slotB.maxShows
                                && clicksB < slotB.maxClicks
                                && atB < 1
                                && prefs.getBoolean("yahyaa", false)

                )
                {

                    // A ready ad preloaded for another tag is destroyed and replaced; one already
                    // preloaded for galleryTag is kept.
                    if (AdManager.isAdReady(this))
                    {
                        // When AdManager.isAdReady is true, the calls run only if AdManager.lastTag
                        // differs from galleryTag, and AdManager.destroyAd runs first.
                        if (!AdManager.lastTag.equals(galleryTag))
                        {
                            AdManager.destroyAd(this);

                            AdManager.setAdNetwork(slotB.network);
                            AdManager.loadAdWithTag(slotB.adUnitId,this,galleryTag);
                        }
                    } else {

                        AdManager.setAdNetwork(slotB.network);
                        AdManager.loadAdWithTag(slotB.adUnitId,this,galleryTag);

                    }

                }

            }


            if (!k) {
                finish();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {

        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as listed in
        // requestStoragePermission; requestCode is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            //Storage permission granted

            if (pendingAction==1)
            {
                saveWallpaperToDownloads(gallery.getSelectedItemPosition());
                onWallpaperSaved();

            }

            if (pendingAction==2)
            {
                shareImage(gallery.getSelectedItemPosition());

            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards every result to AdManager.
        AdManager.onActivityResult(requestCode,resultCode, data);

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Set to true by either callback of the Firebase version read, whether it succeeded or failed.
     */
    boolean remoteLoaded;

    FirebaseDatabase database;

    DatabaseReference remoteRef;

    /**
     * Null until the Firebase version read returns; boxed so a missing node can be told apart from
     * any number.
     */
    Long remoteVersion;
    Long localVersion;
}
