/*
 * Tests how a photo reaches the editor: a gallery pick (request 1) or a camera capture (request
 * 2), from the home button or the drawer, then the cropper (request 203). It also covers the
 * editor's own change-photo dialog. Helpers write black PNGs of a chosen width and height 30 with
 * ImageIO, check and consume the next started-for-result intent, act as the camera by writing the
 * file at EXTRA_OUTPUT, and run CropImageActivity to hand back its result. Each step uses a
 * distinct width, so AppState.currentBitmap's width shows which image reached the editor. Further
 * tests cover cancels, undecodable data, and drag and pinch.
 */
package com.briledor.holiphotoeffect;

import static org.junit.Assert.*;
import static android.provider.MediaStore.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.briledor.holiphotoeffect.activities.EditActivity;
import com.briledor.holiphotoeffect.activities.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

public class PhotoInputTest extends AppTestBase {
    private static final int OK = Activity.RESULT_OK, NO = Activity.RESULT_CANCELED;

    private File png(File f, int w) throws Exception {
        // A new TYPE_INT_RGB image is all black; only the width varies between tests.
        ImageIO.write(new BufferedImage(w, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private Intent picked(int w) throws Exception {
        return new Intent().setData(Uri.fromFile(png(File.createTempFile("pic", ".png", app.getCacheDir()), w)));
    }

    private IntentForResult next(Activity a, int code) {
        // Consumes the intent and asserts its request code.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    private void shoot(Activity a, IntentForResult r, int w) throws Exception {
        assertEquals(ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // Writes the capture to the EXTRA_OUTPUT path, so that Uri must be a file Uri. The OK
        // result then carries no data.
        png(new File(((Uri) r.intent.getParcelableExtra(EXTRA_OUTPUT)).getPath()), w);
        shadowOf(a).receiveResult(r.intent, OK, null);
    }

    private void crop(Activity a) {
        // The cropper is run on the request's own intent, and its result code and intent are fed
        // back.
        IntentForResult r = next(a, 203);
        CropImageActivity c = buildActivity(CropImageActivity.class, r.intent).setup().get();
        shadowOf(a).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    private Bitmap shown(Activity ed) {
        return ((BitmapDrawable) ((ImageView) ed.findViewById(R.id.touch_imageview)).getDrawable()).getBitmap();
    }

    private MainActivity home(int way, int button, int item) {
        MainActivity main = buildActivity(MainActivity.class).setup().get();
        // way 0 uses the home button; any other value opens the drawer and triggers the menu item.
        if (way == 0) {
            main.findViewById(button).performClick();
        } else {
            NavigationView nav = main.findViewById(R.id.nav_view);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(nav, false);
            nav.getMenu().performIdentifierAction(item, 0);
        }
        return main;
    }

    private void toEditor(MainActivity main, int w) throws Exception {
        crop(main);
        EditActivity ed = buildActivity(EditActivity.class, nextStarted(main)).setup().get();
        // The width identifies the image. assertSame shows the editor displays that very Bitmap
        // object.
        assertEquals(w, AppState.currentBitmap.getWidth());
        assertSame(AppState.currentBitmap, shown(ed));
    }

    @Test
    public void galleryFromHomeButtonAndDrawerOpensEditor() throws Exception {
        for (int way = 0; way < 2; way++) {
            MainActivity main = home(way, R.id.img_gallery, R.id.nav_gallery);
            IntentForResult pick = next(main, 1);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // Width 40 + way makes the two rounds' images distinguishable.
            shadowOf(main).receiveResult(pick.intent, OK, picked(40 + way));
            toEditor(main, 40 + way);
        }
    }

    @Test
    public void cameraFromHomeButtonAndDrawerOpensEditor() throws Exception {
        for (int way = 0; way < 2; way++) {
            MainActivity main = home(way, R.id.img_camera, R.id.nav_camera);
            shoot(main, next(main, 2), 50 + way);
            toEditor(main, 50 + way);
        }
    }

    private EditActivity editor() {
        AppState.currentBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        return buildActivity(EditActivity.class).setup().get();
    }

    private IntentForResult choose(EditActivity ed, int which) {
        ed.findViewById(R.id.photoSelectClick).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is Camera and 1 is Gallery. The request code 2 - which gives camera 2 and gallery
        // 1, the same codes the home uses.
        assertEquals(which == 0 ? "Camera" : "Gallery", list.getAdapter().getItem(which));
        list.performItemClick(null, which, which);
        return next(ed, 2 - which);
    }

    @Test
    public void changePhotoInEditorByCameraOrGallery() throws Exception {
        EditActivity ed = editor();
        shoot(ed, choose(ed, 0), 60);
        crop(ed);
        assertEquals(60, shown(ed).getWidth());
        shadowOf(ed).receiveResult(choose(ed, 1).intent, OK, picked(70));
        crop(ed);
        assertEquals(70, shown(ed).getWidth());
        assertSame(AppState.currentBitmap, shown(ed));
    }

    @Test
    public void cancelledPickOrCropAndUndecodableImageKeepPhoto() throws Exception {
        EditActivity ed = editor();
        Bitmap before = AppState.currentBitmap;
        // A cancelled pick must start no crop.
        shadowOf(ed).receiveResult(choose(ed, 1).intent, NO, null);
        assertNull(shadowOf(ed).getNextStartedActivityForResult());
        shadowOf(ed).receiveResult(choose(ed, 1).intent, OK, picked(80));
        // A picked image whose crop is cancelled must leave the photo unchanged.
        shadowOf(ed).receiveResult(next(ed, 203).intent, NO, null);
        // Makes Robolectric's BitmapFactory reject data that is not a real image, so the file
        // below cannot be decoded.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File bad = new File(app.getCacheDir(), "bad.jpg");
        Files.write(bad.toPath(), "not an image".getBytes());
        shadowOf(ed).receiveResult(choose(ed, 1).intent, OK, new Intent().setData(Uri.fromFile(bad)));
        crop(ed);
        // After the cancels and the bad image, the editor still holds and shows the original
        // bitmap object.
        assertSame(before, AppState.currentBitmap);
        assertSame(before, shown(ed));
    }

    private void touch(View v, int action, float... xy) {
        // xy holds x,y pairs, one per pointer. Ids come from {0, 1}, so at most two pointers are
        // supported.
        PointerCoords[] c = new PointerCoords[xy.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The arguments after the coords are meta state 0, precision 1 and 1, then device, edge
        // flags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c.length, new int[]{0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void frameTouchClosesPanelAndDragPinchMovePhoto() throws Exception {
        EditActivity ed = editor();
        View canvas = ed.findViewById(R.id.alleffect), panel = ed.findViewById(R.id.framethumLayout);
        ImageView photo = ed.findViewById(R.id.touch_imageview);
        ed.findViewById(R.id.frameClick).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        Matrix want = new Matrix(photo.getImageMatrix());
        // Touching the canvas closes the open frame panel.
        touch(canvas, ACTION_DOWN, 50, 50);
        assertEquals(View.GONE, panel.getVisibility());
        touch(canvas, ACTION_MOVE, 80, 70);
        touch(canvas, ACTION_UP, 80, 70);
        // Dragging from (50,50) to (80,70) must translate the image by (30,20).
        want.postTranslate(30, 20);
        assertEquals(want, photo.getImageMatrix());
        touch(canvas, ACTION_DOWN, 100, 100);
        touch(canvas, ACTION_POINTER_2_DOWN, 100, 100, 140, 100);
        touch(canvas, ACTION_MOVE, 100, 100, 180, 100);
        // The pointers start 40 apart, at x 100 and 140, and end 80 apart, so the scale is 2. It
        // is centred on their starting midpoint (120,100).
        want.postScale(2, 2, 120, 100);
        assertEquals(want, photo.getImageMatrix());
    }
}
