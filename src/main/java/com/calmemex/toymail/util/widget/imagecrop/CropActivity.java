package com.calmemex.toymail.util.widget.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Crops the photo at the file path "CropActivityParamUri" to the centred square that avatars
 * show, at most MAX_SIZE pixels wide, and shows it. "Use photo" saves it as a JPEG in the cache and
 * returns RESULT_OK with its path in "savedPhotoPath". Cancel, back, or a photo that cannot be read
 * or saved return RESULT_CANCELED, so the image select screen stays open for another choice.
 */
public class CropActivity extends Activity {

    private static final int MAX_SIZE = 640;

    private Bitmap cropped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        String path = getIntent().getStringExtra("CropActivityParamUri");
        cropped = path == null ? null : cropToSquare(path);
        if (cropped == null) {
            cancel();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);

        Button doneButton = (Button) findViewById(R.id.crop_button_done);
        doneButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = save(cropped);
                if (file == null) {
                    cancel();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("savedPhotoPath", file.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.crop_button_cancel);
        cancelButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void cancel() {
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Decodes the file at a sample size that still leaves at least MAX_SIZE pixels on the short
     * side, turns it upright by its EXIF orientation, and cuts out the centred square. Null when
     * the file is not a readable image.
     */
    private Bitmap cropToSquare(String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(path, options);
            if (bitmap == null) {
                return null;
            }

            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float scale = Math.min(1f, (float) MAX_SIZE / side);
            Matrix matrix = new Matrix();
            matrix.postRotate(orientationDegrees(path));
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                    side, side, matrix, true);
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    private Bitmap decode(String path, BitmapFactory.Options options) throws Exception {
        FileInputStream inputStream = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }

    private int orientationDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private File save(Bitmap bitmap) {
        File file = new File(getCacheDir(), "croppedphoto.jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
