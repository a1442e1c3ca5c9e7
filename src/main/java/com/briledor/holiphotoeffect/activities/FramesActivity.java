/*
 * Lists frames not yet saved locally as a thumbnail grid and, on a tap, downloads the full frame
 * and returns its path to the caller. Frame data is the JSON stored under "app_data" in shared
 * preferences, or a bundled asset when that key is absent. parseFrameData fills three parallel
 * lists in the same order, so one position gives an id, a full-image URL and a thumbnail URL. A
 * successful download records the frame in the local database and finishes with RESULT_OK and a
 * "frame" extra. A failed download shows a toast and finishes without setting a result.
 */
package com.briledor.holiphotoeffect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.adapter.FrameRecyclerAdapter;
import com.briledor.holiphotoeffect.manager.AdManager;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.data.FrameDatabaseHelper;
import com.briledor.holiphotoeffect.data.JsonAssetReader;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FramesActivity extends AppCompatActivity implements OnItemClickListener {
    private RecyclerView framesRecycler;
    private FrameDatabaseHelper frameDatabase;

    /**
     * The three lists grow together in parseFrameData and are read by the same position in
     * onItemClick, so they must keep equal length and order.
     */
    private ArrayList<Integer> frameIds;
    private ArrayList<String> framePaths;
    private ArrayList<String> thumbnailUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_frames);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Same preferences file and mode that MainActivity and ExitActivity open.
        SharedPreferences prefs = this.getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);
        this.frameDatabase = new FrameDatabaseHelper(this);
        this.frameIds = new ArrayList<>();
        this.framePaths = new ArrayList<>();
        this.thumbnailUrls = new ArrayList<>();

        this.framesRecycler = this.findViewById(R.id.frame_recyclerview);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        this.framesRecycler.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.frame_gridsize)));

        com.b.a.b.a_2 scrollListener = new com.b.a.b.a_2();
        this.framesRecycler.setOnScrollListener(scrollListener);
        scrollListener.a(1);

        // Java evaluates the default argument before the call, so the bundled asset is read even
        // when "app_data" is stored.
        String dataJSON = prefs.getString("app_data", JsonAssetReader.readDataJson(this));
        parseFrameData(dataJSON);

        AdManager.getInstance(this).showBannerAd(findViewById(R.id.banner_ad_container));
        AnalyticsTracker.getInstance(this.getApplicationContext()).logSelectContent("FramesActivity onCreate");
    }

    @Override
    public void onItemClick(View view, final int position) {
        // The dialog cannot be cancelled, which blocks further taps until a download callback
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Downloading Frame...");
        progressDialog.setMessage("Please wait a moment.");
        progressDialog.show();

        final ImageView tempLoadImage = findViewById(R.id.tempLoadImage);

        // Picasso reports back on the main thread, so both callbacks can touch the dialog and
        // finish the activity directly.
        Picasso.get().load(framePaths.get(position)).placeholder(R.drawable.noimg_frame).into(tempLoadImage, new Callback() {
            @Override
            public void onSuccess() {
                // The isShowing check avoids dismissing a dialog that is already gone.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Saving the id here means parseFrameData skips this frame on the next visit,
                // since it lists only ids for which getFrameId returns 0.
                frameDatabase.insertFrame(frameIds.get(position), framePaths.get(position));
                Intent i = new Intent();
                i.putExtra("frame", framePaths.get(position));
                setResult(Activity.RESULT_OK, i);
                finish();
            }

            @Override
            public void onError(Exception e) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Download failed, Try again", Toast.LENGTH_SHORT).show();
                // finish runs with no setResult call, so the caller receives RESULT_CANCELED and
                // no data.
                finish();
            }
        });
    }

    private void parseFrameData(String dataJSON) {
        String frameNamePath, frameThumbPath, frameName;

        try {
            JSONObject jsonObject = new JSONObject(dataJSON);
            // "data" holds a JSON document as a string, so it is parsed again on each of the next
            // three uses.
            String data = jsonObject.getString("data");
            frameNamePath = (new JSONObject(data)).getJSONObject("url").getString("frame_name_path");
            // Example: frame_name_path "frames/", frame_resize_path "thumbs/" and frame_name
            // "rose.png" give the full URL "frames/rose.png" and the thumbnail URL
            // "thumbs/200x200/rose.png".
            frameThumbPath = (new JSONObject(data)).getJSONObject("url").getString("frame_resize_path")+"200x200/";

            JSONArray jsonArray = (new JSONObject(data)).getJSONArray("Frames");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // A result of 0 is taken to mean the frame is not yet in the local database;
                // frames already stored are left out of the grid.
                if (this.frameDatabase.getFrameId(obj.getInt("id")) == 0) {
                    this.frameIds.add(obj.getInt("id"));
                    frameName = obj.getString("frame_name");
                    framePaths.add(frameNamePath+frameName);
                    thumbnailUrls.add(frameThumbPath+frameName);
                }
            }

            // The adapter gets only thumbnail URLs; taps come back to this activity's onItemClick
            // with the position.
            if (framePaths.size() > 0) {
                FrameRecyclerAdapter adapter = new FrameRecyclerAdapter(getApplicationContext(), thumbnailUrls);
                adapter.setListener(this);
                this.framesRecycler.setAdapter(adapter);
            } else {
                Log.e("Error", "No more Frame");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after both success and failure, so the loading indicator is always hidden.
        this.findViewById(R.id.progressBar).setVisibility(View.GONE);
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
