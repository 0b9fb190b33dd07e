package com.selrodex.movieeffectsphotoeditor.other;

import android.view.View;

public class Util {

    public static final boolean IS_DISPLAY_ADS = true;
    public static final String FONT_MAIN = "fonts/font_main.ttf";
    /**
     * The folder name saved photos go into; the saved file's parent is checked against it.
     */
    public static final String ALBUM = "MovieEffectsPhotoEditor";

    /**
     * The view's left edge in the window, where the activity's touch events are measured.
     */
    public static int getRelativeLeft(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /**
     * The top edge in the window, in the same frame as getRelativeLeft.
     */
    public static int getRelativeTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
