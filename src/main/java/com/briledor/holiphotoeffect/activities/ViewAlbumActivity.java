/*
 * Album screen that lists the saved images in a grid and, when one is tapped, swaps to a swipeable
 * full-size preview with share, wallpaper and delete actions. Both adapters read the same
 * imagePaths list, so any change to it must be followed by notifying both. After onCreate, a
 * background LoadImagesTask fills that list from the album directory. A ViewSwitcher toggles
 * between grid and pager, and showingPreview tracks which one is shown, so up and back return to
 * the grid before leaving the screen.
 */
package com.briledor.holiphotoeffect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.NetworkUtil;
import com.briledor.holiphotoeffect.manager.AdManager;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewAlbumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate, but attached to the pager only when a grid item is tapped.
     */
    private ImagePagerAdapter pagerAdapter;

    /**
     * The one list of absolute file paths behind both the grid and the pager; positions in either
     * view index into it.
     */
    private List<String> imagePaths;
    private GridAdapter gridAdapter;
    private ViewPager viewPager;
    /**
     * True while the pager is shown; it decides whether up and back go to the grid or close the
     * activity.
     */
    private boolean showingPreview = false;
    private ViewSwitcher viewSwitcher;
    /**
     * Index of the image to delete, taken from the pager when delete is tapped; the pager adapter
     * also overwrites it as pages are built.
     */
    private int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewfile);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setActionBarTitle("My Album");

        }

        viewSwitcher = findViewById(R.id.ViewSwitcher);

        findViewById(R.id.wallpaperClick).setOnClickListener(this);
        findViewById(R.id.deleteClick).setOnClickListener(this);
        findViewById(R.id.shareClick).setOnClickListener(this);
        imagePaths = new ArrayList<>();

        GridView gridView = findViewById(R.id.gridview);

        this.gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // Switch from the grid to the pager preview
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Advances the switcher from the grid to the pager, and sets the pager adapter on
                // every tap so it reads the current list.
                viewSwitcher.showNext();
                viewPager.setAdapter(pagerAdapter);
                // A grid position and a pager position name the same image because both read
                // imagePaths.
                viewPager.setCurrentItem(position);
                showingPreview = true;
                setActionBarTitle("Preview Image");
            }
        });


        viewPager = findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(getApplicationContext());


        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Scans the directory off the main thread; the spinner is hidden when the task posts back.
        new LoadImagesTask().execute();


        // Banner and analytics run only when connected; offline, the album still loads.
        if (NetworkUtil.isConnected(this)) {
            AdManager.getInstance(this).showBannerAd(findViewById(R.id.relads));

            AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("ViewAlbum Activity onCreate");
        }

    }
    private void setActionBarTitle(String title) {
        // Only meaningful when the toolbar became the action bar in onCreate.
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                // Up from the preview goes back to the grid; up from the grid closes the screen.
                if(showingPreview) {
                    setActionBarTitle("My Album");
                    viewSwitcher.showPrevious();
                    showingPreview = false;
                }
                else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        pagerAdapter = null;
        // Clearing through the grid adapter empties the list shared by both views.
        gridAdapter.clearPaths();
    }


    @Override
    public void onBackPressed() {
        if(showingPreview) {
            setActionBarTitle("My Album");
            viewSwitcher.showPrevious();
            showingPreview = false;
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shareClick:
                // Each action uses the pager's current page, so these buttons act on the image
                // being previewed.
                FileUtil.shareFile(this, imagePaths.get(viewPager.getCurrentItem()));
                break;

            case R.id.deleteClick:
                // The index is saved before the dialog opens, so the Yes handler can remove the
                // matching list entry.
                selectedIndex = viewPager.getCurrentItem();
                showDeleteDialog(this, imagePaths.get(selectedIndex));
                break;
            case R.id.wallpaperClick:
                FileUtil.setWallpaper(this, Uri.parse(imagePaths.get(viewPager.getCurrentItem())));
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    private void showDeleteDialog(final Context context, final String path) {

        AlertDialog.Builder dialog;

        // Themed dialog context on API 22 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.alertdialog));
        } else {
            dialog = new AlertDialog.Builder(context);
        }


        dialog.setTitle("Delete");
        dialog.setIcon(R.drawable.delete);
        dialog.setMessage("Are you sure?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // path was fixed when the dialog opened; the list entry that gets removed is the
                // one at selectedIndex.
                File file = new File(path);
                boolean deleted = file.delete();
                if (deleted) {
                    FileUtil.removeFromMediaStore(context, path);
                    // Remove from the shared list first, then refresh both adapters, so neither
                    // reads a stale count.
                    imagePaths.remove(selectedIndex);
                    gridAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.finishUpdate(viewPager);
                    viewPager.destroyDrawingCache();
                    // Last image gone: go back to the empty grid
                    if (imagePaths.size() <= 0) {
                        viewSwitcher.showPrevious();
                        findViewById(R.id.txtnoimage).setVisibility(View.VISIBLE);
                        showingPreview = false;
                        setActionBarTitle("My Album");
                    }
                }
                Toast.makeText(context, deleted ? "Delete image sucessfull." : "Could not delete image.", Toast.LENGTH_SHORT).show();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        // Read in the background, handed to the grid's list on the main thread
        private final List<String> loadedPaths = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            return loadImagePaths(params);
        }
        @Override
        protected void onPostExecute(Void result) {
            onImagesLoaded(result);
        }


        protected Void loadImagePaths(Void... params) {

            // The directory is looked up by the app name string, and a null result leaves the grid
            // empty.
            File myDir = FileUtil.getAlbumDirectory(getString(R.string.app_name));
            if (myDir != null) {

                for (File f : myDir.listFiles()) {

                    loadedPaths.add(f.getAbsolutePath());
                    // Checked after each file. A cancelled task returns early, and AsyncTask then
                    // skips onPostExecute.
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }

        protected void onImagesLoaded(Void result) {

            super.onPostExecute(result);
            findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            for (String path : loadedPaths) {
                gridAdapter.addPath(path);
            }
            gridAdapter.notifyDataSetChanged();
            // The empty message follows the final list size, so it stays visible when no files
            // were found.
            if (imagePaths.size() > 0)
                findViewById(R.id.txtnoimage).setVisibility(View.GONE);
            else
                findViewById(R.id.txtnoimage).setVisibility(View.VISIBLE);
        }
    }


    private class ImagePagerAdapter extends PagerAdapter {
        final Context context;
        View currentView;
        final LayoutInflater inflater;

        ImagePagerAdapter(Context con) {
            context = con;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }
        @Override
        public int getCount() {
            // The page count follows the live list, so a removal must be followed by
            // notifyDataSetChanged before the pager reads it again.
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            currentView = inflater.inflate(R.layout.pager_item, view, false);
            ImageView myImage = currentView.findViewById(R.id.imageView);

            myImage.setImageURI(Uri.parse(imagePaths.get(position)));
            view.addView(currentView);
            // The pager builds neighbouring pages too, so this holds the last page built, which is
            // not always the one on screen.
            selectedIndex = position;

            return currentView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each data change, so the pager rebuilds all pages from
            // the current list and drops the view of a deleted file.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which is what instantiateItem returns.
            return view == object;
        }

    }

    private class GridAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getPath(position);
        }

        GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        void addPath(String uri) {
            imagePaths.add(uri);
        }
        void clearPaths() {
            imagePaths.clear();
        }
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        public String getPath(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when an earlier image is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells are reused: the holder kept in the tag saves a findViewById call on
            // each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.frameview, null);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.frameimage);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The image is decoded from the file URI on the main thread each time a cell is bound.
            holder.imageView.setImageURI(Uri.parse(imagePaths.get(position)));
            return convertView;
        }


        private class ViewHolder {
            public ImageView imageView;
        }
    }
}
