/*
 * Runs one round trip through the real HTTP server. The scan screen starts CustomService, and the
 * test builds and starts it under Robolectric. It then PUTs an inventory file, loads it through
 * the drawer, counts one item, writes the file back and GETs it. The server listens on a real
 * localhost socket, so the service is destroyed in finally to free the port for later tests.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Job 7: the exchange service that the office PC uses to put and take the QuickScan files. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest extends AppTestBase {

    static HttpURLConnection request(String method, String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + CustomService.PORT + "/" + name).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    @Test
    public void officePutsTheInventoryAndTakesTheCountedFileBack() throws Exception {
        MainActivityScan scan = startScan();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CustomService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the intent sent by the scan screen is
        // replayed here to create and start the service.
        ServiceController<CustomService> service = Robolectric.buildService(CustomService.class, started).create().startCommand(0, 1);
        try {
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            // The notification text comes from the intent's inputExtra, so this checks what the
            // scan screen put there.
            assertEquals("БЫСТРОСКАН (СЕРВИС ОБМЕНА)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            HttpURLConnection put = request("PUT", "InventDataBase.xml");
            // setDoOutput makes the connection send a request body, which the server stores
            // through parseBody.
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write(InventoryFileTest.FILE.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, put.getResponseCode());
            drawer(scan, R.id.download_inventory);
            // Row 2 is the third product of InventoryFileTest.FILE, which is now read from the
            // uploaded file.
            assertEquals(Arrays.asList("4600000000024", "Хлеб, 4600000000024", "A-4600000000024", "XL", "1", "1"), rows(scan).get(2));

            scan(scan, "4600000000024");
            drawer(scan, R.id.finish_inventory);
            HttpURLConnection get = request("GET", "InventDataBase.xml");
            assertEquals(200, get.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = get.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies bytes until read stops returning a positive count, and decodes as UTF-8
                // only at the end so multibyte characters are never split across buffers.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            // After the scan, the counted quantity for that barcode has gone from 1 to 2, and the
            // fields are written in this fixed tag order.
            assertTrue(body.toString("UTF-8").contains("<barcode>4600000000024</barcode><article>A-4600000000024</article><size>XL</size><packaging>шт</packaging><weightSign>false</weightSign><inFact>2</inFact>"));

            // A name with no file in the folder gives 404 rather than 500.
            assertEquals(404, request("GET", "missing.jpg").getResponseCode());
        } finally {
            service.destroy();
        }
    }
}
