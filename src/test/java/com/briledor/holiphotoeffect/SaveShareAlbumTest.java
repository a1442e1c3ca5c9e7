package com.briledor.holiphotoeffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.briledor.holiphotoeffect.activities.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.List;
import java.util.concurrent.*;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareAlbumTest extends AppTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static File ext(String n) {
        return new File(Environment.getExternalStorageDirectory(), n);
    }

    private static void write(File f, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f));
    }

    // channels to 0 or 255
    private static int px(Bitmap b, int x, int y) {
        return (b.getPixel(x, y) & 0x808080) * 255 / 128 | Color.BLACK;
    }

    private MainActivity home() throws Exception {
        return start(MainActivity.class, nextStarted(start(SplashActivity.class, null)));
    }

    private static void tapFirst(Activity a, int panel, int list) {
        click(a, panel);
        click(((ViewGroup) ((RecyclerView) a.findViewById(list)).getChildAt(0)).getChildAt(0));
    }

    private EditActivity editor() throws Exception {
        MainActivity home = home();
        write(ext("p.jpg"), Color.BLUE);
        click(home, R.id.img_gallery);
        ShadowActivity sh = shadowOf(home);
        sh.receiveResult(sh.getNextStartedActivity(), -1, new Intent().setData(Uri.fromFile(ext("p.jpg"))));
        Intent crop = sh.getNextStartedActivity();
        ShadowActivity c = shadowOf(start(CropImageActivity.class, crop));
        sh.receiveResult(crop, c.getResultCode(), c.getResultIntent());
        EditActivity e = start(EditActivity.class, sh.getNextStartedActivity());
        tapFirst(e, R.id.frameClick, R.id.thumb_recycler_view);
        tapFirst(e, R.id.stickerClick, R.id.sticker_recycler_view);
        return e;
    }

    // frame, sticker, photo
    private static void assertCanvas(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        assertEquals(Color.RED, px(b, 2, 2));
        assertEquals(Color.RED, px(b, w / 2, h / 2));
        assertEquals(Color.BLUE, px(b, w / 2, h / 6));
    }

    private static void assertShared(Activity a, File f) {
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        assertEquals(Uri.fromFile(f), ((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Bitmap wallpaper() {
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static void delete(Activity a, boolean yes) {
        click(a, R.id.deleteClick);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? -1 : -2));
    }

    private Intent save() throws Exception {
        EditActivity e = editor();
        click(e, R.id.doneClick);
        return shadowOf(e).getNextStartedActivity();
    }

    @Test
    public void shareFromEditorWritesCanvasToTempJpg() throws Exception {
        EditActivity e = editor();
        click(e, R.id.setWallClick);
        assertCanvas(BitmapFactory.decodeFile(ext("temp.jpg").getPath()));
        assertShared(e, ext("temp.jpg"));
    }

    @Test
    public void doneSavesCanvasToAlbumAndOpensPreview() throws Exception {
        Intent i = save();
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        File f = new File(i.getStringExtra("filepath"));
        assertEquals(ext("Holi Photo Effect"), f.getParentFile());
        assertCanvas(BitmapFactory.decodeFile(f.getPath()));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(f), scan.getData());
        assertEquals("Saved image successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewSharesSetsWallpaperAndDeletesOnYesOnly() throws Exception {
        Intent i = save();
        File f = new File(i.getStringExtra("filepath"));
        PreviewActivity p = start(PreviewActivity.class, i);
        assertNotNull(((ImageView) p.findViewById(R.id.albumimageview)).getDrawable());
        click(p, R.id.shareClick);
        assertShared(p, f);
        click(p, R.id.wallpaperClick);
        assertCanvas(wallpaper());
        delete(p, false);
        assertTrue(f.exists() && !p.isFinishing());
        delete(p, true);
        assertFalse(f.exists());
        assertEquals(List.of(f.getPath()), MediaProviderHost.deleted);
        assertEquals("Delete image sucessfull.", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
    }

    // folder read after the first layout
    private ViewAlbumActivity album(Activity from) throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> gate.await(9, TimeUnit.SECONDS)));
        ViewAlbumActivity a = start(ViewAlbumActivity.class, shadowOf(from).getNextStartedActivity());
        idle();
        FutureTask<Integer> afterRead = new FutureTask<>(() -> grid(a).getAdapter().getCount());
        AsyncTask.SERIAL_EXECUTOR.execute(afterRead);
        gate.countDown();
        // the background read leaves the grid's list to the main thread
        assertEquals(0, (int) afterRead.get(9, TimeUnit.SECONDS));
        idleUntil(() -> a.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return a;
    }

    private static int shown(Activity a) {
        return ((ViewSwitcher) a.findViewById(R.id.ViewSwitcher)).getDisplayedChild();
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.gridview);
    }

    private static File tap(Activity a, int position) {
        grid(a).performItemClick(grid(a).getChildAt(position), position, position);
        idle();
        assertEquals(1, shown(a));
        return new File((String) grid(a).getItemAtPosition(position));
    }

    @Test
    public void albumGridOpensPagerWhoseButtonsActOnShownImage() throws Exception {
        File dir = ext("Holi Photo Effect");
        dir.mkdirs();
        write(new File(dir, "a.jpg"), Color.BLUE);
        write(new File(dir, "b.jpg"), Color.GREEN);
        MainActivity home = home();
        click(home, R.id.img_album);
        ViewAlbumActivity a = album(home);
        assertEquals(2, grid(a).getChildCount());
        File f = tap(a, 1);
        click(a, R.id.shareClick);
        assertShared(a, f);
        click(a, R.id.wallpaperClick);
        assertEquals(px(BitmapFactory.decodeFile(f.getPath()), 5, 5), px(wallpaper(), 5, 5));
        delete(a, true);
        assertFalse(f.exists());
        assertEquals(List.of(f.getPath()), MediaProviderHost.deleted);
        delete(a, true);
        assertEquals(0, dir.list().length);
        assertEquals(0, shown(a));
        assertEquals(0, grid(a).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtnoimage).getVisibility());
    }

    private static void up(Activity a) {
        Toolbar t = a.findViewById(R.id.toolbar);
        for (int k = 0; k < t.getChildCount(); k++) if (t.getChildAt(k) instanceof ImageButton) click(t.getChildAt(k));
    }

    @Test
    public void albumFromDrawerBackAndUpLeavePagerThenScreen() throws Exception {
        MainActivity home = home();
        var drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_album, 0);
        assertEquals(View.VISIBLE, album(home).findViewById(R.id.txtnoimage).getVisibility());
        write(new File(ext("Holi Photo Effect"), "a.jpg"), Color.BLUE);
        drawer.performIdentifierAction(R.id.nav_album, 0);
        ViewAlbumActivity a = album(home);
        tap(a, 0);
        a.onBackPressed();
        assertEquals(0, shown(a));
        tap(a, 0);
        up(a);
        assertEquals(0, shown(a));
        assertFalse(a.isFinishing());
        up(a);
        assertTrue(a.isFinishing());
    }
}
