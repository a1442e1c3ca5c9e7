package com.briledor.holiphotoeffect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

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
        activity.startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    public void openCamera() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The app targets SDK 23, so a plain file Uri can be handed to the camera app.
        cameraUri = Uri.fromFile(new File(dir, "IMG_" + stamp + ".jpg"));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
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
