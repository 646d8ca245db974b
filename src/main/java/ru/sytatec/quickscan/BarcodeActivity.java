/*
 * Shows the device's Wi-Fi IP address as an EAN-13 barcode so that another device can scan it.
 * onCreate reads the address from the static MainActivityScan.wiFiIPData and turns its four octets
 * into a twelve-digit string. It encodes that string at half the screen size, copies the bit
 * matrix into a bitmap and shows it above a text line with the address. Tapping the
 * readyBarcodeScan view closes the screen.
 */
package ru.sytatec.quickscan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class BarcodeActivity extends AppCompatActivity {
    private Bitmap mBitmap;
    private TextView readyAfterScan;
    private ImageView imageViewResult;
    private TextView txtIp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.barcode);
        readyAfterScan = findViewById(R.id.readyBarcodeScan);
        readyAfterScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set before finishing, so the caller gets back nothing from this
                // screen.
                finish();

            }
        });
        imageViewResult = findViewById(R.id.imageViewResult);
        txtIp = findViewById(R.id.IPAdress);
        Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        String ipData = MainActivityScan.wiFiIPData;
        String stringIPApp = "000000000000";
        // dot is the index of the first dot in the text that is left; it moves forward as each
        // octet is cut off the front of ipData.
        int dot = ipData.indexOf(".");
        // pad each IP octet to three digits; with no dotted four-part address the code stays twelve zeros
        if (ipData.split("\\.").length == 4){
            String ipFirst = ipData.substring(0, dot);
            if (ipFirst.length() < 3) ipFirst = "0"+ipFirst;
            if (ipFirst.length() < 3) ipFirst = "0"+ipFirst;
            ipData = ipData.substring(dot+1,ipData.length());
            dot = ipData.indexOf(".");
            String ipSecond = ipData.substring(0, dot);
            if (ipSecond.length() < 3) ipSecond = "0"+ipSecond;
            if (ipSecond.length() < 3) ipSecond = "0"+ipSecond;
            ipData = ipData.substring(dot+1,ipData.length());
            dot = ipData.indexOf(".");
            String ipThird = ipData.substring(0, dot);
            if (ipThird.length() < 3) ipThird = "0"+ipThird;
            if (ipThird.length() < 3) ipThird = "0"+ipThird;
            ipData = ipData.substring(dot+1,ipData.length());
            // After three cuts only the last octet is left, with no dot after it, so no substring
            // is needed.
            String ipFourth = ipData;
            if (ipFourth.length()<3)ipFourth = "0"+ipFourth;
            if (ipFourth.length()<3)ipFourth = "0"+ipFourth;
            stringIPApp = ipFirst+ipSecond+ipThird+ipFourth;
        }
        Writer writer = new EAN13Writer();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthDisplay = outMetrics.widthPixels;
        int heightDisplay = outMetrics.heightPixels;

        try {
            // The requested size is half the display width and height, but the bitmap below takes
            // its size from bm's own width and height rather than from these numbers.
            BitMatrix bm = writer.encode(stringIPApp, BarcodeFormat.EAN_13, widthDisplay/2, heightDisplay/2, hintMap);
            int widthBarcode = bm.getWidth();
            int heightBarcode = bm.getHeight();
            Bitmap bitmapBarcode = Bitmap.createBitmap(widthBarcode, heightBarcode, Bitmap.Config.ARGB_8888);

            // Each module is copied one pixel at a time: set bits become black and clear bits
            // become white.
            for (int i = 0; i < widthBarcode; i++){
                for (int j = 0; j < heightBarcode; j++) {
                bitmapBarcode.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            imageViewResult.setImageBitmap(bitmapBarcode);
            // The twelve-zero default, used when the address does not split into four parts,
            // contains this run, so the user sees the not-connected message instead of an address.
            if (stringIPApp.contains("00000000")){
                txtIp.setText(getResources().getString(R.string.wiFiIsNotConnected));

            }else {
                txtIp.setText("IP:"+MainActivityScan.wiFiIPData);
            }
        } catch (WriterException e) {
            // On an encoding failure only the stack trace is printed; the image and the text line
            // keep what the layout gave them.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
