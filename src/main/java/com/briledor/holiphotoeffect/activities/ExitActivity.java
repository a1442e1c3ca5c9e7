/*
 * Shows a "More Apps" exit screen with three ways out. A yes button closes the home screen and
 * this one, a no button and the toolbar up arrow close only this screen, and a text link opens the
 * URL saved in preferences. A grid lists promoted apps taken from the shared app registry. A
 * connectivity receiver is registered only between onStart and onStop. It keeps an offline notice
 * in step with the network and asks the ad manager for a native ad when the connection comes back.
 */
package com.briledor.holiphotoeffect.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.briledor.holiphotoeffect.MoreAppRegistry;
import com.briledor.holiphotoeffect.NetworkUtil;
import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.adapter.ExitAppsAdapter;
import com.briledor.holiphotoeffect.manager.AdManager;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.data.MoreAppItem;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;

public class ExitActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;

    /**
     * Because the connectivity broadcast is sticky, registering in onStart delivers the current
     * state at once, so this runs on every start as well as on each later change.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        // The flag lives in the receiver, which is created once per activity, so it survives
        // onStop/onStart. With the network up at first start it flips from false to true and shows
        // an ad. After returning with the network still up nothing changes and no new ad is
        // requested.
        private boolean connected = false; // Initial State is DISCONNECTED

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionEstablished = NetworkUtil.isConnected(context);
            // Only a change from the remembered state acts; repeated broadcasts carrying the same
            // state are ignored.
            if (connectionEstablished != this.connected) {
                this.connected = connectionEstablished;
                if (connectionEstablished) {
                    // Connection is established
                    AdManager.getInstance(getApplicationContext()).showNativeAd(findViewById(R.id.native_ad_container));
                    findViewById(R.id.connection_text).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.connection_text).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver only touches views while the
        // screen is visible.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws, so this relies on the matching
        // registration in onStart.
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the framework throws, which
        // is why this step comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_exit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() can return null when no action bar is set, so the title setup is skipped then.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            TextView titleTextView = toolbar.findViewById(R.id.custom_title);
            titleTextView.setText("More Apps");
        }
        // Same preferences file and mode that MainActivity and FramesActivity read, so
        // "app_more_url" is shared.
        this.sharedPreferences = this.getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);

        this.findViewById(R.id.yesClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no main instance is recorded (a restored process), every screen of the
                // task is closed instead.
                if(MainActivity.activeInstance != null) {
                    MainActivity.activeInstance.finish();
                    finish();
                } else {
                    finishAffinity();
                }
            }
        });
        this.findViewById(R.id.noClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.moreAppText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is passed when no URL has been saved under this key.
                openUrl(sharedPreferences.getString("app_more_url", ""));
            }
        });
        loadMoreApps();

        // Sets the first state of the notice; after this the receiver changes it only when
        // connectivity changes.
        if (NetworkUtil.isConnected(this)) {
            this.findViewById(R.id.connection_text).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.connection_text).setVisibility(View.VISIBLE);
        }
        AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Exit Activity onCreate");
    }

    /**
     * Only ActivityNotFoundException, raised when no app can view the URI, is caught and logged;
     * other failures reach the caller.
     */
    private void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("Error", ex.getMessage());
        }
    }

    private void loadMoreApps() {
        // With an empty registry the grid gets no adapter and stays blank.
        if (MoreAppRegistry.apps.size() > 0) {
            GridView gridView = findViewById(R.id.gridview);
            final ExitAppsAdapter adapter = new ExitAppsAdapter(this, MoreAppRegistry.apps);
            gridView.setAdapter(adapter);
            adapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The clicked position indexes the adapter's own item list, which is the list
                    // handed in from the registry.
                    if (adapter.getItems() != null) {
                        MoreAppItem item = adapter.getItems().get(position);
                        openUrl(item.getUrl());
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
