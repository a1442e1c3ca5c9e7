/*
 * Runs the home screen: camera, gallery and album buttons, a navigation drawer and options menu
 * with rate, share, more-apps and exit entries, and a grid of promoted apps. Camera, gallery and
 * album actions first pass the runtime permission check. They then run at once, or, when an
 * interstitial is loaded and the ad manager allows it, wait in selectedId and a pending flag until
 * the ad is dismissed. A picked or captured image goes through the crop screen and is compressed
 * to a Bitmap. That bitmap is handed over through AppState.currentBitmap and opened in
 * EditActivity. A connectivity receiver calls onConnected, which hides the offline notice, loads
 * ads and compares the stored "app_version" with the installed version.
 */
package com.briledor.holiphotoeffect.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.briledor.holiphotoeffect.AppState;
import com.briledor.holiphotoeffect.ExpandableHeightGridView;
import com.briledor.holiphotoeffect.ImagePicker;
import com.briledor.holiphotoeffect.MoreAppRegistry;
import com.briledor.holiphotoeffect.NetworkUtil;
import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.adapter.ExitAppsAdapter;
import com.briledor.holiphotoeffect.manager.AdManager;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.data.MoreAppItem;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;
import com.briledor.holiphotoeffect.utils.FileUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, OnItemClickListener {

    /**
     * Set in onCreate and read by ExitActivity, which finishes this screen through it when the
     * user confirms exit.
     */
    public static Activity activeInstance;

    private ImagePicker imagePicker;
    private InterstitialAd interstitialAd;
    /**
     * Holds the id of the last tapped view or drawer item, and is -1 before any tap; a deferred
     * action reads it after the interstitial closes.
     */
    private int selectedId = -1;

    /**
     * A single tap sets at most one of these flags; the dismissal listener runs the matching
     * action and then clears it.
     */
    private boolean pendingCameraAction = false;
    private boolean pendingDrawerAction = false;

    private SharedPreferences prefs;
    private ExitAppsAdapter moreAppsAdapter;

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        // Starts false, so the first sticky broadcast with the network up runs onConnected. The
        // flag persists across onStop/onStart, so returning with the network still up neither
        // reloads ads nor repeats the update check.
        private boolean connected = false; // Initial State is DISCONNECTED

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionEstablished = NetworkUtil.isConnected(context);
            if (connectionEstablished != this.connected) {
                this.connected = connectionEstablished;
                if (connectionEstablished) {
                    onConnected();
                } else {
                    // Only the notice is shown here; the reconnect path is handled by onConnected.
                    findViewById(R.id.connection_text).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // disabling default app name
        getSupportActionBar().setTitle("");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState makes the toolbar's drawer indicator match whether the drawer is currently
        // open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        assert drawer != null;
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);

        // Recorded here so that ExitActivity can reach this instance and finish it.
        MainActivity.activeInstance = this;
        this.prefs = this.getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);
        this.imagePicker = new ImagePicker(this);

        // Asks for permissions at launch; the result is ignored here, and each gated action checks
        // again.
        this.checkPermissions();

        ExpandableHeightGridView gridView = findViewById(R.id.gridview);
        gridView.setExpanded(true);
        // With an empty registry no adapter is set, and the grid shows nothing to click.
        if (MoreAppRegistry.apps.size() > 0) {
            moreAppsAdapter = new ExitAppsAdapter(this, MoreAppRegistry.apps);
            gridView.setAdapter(moreAppsAdapter);
            moreAppsAdapter.setListener(this);
        }

        findViewById(R.id.img_camera).setOnClickListener(this);
        findViewById(R.id.img_gallery).setOnClickListener(this);
        findViewById(R.id.img_album).setOnClickListener(this);
        findViewById(R.id.moreApp).setOnClickListener(this);

        // Sets the first notice state; the receiver reports only changes after this.
        if (NetworkUtil.isConnected(this)) {
            this.findViewById(R.id.connection_text).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.connection_text).setVisibility(View.VISIBLE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
                // Index i maps straight into the registry list that the adapter was built from.
                openUrl(MoreAppRegistry.apps.get(i).getUrl());
            }
        });
    }

    private void onConnected() {
        // Checked again, so a call made while offline only shows the notice and loads nothing.
        if (NetworkUtil.isConnected(this)) {
            this.findViewById(R.id.connection_text).setVisibility(View.GONE);
            this.loadInterstitial();
            AdManager.getInstance(this).showNativeAd(findViewById(R.id.native_ad_container));
            // Defaulting "app_version" to the installed version means no dialog appears when no
            // version was saved. Example: a stored "2.2" against an installed "2.1-beta", stripped
            // to "2.1", shows the dialog, while a stored "2.1" does not.
            this.checkForUpdate(this, this.prefs.getString("app_version", this.getVersionName(this)));
        } else {
            this.findViewById(R.id.connection_text).setVisibility(View.VISIBLE);
        }
    }

    private void loadInterstitial() {
        // Each call replaces the field with a new ad object and starts loading it; the dismissal
        // listener calls this again so a fresh ad is ready for the next tap.
        interstitialAd = AdManager.getInstance(this).createInterstitialAd();
        interstitialAd.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Interstitial ", "Dismissed");
                // Once the ad is dismissed, load the next one and run the action that was waiting for it
                loadInterstitial();

                // If both flags were set, the button path wins; the action runs before its flag is
                // cleared.
                if (pendingCameraAction) {
                    handleMainClick(selectedId);
                    pendingCameraAction = false;
                } else if (pendingDrawerAction) {
                    handleNavigation(selectedId);
                    pendingDrawerAction = false;
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error ", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("Interstitial Ad ", "Loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("Interstitial ", "Clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("Interstitial ", "Impression");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });
    }

    private void checkForUpdate(Context context, String version) {
        // TextUtils.equals treats two nulls as equal and does not throw on null.
        if (!TextUtils.equals(version, this.getVersionName(context))) {
            String packageName = getPackageName();
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            showUpdateDialog(context, url);
        }
    }

    private String getVersionName(Context context) {
        String ver = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            ver = info.versionName;
            // Strips letters and hyphens, so "1.4-beta" becomes "1.4"; if the package lookup fails
            // the method returns "".
            ver = ver.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("Version Error ", ex.getMessage());
        }
        return ver;
    }

    private void showUpdateDialog(Context context, final String url) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(url);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The dialog cannot be cancelled, so only its two buttons close it. Showing is skipped
        // while the activity is finishing, when its window can no longer be attached.
        alertDialog.setCancelable(false);
        if (!this.isFinishing()) {
            alertDialog.show();
        }
    }

    private void openUrl(String url) {
        try {
            // An empty URL, such as a missing "app_more_url", does nothing, and a missing viewer
            // app is silently ignored.
            if (!url.equals("")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Stored before any check, so an action deferred until after the interstitial knows which
        // button was tapped.
        this.selectedId = v.getId();

        // check if more app button was clicked
        if (selectedId == R.id.moreApp) {
            String moreAppUrl = this.prefs.getString("app_more_url", "");
            this.openUrl(moreAppUrl);
            return;
        }

        // When permissions are missing, the request is shown and this tap is dropped; the user has
        // to tap again after granting.
        if (!checkPermissions()) {
            return;
        }

        // All three conditions must hold; otherwise the action runs at once with no ad.
        if (interstitialAd != null && interstitialAd.isAdLoaded() && AdManager.shouldShowAd()) {
            interstitialAd.show();
            // The action itself waits for onInterstitialDismissed, which reads selectedId.
            this.pendingCameraAction = true;
        } else {
            handleMainClick(selectedId);
        }
    }

    /**
     * Ids other than the three buttons fall through and do nothing.
     */
    private void handleMainClick(int id) {
        switch (id) {
            case R.id.img_album:
                startActivity(new Intent(this, ViewAlbumActivity.class));
                AnalyticsTracker.getInstance(this).logSelectContent("FirstActivity Onclick Album");
                break;
            case R.id.img_camera:
                AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("FirstActivity Onclick Camera");
                this.imagePicker.openCamera();
                break;
            case R.id.img_gallery:
                this.imagePicker.openGallery();
                AnalyticsTracker.getInstance(this).logSelectContent("FirstActivity Onclick Gallery");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_rate) {
            String packageName = getPackageName();
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            this.openUrl(url);
            AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("FirstActivity Menu RateUs");
            return true;
        }
        if (id == R.id.nav_share) {
            this.shareApp();
            AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("FirstActivity Menu ShareApp");
            return true;
        }
        if (id == R.id.nav_more) {
            String moreAppUrl = this.prefs.getString("app_more_url", "");
            this.openUrl(moreAppUrl);
            AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("FirstActivity Menu More App");
            return true;
        }
        if (id == R.id.nav_exit) {
            startActivity(new Intent(MainActivity.this, ExitActivity.class));
            AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("FirstActivity Menu Exit App");
            return true;
        }

        // Unmatched items are still reported as handled, so the superclass never sees them.
        return true;
    }

    private void shareApp() {
        String strAppLink;
        String strAppName = getString(R.string.app_name);
        String packageName = getPackageName();
        strAppLink = "https://play.google.com/store/apps/details?id=" + packageName;
        String strMessage = "Hey! Download - " + strAppName + " - app at \n" + strAppLink;
        Intent shareIntent = new Intent();
        shareIntent.setType("text/plain");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
        startActivity(Intent.createChooser(shareIntent, "Share App To"));
    }

    private boolean checkPermissions() {
        // Below API level M, permissions are granted at install time, so the method returns true
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If any one of the three is missing, all three are requested together.
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, permissions, 1);
                // Permission is not granted
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 takes the picked image URI from data. Code 2 uses the URI the picker kept for the
        // camera shot instead. Both go to the crop screen, whose result returns under its own
        // request code.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CropImage.activity(data.getData()).start(this);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            CropImage.activity(this.imagePicker.getCameraUri()).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = CropImage.getActivityResult(data).getUri();
                Bitmap originBitmap = null;
                try {
                    // The cropped URI is turned into a file and compressed to a bitmap. A read
                    // failure leaves originBitmap null, so only the toast appears and the editor
                    // is not opened.
                    File imageFile = FileUtil.getFileFromUri(this, uri);
                    originBitmap = new Compressor(this).compressToBitmap(imageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Could not read the image.", Toast.LENGTH_SHORT).show();
                }

                if (originBitmap != null) {
                    // The bitmap reaches EditActivity through this static field, not through the
                    // intent.
                    AppState.currentBitmap = originBitmap;
                    startActivity(new Intent(this, EditActivity.class));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        assert drawer != null;
        // Back first closes an open drawer; otherwise it opens the exit screen instead of
        // finishing this activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(MainActivity.this, ExitActivity.class));
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        this.selectedId = item.getItemId();
        switch (selectedId) {
            // These four items skip the permission check and the interstitial.
            case R.id.nav_exit: {
                startActivity(new Intent(MainActivity.this, ExitActivity.class));
                AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("MainActivity Navigation Exit");
                return true;
            }
            case R.id.nav_more: {
                String moreAppUrl = this.prefs.getString("app_more_url", "");
                this.openUrl(moreAppUrl);
                AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("MainActivity Navigation Moreapp");
                return true;
            }
            case R.id.nav_rate: {
                String packageName = this.getPackageName();
                this.openUrl("https://play.google.com/store/apps/details?id=" + packageName);
                AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("MainActivity Navigation RateUs");
                return true;
            }
            case R.id.nav_share: {
                this.shareApp();
                AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("MainActivity Navigation Shareapp");
                return true;
            }
            default: {
                // Camera, gallery and album items land in this branch; the item counts as handled
                // even when only the permission request is shown.
                if (!checkPermissions()) {
                    return true;
                }

                if (interstitialAd != null && interstitialAd.isAdLoaded() && AdManager.shouldShowAd()) {
                    // The flag is set before show so the dismissal listener sees it; the drawer is
                    // closed in both branches.
                    this.pendingDrawerAction = true;
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    assert drawer != null;
                    drawer.closeDrawer(GravityCompat.START);
                    interstitialAd.show();
                } else {
                    handleNavigation(selectedId);
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    assert drawer != null;
                    drawer.closeDrawer(GravityCompat.START);
                }
                return true;
            }
        }
    }

    private void handleNavigation(int id) {
        switch (id) {
            case R.id.nav_camera:
                // Permissions are checked again because this may run later, after the
                // interstitial.
                if (checkPermissions()) {
                    this.imagePicker.openCamera();
                    AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("FirstActivity Navigation Camera");
                }
                break;
            case R.id.nav_gallery:
                if (checkPermissions()) {
                    this.imagePicker.openGallery();
                    AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("FirstActivity Navigation Gallery");
                }
                break;
            case R.id.nav_album:
                startActivity(new Intent(MainActivity.this, ViewAlbumActivity.class));
                AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("FirstActivity Navigation Album");
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's item list, which was built from the same registry as
        // the grid.
        MoreAppItem item = this.moreAppsAdapter.getItems().get(position);
        this.openUrl(item.getUrl());
    }
}
