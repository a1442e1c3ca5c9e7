/*
 * Sends select-content events to Firebase Analytics through one lazily created instance. The
 * Firebase handle and the parameter Bundle are static and reused, so each call overwrites the same
 * select_content value before logging the event.
 */
package com.briledor.holiphotoeffect.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    private static FirebaseAnalytics firebaseAnalytics;
    private static Bundle params;

    private AnalyticsTracker(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        params = new Bundle();
    }

    public static AnalyticsTracker getInstance(Context context){

        if(instance != null)
            return instance;

        instance = new AnalyticsTracker(context);

        return instance;
    }

    public void logSelectContent(String detail){
        params.putString("select_content", detail);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
