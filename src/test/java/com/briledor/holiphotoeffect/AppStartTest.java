/*
 * Drives the splash screen under Robolectric and checks what it leaves behind once it hands over
 * to the home screen. runSplash builds SplashActivity and waits through nextStarted for the
 * activity it launches, which must be MainActivity. Each test then reads the shared preferences
 * and MoreAppRegistry. One test serves an edited copy of the bundled asset. The other gives the
 * server no data and expects a toast plus the bundled values.
 */
package com.briledor.holiphotoeffect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;

import com.briledor.holiphotoeffect.activities.MainActivity;
import com.briledor.holiphotoeffect.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {

    /**
     * Returns the intent so callers can inspect it, though both tests here only rely on the
     * assertion inside.
     */
    private Intent runSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void splashStoresServedSettingsAndOpensHome() throws Exception {
        // Each replacement turns a bundled marker into a served one: bundled_ to served_, ad_count
        // 2 to 5, the more URL, version 1.0 to 2.0, and the first title. The assertions below can
        // then pass only if the splash kept the served values.
        server.setAppData(read("src/main/assets/data.json").replace("bundled_", "served_")
                .replace("\"ad_count\": 2", "\"ad_count\": 5").replace("/more\"", "/more-served\"")
                .replace("\"version\": \"1.0\"", "\"version\": \"2.0\"").replace("Frame Studio", "Served App"));
        runSplash();
        SharedPreferences prefs = prefs();
        assertEquals("served_fb_banner", prefs.getString("fb_banner", null));
        assertEquals("served_fb_native", prefs.getString("fb_native", null));
        assertEquals("served_fb_interstitial", prefs.getString("fb_interstitial", null));
        assertEquals(5, prefs.getInt("ad_count", 0));
        assertEquals("http://www.apps-host.example/more-served", prefs.getString("app_more_url", null));
        assertEquals("2.0", prefs.getString("app_version", null));
        assertEquals("Served App", MoreAppRegistry.apps.get(0).getTitle());
        // The thumbnail URL matches none of the replacements above, so it is expected unchanged.
        assertEquals("http://www.apps-host.example/uploads/logo/app1.png", MoreAppRegistry.apps.get(0).getThumbnailUrl());
    }

    @Test
    public void failingServerFallsBackToBundledData() throws Exception {
        // A null payload stands for a failing server in this test.
        server.setAppData(null);
        runSplash();
        assertEquals("Connection interruption", ShadowToast.getTextOfLatestToast());
        assertEquals("bundled_fb_banner", prefs().getString("fb_banner", null));
        // Two apps and the bundled title show that the registry was filled from the bundled asset.
        assertEquals(2, MoreAppRegistry.apps.size());
        assertEquals("Frame Studio", MoreAppRegistry.apps.get(0).getTitle());
    }
}
