/*
 * Shows the product photo stored in the app's internal files under QuickScan, named from
 * ProductCard.fileName plus ".jpg". A non-empty file is decoded at a reduced sample size and shown
 * in a new full-screen ImageView. Otherwise the placeholder stays and an empty file is created at
 * that path. Leaving the screen always reopens ProductCard from onDestroy.
 */
package ru.sytatec.quickscan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

public class ViewPhoto extends AppCompatActivity {
    public File photoFile;
    public ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_photo);
        imageView = findViewById(R.id.view_photo_product);
        imageView.setImageResource(R.drawable.nophoto);
        ViewPhoto.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            /*
            * Папка для сохранения фото
            */
            File photoDir = new File(getFilesDir()+"/QuickScan");
            // mkdirs runs only when the folder is missing; both branches end with the same path.
            if (photoDir.exists()) {
                photoDir = new File(getFilesDir()+"/QuickScan");
            } else {
                photoDir = new File(getFilesDir()+"/QuickScan");
                photoDir.mkdirs();
            }
            /*
            * Файл фото назван по артикулу товара
            */

            try {

                // Static value from the card last loaded. If it is null, string concatenation
                // makes the name "null.jpg".
                String fileName = ProductCard.fileName;
                File tempFile = new File(photoDir+"/"+fileName+".jpg");
                // an empty file (left by an earlier look without a photo) counts as no photo
                if (tempFile.length() > 0) {
                    photoFile = tempFile;
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    display.getMetrics(displaymetrics);
                    int displayWidth = displaymetrics.widthPixels;
                    int displayHeight = displaymetrics.heightPixels;
                    ImageView imageView = new ImageView(this);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This first pass reads only the dimensions, without decoding pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);

                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;

                    int scale = 1;
                    // Height is compared with the screen width, and width with the screen height.
                    // For a 4000x3000 photo on a 1080x1920 screen, 3000 > 1080 gives scale
                    // round(2.78) = 3, and 4000/3 = 1333 fits within 1920, so 3 stays.
                    if (imageHeight > displayWidth) {
                        scale = Math.round((float)imageHeight/(float)displayWidth);
                    }
                    if ((imageWidth/scale) > displayHeight) {
                        scale = Math.round((float)imageWidth/(float)displayHeight);
                    }
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    imageView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options));
                    // Replaces the layout, so the placeholder view is no longer shown.
                    setContentView(imageView);
                } else {
                    // Leaves an empty file behind, which the length check above treats as no photo
                    // next time.
                    tempFile.createNewFile();
                    photoFile = tempFile;
                }

            } catch (Exception e) {
                // Any failure keeps the placeholder on screen.
                e.printStackTrace();
            }

    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including back, so this screen always returns to a freshly loaded
        // card.
        Intent productCardIntent = new Intent(this, ProductCard.class);
        startActivity(productCardIntent);
        finish();
        super.onDestroy();
    }
}
