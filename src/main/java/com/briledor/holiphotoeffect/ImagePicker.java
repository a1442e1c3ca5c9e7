package com.briledor.holiphotoeffect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the gallery (result code 1) or the camera (result code 2) for the given activity.
 */
public class ImagePicker {

    private static final int PICK_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;

    private final Activity activity;
    private Uri cameraUri;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void openGallery() {
        // No setType here: it would clear the content Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No gallery app: fall back to any app that can provide an image.
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            try {
                activity.startActivityForResult(content, PICK_REQUEST_CODE);
            } catch (ActivityNotFoundException ignored) {
                Toast.makeText(activity, "No gallery app found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openCamera() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null) {
            Toast.makeText(activity, "Storage is not available.", Toast.LENGTH_SHORT).show();
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        // The app targets SDK 23, so a plain file Uri can be handed to the camera app.
        cameraUri = Uri.fromFile(file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        try {
            activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera app found.", Toast.LENGTH_SHORT).show();
        }
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public void openPicker() {
        CharSequence[] items = {"Camera", "Gallery"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }
}
