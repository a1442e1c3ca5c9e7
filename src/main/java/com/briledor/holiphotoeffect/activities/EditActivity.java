/*
 * Runs the photo editing screen: the shared photo in AppState.currentBitmap is shown in an image
 * view inside canvasLayout, with a frame image above it and movable sticker views added on top.
 * Three bottom panels for frames, effects and stickers are opened one at a time, and the whole
 * canvas is captured through its drawing cache to save or share as a JPEG. Most buttons act at
 * once in onClick; the more-frames, more-stickers and done buttons may first show an interstitial
 * ad, and their action then runs from the ad's dismiss callback through lastClickedId. Picked or
 * camera photos go through cropping and compression in onActivityResult, which replaces
 * AppState.currentBitmap; frames and stickers chosen in other activities come back the same way.
 */
package com.briledor.holiphotoeffect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.briledor.holiphotoeffect.AppState;
import com.briledor.holiphotoeffect.ImagePicker;
import com.briledor.holiphotoeffect.NetworkUtil;
import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.StickerTouchListener;
import com.briledor.holiphotoeffect.sticker.StickerView;
import com.briledor.holiphotoeffect.manager.AdManager;
import com.briledor.holiphotoeffect.manager.AnalyticsTracker;
import com.briledor.holiphotoeffect.data.FrameDatabaseHelper;
import com.briledor.holiphotoeffect.utils.FileUtil;
import com.briledor.holiphotoeffect.thumbnail.FilterRegistry;
import com.briledor.holiphotoeffect.thumbnail.FilterSelectListener;
import com.briledor.holiphotoeffect.thumbnail.ThumbnailItem;
import com.briledor.holiphotoeffect.thumbnail.ThumbnailsAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so every toolbar button registered in onCreate is routed through
 * one onClick.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener {
	
	private static final int PICK_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	/**
	 * Reuses the crop library's own request code so its result can be matched in onActivityResult.
	 */
	private static final int CROP_REQUEST_CODE = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
	private static final int FRAMES_REQUEST_CODE = 5;
	private static final int STICKER_REQUEST_CODE = 6;

	/**
	 * Static and public, so the values outlive this instance and are overwritten by each onCreate.
	 */
	public static int screenWidth,screenHeight;
	private RelativeLayout canvasLayout;
	private LinearLayout frameLayout,effectLayout,stickerLayout;
	private RecyclerView thumbRecycler,effectRecycler;
	private RecyclerView stickerRecycler;
	private ImagePicker imagePicker;
	private FrameDatabaseHelper frameDbHelper;
	private FrameAdapter frameAdapter;
	private ImageView touchImage,frameImage;
	private ArrayList<Integer> sampleImages;
	/**
	 * Holds the sticker views on the canvas; onRaised moves a raised sticker to the end, and
	 * onDelete removes one.
	 */
	private ArrayList<View> stickerViews;
	private AssetManager assetManager;
	/**
	 * Filled once in onCreate, one bitmap per file in the "mixsticker" asset folder, in the order
	 * assetManager.list returns them; StickerAdapter shows this array.
	 */
	private Bitmap[] stickerBitmaps;
	/**
	 * The sticker currently in edit mode; setActiveSticker and onSelected switch edit mode off on
	 * the old one before turning it on for the new one, and hideAllPanels turns it off but keeps
	 * the reference.
	 */
	private StickerView activeSticker;
	private InterstitialAd interstitialAd;

	static {
		// Runs once when the class loads, before any instance exists; the photo filter library's
		// processors used in showEffects need this native library.
		System.loadLibrary("NativeImageProcessor");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();  // deprecated
        screenHeight = display.getHeight();

		frameImage= findViewById(R.id.imageFrame);
		// Any touch on the frame closes open panels; returning false leaves the event unconsumed,
		// so it can still reach the views below.
		frameImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					hideAllPanels();
				}
				return false;
			}
		});

		frameDbHelper = new FrameDatabaseHelper(this);
		imagePicker = new ImagePicker(this);
		stickerViews = new ArrayList<>();

		canvasLayout = findViewById(R.id.alleffect);
		frameLayout = findViewById(R.id.framethumLayout);
		effectLayout = findViewById(R.id.effectLayout);
		stickerLayout = findViewById(R.id.stickerLayout);
		thumbRecycler = findViewById(R.id.thumb_recycler_view);
		effectRecycler = findViewById(R.id.effect_recycler_view);
		stickerRecycler = findViewById(R.id.sticker_recycler_view);

		// Create hard frames
		sampleImages = new ArrayList<>();
		// These ten drawables follow the downloaded frames in FrameAdapter, at positions from
		// frameList.size() onward.
		sampleImages.add(R.drawable.image1);
		sampleImages.add(R.drawable.image2);
		sampleImages.add(R.drawable.image3);
		sampleImages.add(R.drawable.image4);
		sampleImages.add(R.drawable.image5);
		sampleImages.add(R.drawable.image6);
		sampleImages.add(R.drawable.image7);
		sampleImages.add(R.drawable.image8);
		sampleImages.add(R.drawable.image9);
		sampleImages.add(R.drawable.image10);

		// Sticker
		try {
			// An IOException from listing or opening is logged and ends the loading at that point.
			assetManager = getAssets();
			String[] stickersPath = assetManager.list("mixsticker");
			stickerBitmaps = new Bitmap[stickersPath.length];
			for (int i = 0; i < stickersPath.length; i++) {
				InputStream inputStream = assetManager.open("mixsticker/" + stickersPath[i]);
				Log.d("path ", stickersPath[i]);
				stickerBitmaps[i] = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		}
		catch (IOException ex){
			Log.e("IO Error ",ex.getMessage());
		}

        touchImage= findViewById(R.id.touch_imageview);

		// Shows the shared bitmap; a finished crop in onActivityResult later replaces both this
		// view's image and AppState.currentBitmap.
		touchImage.setImageBitmap(AppState.currentBitmap);

		StickerTouchListener stickerTouchListener = new StickerTouchListener(EditActivity.this, touchImage, frameImage);
        touchImage.setOnTouchListener(stickerTouchListener);

        // All eight buttons share onClick, which tells them apart by view id.
        findViewById(R.id.photoSelectClick).setOnClickListener(this);
        findViewById(R.id.frameClick).setOnClickListener(this);
        findViewById(R.id.effectClick).setOnClickListener(this);
		findViewById(R.id.stickerClick).setOnClickListener(this);
        findViewById(R.id.setWallClick).setOnClickListener(this);
        findViewById(R.id.doneClick).setOnClickListener(this);
        findViewById(R.id.more_frames).setOnClickListener(this);
		findViewById(R.id.more_stickers).setOnClickListener(this);

		// Load fb ads
        loadInterstitialAd();

		AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity onCreate");
	}

	/**
	 * Builds a fresh ad on each call; the dismiss callback calls this again, so a new ad is
	 * loading for the next deferred click.
	 */
	private void loadInterstitialAd(){
        // Load fb ads
        interstitialAd = AdManager.getInstance(EditActivity.this).createInterstitialAd();
        interstitialAd.loadAd();

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Error ",adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("Error ","Loaded");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("Error ","Impression");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("Error ","Clicked");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Error ","Dismissed");
                // Reload first so the next deferred click has an ad, then run the action the ad
                // held back, using the id onClick stored.
                loadInterstitialAd();
                handleButton(lastClickedId);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });
    }

    /**
     * Stays -1 until the first click; handleButton has no case for -1, so a dismiss before any
     * click does nothing.
     */
    private int lastClickedId = -1;

    @Override
	public void onClick(View view) {
        // Stored before the switch because the ad's dismiss callback runs later and must know
        // which button started it.
        lastClickedId = view.getId();

		switch(view.getId()){
			case R.id.photoSelectClick:
                hideAllPanels();
                imagePicker.openPicker();
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity Show Dialog");
				break;
			case R.id.frameClick:
                toggleFrameList();
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity Frame");
                break;
			case R.id.effectClick:
                toggleEffectList();
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity Effects");
				break;
			case R.id.stickerClick:
                toggleStickerList();
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity Sticker");
                break;
			case R.id.setWallClick:
				hideAllPanels();
				shareImage();
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity SetWall");
                break;
			// Reached by the more-frames, more-stickers and done buttons; the ad is shown only
			// when it has loaded and AdManager.shouldShowAd() returns true, otherwise the action
			// runs at once.
			default:
                if(interstitialAd != null && interstitialAd.isAdLoaded() && AdManager.shouldShowAd())
                    interstitialAd.show();
                else
                    handleButton(lastClickedId);
		}
	}

    /**
     * Runs the actions that may wait behind an ad; it is called either straight from onClick or
     * from onInterstitialDismissed.
     */
    private void handleButton(int id){
        switch (id){
            case R.id.more_frames:
                // Without a connection only a toast is shown and no activity starts; the analytics
                // event is logged either way.
                if(NetworkUtil.isConnected(EditActivity.this)){
                    Intent startFrame = new Intent(EditActivity.this, FramesActivity.class);
                    startActivityForResult(startFrame, FRAMES_REQUEST_CODE);
                }else{
                    Toast.makeText(EditActivity.this,"No internet connection. Turn on your internet, then try again.",Toast.LENGTH_SHORT).show();
                }
                AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity More Frame");
                break;
            case R.id.more_stickers:
				Intent startSticker = new Intent(EditActivity.this, StickersActivity.class);
				startActivityForResult(startSticker, STICKER_REQUEST_CODE);
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity More Sticker");
				break;
            case R.id.doneClick:
                hideAllPanels();
                saveImage();
				AnalyticsTracker.getInstance(getApplicationContext()).logSelectContent("Edit Activity Done");
                break;
        }
    }
	
	/**
	 * Closing the other panels through hideAllPanels also takes the active sticker out of edit
	 * mode; the frame panel then toggles, and opening it rebuilds its adapter.
	 */
	private void toggleFrameList() {
		if((effectLayout.getVisibility()==View.VISIBLE) || stickerLayout.getVisibility()==View.VISIBLE) hideAllPanels();

		if(frameLayout.getVisibility()==View.VISIBLE){
            frameLayout.setVisibility(View.GONE);
		}
        else{
			frameLayout.setVisibility(View.VISIBLE);
			showFrameList();
		}
	}

	private void showFrameList(){
		// Read from the database on each opening, so the list and the selection highlight start
		// fresh each time.
		ArrayList<String> frames = frameDbHelper.getFrameUrls();
		// Reversing puts the last URL from the database first, in line with addFrame, which
		// inserts new frames at index 0.
		Collections.reverse(frames);
		frameAdapter = new FrameAdapter(frames,EditActivity.this);
		LinearLayoutManager llm = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
		thumbRecycler.setLayoutManager(llm);
		thumbRecycler.setAdapter(frameAdapter);
	}

    /**
     * Works like toggleFrameList; the effect list is rebuilt each time the panel opens.
     */
    private void toggleEffectList() {
		if((frameLayout.getVisibility()==View.VISIBLE) || stickerLayout.getVisibility()==View.VISIBLE) hideAllPanels();

		if(effectLayout.getVisibility()==View.VISIBLE){
			effectLayout.setVisibility(View.GONE);
		}
		else{
			effectLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager llm = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
            effectRecycler.setLayoutManager(llm);
			showEffects();
		}
	}

	/**
	 * Posts to a Handler made on the main thread, so the thumbnail building runs after the current
	 * click finishes, still on the main thread.
	 */
	private void showEffects() {
		final Context context = getApplication();
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Bitmap thumbimage = AppState.currentBitmap;
				// The registry is cleared first so reopening the panel does not stack a second set
				// of sixteen items.
				FilterRegistry.clear();

				// Sixteen items in all: an "Original" with an empty Filter, five from
				// SampleFilters, and ten named items with a null filter.
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Original", new Filter()));

				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "StarLit", SampleFilters.getStarLitFilter()));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "BlueMess", SampleFilters.getBlueMessFilter()));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "AweStruckVibe", SampleFilters.getAweStruckVibeFilter()));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "LimeStutter", SampleFilters.getLimeStutterFilter()));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "NightWhisper", SampleFilters.getNightWhisperFilter()));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Gray", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Neon", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Tv", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Block", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Sharpen", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Light", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Lomo", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Soft Glow", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Sketch", null));
				FilterRegistry.addItem(new ThumbnailItem(thumbimage, "Gotham", null));

				List<ThumbnailItem> thumbnailItemList = FilterRegistry.buildThumbnails(context);

				final ThumbnailsAdapter adapter = new ThumbnailsAdapter(thumbnailItemList, new FilterSelectListener() {
					@Override
					public void onFilterSelected(Filter filter) {
						// Shrinking by two pixels each way, e.g. 1080x1920 to 1078x1918, makes
						// createScaledBitmap return a new bitmap, since it returns the source only
						// at equal size; the filter then works on that copy and
						// AppState.currentBitmap stays unfiltered for the next choice.
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(AppState.currentBitmap, AppState.currentBitmap.getWidth()-2, AppState.currentBitmap.getHeight()-2, true);
						touchImage.setImageBitmap(filter.processFilter(scaledBitmap));
					}
					@Override
					public void onPositionSelected(int pos) {
						// The adapter position is shifted by one before going to the registry; the
						// result is shown only, and AppState.currentBitmap is not replaced.
						touchImage.setImageBitmap(FilterRegistry.applyFilter(pos+1,AppState.currentBitmap));
					}
				});

				effectRecycler.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Same toggling as the other panels; the adapter wraps the sticker bitmaps decoded in
	 * onCreate.
	 */
	private void toggleStickerList() {

		if((frameLayout.getVisibility()==View.VISIBLE) || (effectLayout.getVisibility()==View.VISIBLE)) hideAllPanels();

		if(stickerLayout.getVisibility()==View.VISIBLE){
			stickerLayout.setVisibility(View.GONE);
		}
		else{
			stickerLayout.setVisibility(View.VISIBLE);
			StickerAdapter stickerAdapter = new StickerAdapter(this,stickerBitmaps);

			LinearLayoutManager llm = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);

			stickerRecycler.setLayoutManager(llm);
			stickerRecycler.setAdapter(stickerAdapter);
		}
	}

	/**
	 * Writes the captured canvas as temp.jpg at quality 100 in the external storage root,
	 * overwriting the previous one on every share; any exception ends in a toast.
	 */
	private void shareImage(){
		try {
			File sharefile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			Bitmap bitmap = captureCanvas();

			try (FileOutputStream fileOutputStream = new FileOutputStream(sharefile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
			}
			Uri shareUri = Uri.parse(sharefile.toString());
			FileUtil.shareFile(EditActivity.this, shareUri);
		}
		catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this,"Could not share image.",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs after hideAllPanels in the done path, so the capture is taken with no sticker in edit
	 * mode.
	 */
	private void saveImage(){
		try {
            File myFile = FileUtil.createFile(EditActivity.this, getString(R.string.app_name));
			// A null file from createFile (no album folder) ends the save with a message.
			if(myFile!=null) {
				Bitmap bitmap = captureCanvas();

				try (FileOutputStream fileOutputStream = new FileOutputStream(myFile)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.flush();
				}
				//Tell the media scanner about the new file so that it is immediately available to the user.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myFile)));

				Toast.makeText(this,"Saved image successfully.",Toast.LENGTH_SHORT).show();
				// PreviewActivity receives the saved file's absolute path under the "filepath"
				// extra.
				Intent previewIntent = new Intent(this,PreviewActivity.class).putExtra("filepath", myFile.getAbsolutePath());
				startActivity(previewIntent);
			} else {
				Toast.makeText(this,"Could not save image.",Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,"Could not save image.",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The drawing cache renders canvasLayout with all its children, so the photo, frame and
	 * stickers end up in one bitmap; it is copied before destroyDrawingCache releases the cache.
	 */
	private Bitmap captureCanvas(){
		canvasLayout.postInvalidate();
		canvasLayout.setDrawingCacheEnabled(true);
		canvasLayout.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache() );
		canvasLayout.destroyDrawingCache();
		return bitmap;
    }

	/**
	 * Called before any capture, picker or panel switch; it only hides panels that are visible,
	 * then ends sticker edit mode without clearing activeSticker.
	 */
	private void hideAllPanels(){
        if(frameLayout.getVisibility() == View.VISIBLE) frameLayout.setVisibility(View.GONE);
        if(effectLayout.getVisibility() == View.VISIBLE) effectLayout.setVisibility(View.GONE);
        if(stickerLayout.getVisibility() == View.VISIBLE) stickerLayout.setVisibility(View.GONE);
		if(activeSticker!=null) activeSticker.setInEdit(false);
    }

	/**
	 * The frame is dimmed to 70% while Picasso loads the URL; the alpha is restored after a fixed
	 * 1500 ms, whether or not loading has finished.
	 */
	private void loadFrame(String frame){
		frameImage.setAlpha(0.7f);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				frameImage.setAlpha(1.0f);
			}
		}, 1500);
		Picasso.get().load(frame).into(frameImage);
	}

    /**
     * Same dimming as loadFrame, for the built-in drawable frames.
     */
    private void setFrameResource(int imgResource){
        frameImage.setAlpha(0.7f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                frameImage.setAlpha(1.0f);
            }
        }, 1500);
        frameImage.setImageResource(imgResource);
    }

	/**
	 * Each call makes a new full-canvas StickerView, so tapping the same sticker twice adds two
	 * views that share one Bitmap.
	 */
	private void addSticker(Bitmap bitmap){
		StickerView stickerView = new StickerView(EditActivity.this);
		stickerView.setBitmap(bitmap);

		stickerView.setOperationListener(new StickerView.OperationListener() {

			@Override
			public void onDelete(){
				// Removed from both the list and the canvas so the two stay in step.
				stickerViews.remove(stickerView);
				canvasLayout.removeView(stickerView);
			}

			@Override
			public void onSelected(StickerView sticker){
				// Edit mode moves from the old sticker to the tapped one, which is drawn above its
				// siblings; panels are hidden directly, since hideAllPanels would end edit mode on
				// the sticker just selected.
				activeSticker.setInEdit(false);
				activeSticker = sticker;
				activeSticker.setInEdit(true);
				activeSticker.bringToFront();
				if(frameLayout.getVisibility()==View.VISIBLE) frameLayout.setVisibility(View.GONE);
				if(effectLayout.getVisibility()==View.VISIBLE) effectLayout.setVisibility(View.GONE);
				if(stickerLayout.getVisibility()==View.VISIBLE) stickerLayout.setVisibility(View.GONE);
			}

			@Override
			public void onRaised(StickerView sticker) {
				// Moves the raised sticker to the end of the list, e.g. [a, b, c] with a raised
				// becomes [b, c, a]; the last one stays put, and an index of -1 makes remove
				// throw, which is caught and logged.
				int position = stickerViews.indexOf(sticker);
				if(position != stickerViews.size() - 1) {
					try {
						stickerViews.add(stickerViews.remove(position));
					}
					catch (Exception e){
						Log.e("Error IndexOfOutB", e.getMessage());
					}
				}
			}
		});

		// The sticker view fills the canvas and is centred in it.
		RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		stickerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		canvasLayout.addView(stickerView, stickerParams);
		stickerViews.add(stickerView);
		setActiveSticker(stickerView);
	}

	/**
	 * Keeps at most one sticker in edit mode by clearing the previous one first.
	 */
	private void setActiveSticker(StickerView view) {
		if(activeSticker!=null) activeSticker.setInEdit(false);
		activeSticker = view;
		activeSticker.setInEdit(true);
	}

	/**
	 * Each press closes one open panel, checked in the order frames, effects, stickers; the
	 * activity closes only when none is open.
	 */
	@Override
	public void onBackPressed(){
		if(frameLayout.getVisibility()==View.VISIBLE) frameLayout.setVisibility(View.GONE);
		else if(effectLayout.getVisibility()==View.VISIBLE) effectLayout.setVisibility(View.GONE);
		else if(stickerLayout.getVisibility()==View.VISIBLE) stickerLayout.setVisibility(View.GONE);
		else super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {

		// The gallery result goes straight to cropping; with no result data nothing happens.
		if(requestCode==PICK_REQUEST_CODE && resultCode==RESULT_OK){
			if(result!=null)
                CropImage.activity(result.getData()).start(this);
        }
        else if(requestCode==CAMERA_REQUEST_CODE && resultCode==RESULT_OK){

			// The camera result carries no image, so the Uri that imagePicker recorded is cropped
			// instead.
			Uri cameraFileUri = imagePicker.getCameraUri();
			CropImage.activity(cameraFileUri)
                    .start(this);
        }
        else if (requestCode == CROP_REQUEST_CODE && resultCode == RESULT_OK) {
				if(result!=null) {
					Uri resultUri = CropImage.getActivityResult(result).getUri();

					Bitmap imageBitmap = null;
					// The cropped file is compressed into a bitmap; on IOException it stays null
					// and the screen and shared bitmap keep the previous image.
					try{
						File imageFile = FileUtil.getFileFromUri(EditActivity.this,resultUri);
						imageBitmap = new Compressor(EditActivity.this).compressToBitmap(imageFile);
					}catch(IOException e){
						e.printStackTrace();
					}

					if(imageBitmap!=null){
						touchImage.setImageBitmap(imageBitmap);
						AppState.currentBitmap = imageBitmap;
					}
				}
        }
		else if(requestCode==FRAMES_REQUEST_CODE && resultCode==RESULT_OK){
			// A chosen frame is applied only if frameAdapter exists, that is, after the frame
			// panel has been opened at least once; it goes to the front of the list and is shown
			// at once.
			if(result!=null && result.hasExtra("frame") && frameAdapter!=null){
				String framePath = result.getStringExtra("frame");
				frameAdapter.addFrame(framePath);
				loadFrame(framePath);
			}
		}
		else if(requestCode==STICKER_REQUEST_CODE && resultCode==RESULT_OK){
			if(result!=null && result.hasExtra("sname") && result.hasExtra("sticker")){
				String category = result.getStringExtra("sname");
				String sticker = result.getStringExtra("sticker");
				InputStream inputStream = null;
				try {
					// The sticker comes from the asset path category/name; if opening fails,
					// nothing is added.
					inputStream = assetManager.open(category+"/"+sticker);
				}catch (IOException e){
					e.printStackTrace();
				}

				if(inputStream!=null){
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					try {
						inputStream.close();
					}catch (IOException e){
						e.printStackTrace();
					}
					addSticker(bitmap);
				}
			}
		}
	}

	/**
	 * Positions below frameList.size() show downloaded frame URLs, and later ones show built-in
	 * drawables; with three URLs, position 5 maps to sampleImages.get(2).
	 */
	class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

		private View selectedView;
		private ArrayList<String> frameList = new ArrayList<>();
		final Context context;
		/**
		 * Pixel sizes from dimension resources, used as the width and height of each scaled
		 * thumbnail.
		 */
		private float imageSize,frameThumSize;

		FrameAdapter(ArrayList<String> frames,Context context){
			frameList = frames;
			this.context = context;
			imageSize = this.context.getResources().getDimension(R.dimen.app_logo_size);
			frameThumSize = this.context.getResources().getDimension(R.dimen.frame_thum_hsize);
		}

		@Override
		public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View itemView = LayoutInflater.
					from(parent.getContext()).
					inflate(R.layout.frame_thum, parent, false);

			return new FrameHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final FrameHolder holder, final int position) {

			if(position<frameList.size()) {

				// A loaded thumbnail is stretched to imageSize by frameThumSize; on failure the
				// placeholder stays, since onBitmapFailed does nothing.
				Picasso.get().load(frameList.get(position)).placeholder(R.drawable.noimg_frame).into(
						holder.target = new Target() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
								holder.imageView.setImageBitmap(scaleBitmap(bitmap, (int) imageSize, (int) frameThumSize));
							}

							@Override
							public void onPrepareLoad(Drawable drawable) {

							}

							@Override
							public void onBitmapFailed(Exception e, Drawable drawable) {

							}
						});
			} else
			{
                holder.imageView.setImageResource(sampleImages.get(position-frameList.size()));
            }

			// The listener captures the position at bind time; addFrame's notifyDataSetChanged
			// rebinds every row, so positions shifted by an insert are refreshed.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the last tapped thumbnail keeps the highlight colour.
					if(selectedView!=null) selectedView.setBackgroundResource(R.color.transparent);
					selectedView = holder.imageView;
					selectedView.setBackgroundResource(R.color.select_color);
					if(position<frameList.size()) {
						String frame = frameList.get(position);

						loadFrame(frame);
					}
                    else setFrameResource(sampleImages.get(position-frameList.size()));
                }
			});

		}
		@Override
		public int getItemCount() {

			// URL frames plus the ten built-in ones.
			return frameList.size() + sampleImages.size();

		}

		class FrameHolder extends RecyclerView.ViewHolder {

			final ImageView imageView;
			// Picasso holds a Target only weakly; the holder keeps it until the thumbnail arrives.
			Target target;
			FrameHolder(View view) {
				super(view);
				imageView = view.findViewById(R.id.framethumbimage);
			}
		}

		/**
		 * Inserting at index 0 shifts every position by one, so the whole list is rebound.
		 */
		void addFrame(String frame){
			frameList.add(0,frame);
			notifyDataSetChanged();
		}

		/**
		 * Scales each axis on its own to the exact size, e.g. 400x600 into 100x150 gives 0.25 on
		 * both; if the ratios differ, the image is stretched.
		 */
		private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
			Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Matrix m = new Matrix();
			m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
			canvas.drawBitmap(bitmap, m, new Paint());

			return output;
		}
	}

	/**
	 * One item per bitmap in the array; it reuses the filter-thumbnail layout, whose text label is
	 * hidden.
	 */
	class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

		private View selectedView;
		private Bitmap[] stickers;
		final Context context;

		StickerAdapter(Context context,Bitmap[] stickers){
			this.context = context;
			this.stickers = stickers;
		}

		@Override
		public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.
					from(parent.getContext()).
					inflate(R.layout.filters_thum, parent, false);
			return new StickerHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final StickerHolder holder, final int position){

			holder.label.setVisibility(View.INVISIBLE);

			if(stickers.length>0) {
				holder.imageView.setImageBitmap(stickers[position]);
			}

			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(selectedView!=null) selectedView.setBackgroundResource(R.color.transparent);
					selectedView = holder.imageView;
					selectedView.setBackgroundResource(R.color.select_color);
					if(stickers.length>0) {
						// Every tap adds a new sticker to the canvas, even for the same bitmap.
						addSticker(stickers[position]);
					}
				}
			});
		}
		@Override
		public int getItemCount() {
			return stickers.length;
		}

		class StickerHolder extends RecyclerView.ViewHolder {
			final ImageView imageView;
			final TextView label;
			StickerHolder(View view) {
				super(view);
				imageView = view.findViewById(R.id.imgEffect);
				label = view.findViewById(R.id.imgDesc);
			}
		}
	}
}
