// Stand-in for the Barcode Scanner's EncodeActivity: shows ENCODE_DATA as a QR code made with zxing core.
package com.google.zxing.client.android.encode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncodeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only TEXT_TYPE is asked for (ENCODE_TYPE): the data is encoded as given.
        final String data = getIntent().getStringExtra("ENCODE_DATA");
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
        final BitMatrix matrix;
        try {
            // The ENCODE_FORMAT extra is ignored and the code is always a QR code, while the
            // Barcode Scanner's EncodeActivity reads that extra and uses QR only as its default.
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            Log.e("EncodeActivity", "could not encode " + data, e);
            finish();
            return;
        }
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        final ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        final TextView text = new TextView(this);
        text.setText(data);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(image);
        layout.addView(text);
        setContentView(layout);
    }
}
