/*
 * Tests the splash fallbacks, the home grid, the update dialog, the drawer and menu, the exit
 * screen, ad gating and banners. net() switches connectivity by swapping the active NetworkInfo
 * and broadcasting CONNECTIVITY_ACTION. opened() reduces the next started intent to a short
 * string: its data Uri, its class name after the package prefix, or its action. Other helpers
 * check native ad texts and the offline label, run the splash, and seed preferences. gated()
 * drives the interstitial sequence used by the ad-count test.
 */
package com.briledor.holiphotoeffect;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.*;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.briledor.holiphotoeffect.activities.*;
import com.facebook.ads.AdView;
import com.google.android.gms.measurement.AppMeasurement;
import com.sun.net.httpserver.HttpServer;

import dataserver.DataServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

public class HomeTest extends AppTestBase {
    final String STORE = "https://play.google.com/store/apps/details?id=com.briledor.holiphotoeffect",
            PICK = "content://media/external/images/media", SITE = "http://www.apps-host.example/";

    <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    NetworkInfo wifi;

    void net(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Saves the network active at the first call, so later online calls can restore it after
        // it was set to null.
        if (wifi == null) wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
        // The broadcast lets registered receivers react, and idling the main looper delivers it
        // before the caller's checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the next started intent. Data wins over component, and component over action.
     * substring(12) drops the 12 characters of .activities., so .activities.ExitActivity becomes
     * ExitActivity. Returns null when nothing was started.
     */
    String opened(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : "" + (i.getData() != null ? i.getData()
                : i.getComponent() != null ? i.getComponent().getShortClassName().substring(12) : i.getAction());
    }

    void nativeAd(Activity a) {
        String s = "";
        for (int id : new int[]{R.id.native_ad_title, R.id.native_ad_call_to_action, R.id.native_ad_sponsored_label})
            s += ((TextView) a.findViewById(id)).getText() + ",";
        assertEquals("Sponsored app,Install Now,Sponsored,", s);
    }

    void offline(Activity a, boolean shown) {
        assertEquals(shown ? VISIBLE : GONE, a.findViewById(R.id.connection_text).getVisibility());
    }

    void splash(String banner) throws Exception {
        var s = start(SplashActivity.class);
        assertEquals(".activities.MainActivity", nextStarted(s).getComponent().getShortClassName());
        assertTrue(s.isFinishing());
        assertEquals(banner, prefs().getString("fb_banner", null));
    }

    void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    void cache(String prefix) throws Exception {
        // Seeds a cached app_data whose ids carry the given prefix, so the banner shows whether
        // the cache was used.
        put("app_data", read("stubs/data/appdata.json").replace("served_", prefix));
    }

    @Test
    public void splashFallsBackToLegacyUrlThenCache() throws Exception {
        // Reaches DataServer's private tlsServer and adds an /appapi context that answers 500 with
        // no body, since -1 means no response body.
        Field f = DataServer.class.getDeclaredField("tlsServer");
        f.setAccessible(true);
        ((HttpServer) f.get(server)).createContext("/appapi", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        // The splash must still end with the served banner and cache app_data containing it.
        splash("served_fb_banner");
        assertTrue(prefs().getString("app_data", "").contains("served_fb_banner"));
        // With no served data, the cached copy supplies the banner and a toast appears; offline,
        // the cached copy is also used.
        server.setAppData(null);
        cache("cached_");
        splash("cached_fb_banner");
        assertEquals("Connection interruption", ShadowToast.getTextOfLatestToast());
        net(false);
        cache("offline_");
        splash("offline_fb_banner");
    }

    @Test
    public void homeGridLinksAdsAndUpdateDialog() throws Exception {
        splash("served_fb_banner");
        // A stored version of 2.0 is what the update dialog case relies on; resetting it to 1.0
        // later leaves no dialog showing after reconnecting.
        put("app_version", "2.0");
        var m = start(MainActivity.class);
        offline(m, false);
        GridView grid = m.findViewById(R.id.gridview);
        assertEquals(2, grid.getChildCount());
        View cell = grid.getChildAt(1);
        assertEquals("Sticker Fun", "" + ((TextView) cell.findViewById(R.id.title)).getText());
        ImageView logo = cell.findViewById(R.id.thumbnail);
        // Polls until Picasso has put its own drawable on the logo.
        idleUntil(() -> logo.getDrawable().toString().contains("Picasso"));
        // A cell click and a thumbnail click each open the matching app page.
        grid.performItemClick(cell, 1, 1);
        assertEquals(SITE + "apps/sticker-fun", opened(m));
        grid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        assertEquals(SITE + "apps/frame-studio", opened(m));
        // Each round goes online, expects the native ad and the dialog, and presses one button.
        // Positive opens the store page and negative opens nothing. Going offline then shows the
        // connection label.
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            net(true);
            offline(m, false);
            nativeAd(m);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            d.getButton(button).performClick();
            idleUntil(() -> true);
            assertFalse(d.isShowing());
            assertEquals(button == BUTTON_POSITIVE ? STORE : null, opened(m));
            net(false);
            offline(m, true);
        }
        put("app_version", "1.0");
        net(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void permissionsAskedAtStartAndAgainOnClick() {
        // With CAMERA denied, the home asks for permissions on create.
        shadowOf(app).denyPermissions(CAMERA);
        var m = start(MainActivity.class);
        Object asked = shadowOf(m).getLastRequestedPermission();
        assertNotNull(asked);
        // Earlier starts are cleared so that opened() below sees only the camera click.
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.img_camera).performClick();
        // A new request object proves the camera click asked again, and it opens nothing while
        // permission is missing.
        assertNotSame(asked, shadowOf(m).getLastRequestedPermission());
        assertNull(opened(m));
    }

    @Test
    public void menuAndDrawerOpenTheirTargets() {
        var m = start(MainActivity.class);
        shadowOf(m).clickMenuItem(R.id.nav_rate);
        assertEquals(STORE, opened(m));
        shadowOf(m).clickMenuItem(R.id.nav_share);
        Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        // With no app_more_url stored, More opens nothing; once it is stored, the URL is opened.
        shadowOf(m).clickMenuItem(R.id.nav_more);
        assertNull(opened(m));
        put("app_more_url", SITE + "more");
        shadowOf(m).clickMenuItem(R.id.nav_more);
        assertEquals(SITE + "more", opened(m));
        shadowOf(m).clickMenuItem(R.id.nav_exit);
        assertEquals("ExitActivity", opened(m));
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        int[] state = {0};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerStateChanged(int s) { state[0] = s; }
        });
        NavigationView nav = m.findViewById(R.id.nav_view);
        // 0 stands for a back press. With the drawer open, back only closes it, hence the null
        // target.
        int[] items = {R.id.nav_camera, R.id.nav_gallery, R.id.nav_album, 0};
        String[] targets = {"android.media.action.IMAGE_CAPTURE", PICK, "ViewAlbumActivity", null};
        for (int i = 0; i < 4; i++) {
            drawer.openDrawer(nav, false);
            if (items[i] == 0) m.onBackPressed(); else nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(targets[i], opened(m));
            // The listener's last state is settling, so every action started closing the drawer.
            assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        }
        drawer.closeDrawer(nav, false);
        m.onBackPressed();
        assertEquals("ExitActivity", opened(m));
    }

    // first runs at once, second after its interstitial is closed
    void gated(Activity a, Runnable first, String opens, Runnable second, String target) throws Exception {
        // Flushes pending work before the first action.
        idleUntil(() -> true);
        first.run();
        assertEquals(opens, opened(a));
        second.run();
        assertNull(opened(a));
        ShadowDialog.getLatestDialog().dismiss();
        // Each poll consumes one started intent until the target appears. The final check proves
        // nothing else was started after it.
        idleUntil(() -> target.equals(opened(a)));
        assertNull(opened(a));
    }

    Runnable click(Activity a, int id) {
        return () -> a.findViewById(id).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adCountOneGatesEverySecondAction() throws Exception {
        // ad_count 1 is stored before the home starts.
        prefs().edit().putInt("ad_count", 1).commit();
        var m = start(MainActivity.class);
        net(true);
        gated(m, click(m, R.id.img_album), "ViewAlbumActivity", click(m, R.id.img_gallery), PICK);
        Menu nav = ((NavigationView) m.findViewById(R.id.nav_view)).getMenu();
        gated(m, () -> nav.performIdentifierAction(R.id.nav_album, 0), "ViewAlbumActivity",
                () -> nav.performIdentifierAction(R.id.nav_gallery, 0), PICK);
        // The editor needs a current bitmap before it is created.
        AppState.currentBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        var e = start(EditActivity.class);
        // The editor pairs continue the same AdManager state, which only setUpHost resets.
        gated(e, click(e, R.id.more_stickers), "StickersActivity", click(e, R.id.more_frames), "FramesActivity");
        gated(e, click(e, R.id.more_stickers), "StickersActivity", click(e, R.id.doneClick), "PreviewActivity");
    }

    @Test
    public void exitScreenAnswersYesNoLinksAndConnectivity() throws Exception {
        splash("served_fb_banner");
        var m = start(MainActivity.class);
        // Offline before the exit screen starts, so it must open with the label shown and hide it
        // after reconnecting.
        net(false);
        var x = start(ExitActivity.class);
        offline(x, true);
        net(true);
        offline(x, false);
        nativeAd(x);
        x.findViewById(R.id.moreAppText).performClick();
        // The more link uses the app_more_url stored by the splash above.
        assertEquals(SITE + "more", opened(x));
        ((GridView) x.findViewById(R.id.gridview)).getChildAt(1).findViewById(R.id.thumbnail).performClick();
        assertEquals(SITE + "apps/sticker-fun", opened(x));
        x.findViewById(R.id.noClick).performClick();
        // No finishes only the exit screen; Yes also finishes the earlier home activity.
        assertTrue(x.isFinishing() && !m.isFinishing());
        var y = start(ExitActivity.class);
        y.findViewById(R.id.yesClick).performClick();
        assertTrue(y.isFinishing() && m.isFinishing());
    }

    void banner(Activity a, int container) {
        // Expects the ad view as the container's first child, and shown.
        View ad = ((ViewGroup) a.findViewById(container)).getChildAt(0);
        assertTrue(ad instanceof AdView && ad.isShown());
    }

    @Test
    public void bannersShowAndEventsReachAnalytics() throws Exception {
        // Vector's synchronized methods let the listener add from any thread while the poll reads.
        List<String> events = new Vector<>();
        AppMeasurement.getInstance(app).registerOnMeasurementEventListener((o, n, p, t) -> events.add(p.getString("select_content")));
        banner(start(FramesActivity.class), R.id.banner_ad_container);
        banner(start(StickersActivity.class), R.id.banner_container);
        banner(start(ViewAlbumActivity.class), R.id.relads);
        // Only the frames and album events are awaited; the stickers screen is checked for its
        // banner alone.
        idleUntil(() -> events.containsAll(List.of("FramesActivity onCreate", "ViewAlbum Activity onCreate")));
    }
}
