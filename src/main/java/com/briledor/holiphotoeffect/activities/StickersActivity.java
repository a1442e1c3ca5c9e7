/*
 * Builds a tabbed sticker picker from four asset folders, with one tab per folder that lists at
 * least one file. onCreate lists the folders, and each non-empty one goes through addStickerTab.
 * That method wraps the file names in a StickerFragment and appends it to the pager adapter. The
 * tab row is rebuilt from the pager after each addition, and the pager goes back to the first page
 * once all tabs exist.
 */
package com.briledor.holiphotoeffect.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.manager.AdManager;
import com.briledor.holiphotoeffect.stickers.StickerFragment;
import com.briledor.holiphotoeffect.stickers.StickerPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StickersActivity extends AppCompatActivity {
    /**
     * Index of the page last selected or titled; setTabTitle uses it to find the tab to rename.
     */
    int currentTab = 0;


    private StickerPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stickers);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        viewPager = findViewById(R.id.my_viewpager);
        tabLayout = findViewById(R.id.my_tab_layout);

        adapter = new StickerPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Selecting a tab moves the pager to that page and records the page in currentTab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                viewPager.setCurrentItem(tab.getPosition());
                currentTab = viewPager.getCurrentItem();
                Log.d("Selected", "Selected " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                Log.d("Unselected", "Unselected " + tab.getPosition());
            }
        });


        // They start as empty arrays, so a folder that was not listed simply yields no tab.
        String[] holi = new String[0];
        String[] smile = new String[0];
        String[] funny = new String[0];
        String[] heart = new String[0];

        // Sticker folders in assets; a failed listing skips the remaining ones
        try {
            holi = getAssets().list("holi");
            smile = getAssets().list("emoji");
            funny = getAssets().list("funny");
            heart = getAssets().list("heart");
        } catch (IOException e) {
            e.printStackTrace();
        }


        assert holi != null;
        if (holi.length > 0) {
            addStickerTab("holi", new ArrayList<>(Arrays.asList(holi)));
        }

        assert smile != null;
        if (smile.length > 0) {
            addStickerTab("emoji", new ArrayList<>(Arrays.asList(smile)));
        }

        assert funny != null;
        if (funny.length > 0) {
            addStickerTab("funny", new ArrayList<>(Arrays.asList(funny)));
        }

        assert heart != null;
        if (heart.length > 0) {
            addStickerTab("heart", new ArrayList<>(Arrays.asList(heart)));
        }
        // addStickerTab leaves the pager on the newest tab, so this returns to the first one.
        viewPager.setCurrentItem(0);


        AdManager.getInstance(this).showBannerAd(findViewById(R.id.banner_container));

    }

    /**
     * Needs adapter, viewPager and tabLayout already set, so it may run only after onCreate has
     * built them. Example: with holi and heart non-empty, the first call leaves one page at index
     * 0. The second leaves two pages, with index 1 current and titled heart, and onCreate then
     * goes back to 0.
     */
    public void addStickerTab(String folder, ArrayList<String> paths) {

        Bundle bundle = new Bundle();
        bundle.putString("stickerName", folder);
        // The folder name and its file names reach the fragment as its arguments under these two
        // keys.
        bundle.putStringArrayList("array", paths);

        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(bundle);

        adapter.addFragment(fragment, folder);
        adapter.notifyDataSetChanged();

        // setupWithViewPager rebuilds the whole tab row from the adapter, so the title is applied
        // after it rather than before.
        if (adapter.getCount() > 0)
            tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(adapter.getCount() - 1);
        setTabTitle(folder);
    }


    public void setTabTitle(String title) {
        currentTab = viewPager.getCurrentItem();
        // getTabAt returns null for an index outside the tab row, so this relies on the pager and
        // the tabs having the same count.
        tabLayout.getTabAt(currentTab).setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
