/*
 * Builds Facebook Audience Network ads. Banners are added straight into a container, interstitial
 * objects are handed back for the caller to load and show, and native ads are filled into an
 * inflated layout once they load. Placement ids and the ad interval come from a shared preferences
 * file, falling back to string resources and a default interval of 2. shouldShowAd is static and
 * keeps its counter in a static field, so all callers share one pacing sequence.
 */
package com.briledor.holiphotoeffect.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.briledor.holiphotoeffect.R;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private final Context context;
    private SharedPreferences prefs;
    /**
     * This is a lazily created singleton; getInstance keeps the context from its first call for
     * all later ones.
     */
    private static AdManager instance;
    private static int adInterval = 2;
    private static int impressions = 0;

    private AdManager(Context context){
        this.context = context;

        prefs = context.getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);
        // This overwrites the static interval, so the value read by the first instance governs
        // shouldShowAd from then on.
        adInterval = prefs.getInt("ad_count",adInterval);
    }

    public static AdManager getInstance(Context context){

        if(instance != null)
            return instance;

        instance = new AdManager(context);

        return instance;
    }

    // Returns true once the call counter reaches adInterval, then starts counting again
    public static boolean shouldShowAd(){

        boolean showAd;

        // With adInterval 2, successive calls return false, false, true, then repeat, giving one
        // ad per adInterval plus one calls. An interval of 0 makes every call return true.
        if(impressions >= adInterval){
            showAd = true;
            impressions = 0;
        }
        else{
            impressions++;
            showAd = false;
        }

        return showAd;
    }

    public void showBannerAd(ViewGroup parent){

        // The banner is appended to the parent, so calling this twice adds two banners.
        AdView adView = new AdView(context, prefs.getString("fb_banner",context.getString(R.string.fb_banner_id)), AdSize.BANNER_HEIGHT_50);

        parent.addView(adView);
        adView.loadAd();
    }

    public InterstitialAd createInterstitialAd(){

        // The ad is not loaded here; the caller must set a listener, load it and show it.
        return new InterstitialAd(context, prefs.getString("fb_interstitial",context.getString(R.string.fb_interstitial_id)));
    }

    public void showNativeAd(final ViewGroup parent){

        final NativeAd nativeAd = new NativeAd(context, prefs.getString("fb_native",context.getString(R.string.fb_native_id)));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                Log.e("Native ","Loaded");

                // Ignores callbacks for any ad other than the one created in this call.
                if (nativeAd != ad) {
                    return;
                }

                LayoutInflater inflater = LayoutInflater.from(context);

                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_fb_native, parent, false);

                // Clears the container first so any placeholder content or older ad is replaced.
                parent.removeAllViews();

                parent.addView(adView);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                // Drops any earlier registration before the AdChoices view and the new
                // registration are attached.
                nativeAd.unregisterView();
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);

                adChoicesContainer.addView(adChoicesView, 0);

                AdIconView icon = adView.findViewById(R.id.native_ad_icon);

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                TextView nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                List<View> clickableViews = new ArrayList<>();
                // Only the call-to-action button is registered as clickable; the media view and
                // icon are passed separately.
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(adView, nativeAdMedia, icon, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("Native Error ", error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        instance.finalize();
    }
}
