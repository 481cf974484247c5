/*
 * Lets the user place jewellery stickers over a photo and passes the combined picture to the next
 * screen. onCreate takes the bitmap shared through Utils.imageHolder and makes a mutable ARGB_8888
 * copy. After a short delay, that copy is scaled to fit the editor frame. Each category row opens
 * StickerGridActivity for a result, and onActivityResult adds a ClipSticker view to flEditor with
 * a running id. "Next" either shows a loaded interstitial, whose dismissal then continues, or goes
 * straight to moveToNext, which snapshots flEditor back into Utils.imageHolder and starts
 * AddTextAndStickerActivity.
 */
package com.jalriro.jewelleryphotoeditor.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriro.jewelleryphotoeditor.R;
import com.jalriro.jewelleryphotoeditor.bitmapUtils.Utils;
import com.jalriro.jewelleryphotoeditor.stickers.StickerGridActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.newsticker.ClipSticker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class JewelleryPhotoEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. This class only sends RESULT_FROM_STICKER, but
     * onActivityResult treats all five sticker codes the same way.
     */
    public static final int RESULT_FROM_CAMERA = 1;
    public static final int RESULT_FROM_STICKER_GOGGLE = 2;
    public static final int RESULT_FROM_STICKER_MUSTACHE = 3;
    public static final int RESULT_FROM_STICKER = 4;
    public static final int RESULT_FROM_STICKER_BEARD = 5;
    public static final int RESULT_FROM_STICKER_HAIR = 6;
    FrameLayout flEditor;
    ImageView ivPhotoImages;
    Bitmap croppedImage;
    LinearLayout llEditTika, llEditEar, llEditNose, llEditNeck, llEditTaj;
    TextView tvTaj, tvTikka, tvEars, tvNose, tvNeckless;
    private AppCompatTextView tvNext  ;
    Typeface tf;
    /**
     * w and h hold the screen size in pixels. BitWidth and BitHeight hold the incoming bitmap's
     * size, which bitmapResize uses for the aspect ratio, so both must be non-zero.
     */
    int w, h, BitWidth, BitHeight;
    DisplayMetrics Dm;
    FrameLayout.LayoutParams params;
    Button btnMore, btnShare;
    Animation Anim;
    static String destPath = "";
    String imagName;
    /**
     * Incremented before each sticker is added, so the first sticker gets id 1. DisableAll finds
     * stickers again through these ids.
     */
    private int counter;
    Matrix matrix = new Matrix();
    ClipSticker selectedSticker = null;
    /**
     * Set to 101 when Next is tapped. The interstitial's dismiss callback checks this value to
     * decide whether to continue to moveToNext.
     */
    private int id;
    private InterstitialAd interstitialAd;
    public DisplayImageOptions options;
    private Toolbar toolbar;
    String[] StickerFolder ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        loadFBAd();
        Dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Dm);
        h = Dm.heightPixels;
        w = Dm.widthPixels;
        croppedImage = Utils.imageHolder;
        BitWidth = croppedImage.getWidth();
        BitHeight = croppedImage.getHeight();
        // copy() yields a mutable ARGB_8888 bitmap, which bitmapResize later scales for display.
        croppedImage = Bitmap.createScaledBitmap(croppedImage, BitWidth, BitHeight, false);
        croppedImage = croppedImage.copy(Bitmap.Config.ARGB_8888, true);


        // Lists the asset subfolders under "stickers". If listing fails, the stack trace is
        // printed and StickerFolder stays null.
        try {
            StickerFolder=getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        FIND_VIEW_BY_ID();
    }

    private void FIND_VIEW_BY_ID() {
        tf = Typeface.createFromAsset(getAssets(), "fonts/Bariol_Regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_editor));
        toolbar.setTitleTextColor(getResources().getColor(R.color.header_text_color));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back));
        // setTitle has already created the toolbar's title TextView, so this loop finds it and
        // applies the Bariol font to it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(tf);
            }
        }
        setSupportActionBar(toolbar);

        flEditor = (FrameLayout) findViewById(R.id.flEditor);
        ivPhotoImages = (ImageView) findViewById(R.id.ivPhotoImage);

        // Touching the photo deselects every sticker. Returning false lets the touch continue to
        // other handlers.
        ivPhotoImages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DisableAll();
                return false;
            }
        });

        // Posted 100 ms later so flEditor has been laid out; before layout its getWidth/getHeight
        // report 0 and bitmapResize would size to nothing. The frame is then shrunk to the scaled
        // bitmap, so getFrameBitmap captures just the photo and its stickers.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bit = bitmapResize();
                flEditor.setLayoutParams(new LinearLayout.LayoutParams(bit.getWidth(), bit.getHeight()));
                ivPhotoImages.setImageBitmap(bit);
            }
        }, 100);

         tvTikka = (TextView) findViewById(R.id.tvTikka);
         tvEars = (TextView) findViewById(R.id.tvEars);
         tvNose = (TextView) findViewById(R.id.tvNose);
         tvNeckless = (TextView) findViewById(R.id.tvNeckless);
         tvTaj = (TextView) findViewById(R.id.tvTaj);
        tvTikka.setTypeface(tf);
        tvEars.setTypeface(tf);
        tvNose.setTypeface(tf);
        tvNeckless.setTypeface(tf);
        tvTaj.setTypeface(tf);

        llEditTaj = (LinearLayout) findViewById(R.id.llEditStickerTaj);
        llEditTika = (LinearLayout) findViewById(R.id.llEditStickerTika);
        llEditEar = (LinearLayout) findViewById(R.id.llEditStickerEar);
        llEditNose = (LinearLayout) findViewById(R.id.llEditStickerNose);
        llEditNeck = (LinearLayout) findViewById(R.id.llEditStickerNeck);
        llEditTaj.setOnClickListener(this);
        llEditTika.setOnClickListener(this);
        llEditEar.setOnClickListener(this);
        llEditNose.setOnClickListener(this);
        llEditNeck.setOnClickListener(this);

        // Full-screen w×h parameters, centred, with zero margins.
        params = new FrameLayout.LayoutParams(w, h);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = Gravity.CENTER;
    }

    @Override
    public void onClick(View v) {
        // Each category row passes its asset folder name to the sticker grid.
        switch (v.getId()) {

            case R.id.llEditStickerTika:
                jewellerySticker("Tika");
                break;
            case R.id.llEditStickerEar:
                jewellerySticker("Ears");
                break;
            case R.id.llEditStickerNeck:
                jewellerySticker("Neck");
                break;
            case R.id.llEditStickerTaj:
                jewellerySticker("Taj");
                break;
            case R.id.llEditStickerNose:
                jewellerySticker("Nose");
                break;

            default:
                break;
        }

    }

    public void jewellerySticker(String jewelleryStickerName) {
        Intent intent=new Intent(JewelleryPhotoEditActivity.this, StickerGridActivity.class);
        intent.putExtra("folderName",jewelleryStickerName);
        // onActivityResult routes RESULT_FROM_STICKER to ClipSticker(); any other code would leave
        // the result unhandled.
        startActivityForResult(intent,RESULT_FROM_STICKER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_edit, menu);
        // Next is the action view of the CrownToNext item, so taps reach this TextView's own
        // listener rather than onOptionsItemSelected.
        tvNext = (AppCompatTextView) MenuItemCompat.getActionView(menu.findItem(R.id.CrownToNext ));
        tvNext.setText("Next");
        tvNext.setTypeface(tf);
        tvNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvNext.setGravity(Gravity.CENTER);
        tvNext.setPadding(0,0,50,0);
        tvNext.setTextColor(ContextCompat.getColor(this,R.color.header_text_color));


        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before show() so the dismiss callback knows to move on. If no ad
                // is loaded yet, the flow continues at once.
                id = 101;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    moveToNext();
                }


            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's back icon arrives as android.R.id.home and finishes the activity.
            // Every item returns true.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    private void moveToNext() {
        // Stickers are put into their deselected state before the frame is captured.
        DisableAll();
        Utils.imageHolder = getFrameBitmap();
        startActivity(new Intent(JewelleryPhotoEditActivity.this, AddTextAndStickerActivity.class));
    }

    public Bitmap getFrameBitmap() {
        // A bitmap is built from flEditor's drawing cache before the cache is disabled and
        // destroyed. The returned bitmap is what moveToNext stores in Utils.imageHolder.
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.setDrawingCacheEnabled(false);
        flEditor.destroyDrawingCache();

        return bm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Code", "Request Code : " + requestCode + "Result Code : " + resultCode);
        // Any result other than RESULT_OK, such as backing out of the grid, adds nothing. All five
        // request codes lead to ClipSticker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case RESULT_FROM_STICKER_GOGGLE:

                    ClipSticker(data);
                    break;
                case RESULT_FROM_STICKER_MUSTACHE:
                    ClipSticker(data);
                    break;
                case RESULT_FROM_STICKER:
                    ClipSticker(data);
                    break;
                case RESULT_FROM_STICKER_BEARD:
                    ClipSticker(data);
                    break;
                case RESULT_FROM_STICKER_HAIR:
                    ClipSticker(data);
                    break;

            }
        }
    }

    public void ClipSticker(Intent data) {

        // The image loader is configured and initialised on every sticker addition. It uses
        // lowered thread priority, LIFO task order and a 50 MiB disk cache with MD5 file names.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

        // Options are handed to each new ClipSticker. Images are cached in memory and on disk,
        // R.drawable.icon shows while loading, and EXIF orientation is honoured.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.icon)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        // Reads the sticker name from the "nam" extra. data must be non-null here or this call
        // throws.
        String stam_name = data.getStringExtra("nam");
        DisableAll();
        // Incremented first, so each sticker receives a fresh id (1, 2, 3, …). DisableAll relies
        // on these ids to look each sticker up.
        counter++;
        final ClipSticker ca = new ClipSticker(this, options, stam_name);
        // 255 means fully opaque.
        ca.adjustOpacity(255.0F);
        ca.setId(counter);
        flEditor.addView(ca);

        // Tapping a sticker makes it the selected one through ClipClick.
        ca.setOnClickListener(new ClipClick(ca));


    }


    /**
     * Walks flEditor's children and calls disableAll on each ClipSticker. The sticker is fetched
     * with findViewById using its counter id, so the ids must stay unique within the activity.
     */
    private void DisableAll() {
        for (int i = 0; i < flEditor.getChildCount(); i++) {
            final View v = flEditor.getChildAt(i);
            if (v instanceof ClipSticker) {
                final ClipSticker cs = (ClipSticker) findViewById(flEditor.getChildAt(i).getId());
                cs.disableAll();
            }

        }
    }


    /**
     * Scales source to cover a newWidth×newHeight bitmap, centring it and cutting off any
     * overflow. Note that the height argument comes before the width.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Example: a 200×100 source into 100×100 gives xScale 0.5, yScale 1.0 and scale 1.0. The
        // scaled size is 200×100, left is -50 and top is 0, so 50 px are cut from each side.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Click handler bound to one sticker. It stores that sticker as selectedSticker, raises it
     * above the other stickers in flEditor, then deselects every sticker.
     */
    class ClipClick implements View.OnClickListener {
        final ClipSticker clip_val;

        ClipClick(ClipSticker clipArt) {
            clip_val = clipArt;
        }

        @Override
        public void onClick(View v) {

            selectedSticker = clip_val;
            clip_val.bringToFront();
            DisableAll();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Scales croppedImage to fit inside flEditor while keeping its aspect ratio, using integer
     * division. For example, a 2000×1000 image in a 1080×1500 frame takes the wide branch and
     * becomes 1080×540. A 1000×3000 image in the same frame becomes 500×1500.
     */
    public Bitmap bitmapResize() {
        int layoutwidth = flEditor.getWidth();
        int layoutheight = flEditor.getHeight();
        int newwidth;
        int newheight;
        int imagewidth = BitWidth;
        int imageheight = BitHeight;
        if (imagewidth >= imageheight) {
            newwidth = layoutwidth;
            newheight = (newwidth * imageheight) / imagewidth;
            // If the fitted height overflows, both sides shrink by the same ratio. For example, a
            // 2000×1500 image in a 1080×500 frame gives 1080×810 first, then 666×500.
            if (newheight > layoutheight) {
                newwidth = (layoutheight * newwidth) / newheight;
                newheight = layoutheight;
            }
        } else {
            newheight = layoutheight;
            newwidth = (newheight * imagewidth) / imageheight;
            // The same correction for tall images whose fitted width exceeds the frame.
            if (newwidth > layoutwidth) {
                newheight = (newheight * layoutwidth) / newwidth;
                newwidth = layoutwidth;
            }

        }
        return Bitmap.createScaledBitmap(croppedImage, newwidth, newheight, true);
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag is cleared both when the activity stops being visible and when
        // it is destroyed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    // Loads the Facebook interstitial; once it is dismissed after "Next", moves on and reloads it
    private void loadFBAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Only a dismissal that follows a Next tap (id 101) continues to moveToNext. The
                // ad is reloaded after every dismissal.
                switch (id) {
                    case 101:
                        moveToNext();
                        break;
                }
                requestNewInterstitial();
            }
        });
    }

    /**
     * Loading again lets isAdLoaded become true for the next Next tap.
     */
    private void requestNewInterstitial() {
        interstitialAd.loadAd();
    }

}
