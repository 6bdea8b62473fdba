/*
 * Stand-in for the QR scan screen. The camera is stood in by a picture, <app files dir>/camera.png,
 * which zxing's decoder reads when the screen opens: a code found goes to the listener and the
 * screen closes; none found, it stays open; back cancels.
 */
package com.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lk.plugin.scan.Scan;

import java.io.File;

public class CaptureActivity extends Activity {

    private static Scan.OnScanListener sListener;

    private String mExtra;

    public static void setScanListener(Scan.OnScanListener listener) {
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExtra = getIntent().getStringExtra("extra");
        String text = decode(new File(getFilesDir(), "camera.png"));
        if (text != null) {
            sListener.onScanFinish(text, mExtra);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        sListener.onScanCancel(mExtra);
        finish();
    }

    private static String decode(File picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        if (bitmap == null) {
            Log.d("CaptureActivity", "no picture at " + picture);
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            Log.d("CaptureActivity", "no code found: " + e);
            return null;
        }
    }
}
