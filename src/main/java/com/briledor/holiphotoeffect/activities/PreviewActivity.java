/*
 * Shows one saved image full screen and offers share, set-as-wallpaper and delete actions on it.
 * The path arrives once as the "filepath" intent extra in onCreate and is kept in filePath, which
 * every action then reads. Display and wallpaper use it as URI text, and deletion uses it as a
 * plain file path. Deleting goes through a confirmation dialog and closes the screen once the file
 * is gone.
 */
package com.briledor.holiphotoeffect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.utils.FileUtil;

import java.io.File;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Same object as this; kept so the click handler can hand the activity to FileUtil.
     */
    private Context context;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);
        View top = findViewById(R.id.topBar);
        top.setVisibility(View.VISIBLE);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        this.context = this;

        Intent intent = getIntent();
        // Read once here; every later action reuses this field rather than the intent.
        filePath = intent.getStringExtra("filepath");


        ImageView imageView = findViewById(R.id.albumimageview);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageURI(Uri.parse(filePath));

        findViewById(R.id.shareClick).setOnClickListener(this);
        findViewById(R.id.wallpaperClick).setOnClickListener(this);
        findViewById(R.id.deleteClick).setOnClickListener(this);


        AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Preview Activity onCreate");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled, and it closes this screen just as back does; other
        // items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to one action on filePath, and ids not listed are ignored.
        switch (view.getId()) {
            case R.id.shareClick:
                FileUtil.shareFile(context, filePath);
                break;
            case R.id.deleteClick:
                showDeleteDialog();
                break;
            case R.id.wallpaperClick:
                FileUtil.setWallpaper(context, Uri.parse(filePath));
                break;
        }
    }



    @SuppressLint("RestrictedApi")
    private void showDeleteDialog() {

        AlertDialog.Builder dialog;
        // Themed dialog context on API 22 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertdialog));
        } else {
            dialog = new AlertDialog.Builder(this);
        }


        dialog.setTitle("Delete");
        dialog.setIcon(R.drawable.delete);
        dialog.setMessage("Are you sure?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                File file = new File(filePath);
                // delete() returns false instead of throwing when the file is missing or cannot be
                // removed, so both outcomes reach the toast below.
                boolean deleted = file.delete();
                if (deleted) {
                    // The media store entry is removed only after the file itself is gone. The
                    // screen then closes, since there is nothing left to show.
                    FileUtil.removeFromMediaStore(PreviewActivity.this, filePath);
                    finish();
                }
                Toast.makeText(PreviewActivity.this, deleted ? "Delete image sucessfull." : "Could not delete image.", Toast.LENGTH_SHORT).show();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        // Showing a dialog on an activity that is finishing can fail with a window error, so it is
        // skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }


}
