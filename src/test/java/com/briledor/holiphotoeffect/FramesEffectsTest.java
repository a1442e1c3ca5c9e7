/*
 * End-to-end tests of the editor's frame and effect panels, with native graphics so bitmap pixels
 * are real. editor() walks splash, home, a gallery pick of a generated 60x40 PNG, and the crop
 * step to reach EditActivity in the field edit. store() opens FramesActivity from the editor and
 * keeps the launching intent in started, so pick() can return the store's result to the editor.
 * Helpers click views and idle, fetch recycler rows, and compare shown bitmaps with files under
 * stubs/data/uploads/frames. Expected effect images are recomputed with the same filter libraries.
 */
package com.briledor.holiphotoeffect;

import static org.junit.Assert.*;
import static android.view.View.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.briledor.holiphotoeffect.activities.*;
import com.briledor.holiphotoeffect.data.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import net.alhazmy13.imagefilter.ImageFilter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import java.io.*;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesEffectsTest extends AppTestBase {
    /**
     * Labels in adapter order. Indexes 0 to 5 use the photofilters samples and 6 to 15 use
     * ImageFilter.Filter values in declaration order, matching filtered().
     */
    static final String[] LABELS = ("Original,StarLit,BlueMess,AweStruckVibe,LimeStutter,NightWhisper,Gray,Neon,Tv,Block,"
            + "Sharpen,Light,Lomo,Soft Glow,Sketch,Gotham").split(",");
    static final int THUMBS = R.id.thumb_recycler_view, GRID = R.id.frame_recyclerview, EFFECTS = R.id.effect_recycler_view,
            PANEL = R.id.framethumLayout, THUMB = R.id.framethumbimage, FRAME = R.id.frameimage;
    EditActivity edit;
    Intent started;

    /**
     * The order matters. The gallery click queues the pick intent, and its result carries the file
     * Uri. Main then starts the crop, whose result is fed back. Only after that does main start
     * EditActivity, which nextStarted waits for.
     */
    void editor() throws Exception {
        Activity main = start(MainActivity.class, nextStarted(start(SplashActivity.class, null)));
        main.findViewById(R.id.img_gallery).performClick();
        var photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // 2400 is 60 x 40, with x = i % 60 and y = i / 60, so every pixel gets red 4x, green 6y
        // and blue 99. For example, i = 61 is pixel (1,1) with rgb(4,6,99). Distinct pixels make
        // scaling and filter differences visible to sameAs.
        for (int i = 0; i < 2400; i++) photo.setPixel(i % 60, i / 60, Color.rgb(i % 60 * 4, i / 60 * 6, 99));
        var file = new File(app.getCacheDir(), "photo.png");
        try (var out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        var home = shadowOf(main);
        // The next started activity here is the gallery pick.
        home.receiveResult(home.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        var crop = home.getNextStartedActivity();
        var cropper = shadowOf(start(CropImageActivity.class, crop));
        home.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        edit = start(EditActivity.class, nextStarted(main));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the panel's visibility after the click has been idled, so callers can assert it
     * opened or closed.
     */
    int click(int id, int panel) {
        edit.findViewById(id).performClick();
        idle();
        return edit.findViewById(panel).getVisibility();
    }

    int dim(int id) {
        // getDimension gives pixels as a float; the cast truncates toward zero.
        return (int) edit.getResources().getDimension(id);
    }

    static View row(Activity a, int list, int pos, int view) {
        RecyclerView rv = a.findViewById(list);
        // Scrolling and idling binds the row first; otherwise findViewHolderForAdapterPosition can
        // return null and the chained call throws.
        rv.scrollToPosition(pos);
        idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(view);
    }

    static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    static Bitmap shown(View view) {
        // Returns null for any drawable that is not a BitmapDrawable, such as a resource
        // placeholder.
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable d ? d.getBitmap() : null;
    }

    static boolean shows(View view, String file) {
        // The reference file is decoded on every call, and only pixel-identical bitmaps match.
        return BitmapFactory.decodeFile("stubs/data/uploads/frames/" + file).sameAs(shown(view));
    }

    static Bitmap filtered(int i, Bitmap b) {
        // For i below 6, it builds the six photofilters filters and applies entry i, where entry 0
        // is a plain Filter for Original. Otherwise it maps i to ImageFilter values()[i - 6]; for
        // example, i = 15 gives values()[9].
        return i < 6 ? new Filter[]{new Filter(), SampleFilters.getStarLitFilter(), SampleFilters.getBlueMessFilter(),
                SampleFilters.getAweStruckVibeFilter(), SampleFilters.getLimeStutterFilter(),
                SampleFilters.getNightWhisperFilter()}[i].processFilter(b) : ImageFilter.applyFilter(b, ImageFilter.Filter.values()[i - 6]);
    }

    FramesActivity store() {
        edit.findViewById(R.id.more_frames).performClick();
        // The click may first show an ad dialog. It is dismissed before idling so the store launch
        // comes through.
        var ad = ShadowDialog.getLatestDialog();
        if (ad != null) ad.dismiss();
        idle();
        return start(FramesActivity.class, started = shadowOf(edit).getNextStartedActivity());
    }

    /**
     * The frame click must show a ProgressDialog while the download runs. The method waits until
     * the store finishes, checks the dialog closed, then delivers the store's result to the
     * launching intent kept in started.
     */
    void pick(FramesActivity store, int pos) throws Exception {
        row(store, GRID, pos, FRAME).performClick();
        var progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idleUntil(store::isFinishing);
        assertFalse(progress.isShowing());
        shadowOf(edit).receiveResult(started, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Test
    public void framesPanelListsStoredThenBundled() throws Exception {
        var db = new FrameDatabaseHelper(app);
        // Stores frame1 and frame2 under ids 101 and 102 before the editor opens.
        for (int i = 1; i < 3; i++) db.insertFrame(100 + i, "http://www.apps-host.example/uploads/frames/frame" + i + ".png");
        editor();
        // Opens effects first so the frame click below must hide that panel.
        click(R.id.effectClick, R.id.effectLayout);
        assertEquals(VISIBLE, click(R.id.frameClick, PANEL));
        assertEquals(GONE, edit.findViewById(R.id.effectLayout).getVisibility());
        // 12 rows in all: the two stored frames and ten more.
        assertEquals(12, count(edit, THUMBS));
        var first = row(edit, THUMBS, 0, THUMB);
        // The thumbnail must end up app_logo_size wide and frame_thum_hsize high.
        idleUntil(() -> { System.gc(); return shown(first).getWidth() == dim(R.dimen.app_logo_size); });
        assertEquals(dim(R.dimen.frame_thum_hsize), shown(first).getHeight());
        first.performClick();
        assertEquals(edit.getColor(R.color.select_color), ((ColorDrawable) first.getBackground()).getColor());
        var frame = (ImageView) edit.findViewById(R.id.imageFrame);
        // 0.7 alpha while the chosen frame loads; row 0 turns out to be frame2, the later-inserted
        // one. After 1500 ms of looper time the alpha is back to 1.
        assertEquals(0.7f, frame.getAlpha(), 0.01);
        idleUntil(() -> shows(frame, "frame2.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1f, frame.getAlpha(), 0.01);
        // Row 2 shows the image1 resource, and selecting it clears row 0's highlight to color 0.
        row(edit, THUMBS, 2, THUMB).performClick();
        assertEquals(0, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(R.drawable.image1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        // The frame button toggles the panel, and back press also closes it.
        assertEquals(GONE, click(R.id.frameClick, PANEL));
        click(R.id.frameClick, PANEL);
        edit.onBackPressed();
        assertEquals(GONE, edit.findViewById(PANEL).getVisibility());
    }

    @Test
    public void frameStoreDownloadsAndReturnsFrame() throws Exception {
        // Renaming frame1.png to gone.png in the served data makes that frame's download fail
        // later.
        server.setAppData(read("stubs/data/appdata.json").replace("frame1.png", "gone.png"));
        editor();
        click(R.id.frameClick, PANEL);
        var store = store();
        assertEquals(3, count(store, GRID));
        var thumb = row(store, GRID, 2, FRAME);
        idleUntil(() -> shows(thumb, "resize/200x200/frame3.png"));
        pick(store, 2);
        // After the download the editor lists 11 rows and the store drops to 2, so the downloaded
        // frame moves from the store to the editor's list.
        assertEquals(11, count(edit, THUMBS));
        idleUntil(() -> shows(edit.findViewById(R.id.imageFrame), "frame3.png") && shown(row(edit, THUMBS, 0, THUMB)).getWidth() == dim(R.dimen.app_logo_size));
        store = store();
        assertEquals(2, count(store, GRID));
        // Row 0 is now the gone.png frame. Its failure leaves a toast, and getFrameId(101) returns
        // 0.
        pick(store, 0);
        assertEquals("Download failed, Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new FrameDatabaseHelper(app).getFrameId(101));
        // With no active network the click starts nothing and shows an offline toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.more_frames, PANEL);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection."));
    }

    @Test
    public void frameStoreFallsBackToBundledData() throws Exception {
        // Even without served data the store still lists three frames.
        server.setAppData(null);
        editor();
        click(R.id.frameClick, PANEL);
        assertEquals(3, count(store(), GRID));
    }

    @Test
    public void effectsPanelShowsSixteenFilters() throws Exception {
        editor();
        var photo = AppState.currentBitmap;
        // s is the effect thumbnail size. Each thumbnail is expected to equal the photo scaled to
        // s x s without smoothing, then filtered.
        int s = dim(R.dimen.filter_btn_size);
        // small is the photo shrunk by 2 px each way with smoothing, which is what Original and
        // the first six filters are expected to show full size.
        var small = Bitmap.createScaledBitmap(photo, photo.getWidth() - 2, photo.getHeight() - 2, true);
        click(R.id.frameClick, PANEL);
        // Opening effects while frames are open must hide the frames panel.
        assertEquals(GONE, click(R.id.effectClick, PANEL));
        assertEquals(16, count(edit, EFFECTS));
        for (int i = 0; i < 16; i++) {
            assertEquals(LABELS[i], ((TextView) row(edit, EFFECTS, i, R.id.imgDesc)).getText());
            var want = filtered(i, Bitmap.createScaledBitmap(photo, s, s, false));
            assertTrue(LABELS[i], shown(row(edit, EFFECTS, i, R.id.imgEffect)).sameAs(want));
        }
        for (int i : new int[]{0, 1, 6, 15}) {
            row(edit, EFFECTS, i, R.id.imgEffect).performClick();
            // Index 0 shows small itself. Indexes 1 to 5 filter small, while ImageFilter indexes 6
            // and up filter the full photo.
            var want = i == 0 ? small : filtered(i, i < 6 ? small : photo);
            assertTrue(LABELS[i], shown(edit.findViewById(R.id.touch_imageview)).sameAs(want));
        }
        // Toggling closes the effects panel; reopening must still list sixteen.
        assertEquals(GONE, click(R.id.effectClick, R.id.effectLayout));
        click(R.id.effectClick, R.id.effectLayout);
        assertEquals(16, count(edit, EFFECTS));
    }
}
