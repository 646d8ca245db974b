/*
 * Tests how the device address is shown. Launching the scan screen must fill wiFiIPData with one
 * of the host's own IPv4 addresses. The barcode screen opened from the drawer must print the
 * address and draw it as an EAN-13 that ZXing can read back. showAddress overwrites wiFiIPData
 * after the scan screen starts, so the barcode screen gets a fixed address instead of the host's.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 6: the device address as an EAN-13 barcode for the office PC. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest extends AppTestBase {

    static BarcodeActivity showAddress(String address) throws Exception {
        MainActivityScan scan = startScan();
        MainActivityScan.wiFiIPData = address;
        drawer(scan, R.id.upLoadIP);
        return next(BarcodeActivity.class).get();
    }

    @Test
    public void scanScreenTakesTheMachinesOwnAddress() throws Exception {
        List<String> own = new ArrayList<>();
        // Collects every non-loopback IPv4 address of the host, the same filter Utils.getIPAddress
        // applies with useIPv4 true. The test accepts any of them, since which interface comes
        // first is not known in advance.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) own.add(address.getHostAddress());
            }
        }
        startScan();
        // A host with no such address must yield the empty string.
        if (own.isEmpty()) assertEquals("", MainActivityScan.wiFiIPData);
        else assertTrue(MainActivityScan.wiFiIPData, own.contains(MainActivityScan.wiFiIPData));
    }

    @Test
    public void shortAddressIsShownAndEncodedPadded() throws Exception {
        BarcodeActivity screen = showAddress("192.0.2.2");
        assertEquals("IP:192.0.2.2", ((TextView) screen.findViewById(R.id.IPAdress)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageViewResult)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels so that ZXing's luminance source can binarize the image and the
        // EAN-13 reader can decode it.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String digits = new EAN13Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Each octet is zero-padded to three digits, so 192, 0, 2, 2 become 192 000 002 002. The
        // thirteenth digit is the EAN-13 check digit, so only the first twelve are compared.
        assertEquals("192000002002", digits.substring(0, 12));
    }

    @Test
    public void noAddressShowsNotConnectedAndReadyCloses() throws Exception {
        BarcodeActivity screen = showAddress("");
        assertEquals(screen.getString(R.string.wiFiIsNotConnected), ((TextView) screen.findViewById(R.id.IPAdress)).getText().toString());
        // The ready button closes the screen even when no address is shown.
        screen.findViewById(R.id.readyBarcodeScan).performClick();
        assertTrue(screen.isFinishing());
    }
}
