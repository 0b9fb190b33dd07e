/*
 * Robolectric tests that open EditActivity on a generated grey photo through Screen's helpers,
 * work its adjust and text controls, and check the GPUImage filter group, slider label and text
 * view that result. Two more tests drive BitmapLoader and StickerView directly: the loader's
 * down-sampling against a 1440 bound and its null on undecodable input, and a sticker's handle
 * positions as it is dragged and turned. Each test builds its own activity or view, so no test
 * depends on another's state.
 */
package com.selrodex.movieeffectsphotoeditor;

import static com.selrodex.movieeffectsphotoeditor.Screen.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrodex.movieeffectsphotoeditor.bitmap.BitmapLoader;
import com.selrodex.movieeffectsphotoeditor.other.NoneFilter;
import com.selrodex.movieeffectsphotoeditor.other.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Casts the view's filter to a GPUImageFilterGroup, so it works only while some slider is off
     * its neutral point; with all of them neutral the view holds a NoneFilter, which is why the
     * first test's last check reads getFilter directly.
     */
    private static List<GPUImageFilter> filters(EditActivity activity) {
        return ((GPUImageFilterGroup) ((GPUImageView) activity.findViewById(R.id.gpuview)).getFilter()).getFilters();
    }

    @Test
    public void gpuEffectTurnsSliderValuesIntoFiltersInOrder() throws Exception {
        EditActivity activity = open(photo(200, 100, Color.GRAY));
        click(activity, R.id.icadjust);
        // Opening adjust selects exposure, which feeds the gamma filter: progress 8 gives gamma
        // 0.8, and setting exposure back to 6 is one of the resets that leave no filter at the
        // end.
        slide(activity, 8);
        assertEquals(0.8f, (float) get(filters(activity).get(0), "gamma"), 1e-4f);
        click(activity, R.id.ivchangetemperature);
        slide(activity, 3);
        assertEquals(4400f, (float) get(filters(activity).get(1), "temperature"), 0.01f);
        slide(activity, 9);
        // The two temperature checks are six steps and 1800 apart: 4400 at progress 3 and 6200 at
        // progress 9.
        assertEquals(6200f, (float) get(filters(activity).get(1), "temperature"), 0.01f);
        click(activity, R.id.ivchangehighlight);
        slide(activity, 5);
        click(activity, R.id.ivchangeshadow);
        slide(activity, 5);
        List<GPUImageFilter> filters = filters(activity);
        // Order is fixed by kind rather than by which control moved first: temperature was set
        // before highlight and shadow, yet white balance now sits at index 2, after the
        // highlight-shadow filter.
        assertEquals(3, filters.size());
        assertTrue(filters.get(0) instanceof GPUImageGammaFilter);
        // Highlight and shadow share one filter; both at progress 5 give highlights 0.6 and
        // shadows 0.4.
        assertEquals(0.6f, (float) get(filters.get(1), "highlights"), 1e-4f);
        assertEquals(0.4f, (float) get(filters.get(1), "shadows"), 1e-4f);
        assertTrue(filters.get(2) instanceof GPUImageWhiteBalanceFilter);
        // Shadow back at 0 keeps the shared filter, because highlight is still at 5.
        slide(activity, 0);
        assertTrue(filters(activity).get(1) instanceof GPUImageHighlightShadowFilter);
        // Back at every neutral point, no filter is left.
        click(activity, R.id.ivchangehighlight);
        slide(activity, 0);
        click(activity, R.id.ivchangetemperature);
        slide(activity, 6);
        click(activity, R.id.ivchangeexposure);
        slide(activity, 6);
        assertTrue(((GPUImageView) activity.findViewById(R.id.gpuview)).getFilter() instanceof NoneFilter);
    }

    @Test
    public void sliderLabelOffsetsExposureAndTemperatureBySix() throws Exception {
        EditActivity activity = open(photo(200, 100, Color.GRAY));
        click(activity, R.id.icadjust);
        // Exposure shows progress minus six, so 3 reads -3. Contrast shows its progress unchanged
        // and starts at 0, while temperature reads 0 on selection, so its progress starts at 6.
        slide(activity, 3);
        assertEquals("-3", text(activity, R.id.tvslider));
        click(activity, R.id.ivchangecontrast);
        assertEquals("0", text(activity, R.id.tvslider));
        slide(activity, 3);
        assertEquals("3", text(activity, R.id.tvslider));
        click(activity, R.id.ivchangetemperature);
        assertEquals("0", text(activity, R.id.tvslider));
    }

    @Test
    public void alignCyclesAndCircleToggles() throws Exception {
        EditActivity activity = open(photo(200, 100, Color.GRAY));
        click(activity, R.id.ictext);
        TextView afltext = activity.findViewById(R.id.afltext);
        int[] gravities = {Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER};
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.ivalign);
            // Three taps take the tag through 2, 3, 1 and the gravity through left, right and
            // centre.
            assertEquals(i == 2 ? 1 : i + 2, activity.findViewById(R.id.ivalign).getTag());
            assertEquals(gravities[i], afltext.getGravity() & gravities[i]);
        }
        click(activity, R.id.ivcircle);
        assertEquals(1.6f, afltext.getShadowRadius(), 1e-4f);
        click(activity, R.id.ivcircle);
        assertEquals(0f, afltext.getShadowRadius(), 1e-4f);
    }

    @Test
    public void bitmapLoaderSamplesDownWithinBoundOnly() throws Exception {
        File large = photo(3000, 1000, Color.RED);
        Bitmap bitmap = BitmapLoader.load(RuntimeEnvironment.getApplication(), new int[]{1440, 1440}, large.getPath());
        // Against a 1440 bound, halving 3000 gives 1500, which is still too wide, so the photo is
        // sampled by 4 to 750 by 250. The 100 by 50 photo stays full size.
        assertEquals(750, bitmap.getWidth());
        assertEquals(250, bitmap.getHeight());
        bitmap = BitmapLoader.load(RuntimeEnvironment.getApplication(), new int[]{1440, 1440}, photo(100, 50, Color.RED).getPath());
        assertEquals(100, bitmap.getWidth());
        File text = File.createTempFile("text", ".png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("text".getBytes());
        }
        assertNull(BitmapLoader.load(RuntimeEnvironment.getApplication(), new int[]{1440, 1440}, text.getPath()));
        assertNull(BitmapLoader.loadFromAsset(RuntimeEnvironment.getApplication(), new int[]{512, 512}, "effects/none.png"));
    }

    private static boolean touch(StickerView sticker, int action, float x, float y) {
        return sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickerHandlesFollowMoveAndRotation() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.layout(0, 0, 400, 400);
        StickerView sticker = new StickerView(parent.getContext(), false);
        parent.addView(sticker);
        sticker.layout(0, 0, 400, 400);
        sticker.setWaterMark(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), true);
        sticker.setFocusable(true);
        // The 100 by 50 mark is centred in the 400 by 400 view, spanning 150 to 250 across and 175
        // to 225 down. Delete sits at the top left, the controller at the bottom right and flip at
        // the bottom left; the top right holds no edit handle.
        assertTrue(sticker.isInDelete(150, 175) && sticker.isInController(250, 225) && sticker.isInFlip(150, 225));
        assertFalse(sticker.isInEdit(250, 175));
        assertFalse(touch(sticker, MotionEvent.ACTION_DOWN, 20, 20));
        touch(sticker, MotionEvent.ACTION_DOWN, 200, 200);
        touch(sticker, MotionEvent.ACTION_MOVE, 220, 200);
        touch(sticker, MotionEvent.ACTION_UP, 220, 200);
        // A drag of 20 across moves every handle 20 to the right.
        assertTrue(sticker.isInDelete(170, 175) && !sticker.isInDelete(150, 175));
        // A quarter turn about the centre (220, 200) takes the top left corner to (245, 150).
        touch(sticker, MotionEvent.ACTION_DOWN, 270, 225);
        // Relative to the centre, the controller goes from (50, 25) to (-25, 50): the same length
        // at a right angle. The mark therefore turns a quarter without scaling, and its content
        // rect becomes 50 by 100.
        touch(sticker, MotionEvent.ACTION_MOVE, 195, 250);
        touch(sticker, MotionEvent.ACTION_UP, 195, 250);
        assertTrue(sticker.isInDelete(245, 150) && sticker.isInController(195, 250) && sticker.isInFlip(195, 150));
        assertEquals(50, sticker.getContentRect().width(), 0.5f);
        assertEquals(100, sticker.getContentRect().height(), 0.5f);
    }
}
