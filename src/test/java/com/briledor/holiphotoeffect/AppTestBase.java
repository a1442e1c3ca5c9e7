/*
 * Shared Robolectric fixture for the app's tests. Before each test it starts a DataServer over
 * stubs/data with appdata.json as its payload and routes traffic through it as a proxy. It also
 * registers the Picasso and media content providers, grants every requested permission, and resets
 * static app state so tests do not leak into one another. After each test the server is stopped.
 * Helpers read files, write non-public statics by reflection, open the app's preferences, and poll
 * the main looper until a condition holds or an activity is started.
 */
package com.briledor.holiphotoeffect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.briledor.holiphotoeffect.manager.AdManager;
import com.squareup.picasso.PicassoProvider;

import dataserver.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's part for every test: data server as proxy, content providers, permissions, fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected DataServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Relative paths resolve against the JVM working directory, so tests must run from the
        // module root.
        server = new DataServer(new File("stubs/data"), read("stubs/data/appdata.json"));
        server.useAsProxy();
        // The authority is the app package followed by Picasso's package name.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.briledor.holiphotoeffect.com.squareup.picasso");
        // The list is static, so it is cleared before each test; otherwise deletes recorded by
        // earlier tests would remain.
        MediaProviderHost.deleted.clear();
        Robolectric.setupContentProvider(MediaProviderHost.class, "media");
        // Grants exactly the permissions the package requests, so checks pass unless a test denies
        // one afterwards, as HomeTest does with CAMERA.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        MoreAppRegistry.apps.clear();
        AppState.currentBitmap = null;
        // setStatic uses setAccessible, so these fields need not be public. A null instance means
        // a fresh AdManager is used, and impressions 0 with adInterval 2 restore the starting
        // counters.
        setStatic(AdManager.class, "instance", null);
        setStatic(AdManager.class, "impressions", 0);
        setStatic(AdManager.class, "adInterval", 2);
    }

    /**
     * The host's media provider, which a device has and Robolectric lacks: it answers the framework's
     * file scan with the file's own Uri and records the selection args of deletes.
     */
    public static class MediaProviderHost extends ContentProvider {
        /**
         * Filled by delete and cleared in setUpHost; it is shared by every provider instance.
         */
        public static final List<String> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Records all selection args and reports one row deleted, whatever the selection. A null
         * args array makes Arrays.asList throw.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            deleted.addAll(Arrays.asList(args));
            return 1;
        }
    }

    @After
    public void tearDownHost() {
        // Each test creates its own server in setUpHost, so each is stopped here.
        server.stop();
    }

    protected static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * getDeclaredField does not search superclasses, so the field must be declared on type itself
     * and be static. A boxed value such as 0 is unwrapped into an int field.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; tests read and seed this same store.
        return app.getSharedPreferences("QuickFrameShared", 0);
    }

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        // Runs up to 300 rounds. Each round advances the main looper 100 ms of simulated time,
        // then sleeps 20 ms of real time for background threads, which is about 30 s simulated and
        // at least 6 s real before giving up.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return;
            Thread.sleep(20);
        }
        // A last check, so a condition that turns true after the final round still passes.
        assertTrue("timed out", done.call());
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        // A one-element array, because the anonymous class can only capture effectively final
        // locals.
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so a later
                // call will not see it again.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
