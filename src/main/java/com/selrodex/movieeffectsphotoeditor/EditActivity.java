/*
 * Runs the photo editing screen. It decodes the photo from the intent, shows it through a GPUImage
 * filter view, and lets the user layer asset stickers, a frame and text stickers on top of it
 * inside the rlphoto container. The kindEdit field acts as a small mode switch (normal, text
 * editing, adjustment) that the toolbar confirm item, the back key and the touch dispatcher all
 * read to decide what an action means. Adjustment values are kept in paired current and pre
 * fields, so a cancelled slider session can be rolled back, and gpuEffect rebuilds the whole
 * filter chain from those fields plus the chosen lookup effect. Saving puts the filtered bitmap
 * into ivphoto, snapshots rlphoto's drawing cache to a JPEG, then either shows a loaded
 * interstitial or goes straight to SaveActivity with the file path.
 */
package com.selrodex.movieeffectsphotoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.selrodex.movieeffectsphotoeditor.adapter.ColorAdapter;
import com.selrodex.movieeffectsphotoeditor.adapter.ColorAdapter2;
import com.selrodex.movieeffectsphotoeditor.adapter.EffectAdapter;
import com.selrodex.movieeffectsphotoeditor.adapter.FontAdapter;
import com.selrodex.movieeffectsphotoeditor.adapter.GalleryAdapter;
import com.selrodex.movieeffectsphotoeditor.bitmap.BitmapLoader;
import com.selrodex.movieeffectsphotoeditor.bitmap.BitmapProcessing;
import com.selrodex.movieeffectsphotoeditor.other.DisplayUtil;
import com.selrodex.movieeffectsphotoeditor.other.NoneFilter;
import com.selrodex.movieeffectsphotoeditor.other.StickerView;
import com.selrodex.movieeffectsphotoeditor.other.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * The storage permission prompt goes through requestPermission, which is inherited from
 * BaseActivity rather than declared here.
 */
public class EditActivity extends BaseActivity {

    /**
     * Read by onPrepareOptionsMenu to choose between the loader item and the save item.
     * setupAppBar clears it during onCreate, and saveAndGo sets it while a save is in progress and
     * clears it afterwards.
     */
    private boolean mShowLoader = true;
    /**
     * The single confirm/save menu item. Its icon switches between the Save and Done drawables as
     * the screen enters and leaves the text and adjustment modes.
     */
    private MenuItem menuItemCrop;
    private RelativeLayout rlback, rlphoto, rltext, rlslider;
    private GPUImageView gpuview;
    private ImageView ivphoto, ivframe, ivchangeexposure, ivchangecontrast, ivchangesharpen, ivchangetemperature, ivchangehighlight, ivchangeshadow, ivchangevignette, ivalign, ivcircle;
    private HorizontalScrollView hsvcontrol;
    private RecyclerView rvselect, rvtext;
    private GalleryAdapter galleryAdapter;
    private ColorAdapter2 colorAdapter2;
    private SeekBar sbslider;
    private EffectAdapter effectAdapter;
    private int mToolbarColor, mToolbarWidgetColor;
    private String mToolbarTitle;
    private Drawable menuItemCropIconSave, menuItemCropIconDone;
    /**
     * listItem holds the asset paths currently shown in rvselect and is reassigned by each load
     * method. listColor is handed to both color adapters, and each entry is later passed to
     * Color.parseColor, so every entry must be a valid hex color string.
     */
    private String[] listItem, listColor = {"#000000", "#515A5A", "#AAB7B8", "#FFFFFF", "#873600", "#DC7633", "#9C640C", "#9A7D0A", "#0E6655", "#1D8348", "#52BE80", "#48C9B0", "#1A5276", "#2980B9", "#5DADE2", "#5B2C6F", "#A569BD", "#C39BD3", "#7B241C", "#C0392B", "#E74C3C", "#FA8072", "#F08080"};
    private Bitmap bmmain;
    /**
     * widthScreen is captured once in onCreate and drives the photo scaling, the sticker sizes and
     * the slider layout. center, dis and wthumb are filled by loadPointforSlider and read by
     * setTextSlider to place the value label over the matching tick mark.
     */
    private int widthScreen, kindEdit = 0, center, dis, wthumb;//0 edit photo, 1 add or edit text, 3 adjust
    private LinearLayout llchange;
    /**
     * firstTouch and timetouch together detect a double tap on a sticker body. checkTouch records,
     * on ACTION_DOWN, whether a sticker took the touch, so ACTION_UP knows whether to deselect.
     * isNext decides whether dismissing the interstitial continues to SaveActivity (true) or
     * closes this activity (false).
     */
    private boolean firstTouch = false, checkTouch, isNext;
    /**
     * filter holds the asset path of the chosen effect thumbnail; gpuEffect treats any path
     * containing "thumb_effect_00001" as no lookup effect. The three sample fields hold the text,
     * color and font of the text being edited, and they are copied into the text sticker on
     * confirm.
     */
    private String filter = "thumb_effect_00001", savePath, textsample, colorsample, fontsample;
    private long timetouch;
    /**
     * Current slider positions. gpuEffect treats 6 as neutral for exposure and temperature and 0
     * as neutral for the rest, so these defaults produce no filter at all.
     */
    private int exposure = 6, contrast = 0, highlight = 0, shadow = 0, sharpen = 0, temperature = 6, vignette = 0;
    /**
     * Snapshot of the adjustment values at the last confirm. Cancelling the adjustment mode copies
     * these back into the current fields, and confirming copies the current fields into them.
     */
    private int preexposure = 6, precontrast = 0, prehighlight = 0, preshadow = 0, presharpen = 0, pretemperature = 6, prevignette = 0;
    private int type = 0;//1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5 shadow, 6 temperature, 7 vignette
    private InterstitialAd mInterstitialAd;
    private ImageView iceffect, icadjust, iccharacter, ictext, icfire, icother, icpower, icvehicle;
    private TextView toolbarTitle, tvslider;
    private EditText edtext;
    private AutofitTextView afltext;
    private String[] listfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before setupViews, because setupViews looks up the toolbar in
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        Intent intent = getIntent();
        // setupViews also sets mToolbarWidgetColor, which the menu icons below are tinted with, so
        // it has to run first.
        setupViews(intent);
        isNext = false;
        widthScreen = DisplayUtil.getDisplayWidthPixels(this);
        // Decodes within a 1440x1440 bound. When decoding fails, the activity shows a toast and
        // finishes without building any views.
        bmmain = BitmapLoader.load(this, new int[]{1440, 1440}, new File(intent.getData().getPath()).getAbsolutePath());
        if (bmmain == null) {
            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        // Scales wide photos down to the screen width while keeping the aspect ratio. For example,
        // a 1440x1080 bitmap on a 1080-pixel-wide screen becomes 1080 x (1080*1080/1440) =
        // 1080x810. Narrower photos are left at their decoded size.
        if (bmmain.getWidth() > widthScreen) {
            bmmain = BitmapProcessing.resizeBitmap(bmmain, widthScreen, bmmain.getHeight() * widthScreen / bmmain.getWidth());
        }
        // Each icon is mutated before tinting, so the color filter applies only to this instance
        // and not to other users of the same drawable resource. Done is shown while a text or
        // adjustment edit is open; Save is shown otherwise.
        menuItemCropIconDone = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        menuItemCropIconDone.mutate();
        menuItemCropIconDone.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);

        menuItemCropIconSave = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        menuItemCropIconSave.mutate();
        menuItemCropIconSave.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);

        rlback = findViewById(R.id.rlback);
        rlphoto = findViewById(R.id.rlphoto);
        gpuview = findViewById(R.id.gpuview);
        // The photo is first shown with NoneFilter. gpuEffect later replaces the filter whenever
        // an effect or adjustment is chosen.
        gpuview.setImage(bmmain);
        gpuview.setFilter(new NoneFilter());
        gpuview.requestRender();
        ivphoto = findViewById(R.id.ivphoto);
        rvselect = findViewById(R.id.rvselect);
        ivframe = findViewById(R.id.ivframe);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvselect.setLayoutManager(linearLayoutManager);

        // The ad container is looked up even when ads are off, because the layout listener below
        // measures an ad size against it to reserve vertical space.
        FrameLayout adContainerView = findViewById(R.id.adView);
        if (Util.IS_DISPLAY_ADS) {
            DisplayUtil.loadBanner2(this, adContainerView);
        }

        // Enters adjustment mode starting on exposure. Making llchange visible also makes
        // dispatchTouchEvent, setClick and effectClick ignore sticker and gallery taps until the
        // mode is left through the menu or the back key.
        icadjust = findViewById(R.id.icadjust);
        icadjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kindEdit = 3;
                type = 1;
                setTextSlider(exposure);
                setChange();
                llchange.setVisibility(View.VISIBLE);
                rlslider.setVisibility(View.VISIBLE);
                menuItemCrop.setIcon(menuItemCropIconDone);
                clickable(false);
            }
        });

        // type is reset so that no slider property is bound while browsing effects.
        iceffect = findViewById(R.id.iceffect);
        iceffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 0;
                toolbarTitle.setText(getResources().getString(R.string.effects));
                loadEffect();
            }
        });

        iccharacter = findViewById(R.id.iccharacter);
        iccharacter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarTitle.setText(getResources().getString(R.string.characters));
                loadCharacter();
            }
        });

        icother = findViewById(R.id.icother);
        icother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarTitle.setText(getResources().getString(R.string.others));
                loadOther();
            }
        });

        icvehicle = findViewById(R.id.icvehicle);
        icvehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarTitle.setText(getResources().getString(R.string.vehicles));
                loadVehicle();
            }
        });

        icpower = findViewById(R.id.icpower);
        icpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarTitle.setText(getResources().getString(R.string.powers));
                loadPower();
            }
        });

        ictext = findViewById(R.id.ictext);
        ictext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the text editor for a new text. Alignment starts at tag 1 (center), the
                // circle toggle at tag 0 (no shadow), and the color and font are reset to white
                // and the main font. The empty text argument leaves textsample as it was.
                kindEdit = 1;
                toolbarTitle.setText(getResources().getString(R.string.addtext));
                rltext.setVisibility(View.VISIBLE);
                rvtext.setVisibility(View.GONE);
                edtext.setVisibility(View.VISIBLE);
                edtext.requestFocus();
                afltext.setText("");
                edtext.setText("");
                ivalign.setTag(1);
                afltext.setGravity(Gravity.CENTER);
                ivalign.setImageResource(R.drawable.iccentertextalignment);
                ivcircle.setTag(0);
                ivcircle.setImageResource(R.drawable.iccircle);
                afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                clickable(false);
                // loadSampleText stores the color and font into colorsample and fontsample, which
                // are copied into the sticker when the text is confirmed.
                loadSampleText("#ffffff", Util.FONT_MAIN, "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
                menuItemCrop.setIcon(menuItemCropIconDone);
            }
        });

        icfire = findViewById(R.id.icfire);
        icfire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarTitle.setText(getResources().getString(R.string.fires));
                loadFire();
            }
        });

        rltext = findViewById(R.id.rltext);
        rvtext = findViewById(R.id.rvtext);
        afltext = findViewById(R.id.afltext);
        edtext = findViewById(R.id.edtext);
        ImageView ivchangetext = findViewById(R.id.ivchangetext);
        // Switches the bottom area from the font or color picker back to the text field and shows
        // the keyboard again.
        ivchangetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvtext.setVisibility(View.GONE);
                edtext.setVisibility(View.VISIBLE);
                edtext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The input field always uses this one bundled font. The chosen font is applied only to
        // the afltext preview through loadSampleText.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/stylishfo1.ttf");
        edtext.setTypeface(typeface);

        // Mirrors every keystroke into the afltext preview. On confirm, the preview is read with
        // getText and snapshotted into the sticker bitmap, so the preview, not the EditText, is
        // the source of the saved text.
        edtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afltext.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView ivfont = findViewById(R.id.ivchangefont);
        // Replaces the text field with a horizontal font list. A new layout manager is set on
        // every open because rvtext is shared with the color picker.
        ivfont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvtext.setVisibility(View.VISIBLE);
                edtext.setVisibility(View.GONE);
                closeKeyboard();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditActivity.this, RecyclerView.HORIZONTAL, false);
                rvtext.setLayoutManager(linearLayoutManager);
                loadFont();
            }
        });

        ImageView ivcolor = findViewById(R.id.ivchangecolor);
        // Shows the palette in rvtext. The empty font and text arguments make loadSampleText
        // change only the color.
        ivcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvtext.setVisibility(View.VISIBLE);
                edtext.setVisibility(View.GONE);
                closeKeyboard();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditActivity.this, RecyclerView.HORIZONTAL, false);
                rvtext.setLayoutManager(linearLayoutManager);
                ColorAdapter colorAdapter = new ColorAdapter(listColor, EditActivity.this);
                rvtext.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickListener(new ColorAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, String item) {
                        loadSampleText(item, "", "");
                    }
                });
            }
        });

        ivalign = findViewById(R.id.ivalign);
        ivalign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAlignText();
            }
        });

        ivcircle = findViewById(R.id.ivcircle);
        ivcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCircleText();
            }
        });

        ivchangeexposure = findViewById(R.id.ivchangeexposure);
        ivchangecontrast = findViewById(R.id.ivchangecontrast);
        ivchangesharpen = findViewById(R.id.ivchangesharpen);
        ivchangetemperature = findViewById(R.id.ivchangetemperature);
        ivchangehighlight = findViewById(R.id.ivchangehighlight);
        ivchangeshadow = findViewById(R.id.ivchangeshadow);
        ivchangevignette = findViewById(R.id.ivchangevignette);
        hsvcontrol = findViewById(R.id.hsvcontrol);
        llchange = findViewById(R.id.llchange);
        rlslider = findViewById(R.id.rlslider);
        sbslider = findViewById(R.id.sbslider);
        tvslider = findViewById(R.id.tvslider);
        // Needs widthScreen, rlslider and sbslider to be set already, since it lays out the tick
        // marks and attaches the slider listener.
        loadPointforSlider();

        // Each adjustment button binds the slider to one property. It sets type, moves the slider
        // and label to that property's stored value, and updates the toolbar title through
        // setChange.
        ivchangeexposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                setTextSlider(exposure);
                setChange();
            }
        });

        ivchangecontrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                setTextSlider(contrast);
                setChange();
            }
        });

        ivchangesharpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 3;
                setTextSlider(sharpen);
                setChange();
            }
        });

        ivchangehighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 4;
                setTextSlider(highlight);
                setChange();
            }
        });

        ivchangeshadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 5;
                setTextSlider(shadow);
                setChange();
            }
        });

        ivchangetemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 6;
                setTextSlider(temperature);
                setChange();
            }
        });

        ivchangevignette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 7;
                setTextSlider(vignette);
                setChange();
            }
        });

        // Characters are the default gallery. loadPopup starts loading the first interstitial so
        // it can be ready by the time the user saves or leaves.
        loadCharacter();
        loadPopup();

        // Runs once after the first layout pass, when measured sizes are known. It shrinks rlback
        // to the space left after a 10dp top margin (portrait photos only), the ad height plus
        // 20dp, and a 125dp bottom band. It then sizes rlphoto to the photo's aspect ratio inside
        // that space.
        rlback.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener is removed at once, so later layout passes (such as adding
                    // stickers) do not resize the containers again.
                    rlback.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int top = DisplayUtil.dip2px(EditActivity.this, 10);
                    int heightAds = DisplayUtil.getAdSize(EditActivity.this, adContainerView).getHeightInPixels(EditActivity.this) + DisplayUtil.dip2px(EditActivity.this, 20);
                    int bottom = DisplayUtil.dip2px(EditActivity.this, 125);
                    RelativeLayout.LayoutParams layoutParams;
                    if (bmmain.getHeight() > bmmain.getWidth()) {
                        layoutParams = new RelativeLayout.LayoutParams(rlback.getMeasuredWidth(), rlback.getMeasuredHeight() - top - heightAds - bottom);
                        layoutParams.setMargins(0, top, 0, 0);
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(rlback.getMeasuredWidth(), rlback.getMeasuredHeight() - heightAds - bottom);
                        layoutParams.setMargins(0, 0, 0, 0);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    rlback.setLayoutParams(layoutParams);

                    // Landscape or square photos use the full screen width unless that would be
                    // taller than the space available. Example: with width 1080 and height 1200
                    // available, an 1080x810 photo needs 1080*810/1080 = 810 <= 1200, so rlphoto
                    // becomes 1080x810 and is centered vertically.
                    if (bmmain.getWidth() >= bmmain.getHeight()) {
                        if (widthScreen * bmmain.getHeight() / bmmain.getWidth() > layoutParams.height) {
                            // Height-limited case: the width is derived from the available height,
                            // and integer division truncates any fraction of a pixel.
                            RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(layoutParams.height * bmmain.getWidth() / bmmain.getHeight(), layoutParams.height);
                            photoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rlphoto.setLayoutParams(photoLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(widthScreen, widthScreen * bmmain.getHeight() / bmmain.getWidth());
                            photoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            rlphoto.setLayoutParams(photoLayoutParams);
                        }
                    } else {
                        // Portrait photos fill the available height unless the resulting width
                        // would exceed the screen. Example: an 810x1080 photo with 1200 available
                        // gives 1200*810/1080 = 900 <= 1080, so rlphoto becomes 900x1200 and is
                        // centered horizontally.
                        if (layoutParams.height * bmmain.getWidth() / bmmain.getHeight() > widthScreen) {
                            RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(widthScreen, widthScreen * bmmain.getHeight() / bmmain.getWidth());
                            photoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            rlphoto.setLayoutParams(photoLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams photoLayoutParams = new RelativeLayout.LayoutParams(layoutParams.height * bmmain.getWidth() / bmmain.getHeight(), layoutParams.height);
                            photoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rlphoto.setLayoutParams(photoLayoutParams);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cycles the alignment tag 1 (center) to 2 (left) to 3 (right) and back to 1, updating the
     * preview gravity and the icon. The tag must already hold one of these Integers, as the
     * text-mode entry points set it; any other value changes nothing.
     */
    private void setAlignText() {
        if (ivalign.getTag().equals(1)) {
            afltext.setGravity(Gravity.LEFT);
            ivalign.setImageResource(R.drawable.icalignleft);
            ivalign.setTag(2);
        } else if (ivalign.getTag().equals(2)) {
            afltext.setGravity(Gravity.RIGHT);
            ivalign.setImageResource(R.drawable.icalignright);
            ivalign.setTag(3);
        } else if (ivalign.getTag().equals(3)) {
            afltext.setGravity(Gravity.CENTER);
            ivalign.setImageResource(R.drawable.iccentertextalignment);
            ivalign.setTag(1);
        }
    }

    /**
     * Toggles the circle tag between 0 and 1. State 1 draws a white shadow (radius 1.6, offset
     * 4,4) on the preview, and state 0 removes it. addText and the edit path store the tag on the
     * sticker.
     */
    private void setCircleText() {
        if (ivcircle.getTag().equals(0)) {
            ivcircle.setImageResource(R.drawable.iccirclepressed);
            ivcircle.setTag(1);
            afltext.setShadowLayer(1.6f, 4, 4, Color.WHITE);
        } else if (ivcircle.getTag().equals(1)) {
            ivcircle.setTag(0);
            ivcircle.setImageResource(R.drawable.iccircle);
            afltext.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    /**
     * Loads an interstitial. After it is dismissed or fails to show, it either continues to
     * SaveActivity, reloading the next ad first, or finishes the activity, depending on isNext.
     */
    public void loadPopup() {
        // The loaded ad is kept in mInterstitialAd. The navigation decided by isNext happens only
        // after the ad is dismissed or fails to show, not at load time.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interstitialads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The reference is dropped once the ad is gone, so later checks on
                                // mInterstitialAd fall through to navigating directly.
                                mInterstitialAd = null;
                                if (isNext) {
                                    // Another ad is requested before leaving, so one may be ready
                                    // if the user returns from SaveActivity and saves again.
                                    loadPopup();
                                    Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                                    intent.setData(Uri.parse(savePath));
                                    startActivity(intent);
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // A failure to show takes the same route as a dismissal, so the
                                // user still reaches SaveActivity or leaves the screen.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // With no ad, the save and back handlers navigate directly because
                        // mInterstitialAd is null.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Gallery taps are ignored while the text editor or the adjustment panel is open. The tapped
     * asset path is routed by substring: paths containing "thumb_frame_" set the frame, and the
     * listed category folders or name fragments add a sticker. Paths matching neither do nothing.
     */
    private void setClick() {
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                if (rltext.getVisibility() == View.GONE && llchange.getVisibility() == View.GONE) {
                    if (item.contains("thumb_frame_")) {
                        addFrame(item);
                    } else if (item.contains("characters") || item.contains("fires") || item.contains("others") || item.contains("powers") || item.contains("vehicles") || item.contains("scar_") || item.contains("face_") || item.contains("horn_")) {
                        addStickerItem(item);
                    }
                }
            }
        });
    }

    /**
     * Effect taps are ignored in the same modes as gallery taps. A tap only stores the thumbnail
     * path; gpuEffect turns it into a lookup filter and rebuilds the chain so the current
     * adjustments are kept.
     */
    private void effectClick() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                if (rltext.getVisibility() == View.GONE && llchange.getVisibility() == View.GONE) {
                    if (item.contains("thumb_effect_")) {
                        filter = item;
                        gpuEffect();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);

        // Tint the loader icon to match the toolbar widget color

        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        // The loader icon is mutated before tinting so the shared drawable is left untouched. It
        // is started as an Animatable, so the icon resource has to be animatable.
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }

        // The crop item starts with the Save icon because the screen opens in normal mode.
        menuItemCrop = menu.findItem(R.id.menu_crop);
        menuItemCrop.setIcon(menuItemCropIconSave);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The loader and the save item are never visible together; mShowLoader picks one of them.
        menu.findItem(R.id.menu_crop).setVisible(!mShowLoader);
        menu.findItem(R.id.menu_loader).setVisible(mShowLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In normal mode, Save sets isNext so the interstitial's dismissal continues to
        // SaveActivity. Home shows the ad only when no save is pending, and dismissing that ad
        // finishes the activity.
        if (kindEdit == 0) {
            if (item.getItemId() == R.id.menu_crop) {
                isNext = true;
                clickSave();
            } else if (item.getItemId() == android.R.id.home) {
                if (mInterstitialAd != null && !isNext) {
                    mInterstitialAd.show(this);
                } else {
                    finish();
                }
            }
        } else if (kindEdit == 1) {
            // Confirming text snapshots the afltext preview from its drawing cache into a bitmap
            // before the cache is turned off. Empty text adds nothing but still leaves text mode
            // below.
            if (item.getItemId() == R.id.menu_crop) {
                textsample = afltext.getText().toString();
                if (!textsample.equals("")) {
                    afltext.setDrawingCacheEnabled(true);
                    afltext.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap bitmap = Bitmap.createBitmap(afltext.getDrawingCache());
                    afltext.setDrawingCacheEnabled(false);
                    boolean check = false;
                    // A sticker flagged as being edited, set by the edit handle or a double tap,
                    // is updated in place with the new text, attributes and bitmap. The loop stops
                    // at the first such sticker; if none is found, a new text sticker is added.
                    for (int i = 0; i < rlphoto.getChildCount(); i++) {
                        try {
                            if (rlphoto.getChildAt(i) instanceof StickerView && ((StickerView) rlphoto.getChildAt(i)).isEdit()) {
                                check = true;
                                ((StickerView) rlphoto.getChildAt(i)).setEdit(false);
                                ((StickerView) rlphoto.getChildAt(i)).setText(textsample);
                                ((StickerView) rlphoto.getChildAt(i)).setColor(colorsample);
                                ((StickerView) rlphoto.getChildAt(i)).setFont(fontsample);
                                ((StickerView) rlphoto.getChildAt(i)).setAlign((int) ivalign.getTag());
                                ((StickerView) rlphoto.getChildAt(i)).setCircle((int) ivcircle.getTag());
                                ((StickerView) rlphoto.getChildAt(i)).setWaterMark(bitmap, false);
                                break;
                            }
                        } catch (Exception e) {
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }
                    if (!check)
                        addText(bitmap);
                }
            } else if (item.getItemId() == android.R.id.home) {
                // Cancelling clears every sticker's edit flag, so a later confirm cannot overwrite
                // a sticker that was opened and then abandoned.
                resetEditSticker();
            }
            // Both confirm and cancel leave text mode the same way: the editor is hidden, the
            // category buttons are re-enabled and the keyboard is closed.
            rltext.setVisibility(View.GONE);
            kindEdit = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
            closeKeyboard();
        } else if (kindEdit == 3) {
            // Confirm commits the current values as the new baseline. Any other item, including
            // home, restores the baseline and re-renders so the preview matches the restored
            // values.
            if (item.getItemId() == R.id.menu_crop) {
                preexposure = exposure;
                precontrast = contrast;
                prehighlight = highlight;
                preshadow = shadow;
                presharpen = sharpen;
                pretemperature = temperature;
                prevignette = vignette;
            } else {
                exposure = preexposure;
                contrast = precontrast;
                highlight = prehighlight;
                shadow = preshadow;
                sharpen = presharpen;
                temperature = pretemperature;
                vignette = prevignette;
                gpuEffect();
            }
            hsvcontrol.setVisibility(View.VISIBLE);
            rvselect.setVisibility(View.VISIBLE);
            llchange.setVisibility(View.GONE);
            rlslider.setVisibility(View.GONE);
            kindEdit = 0;
            type = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
        }
        // Runs for every mode, so the icon is back to Save whenever control returns to normal
        // mode.
        menuItemCrop.setIcon(menuItemCropIconSave);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the toolbar home button in each mode. In text and adjustment modes the
        // cancel is handled here and the method returns without calling the superclass, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (kindEdit == 0) {
                // Returning true consumes the key while the ad is shown, and the ad's dismissal
                // callback finishes the activity. Otherwise finish() runs and the key still
                // reaches the superclass.
                if (mInterstitialAd != null && !isNext) {
                    mInterstitialAd.show(this);
                    return true;
                } else {
                    finish();
                }
            } else if (kindEdit == 1) {
                // Unlike the toolbar cancel, this path does not call closeKeyboard.
                resetEditSticker();
                kindEdit = 0;
                rltext.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);
                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            } else if (kindEdit == 3) {
                // Same rollback as the toolbar cancel: the values are restored from the pre fields
                // and the chain is rebuilt before the panel is hidden.
                exposure = preexposure;
                contrast = precontrast;
                highlight = prehighlight;
                shadow = preshadow;
                sharpen = presharpen;
                temperature = pretemperature;
                vignette = prevignette;
                gpuEffect();
                kindEdit = 0;
                type = 0;
                hsvcontrol.setVisibility(View.VISIBLE);
                rvselect.setVisibility(View.VISIBLE);
                llchange.setVisibility(View.GONE);
                rlslider.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);
                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads toolbar colors and title from intent extras. Missing color extras fall back to the
     * app's toolbar color resources, and a missing or empty title falls back to the edit-photo
     * string.
     */
    private void setupViews(Intent intent) {
        mToolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        mToolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor",
                ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        mToolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        mToolbarTitle = !TextUtils.isEmpty(mToolbarTitle) ? mToolbarTitle : getResources().getString(R.string.editphoto);
        setupAppBar();
    }

    /**
     * Uses the custom title TextView instead of the action bar title, which is switched off. The
     * cancel icon is mutated so the tint stays local to this toolbar.
     */
    private void setupAppBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(mToolbarColor);
        toolbar.setTitleTextColor(mToolbarWidgetColor);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(mToolbarWidgetColor);
        toolbarTitle.setText(mToolbarTitle);
        Typeface typeface = Typeface.createFromAsset(getAssets(), Util.FONT_MAIN);
        toolbarTitle.setTypeface(typeface);

        Drawable cancelIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        cancelIcon.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(cancelIcon);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Clearing the flag makes the first menu preparation show the save item instead of the
        // loader.
        mShowLoader = false;
    }

    /**
     * From API 33 on, the media-images read permission is checked; below that, external storage
     * write is checked. Request code 102 brings the result back to onRequestPermissionsResult,
     * which calls this method again once the permission is granted. A denial ends the save attempt
     * without any message.
     */
    private void clickSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_MEDIA_IMAGES, getString(R.string.permission_write_storage_rationale),
                        102);
            } else {
                new saveAndGo().execute();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale),
                        102);
            } else {
                new saveAndGo().execute();
            }
        }
    }

    /**
     * Returns the absolute path of the written JPEG, or "" on any failure, which saveAndGo checks
     * to decide between navigating and showing an error toast.
     */
    private String savePhoto() {
        String path = "";
        try {
            // ivphoto holds the GPU-filtered bitmap for the duration of the snapshot. If filtering
            // throws, the unfiltered bmmain is used instead; if that also fails, the method
            // returns "" before touching the drawing cache.
            ivphoto.setImageBitmap(gpuview.getGPUImage().getBitmapWithFilterApplied());
        } catch (Exception e) {
            try {
                if (bmmain == null) {
                    return path;
                }
                ivphoto.setImageBitmap(bmmain);
            } catch (Exception e0) {
                return path;
            }
        }

        rlphoto.setDrawingCacheEnabled(true);
        rlphoto.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The snapshot covers rlphoto as drawn at its on-screen size, with the frame and stickers
        // in their current positions.
        Bitmap bitmap = rlphoto.getDrawingCache();
        // The file name is the date digits followed by the epoch milliseconds and ".jpg", so two
        // saves in the same day still get different names.
        @SuppressLint("SimpleDateFormat") String timestamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
        timestamp += System.currentTimeMillis() + ".jpg";
        File save = new File(pathtoSave());
        if (!save.exists()) {
            save.mkdirs();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The JPEG is encoded at quality 100 into memory first, and then written to the file
            // in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            File f = new File(save.getAbsolutePath() + File.separator + timestamp);
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
                fo.flush();
            }
            // path is assigned only after the write succeeds, so an exception during encoding or
            // writing leaves it "".
            path = save.getAbsolutePath() + File.separator + timestamp;

            // Below Android Q the file is also registered with the media store. From Q on it is
            // written under the app-specific directory chosen by pathtoSave.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    addImageGallery(path);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.i("Photos to Collage", e.getMessage());
        } finally {
            // The finally block turns the cache off and clears ivphoto on both success and
            // failure.
            rlphoto.setDrawingCacheEnabled(false);
            ivphoto.setImageBitmap(null);
        }
        return path;
    }

    /**
     * Inserts a media store row pointing at the file through the DATA column, with a JPEG mime
     * type.
     */
    private void addImageGallery(String file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * From Android Q on, the folder is Util.ALBUM under the app's external files directory, or
     * under internal files when external storage is not mounted. Before Q it goes under the public
     * Pictures directory, falling back to the storage root if building that path throws.
     */
    private String pathtoSave() {
        String root;
        String state = Environment.getExternalStorageState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                root = getExternalFilesDir(null).getAbsolutePath() + File.separator + Util.ALBUM;
            } else {
                root = getFilesDir() + File.separator + Util.ALBUM;
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    root = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + Util.ALBUM;
                } catch (Exception e) {
                    root = Environment.getExternalStorageDirectory() + File.separator + Util.ALBUM;
                }
            } else {
                root = getFilesDir() + File.separator + Util.ALBUM;
            }
        }
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // Only a granted first result retries the save; an empty or denied result is
                // ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clickSave();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Loads the full asset by stripping "thumb_" from the thumbnail path, for example
     * "characters/thumb_a.png" becomes "characters/a.png". The longer side is then scaled to half
     * the screen width. With widthScreen 1080, a 600x400 asset becomes 540x360 and a 400x600 asset
     * becomes 360x540.
     */
    private void addStickerItem(String path) {
        final StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, layoutParams);
        Bitmap bmsample = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, path.replace("thumb_", ""));
        if (bmsample.getWidth() >= bmsample.getHeight()) {
            bmsample = BitmapProcessing.resizeBitmap(bmsample, widthScreen / 2, bmsample.getHeight() * (widthScreen / 2) / bmsample.getWidth());
        } else {
            bmsample = BitmapProcessing.resizeBitmap(bmsample, bmsample.getWidth() * (widthScreen / 2) / bmsample.getHeight(), (widthScreen / 2));
        }
        stickerView.setWaterMark(bmsample, true);
        // The asset path is kept as the sticker's tag.
        stickerView.setTag(path);
    }

    /**
     * Any path containing "frame_00000" removes the frame. Other frames are loaded from the
     * stripped asset path within a 1440x1440 bound.
     */
    private void addFrame(String path) {
        if (path.contains("frame_00000")) {
            ivframe.setImageBitmap(null);
        } else {
            Bitmap bmframe = BitmapLoader.loadFromAsset(this, new int[]{1440, 1440}, path.replace("thumb_", ""));
            ivframe.setImageBitmap(bmframe);
        }
    }

    /**
     * Same sizing as addStickerItem, but the StickerView is created with true as its second
     * argument.
     */
    private void addABC(String path) {
        final StickerView stickerView = new StickerView(this, true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, layoutParams);
        Bitmap bmsample = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, path.replace("thumb_", ""));
        if (bmsample.getWidth() >= bmsample.getHeight()) {
            bmsample = BitmapProcessing.resizeBitmap(bmsample, widthScreen / 2, bmsample.getHeight() * (widthScreen / 2) / bmsample.getWidth());
        } else {
            bmsample = BitmapProcessing.resizeBitmap(bmsample, bmsample.getWidth() * (widthScreen / 2) / bmsample.getHeight(), (widthScreen / 2));
        }
        stickerView.setWaterMark(bmsample, true);
        stickerView.setTag(path);
    }

    /**
     * Unlike addStickerItem, the path is used as given, without stripping "thumb_", and is decoded
     * within a 512x512 bound before the same half-screen scaling.
     */
    private void addSnap(String path) {
        final StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, layoutParams);
        Bitmap bmsample = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, path);
        if (bmsample.getWidth() >= bmsample.getHeight()) {
            bmsample = BitmapProcessing.resizeBitmap(bmsample, widthScreen / 2, bmsample.getHeight() * (widthScreen / 2) / bmsample.getWidth());
        } else {
            bmsample = BitmapProcessing.resizeBitmap(bmsample, bmsample.getWidth() * (widthScreen / 2) / bmsample.getHeight(), (widthScreen / 2));
        }
        stickerView.setWaterMark(bmsample, true);
        stickerView.setTag(path);
    }

    /**
     * Adds the preview snapshot as a new sticker tagged "text". It also stores the text, color,
     * font, alignment and circle tags, so dispatchTouchEvent can reload them into the editor
     * later.
     */
    private void addText(Bitmap bmtext) {
        final StickerView stickerView = new StickerView(this, true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, layoutParams);
        stickerView.setWaterMark(bmtext, true);
        stickerView.setTag("text");
        stickerView.setColor(colorsample);
        stickerView.setFont(fontsample);
        stickerView.setText(textsample);
        stickerView.setAlign((int) ivalign.getTag());
        stickerView.setCircle((int) ivcircle.getTag());
    }

    /**
     * Focus is used as the selection flag: dispatchTouchEvent honors the delete, controller, edit
     * and flip handles only on a focusable sticker.
     */
    private void resetStickersFocus() {
        for (int i = 0; i < rlphoto.getChildCount(); i++) {
            try {
                if (rlphoto.getChildAt(i) instanceof StickerView) {
                    rlphoto.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Clears the edit flag that marks which text sticker a confirm would update in place.
     */
    private void resetEditSticker() {
        for (int i = 0; i < rlphoto.getChildCount(); i++) {
            try {
                if (rlphoto.getChildAt(i) instanceof StickerView) {
                    ((StickerView) rlphoto.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Sticker hit-testing runs here, before the children get the event, and only while neither the
     * text editor nor the adjustment panel is open. The event is always passed on to super at the
     * end.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (rltext.getVisibility() == View.GONE && llchange.getVisibility() == View.GONE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                checkTouch = false;
                // Converts window coordinates into rlphoto-relative coordinates, which the
                // StickerView hit tests expect.
                int x = (int) ev.getX() - Util.getRelativeLeft(rlphoto);
                int y = (int) ev.getY() - Util.getRelativeTop(rlphoto);
                // Children are walked from last to first so the topmost sticker wins an
                // overlapping touch. The first sticker that takes the touch ends the loop.
                for (int i = rlphoto.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (rlphoto.getChildAt(i) instanceof StickerView) {
                            StickerView stickerView = (StickerView) rlphoto.getChildAt(i);
                            // Handle checks come first, in the order delete, controller, edit,
                            // flip. Each applies only to the focused sticker; these branches only
                            // set checkTouch, leaving the action itself to the sticker's own touch
                            // handling.
                            if (stickerView.isInDelete(x, y) && stickerView.isFocusable()) {
                                checkTouch = true;
                                break;
                            } else if (stickerView.isInController(x, y) && stickerView.isFocusable()) {
                                checkTouch = true;
                                break;
                            } else if (stickerView.isInEdit(x, y) && stickerView.isFocusable()) {
                                checkTouch = true;
                                // A non-empty getText marks a text sticker: the editor opens with
                                // its stored alignment, circle, color, font and text, and setEdit
                                // marks it as the one to update on confirm.
                                if (!stickerView.getText().equals("")) {
                                    toolbarTitle.setText(getResources().getString(R.string.edittext));
                                    kindEdit = 1;
                                    stickerView.setEdit(true);
                                    menuItemCrop.setIcon(menuItemCropIconDone);
                                    rltext.setVisibility(View.VISIBLE);
                                    rvtext.setVisibility(View.GONE);
                                    edtext.setVisibility(View.VISIBLE);
                                    ivalign.setTag(stickerView.getAlign());
                                    edtext.requestFocus();
                                    if (ivalign.getTag().equals(1)) {
                                        afltext.setGravity(Gravity.CENTER);
                                        ivalign.setImageResource(R.drawable.iccentertextalignment);
                                    } else if (ivalign.getTag().equals(2)) {
                                        afltext.setGravity(Gravity.LEFT);
                                        ivalign.setImageResource(R.drawable.icalignleft);
                                    } else if (ivalign.getTag().equals(3)) {
                                        afltext.setGravity(Gravity.RIGHT);
                                        ivalign.setImageResource(R.drawable.icalignright);
                                    }
                                    ivcircle.setTag(stickerView.getCircle());
                                    if (ivcircle.getTag().equals(0)) {
                                        ivcircle.setImageResource(R.drawable.iccircle);
                                        afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                                    } else if (ivcircle.getTag().equals(1)) {
                                        ivcircle.setImageResource(R.drawable.iccirclepressed);
                                        afltext.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                                    }
                                    loadSampleText(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
                                } else {
                                    // A sticker without text gets a palette in rvselect sized to
                                    // the strip's height. Picking a color recolors the first
                                    // sticker that is both focused and reports isDrawedit.
                                    colorAdapter2 = new ColorAdapter2(listColor, this, rvselect.getHeight());
                                    rvselect.setAdapter(colorAdapter2);

                                    colorAdapter2.setOnItemClickListener(new ColorAdapter2.OnRecyclerViewItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, String item) {
                                            for (int i = 0; i < rlphoto.getChildCount(); i++) {
                                                try {
                                                    if (rlphoto.getChildAt(i) instanceof StickerView && ((StickerView) rlphoto.getChildAt(i)).isFocusable() && (((StickerView) rlphoto.getChildAt(i)).isDrawedit())) {
                                                        ((StickerView) rlphoto.getChildAt(i)).changeColor(Color.parseColor(item));
                                                        break;
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    });
                                }
                                break;
                            } else if (stickerView.isInFlip(x, y) && stickerView.isFocusable()) {
                                checkTouch = true;
                                break;
                            } else if (stickerView.getContentRect().contains(x, y)) {
                                checkTouch = true;
                                // Tapping an unfocused sticker's body selects it by clearing focus
                                // from all stickers, focusing this one and moving it above its
                                // siblings.
                                if (!stickerView.isFocusable()) {
                                    resetStickersFocus();
                                    stickerView.setFocusable(true);
                                    stickerView.bringToFront();
                                }
                                // A second tap within 300 ms opens the text editor
                                if (firstTouch) {
                                    long now = System.currentTimeMillis();
                                    if (now - timetouch <= 300) {
                                        // Clearing firstTouch means a third quick tap starts a new
                                        // pair instead of firing again. Example: taps at 1000 ms
                                        // and 1250 ms are 250 ms apart, which is within 300, so
                                        // the editor opens.
                                        firstTouch = false;
                                        if (!stickerView.getText().equals("")) {
                                            toolbarTitle.setText(getResources().getString(R.string.edittext));
                                            kindEdit = 1;
                                            stickerView.setEdit(true);
                                            menuItemCrop.setIcon(menuItemCropIconDone);
                                            rltext.setVisibility(View.VISIBLE);
                                            rvtext.setVisibility(View.GONE);
                                            edtext.setVisibility(View.VISIBLE);
                                            ivalign.setTag(stickerView.getAlign());
                                            edtext.requestFocus();
                                            if (ivalign.getTag().equals(1)) {
                                                afltext.setGravity(Gravity.CENTER);
                                                ivalign.setImageResource(R.drawable.iccentertextalignment);
                                            } else if (ivalign.getTag().equals(2)) {
                                                afltext.setGravity(Gravity.LEFT);
                                                ivalign.setImageResource(R.drawable.icalignleft);
                                            } else if (ivalign.getTag().equals(3)) {
                                                afltext.setGravity(Gravity.RIGHT);
                                                ivalign.setImageResource(R.drawable.icalignright);
                                            }
                                            ivcircle.setTag(stickerView.getCircle());
                                            if (ivcircle.getTag().equals(0)) {
                                                ivcircle.setImageResource(R.drawable.iccircle);
                                                afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                                            } else if (ivcircle.getTag().equals(1)) {
                                                ivcircle.setImageResource(R.drawable.iccirclepressed);
                                                afltext.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                                            }
                                            loadSampleText(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                        break;
                                    }
                                }
                                // Otherwise this tap becomes the first of a possible pair, and its
                                // time is stored for the next comparison.
                                firstTouch = true;
                                timetouch = System.currentTimeMillis();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }

            // A touch that no sticker took deselects all stickers when it ends. The exception is
            // while the color palette is in rvselect and the release lands inside the palette
            // strip, so picking a color keeps the selection.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                Rect rect = new Rect(0, rvselect.getTop(), widthScreen, rvselect.getTop() + rvselect.getHeight());
                if (!checkTouch) {
                    if (rvselect.getAdapter() == colorAdapter2) {
                        if (!rect.contains((int) ev.getX(), (int) ev.getY()))
                            resetStickersFocus();
                    } else {
                        resetStickersFocus();
                    }
                }
            }
        }
        // Exceptions thrown by child views during dispatch are swallowed, and the event is
        // reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sizes the slider thumb to 30dp and lays 13 tick marks evenly between one thumb width in from
     * each edge. Example: widthScreen 1080 and wthumb 90 give dis = (1080-180)/12 = 75, center
     * 540, 30-pixel ticks starting at 90-15 = 75 and stepping by 75 up to 975, placed 120 pixels
     * from the top.
     */
    private void loadPointforSlider() {
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);
            wthumb = DisplayUtil.dip2px(this, 30);
            Bitmap bmthumb = BitmapProcessing.resizeBitmap(bm, wthumb, wthumb);
            sbslider.setThumb(new BitmapDrawable(getResources(), bmthumb));

            int top = (wthumb + wthumb / 3);
            center = widthScreen / 2;
            dis = (widthScreen - wthumb * 2) / 12;
            int temp = wthumb - (wthumb / 3) / 2;
            RelativeLayout.LayoutParams layoutParams;
            ImageView ivpoint;
            // 13 tick marks along the slider
            for (int i = 0; i < 13; i++) {
                layoutParams = new RelativeLayout.LayoutParams(wthumb / 3, wthumb / 3);
                layoutParams.setMargins(temp, top, 0, 0);
                ivpoint = new ImageView(this);
                ivpoint.setLayoutParams(layoutParams);
                ivpoint.setImageBitmap(bm);
                rlslider.addView(ivpoint);
                temp += dis;
            }

            sbslider.bringToFront();
            sbslider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While dragging, only the label moves. setProgress calls made from code
                    // report fromUser false, so setTextSlider does not call itself again.
                    if (fromUser) {
                        setTextSlider(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is stored and the filter chain rebuilt only when the finger lifts,
                    // so gpuEffect runs once per drag rather than once per step. With type 0, no
                    // field changes but the chain is still rebuilt.
                    if (type == 1) {
                        exposure = seekBar.getProgress();
                    } else if (type == 2) {
                        contrast = seekBar.getProgress();

                    } else if (type == 3) {
                        sharpen = seekBar.getProgress();
                    } else if (type == 4) {
                        highlight = seekBar.getProgress();
                    } else if (type == 5) {
                        shadow = seekBar.getProgress();
                    } else if (type == 6) {
                        temperature = seekBar.getProgress();
                    } else if (type == 7) {
                        vignette = seekBar.getProgress();
                    }
                    setTextSlider(seekBar.getProgress());
                    gpuEffect();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the slider and writes the label. Exposure and temperature show progress minus 6, so
     * their neutral position reads 0; the others show the raw value. The label's left margin is
     * center - wthumb + (progress-6)*dis; with the example geometry, progress 6 gives 450, 12
     * gives 900 and 0 gives 0.
     */
    private void setTextSlider(int progress) {
        try {
            sbslider.setProgress(progress);
            if (type == 1) {
                tvslider.setText(String.valueOf(progress - 6));
            } else if (type == 2) {
                tvslider.setText(String.valueOf(progress));
            } else if (type == 3) {
                tvslider.setText(String.valueOf(progress));
            } else if (type == 4) {
                tvslider.setText(String.valueOf(progress));
            } else if (type == 5) {
                tvslider.setText(String.valueOf(progress));
            } else if (type == 6) {
                tvslider.setText(String.valueOf(progress - 6));
            } else if (type == 7) {
                tvslider.setText(String.valueOf(progress));
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvslider.getLayoutParams();
            layoutParams.setMargins(center - wthumb + (progress - 6) * dis, DisplayUtil.dip2px(this, 5), 0, 0);
            tvslider.setLayoutParams(layoutParams);
        } catch (Exception ignored) {

        }
    }

    /**
     * Lists the "characters" asset folder, keeps only entries containing "thumb_", prefixes them
     * with the folder name and shows them in rvselect with the sticker click routing. A null
     * listing returns without replacing the current gallery.
     */
    private void loadCharacter() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("characters");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("characters/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "bloodys" asset folder.
     */
    private void loadBloody() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("bloodys");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("bloodys/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "vehicles" asset folder.
     */
    private void loadVehicle() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("vehicles");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("vehicles/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "horns" asset folder.
     */
    private void loadHorn() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("horns");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("horns/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "fangs" asset folder.
     */
    private void loadFang() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("fangs");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("fangs/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "fires" asset folder.
     */
    private void loadFire() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("fires");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("fires/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "others" asset folder.
     */
    private void loadOther() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("others");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("others/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "powers" asset folder.
     */
    private void loadPower() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("powers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("powers/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "texts" asset folder.
     */
    private void loadABC() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("texts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("texts/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Same steps as loadCharacter, for the "stickers" asset folder.
     */
    private void loadSnap() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("stickers/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Builds the effect list like the other loaders, but EffectAdapter needs rvselect's height.
     * The adapter is therefore created in a one-shot layout listener that runs on the next layout
     * pass, and effectClick is attached there.
     */
    private void loadEffect() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null)
            return;
        List<String> listString = new ArrayList<>();
        int i = 0;
        while (listItem.length > i) {
            if (listItem[i].contains("thumb_")) {
                listString.add("effects/" + listItem[i]);
            }
            i++;
        }

        listItem = listString.toArray(new String[listString.size()]);
        rvselect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                rvselect.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                effectAdapter = new EffectAdapter(listItem, EditActivity.this, rvselect.getHeight());
                rvselect.setAdapter(effectAdapter);
                effectClick();
            }
        });
    }

    /**
     * Every entry in "fonts" is used, with no thumbnail filter, and each entry is prefixed in
     * place so the adapter and Typeface.createFromAsset receive full asset paths.
     */
    private void loadFont() {
        AssetManager assetManager = getAssets();
        try {
            listfont = assetManager.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listfont == null)
            return;
        for (int i = 0; i < listfont.length; i++) {
            listfont[i] = ("fonts/" + listfont[i]);
        }
        FontAdapter fontAdapter = new FontAdapter(listfont, this);
        rvtext.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new FontAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                loadSampleText("", item, "");
            }
        });
    }

    /**
     * An empty string means "leave unchanged" for each argument, which is how the color and font
     * pickers update one attribute at a time. A non-empty text is also written back into the
     * EditText, which in turn updates the preview through the text watcher.
     */
    private void loadSampleText(String color, String font, String text) {
        if (!text.equals("")) {
            afltext.setText(text);
            edtext.setText(text);
            textsample = text;
        }
        if (!color.equals("")) {
            // Color.parseColor throws on a string that is not a valid color, so callers pass
            // entries from listColor or values stored from them.
            afltext.setTextColor(Color.parseColor(color));
            colorsample = color;
        }
        if (!font.equals("")) {
            afltext.setTypeface(Typeface.createFromAsset(getAssets(), font));
            fontsample = font;
        }
    }

    /**
     * Hides the keyboard using the focused view's window token. With nothing focused, edtext is
     * focused first so that a token is available.
     */
    private void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            edtext.requestFocus();
            InputMethodManager imm = (InputMethodManager) edtext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(edtext.getWindowToken(), 0);
            }
        }
    }

    /**
     * Enables or disables every category button and rlphoto together. Entering text or adjustment
     * mode passes false, and leaving either mode passes true.
     */
    private void clickable(boolean c) {
        iceffect.setClickable(c);
        iccharacter.setClickable(c);
        ictext.setClickable(c);
        icfire.setClickable(c);
        icother.setClickable(c);
        icpower.setClickable(c);
        icvehicle.setClickable(c);
        icadjust.setClickable(c);
        rlphoto.setClickable(c);
    }

    /**
     * Rebuilds the whole filter group from the current values in a fixed order: gamma, contrast,
     * sharpen, highlight/shadow, white balance, vignette, then lookup. Only non-neutral values add
     * a filter. check records whether anything was added, so an empty group is never set.
     * Exceptions are swallowed, leaving the previous filter in place.
     */
    private void gpuEffect() {
        try {
            boolean check = false;
            GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
            if (exposure != 6) {
                check = true;
                // Higher slider positions give a smaller gamma. Position 8 gives (2*0.1+1) = 1.2,
                // then 2-1.2 = 0.8; position 4 gives 0.8, then 1.2.
                float exp = (exposure - 6) * 0.1f + 1.0f;
                exp = 2.0f - exp;
                GPUImageGammaFilter gammaFilter = new GPUImageGammaFilter();
                gammaFilter.setGamma(exp);
                gpuImageFilterGroup.addFilter(gammaFilter);
            }
            if (contrast != 0) {
                check = true;
                // Contrast 5 gives 1.5; the neutral 0 would give 1.0, but it adds no filter at
                // all.
                float con = contrast * 0.1f + 1.0f;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(con);
                gpuImageFilterGroup.addFilter(contrastFilter);
            }
            if (sharpen != 0) {
                check = true;
                // Sharpness is a tenth of the slider value, so 5 gives 0.5.
                float shar = sharpen * 0.1f;
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(shar);
                gpuImageFilterGroup.addFilter(sharpenFilter);
            }
            if (highlight != 0 || shadow != 0) {
                check = true;
                // One filter carries both values and is added when either is non-zero. Highlight 5
                // gives 1 - 0.4 = 0.6, and shadow 5 gives 0.4.
                float hig = 1.0f - highlight * 0.08f;
                float sha = shadow * 0.08f;
                GPUImageHighlightShadowFilter gpuImageHighlightShadowFilter = new GPUImageHighlightShadowFilter();
                gpuImageHighlightShadowFilter.setHighlights(hig);
                gpuImageHighlightShadowFilter.setShadows(sha);
                gpuImageFilterGroup.addFilter(gpuImageHighlightShadowFilter);
            }
            if (temperature != 6) {
                check = true;
                float white;
                // Warmer steps move 400 per position and cooler steps 200, starting from 5000.
                // Position 9 gives 5000 + 3*400 = 6200, and position 3 gives 5000 - 3*200 = 4400.
                if (temperature >= 6) {
                    white = 5000.0f + (temperature - 6) * 400;
                } else {
                    white = 5000.0f + (temperature - 6) * 200;
                }
                GPUImageWhiteBalanceFilter gpuImageWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                gpuImageWhiteBalanceFilter.setTemperature(white);
                gpuImageFilterGroup.addFilter(gpuImageWhiteBalanceFilter);
            }
            if (vignette != 0) {
                check = true;
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // The vignette is black, centered, starts at 0.3, and its end drops by 0.01 per
                // step; 30 gives 0.7.
                float vig = 1.0f - vignette * 0.01f;
                GPUImageVignetteFilter gpuImageVignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, vig);
                gpuImageFilterGroup.addFilter(gpuImageVignetteFilter);
            }
            if (!filter.contains("thumb_effect_00001")) {
                check = true;
                GPUImageLookupFilter gpuImageLookupFilter = new GPUImageLookupFilter();
                // The lookup image comes from the thumbnail path with "thumb_" removed and "jpg"
                // replaced by "png". For example "effects/thumb_effect_00005.jpg" becomes
                // "effects/effect_00005.png", decoded within a 512x512 bound.
                Bitmap bitmap = BitmapLoader.loadFromAsset(EditActivity.this, new int[]{512, 512}, filter.replace("thumb_", "").replace("jpg", "png"));
                gpuImageLookupFilter.setBitmap(bitmap);
                gpuImageFilterGroup.addFilter(gpuImageLookupFilter);
            }

            if (check) {
                gpuview.setFilter(gpuImageFilterGroup);
                gpuview.requestRender();
            } else {
                gpuview.setFilter(new NoneFilter());
                gpuview.requestRender();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the toolbar title for the property bound to the slider. Type 0 or any unknown value
     * leaves the title unchanged.
     */
    private void setChange() {
        try {
            if (type == 1) {
                toolbarTitle.setText(getResources().getString(R.string.editexposure));
            } else if (type == 2) {
                toolbarTitle.setText(getResources().getString(R.string.editcontrast));
            } else if (type == 3) {
                toolbarTitle.setText(getResources().getString(R.string.editsharpen));
            } else if (type == 4) {
                toolbarTitle.setText(getResources().getString(R.string.edithightlightsave));
            } else if (type == 5) {
                toolbarTitle.setText(getResources().getString(R.string.editshadowsave));
            } else if (type == 6) {
                toolbarTitle.setText(getResources().getString(R.string.edittemperature));
            } else if (type == 7) {
                toolbarTitle.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception ignored) {
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * doInBackground does no work and its result is ignored. The save itself runs in
     * onPostExecute, which runs on the main thread where savePhoto reads and changes views.
     */
    class saveAndGo extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            mShowLoader = true;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return "";
        }

        @Override
        protected void onPostExecute(String path) {
            savePath = savePhoto();
            mShowLoader = false;
            if (!savePath.equals("")) {
                // When an ad is ready, isNext was already set by the Save menu item, so the ad's
                // dismissal callback reloads ads and opens SaveActivity with savePath.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(EditActivity.this);
                } else {
                    // Without an ad, a new one is requested, isNext is reset, and SaveActivity is
                    // opened directly with the saved file path as its data URI.
                    loadPopup();
                    isNext = false;
                    Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                    intent.setData(Uri.parse(savePath));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(EditActivity.this, "Couldn't save photo, error",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
