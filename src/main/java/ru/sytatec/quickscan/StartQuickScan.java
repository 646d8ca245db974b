/*
 * Splash screen that fades in a picture in portrait and, after 4500 ms, opens MainActivityScan and
 * finishes itself. The delayed start is posted on a Handler kept in a field, so onDestroy can drop
 * it if the splash closes first.
 */
package ru.sytatec.quickscan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class StartQuickScan extends AppCompatActivity {

    // Время показа заставки
    private final int SPLASH_DISPLAY_LENGTH = 4500;
    private Handler handler;



    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.rowan_);
        setContentView(imageView);
        StartQuickScan.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        imageView.startAnimation(fadeInAnimation);
        // Запускаем через какое-то время начальное Activity
        (handler = new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                    Intent mainIntent = new Intent(StartQuickScan.this, MainActivityScan.class);
                    StartQuickScan.this.startActivity(mainIntent);
                    // Finishing the splash takes it off the back stack, so pressing back from the
                    // scan screen does not show it again.
                    StartQuickScan.this.finish();

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a splash closed before the delay (back key) opens no scan screen
        handler.removeCallbacksAndMessages(null);

    }
}
