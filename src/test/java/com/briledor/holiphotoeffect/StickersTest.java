package com.briledor.holiphotoeffect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.briledor.holiphotoeffect.activities.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

public class StickersTest extends AppTestBase {
    private EditActivity edit;
    private ViewGroup canvas;

    private static Intent forResult(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openEditor() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        File photo = new File(app.getExternalCacheDir(), "p.png");
        Files.copy(new File("src/main/res/drawable/image1.png").toPath(), photo.toPath());
        main.findViewById(R.id.img_gallery).performClick();
        shadowOf(main).receiveResult(forResult(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent c = forResult(main);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, c).setup().get();
        shadowOf(main).receiveResult(c, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        edit = Robolectric.buildActivity(EditActivity.class, nextStarted(main)).setup().get();
        canvas = edit.findViewById(R.id.alleffect);
        edit.findViewById(R.id.stickerClick).performClick();
        idle();
    }

    private static Object f(Object o, String name) throws Exception {
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    private static boolean inEdit(View v) throws Exception {
        return (Boolean) f(v, "inEdit");
    }

    private View tapPanel(int i) {
        RecyclerView r = edit.findViewById(R.id.sticker_recycler_view);
        r.getChildAt(i).findViewById(R.id.imgEffect).performClick();
        idle();
        return canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private void touch(int action, float x, float y) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void drag(float x, float y, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private float[] corners(View v) throws Exception {
        float[] p = {0, 0, 128, 128};
        ((Matrix) f(v, "matrix")).mapPoints(p);
        return p;
    }

    @Test
    public void stickersPanelAddsEditableStickers() throws Exception {
        openEditor();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.stickerLayout).getVisibility());
        RecyclerView r = edit.findViewById(R.id.sticker_recycler_view);
        assertEquals(app.getAssets().list("mixsticker").length, r.getAdapter().getItemCount());
        View a = tapPanel(0);
        View b = tapPanel(1);
        assertEquals(4, canvas.getChildCount());
        assertFalse(inEdit(a));
        assertTrue(inEdit(b));
        ImageView item = r.getChildAt(1).findViewById(R.id.imgEffect);
        assertSame(((BitmapDrawable) item.getDrawable()).getBitmap(), f(b, "bitmap"));
    }

    @Test
    public void stickerHandling() throws Exception {
        openEditor();
        View a = tapPanel(0);
        View b = tapPanel(1);
        List<?> list = (List<?>) f(edit, "stickerViews");
        drag(160, 145, 80, 145);
        drag(200, 145, 200, 145);
        assertTrue(inEdit(a));
        assertFalse(inEdit(b));
        assertSame(a, canvas.getChildAt(3));
        assertEquals(Arrays.asList(b, a), list);
        drag(224, 209, 64, 241);
        assertArrayEquals(new float[] {256, 49, 64, 241}, corners(a), 0.01f);
        ImageView photo = edit.findViewById(R.id.touch_imageview);
        float[] v0 = new float[9], v1 = new float[9];
        photo.getImageMatrix().getValues(v0);
        drag(300, 280, 310, 285);
        photo.getImageMatrix().getValues(v1);
        assertEquals(10, v1[Matrix.MTRANS_X] - v0[Matrix.MTRANS_X], 0.01);
        assertFalse(inEdit(a));
        drag(160, 145, 160, 145);
        assertTrue(inEdit(a));
        touch(MotionEvent.ACTION_DOWN, 256, 49);
        assertEquals(Arrays.asList(b), list);
        assertEquals(3, canvas.getChildCount());
    }

    @Test
    public void cornersActOnlyInEditAndScaleKeepsMinimumSize() throws Exception {
        openEditor();
        View a = tapPanel(0);
        drag(300, 280, 300, 280);
        touch(MotionEvent.ACTION_DOWN, 96, 81);
        assertSame(a, canvas.getChildAt(2));
        assertTrue(inEdit(a));
        drag(224, 209, 161, 146);
        assertArrayEquals(new float[] {144, 129, 176, 161}, corners(a), 0.01f);
    }

    private Intent openStore() {
        edit.findViewById(R.id.more_stickers).performClick();
        Intent r = forResult(edit);
        assertEquals(StickersActivity.class.getName(), r.getComponent().getClassName());
        return r;
    }

    @Test
    public void stickerStore() throws Exception {
        openEditor();
        Intent r = openStore();
        StickersActivity store = Robolectric.buildActivity(StickersActivity.class, r).setup().get();
        idle();
        TabLayout tabs = store.findViewById(R.id.my_tab_layout);
        ViewPager pager = store.findViewById(R.id.my_viewpager);
        String[] names = {"holi", "emoji", "funny", "heart"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertEquals(names[i], tabs.getTabAt(i).getText());
        assertEquals(0, pager.getCurrentItem());
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pager.getCurrentItem());
        GridView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.sticker_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(1).findViewById(R.id.frameimage).performClick();
        assertTrue(store.isFinishing());
        Intent res = shadowOf(store).getResultIntent();
        assertEquals("funny", res.getStringExtra("sname"));
        assertEquals("funny2.png", res.getStringExtra("sticker"));
        shadowOf(edit).receiveResult(r, shadowOf(store).getResultCode(), res);
        View s = canvas.getChildAt(2);
        assertTrue(inEdit(s));
        Bitmap expected = BitmapFactory.decodeStream(app.getAssets().open("funny/funny2.png"));
        assertTrue(((Bitmap) f(s, "bitmap")).sameAs(expected));
    }

    @Test
    public void storeResultsWithoutAReadableStickerAddNothing() throws Exception {
        openEditor();
        Intent req = openStore();
        Intent ok = new Intent().putExtra("sname", "funny").putExtra("sticker", "funny1.png");
        shadowOf(edit).receiveResult(req, Activity.RESULT_CANCELED, ok);
        shadowOf(edit).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("sname", "funny"));
        shadowOf(edit).receiveResult(req, Activity.RESULT_OK, ok.putExtra("sticker", "none.png"));
        assertEquals(2, canvas.getChildCount());
    }
}
