/*
 * Helpers that act on EditActivity under Robolectric as a user would. Every action except slide
 * idles the main looper afterwards, so work the app posts has finished before the caller checks
 * the screen. open starts the activity on a file URI made by photo. get reads private fields by
 * reflection, both for assertions and for clickItem's lookup.
 */
package com.selrodex.movieeffectsphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrodex.movieeffectsphotoeditor.other.StickerView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Works EditActivity as a user does: opens it on a photo, taps views, items and menu items, and
 * sends touches in rlphoto's coordinates.
 */
final class Screen {

    static File photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static EditActivity open(File photo) {
        // setup takes the activity through its start-up calls with the photo's URI as the intent
        // data; the idle then drains any work it posted.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent().setData(Uri.fromFile(photo))).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object get(Object object, String name) {
        // Walks up from the runtime class, so inherited private fields are found too; a name
        // missing from every class fails the test with the name as its message.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the list's item that holds the string. */
    static void clickItem(Activity activity, int listId, String item) {
        RecyclerView list = activity.findViewById(listId);
        // The adapter must keep its labels in a String[] field named items that holds the string;
        // otherwise the position is -1, no holder is found and the tap fails.
        int position = Arrays.asList((String[]) get(list.getAdapter(), "items")).indexOf(item);
        list.scrollToPosition(position);
        // Scrolling only requests the position; the layout pass binds the holder so it can be
        // found.
        layout(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures again at the window's current size exactly, so the tree lays out again without
        // resizing. The global-layout dispatch then runs the listeners that wait on layout.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
    }

    /** Sends a touch to the activity at a point of rlphoto. */
    static void touch(Activity activity, int action, float x, float y) {
        int[] location = new int[2];
        activity.findViewById(R.id.rlphoto).getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        // Offsets the point by rlphoto's place in the window, so callers give points in rlphoto's
        // coordinates while the event passes through the activity's full dispatch.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + location[0], y + location[1], 0));
        idle();
    }

    static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    static StickerView topSticker(Activity activity) {
        android.view.ViewGroup rlphoto = activity.findViewById(R.id.rlphoto);
        return (StickerView) rlphoto.getChildAt(rlphoto.getChildCount() - 1);
    }

    /** Drags the adjust slider to the progress and lets go, as a user's drag ends. */
    static void slide(Activity activity, int progress) {
        SeekBar seekBar = activity.findViewById(R.id.sbslider);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setProgress(progress);
        // A setProgress call from code reports fromUser as false, so the listener is called again
        // as a user's change would be, then told the drag ended. No idle follows.
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
    }
}
