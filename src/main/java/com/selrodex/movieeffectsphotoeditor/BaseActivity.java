package com.selrodex.movieeffectsphotoeditor;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class BaseActivity extends AppCompatActivity {

    /**
     * Asks for the permission. When the system says a rationale should be shown first, the
     * rationale is shown in a dialog whose OK asks for it.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // The rationale dialog comes first only when the system asks for one. Otherwise the
        // request goes straight out.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK sends the request. Cancel asks for nothing, so no result
                            // arrives for this request code.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
