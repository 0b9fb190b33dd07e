/*
 * Drives EditActivity under Robolectric through its icons, lists, touches, toolbar and back key,
 * then checks views, the GPUImage filter, stickers and saved files. Every test starts from setUp's
 * 1600x1200 green photo, with AsyncTask work run inline so background steps finish within the
 * call. Fields are read by name through get, and list items are picked by their strings, so the
 * asserted asset paths must exist in the app's assets.
 */
package com.selrodex.movieeffectsphotoeditor;

import static com.selrodex.movieeffectsphotoeditor.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selrodex.movieeffectsphotoeditor.adapter.ColorAdapter;
import com.selrodex.movieeffectsphotoeditor.adapter.FontAdapter;
import com.selrodex.movieeffectsphotoeditor.other.DisplayUtil;
import com.selrodex.movieeffectsphotoeditor.other.NoneFilter;
import com.selrodex.movieeffectsphotoeditor.other.StickerView;
import com.selrodex.movieeffectsphotoeditor.other.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/** One test for each job of EditActivity (shared/JOBS.md). */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private EditActivity activity;
    private ViewGroup rlphoto;
    /**
     * Display width in pixels; the photo and the stickers are measured against it.
     */
    private int width;

    @Before
    public void setUp() throws Exception {
        activity = open(photo(1600, 1200, Color.GREEN));
        rlphoto = activity.findViewById(R.id.rlphoto);
        width = DisplayUtil.getDisplayWidthPixels(activity);
        // Runs AsyncTask background work on the calling thread, so a test can check its result
        // after idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Collects the folder's assets whose names start with thumb_, as folder/name, in the order
     * AssetManager lists them. Category lists must match this exactly.
     */
    private List<String> thumbs(String folder) throws Exception {
        List<String> list = new ArrayList<>();
        for (String name : activity.getAssets().list(folder)) {
            if (name.startsWith("thumb_")) {
                list.add(folder + "/" + name);
            }
        }
        return list;
    }

    /**
     * Returns the filter the GPUImageView holds now. Adjust and effect tests cast it to
     * GPUImageFilterGroup, and the none effect to NoneFilter.
     */
    private Object filter() {
        return ((GPUImageView) activity.findViewById(R.id.gpuview)).getFilter();
    }

    @Test
    public void opensPhotoScaledToScreenWidth() {
        Bitmap bmmain = (Bitmap) get(activity, "bmmain");
        assertEquals(width, bmmain.getWidth());
        // Scaling 1600x1200 to width w keeps 4:3, so a width of 1080 gives 810. The integer
        // division matches how the expected height is computed.
        assertEquals(width * 3 / 4, bmmain.getHeight());
        // The very same bitmap object must be the one GPUImage renders.
        assertSame(bmmain, get(((GPUImageView) activity.findViewById(R.id.gpuview)).getGPUImage(), "currentBitmap"));
        // The photo area keeps the photo's 4:3 ratio to within 0.02.
        assertEquals(4 / 3f, rlphoto.getWidth() / (float) rlphoto.getHeight(), 0.02f);
        assertEquals("Edit Photo", text(activity, R.id.toolbar_title));
        // At start only the characters' thumb_ entries are listed, in this order.
        assertEquals(List.of("characters/thumb_hero.png", "characters/thumb_villain.png"), List.of((String[]) get(activity, "listItem")));
    }

    @Test
    public void undecodablePhotoShowsToastAndCloses() throws Exception {
        // Text written to a .jpg file fails to decode, which must produce the toast and finish the
        // activity.
        File file = File.createTempFile("photo", ".jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("not an image");
        }
        EditActivity closed = open(file);
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void categoriesListTheirThumbnails() throws Exception {
        // The three arrays are parallel: each icon, its asset folder and its toolbar title share
        // an index.
        int[] ids = {R.id.iccharacter, R.id.icfire, R.id.icother, R.id.icpower, R.id.icvehicle};
        String[] folders = {"characters", "fires", "others", "powers", "vehicles"};
        String[] titles = {"Characters", "Fires", "Others", "Powers", "Vehicles"};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            // The new adapter's items must equal the folder's thumb_ assets, in order.
            assertEquals(thumbs(folders[i]), List.of((String[]) get(((RecyclerView) activity.findViewById(R.id.rvselect)).getAdapter(), "items")));
            assertEquals(titles[i], text(activity, R.id.toolbar_title));
        }
    }

    @Test
    public void thumbnailAddsFullSizeStickerAtHalfScreenWidth() {
        // The added sticker keeps the thumbnail path as its tag, is half the screen wide and keeps
        // a 3:2 ratio, centred on the photo area. At 1080 wide that is 540 by 360.
        clickItem(activity, R.id.rvselect, "characters/thumb_hero.png");
        StickerView sticker = topSticker(activity);
        assertEquals("characters/thumb_hero.png", sticker.getTag());
        RectF rect = sticker.getContentRect();
        assertEquals(width / 2f, rect.width(), 0.5f);
        assertEquals(width / 2f * 200 / 300, rect.height(), 1f);
        assertEquals(rlphoto.getWidth() / 2f, rect.centerX(), 1f);
    }

    @Test
    public void stickersFollowTouches() {
        clickItem(activity, R.id.rvselect, "characters/thumb_hero.png");
        StickerView hero = topSticker(activity);
        clickItem(activity, R.id.rvselect, "characters/thumb_villain.png");
        StickerView villain = topSticker(activity);
        RectF h = hero.getContentRect();
        // A tap on the hero, lying beneath, focuses it and brings it to the front.
        tap(activity, h.left + 5, h.centerY());
        assertTrue(hero.isFocusable());
        assertSame(hero, topSticker(activity));
        // A drag moves it.
        touch(activity, MotionEvent.ACTION_DOWN, h.left + 5, h.centerY());
        touch(activity, MotionEvent.ACTION_MOVE, h.left + 25, h.centerY() + 10);
        touch(activity, MotionEvent.ACTION_UP, h.left + 25, h.centerY() + 10);
        // The drag moved 20 right and 10 down, so the box must move by the same amount, within a
        // pixel.
        assertEquals(h.left + 20, hero.getContentRect().left, 1f);
        assertEquals(h.top + 10, hero.getContentRect().top, 1f);
        h = hero.getContentRect();
        // The flip handle mirrors it: the right-angled triangle's left edge moves to the right.
        Bitmap before = draw(hero);
        // The flip handle sits on the bottom left corner; the tap reaches it because the hero is
        // focused.
        tap(activity, h.left, h.bottom);
        // draw renders the sticker alone, so a pixel value of 0 means nothing was painted there.
        assertNotEquals(0, before.getPixel((int) h.left + 10, (int) h.centerY()));
        assertEquals(0, draw(hero).getPixel((int) h.left + 10, (int) h.centerY()));
        // Only one sticker is focused at a time; the delete handle of a focused sticker removes it.
        RectF v = villain.getContentRect();
        tap(activity, v.centerX(), v.top + 5);
        assertTrue(villain.isFocusable());
        assertFalse(hero.isFocusable());
        // The first tap refocuses the hero, since delete works only on a focused sticker; the
        // second tap hits its top left handle.
        tap(activity, h.left + 3, h.centerY());
        tap(activity, h.left, h.top);
        // indexOfChild returns -1 once the view is no longer a child.
        assertEquals(-1, rlphoto.indexOfChild(hero));
        // The controller rotates by a quarter turn and scales by 1.5 about the centre.
        tap(activity, v.centerX(), v.centerY());
        // Pressing the bottom right corner starts the controller gesture.
        touch(activity, MotionEvent.ACTION_DOWN, v.right, v.bottom);
        // The corner offset (w/2, h/2) ends at (-1.5h/2, 1.5w/2): 1.5 times as far from the centre
        // and a quarter turn round. Width and height therefore swap and grow by 1.5.
        touch(activity, MotionEvent.ACTION_MOVE, v.centerX() - 1.5f * v.height() / 2, v.centerY() + 1.5f * v.width() / 2);
        touch(activity, MotionEvent.ACTION_UP, v.centerX() - 1.5f * v.height() / 2, v.centerY() + 1.5f * v.width() / 2);
        RectF turned = villain.getContentRect();
        assertEquals(1.5f * v.height(), turned.width(), 2f);
        assertEquals(1.5f * v.width(), turned.height(), 2f);
        // Rotation and scale are about the centre, so the centre stays in place.
        assertEquals(v.centerX(), turned.centerX(), 1f);
        // A touch on nothing drops the focus.
        tap(activity, 1, 1);
        assertFalse(villain.isFocusable());
    }

    private static Bitmap draw(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so unpainted pixels read 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void frameLaysOverThePhotoAndComesOff() {
        click(activity, R.id.icother);
        ImageView ivframe = activity.findViewById(R.id.ivframe);
        clickItem(activity, R.id.rvselect, "others/thumb_frame_00001.png");
        // The frame chosen from thumb_frame_00001 is expected to be 720 pixels wide.
        assertEquals(720, ((BitmapDrawable) ivframe.getDrawable()).getBitmap().getWidth());
        clickItem(activity, R.id.rvselect, "others/thumb_frame_00000.png");
        // Frame 00000 leaves the drawable with no bitmap, taking the frame off.
        assertNull(((BitmapDrawable) ivframe.getDrawable()).getBitmap());
        // Expects three children in the photo area after both picks, so choosing a frame adds no
        // child.
        assertEquals(1, rlphoto.getChildCount() - 2);
    }

    @Test
    public void effectSetsLookupFilterAndNoneTakesItOff() {
        click(activity, R.id.iceffect);
        layout(activity);
        assertEquals("Effects", text(activity, R.id.toolbar_title));
        // Effect 00002 must yield a group holding exactly one lookup filter whose table bitmap is
        // 512 wide.
        clickItem(activity, R.id.rvselect, "effects/thumb_effect_00002.jpg");
        List<?> filters = ((GPUImageFilterGroup) filter()).getFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageLookupFilter);
        assertEquals(512, ((Bitmap) get(filters.get(0), "bitmap")).getWidth());
        // Effect 00001 replaces the group with the pass-through NoneFilter.
        clickItem(activity, R.id.rvselect, "effects/thumb_effect_00001.jpg");
        assertTrue(filter() instanceof NoneFilter);
    }

    @Test
    public void adjustDoneKeepsValuesAndCancelRestoresThem() {
        click(activity, R.id.icadjust);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llchange).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlslider).getVisibility());
        assertEquals("Exposure", text(activity, R.id.toolbar_title));
        slide(activity, 8);
        // Slider position 8 is expected to read 2 on the label, so the label is not the raw
        // position.
        assertEquals("2", text(activity, R.id.tvslider));
        assertTrue(((GPUImageFilterGroup) filter()).getFilters().get(0) instanceof GPUImageGammaFilter);
        // menu_crop acts as done on the adjust panel and hides it.
        menu(activity, R.id.menu_crop);
        assertEquals(View.GONE, activity.findViewById(R.id.llchange).getVisibility());
        // The back key drops a contrast that was not kept.
        click(activity, R.id.icadjust);
        click(activity, R.id.ivchangecontrast);
        slide(activity, 5);
        // Contrast adds a second filter to the group while its change is not yet kept.
        assertEquals(2, ((GPUImageFilterGroup) filter()).getFilters().size());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back removes that filter again and leaves the kept exposure one.
        assertEquals(1, ((GPUImageFilterGroup) filter()).getFilters().size());
        assertEquals(View.GONE, activity.findViewById(R.id.rlslider).getVisibility());
        // The toolbar's cancel restores the exposure that was kept.
        click(activity, R.id.icadjust);
        slide(activity, 12);
        // android.R.id.home is the toolbar's cancel; on a panel it must not finish the activity.
        menu(activity, android.R.id.home);
        click(activity, R.id.icadjust);
        // The slider shows the kept 2 again, not the reading for 12.
        assertEquals("2", text(activity, R.id.tvslider));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textPanelAddsStyledTextSticker() {
        click(activity, R.id.ictext);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
        ((EditText) activity.findViewById(R.id.edtext)).setText("Hello");
        TextView afltext = activity.findViewById(R.id.afltext);
        // Typing into edtext updates the preview text view at once.
        assertEquals("Hello", afltext.getText().toString());
        click(activity, R.id.ivchangefont);
        RecyclerView rvtext = activity.findViewById(R.id.rvtext);
        assertTrue(rvtext.getAdapter() instanceof FontAdapter);
        assertEquals(2, rvtext.getAdapter().getItemCount());
        Typeface typeface = afltext.getTypeface();
        // Picking a font must give the preview a different Typeface object.
        clickItem(activity, R.id.rvtext, "fonts/stylishfo1.ttf");
        assertNotSame(typeface, afltext.getTypeface());
        click(activity, R.id.ivchangecolor);
        assertTrue(rvtext.getAdapter() instanceof ColorAdapter);
        clickItem(activity, R.id.rvtext, "#E74C3C");
        assertEquals(Color.parseColor("#E74C3C"), afltext.getCurrentTextColor());
        // One tap each on align and circle; the sticker then reports align 2 and circle 1.
        click(activity, R.id.ivalign);
        click(activity, R.id.ivcircle);
        menu(activity, R.id.menu_crop);
        StickerView sticker = topSticker(activity);
        assertEquals("Hello", sticker.getText());
        assertEquals("#E74C3C", sticker.getColor());
        assertEquals("fonts/stylishfo1.ttf", sticker.getFont());
        assertEquals(2, sticker.getAlign());
        assertEquals(1, sticker.getCircle());
        // The sticker's picture is as wide as the preview text view.
        assertEquals(afltext.getWidth(), sticker.getContentRect().width(), 0.5f);
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());
        // Done on empty text adds nothing; cancel and back close the panel.
        int count = rlphoto.getChildCount();
        click(activity, R.id.ictext);
        menu(activity, R.id.menu_crop);
        click(activity, R.id.ictext);
        menu(activity, android.R.id.home);
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());
        click(activity, R.id.ictext);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals(count, rlphoto.getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textStickerReopensAndKeepsItsPlace() {
        click(activity, R.id.ictext);
        click(activity, R.id.ivalign);
        click(activity, R.id.ivcircle);
        ((EditText) activity.findViewById(R.id.edtext)).setText("One");
        menu(activity, R.id.menu_crop);
        StickerView sticker = topSticker(activity);
        click(activity, R.id.ictext);
        menu(activity, android.R.id.home);
        RectF rect = sticker.getContentRect();
        // The first tap focuses the sticker, and the second hits its top right edit handle, which
        // must reopen the panel.
        tap(activity, rect.centerX(), rect.centerY());
        tap(activity, rect.right, rect.top);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
        assertEquals("Edit Text", text(activity, R.id.toolbar_title));
        assertEquals("One", text(activity, R.id.edtext));
        TextView afltext = activity.findViewById(R.id.afltext);
        // ivalign's tag holds the align value 2, which must show on the preview as left gravity.
        assertEquals(2, activity.findViewById(R.id.ivalign).getTag());
        assertEquals(Gravity.LEFT, afltext.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Circle 1 is expected to appear as a 1.6 shadow radius on the preview.
        assertEquals(1.6f, afltext.getShadowRadius(), 1e-4f);
        ((EditText) activity.findViewById(R.id.edtext)).setText("Two");
        int count = rlphoto.getChildCount();
        Object image = get(sticker, "bitmap");
        // Done on a reopened sticker must replace its bitmap in place instead of adding a child.
        menu(activity, R.id.menu_crop);
        assertEquals(count, rlphoto.getChildCount());
        assertNotSame(image, get(sticker, "bitmap"));
        assertEquals("Two", sticker.getText());
        // The new picture keeps the old centre, as setWaterMark does for a picture that isn't new.
        assertEquals(rect.centerX(), sticker.getContentRect().centerX(), 1f);
        assertEquals(rect.centerY(), sticker.getContentRect().centerY(), 1f);
        // A second tap within 300 ms reopens it too.
        tap(activity, rect.centerX(), rect.centerY());
        // Both taps land on the body, not on a handle.
        tap(activity, rect.centerX(), rect.centerY());
        assertEquals("Two", text(activity, R.id.edtext));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rltext).getVisibility());
    }

    @Test
    public void saveAsksPermissionThenWritesJpegAndOpensSaveActivity() {
        click(activity, R.id.icother);
        clickItem(activity, R.id.rvselect, "others/thumb_frame_00001.png");
        click(activity, R.id.iccharacter);
        clickItem(activity, R.id.rvselect, "characters/thumb_villain.png");
        menu(activity, R.id.menu_crop);
        // Done first asks for READ_MEDIA_IMAGES with request code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The started intent has no component, so SaveActivity hasn't been opened yet.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The grant result is delivered to the activity directly, then idle lets the save finish.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());
        File file = new File(intent.getData().getPath());
        // The JPEG is written inside a folder named Util.ALBUM.
        assertEquals(Util.ALBUM, file.getParentFile().getName());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved image is as wide as the photo area.
        assertEquals(rlphoto.getWidth(), saved.getWidth());
        // Samples the photo's green at a fifth of the width, the frame's gold at the left edge and
        // the villain's purple at the centre. assertColor tolerates JPEG loss.
        assertColor(Color.GREEN, saved.getPixel(saved.getWidth() / 5, saved.getHeight() / 2));
        assertColor(0xFFFFD700, saved.getPixel(1, saved.getHeight() / 2));
        assertColor(0xFF8E24AA, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // SaveActivity, opened with the same intent, must show a bitmap of the same width. Its
        // loader caps at 1440 by 1440, so a wider save would be halved.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        assertEquals(saved.getWidth(), ((BitmapDrawable) ((ImageView) save.findViewById(R.id.ivsave)).getDrawable()).getBitmap().getWidth());
    }

    private static void assertColor(int expected, int actual) {
        // Sums the absolute channel differences and ignores alpha. For example, 0xFFFFD700 against
        // 0xFFF0D010 gives 15+7+16=38, which passes under 40.
        int distance = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), distance < 40);
    }

    @Test
    public void failedSaveShowsToast() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A plain file named after the album folder, in both storage roots, keeps the folder from
        // being created, so saving fails.
        for (File root : new File[]{activity.getFilesDir(), activity.getExternalFilesDir(null)}) {
            new File(root, Util.ALBUM).createNewFile();
        }
        menu(activity, R.id.menu_crop);
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        // Nothing may be started after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leaveShowsLoadedAdThenFinishes() throws Exception {
        // Leaving the first activity finishes it, and its ad field is null afterwards.
        menu(activity, android.R.id.home);
        assertNull(get(activity, "mInterstitialAd"));
        assertTrue(activity.isFinishing());
        // Runs once with a loaded ad and once with the field cleared. Back must finish the
        // activity and leave the field null in both cases.
        for (boolean withAd : new boolean[]{true, false}) {
            EditActivity other = open(photo(100, 100, Color.BLUE));
            // Reflection is needed because the field is private to EditActivity.
            java.lang.reflect.Field ad = EditActivity.class.getDeclaredField("mInterstitialAd");
            ad.setAccessible(true);
            assertNotNull(ad.get(other));
            if (!withAd) {
                ad.set(other, null);
            }
            other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertNull(ad.get(other));
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void bannerLoadsAndKeepsItsHeightFreeUnderThePhoto() {
        FrameLayout container = activity.findViewById(R.id.adView);
        AdView adView = (AdView) container.getChildAt(0);
        // The banner is expected to be 50dp high.
        assertEquals(DisplayUtil.dip2px(activity, 50), adView.getHeight());
        View root = (View) activity.findViewById(R.id.rlback).getParent();
        // Height left over in the root view after the toolbar and the photo block.
        int free = root.getHeight() - activity.findViewById(R.id.toolbar).getHeight() - activity.findViewById(R.id.rlback).getHeight();
        // The free space must equal the banner plus 145dp. At density 2, a 100px banner plus 290px
        // leaves 390px.
        assertEquals(adView.getHeight() + DisplayUtil.dip2px(activity, 20 + 125), free);
    }
}
