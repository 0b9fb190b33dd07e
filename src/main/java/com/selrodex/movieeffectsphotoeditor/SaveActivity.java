package com.selrodex.movieeffectsphotoeditor;

import android.os.Bundle;
import android.widget.ImageView;

import com.selrodex.movieeffectsphotoeditor.bitmap.BitmapLoader;

/**
 * Shows the photo that EditActivity saved; the intent's data is the JPEG's path.
 */
public class SaveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView ivsave = findViewById(R.id.ivsave);
        // The intent must carry data, or getPath throws. The photo is decoded within 1440 by 1440;
        // an undecodable file gives null and an empty view.
        ivsave.setImageBitmap(BitmapLoader.load(this, new int[]{1440, 1440}, getIntent().getData().getPath()));
    }
}
