package com.selrodex.movieeffectsphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The start: Robolectric hosts the app, and this opens EditActivity on the photo given as
 * -Dphoto=FILE, as another screen opens it, prints what it shows and draws the
 * window to target/screen.png; a photo that can't be decoded closes it with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dphoto the property is null and new File throws NullPointerException.
        Intent intent = new Intent().setData(Uri.fromFile(new File(System.getProperty("photo"))));
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.isFinishing()) {
            System.out.println("Closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        // listItem is private; renaming it breaks this with NoSuchFieldException.
        Field listItem = EditActivity.class.getDeclaredField("listItem");
        listItem.setAccessible(true);
        System.out.println("Stickers: " + Arrays.toString((String[]) listItem.get(activity)));
        View decor = activity.getWindow().getDecorView();
        // Needs the window laid out: a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        // As the device's compositor would, lays the GL surface over the window: the photo as
        // GPUImage was given it, since the GPU stand-in renders no frame.
        GPUImageView gpuview = activity.findViewById(R.id.gpuview);
        Field currentBitmap = GPUImage.class.getDeclaredField("currentBitmap");
        currentBitmap.setAccessible(true);
        int[] location = new int[2];
        gpuview.getLocationInWindow(location);
        // A null source rect scales the whole bitmap into the view's bounds, so the photo takes
        // the view's aspect.
        canvas.drawBitmap((Bitmap) currentBitmap.get(gpuview.getGPUImage()), null,
                new Rect(location[0], location[1], location[0] + gpuview.getWidth(), location[1] + gpuview.getHeight()), null);
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
