/*
 * Startup screen that loads app settings, ad unit ids and a related-apps list, stores them, then
 * opens MainActivity. With a network it asks the primary endpoint, then the legacy one, and
 * finally falls back to the cached JSON or the bundled asset. Offline it goes straight to that
 * cache after a one-second pause. Each of these paths ends in parseAppData, which writes into the
 * QuickFrameShared preferences and the MoreAppRegistry.apps list and then calls openMainActivity.
 */
package com.briledor.holiphotoeffect.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.MoreAppRegistry;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.data.ApiRequestTask;
import com.briledor.holiphotoeffect.data.JsonAssetReader;
import com.briledor.holiphotoeffect.data.MoreAppItem;
import com.briledor.holiphotoeffect.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Private preferences file named QuickFrameShared. parseAppData writes every setting into it,
     * and the offline and failure paths read the cached app_data back from it.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);

        AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Splash Activity onCreate");
        findViewById(R.id.loadProgressBar).setVisibility(View.VISIBLE);

        if (NetworkUtil.isConnected(this)) {
            String url_new = "https://www.apps-host.example/appapi/v3/default/index?token=API_TOKEN&package=" + getPackageName();
            fetchAppData(url_new);
        } else {
            // Offline: use cached data, or the bundled default
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.loadProgressBar).setVisibility(View.GONE);
                    // Cached app_data wins; the bundled data JSON is used only when nothing has
                    // been cached yet.
                    parseAppData(prefs.getString("app_data", JsonAssetReader.readDataJson(getApplicationContext())));
                }
            }, 1000);
        }

    }

    private void fetchAppData(String url_new) {
        // ApiRequestTask reports through onResult. A null result counts as failure and triggers
        // the legacy request, so at most two network calls are made.
        new ApiRequestTask(new ApiRequestTask.ApiCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    Log.e("API New", "Ok");
                    parseAppData(result);
                } else {
                    Log.e("API New", "Failed");
                    // Retry with the legacy endpoint
                    String url_old = "https://app.demo-host.example/v3/default/index?token=API_TOKEN&is_old=1&package=" + getPackageName();
                    fetchFallbackData(url_old);
                }
            }
        }).execute(url_new);
    }

    private void fetchFallbackData(String url_old) {
        new ApiRequestTask(new ApiRequestTask.ApiCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    Log.e("API Old ", "Ok");
                    parseAppData(result);
                } else {
                    Log.e("API Old ", "Failed");
                    // Both endpoints failed, so the user is told, and the same cache-or-asset
                    // fallback as the offline path is used.
                    Toast.makeText(getApplicationContext(), "Connection interruption", Toast.LENGTH_SHORT).show();
                    parseAppData(prefs.getString("app_data", JsonAssetReader.readDataJson(getApplicationContext())));
                }
            }
        }).execute(url_old);
    }

    public void parseAppData(String str) {
        try {

            Log.e("Data ", str);
            // getString returns the nested value as text whether it was sent as a string or as an
            // object, so it is parsed again below for each section.
            String data = new JSONObject(str).getString("data");
            // Empty data skips all storing, but the main screen is still opened after the try.
            if (!data.equals("")) {
                // A missing url object or related_app_path throws JSONException, which abandons
                // the rest of the parse, including the cache write.
                String related_app_path = new JSONObject(data).getJSONObject("url").getString("related_app_path");
                JSONObject jsonObjectAppSettings = new JSONObject(data).getJSONObject("AppSettings");
                if (jsonObjectAppSettings != null) {
                    prefs.edit().putString("admob_app_id", jsonObjectAppSettings.getString("admob_app_id")).apply();
                    prefs.edit().putString("admob_banner_id", jsonObjectAppSettings.getString("admob_banner_id")).apply();

                    prefs.edit().putString("admob_native_advc_id", jsonObjectAppSettings.getString("native_advance_id")).apply();
                    prefs.edit().putString("admob_interstitial_id", jsonObjectAppSettings.getString("admob_interstitial_id")).apply();
                    prefs.edit().putString("fb_banner", jsonObjectAppSettings.getString("fb_banner_id")).apply();
                    prefs.edit().putString("fb_native", jsonObjectAppSettings.getString("fb_native_id")).apply();
                    prefs.edit().putString("fb_interstitial", jsonObjectAppSettings.getString("fb_interstitial_id")).apply();

                    // The three provider choices are fixed to 2 whatever the response holds; of
                    // these counters only ad_count comes from the server.
                    prefs.edit().putInt("interstitial_ad_provider", 2).apply();
                    prefs.edit().putInt("banner_ad_provider", 2).apply();
                    prefs.edit().putInt("native_ad_provider", 2).apply();
                    // getInt throws if ad_count is absent or not numeric, and the parse ends here.
                    prefs.edit().putInt("ad_count", jsonObjectAppSettings.getInt("ad_count")).apply();
                    prefs.edit().putString("app_more_url", jsonObjectAppSettings.getString("app_more_link")).apply();
                }
                JSONArray jsonArray = new JSONObject(data).getJSONArray("RelatedApp");
                // An empty RelatedApp array leaves the previous registry contents in place, while
                // a non-empty one replaces them entirely.
                if (jsonArray.length() > 0) {
                    MoreAppRegistry.apps.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // With an empty base path no item is added, so the registry ends up
                        // cleared and empty. Example: a base path P and a logo x.png give the logo
                        // URL Px.png.
                        if (!related_app_path.equals("")) {
                            MoreAppRegistry.apps.add(new MoreAppItem(jsonObject.getString("name"), related_app_path + jsonObject.getString("logo"), jsonObject.getString("url")));
                        }
                    }
                }
                JSONObject jsonObjectApp = new JSONObject(data).getJSONObject("Applications");
                if (jsonObjectApp != null) {
                    prefs.edit().putString("app_version", jsonObjectApp.getString("version")).apply();
                }
                // Cached only once it has parsed whole, so a broken answer never replaces the cache
                prefs.edit().putString("app_data", str).apply();
            }
        } catch (JSONException e) {
            Log.e("JsonData", "" + e.getMessage());
            e.printStackTrace();
        }
        // Runs after success and after a JSON error alike, so a bad response does not block
        // startup.
        openMainActivity();
    }

    public void openMainActivity() {
        // Left with back before the settings arrived: the main screen is not opened
        if (isFinishing()) return;
        findViewById(R.id.loadProgressBar).setVisibility(View.INVISIBLE);
        // finish removes the splash from the back stack, so back from the main screen does not
        // come here again.
        finish();
        Intent launchNext = new Intent(this, MainActivity.class);
        startActivity(launchNext);
    }
}
