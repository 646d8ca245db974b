/*
 * Runs a foreground service that, on its first start, creates the QuickScan folder under the app's
 * files directory and starts an embedded NanoHTTPD server on PORT to hand out and store that
 * folder's files. The last path segment of each request names the file. A PUT copies NanoHTTPD's
 * temporary upload into that file, and any other method reads the file back. onStartCommand
 * creates the server once and onDestroy stops it, so repeated start commands reuse the running
 * server.
 */
package ru.sytatec.quickscan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Exchange service: while it runs, the office PC puts and takes the files of the QuickScan folder
 * over HTTP on PORT (GET /name gives a file, PUT /name stores the body as that file).
 */
public class CustomService extends Service {

    public static final int PORT = 8080;
    private static final String CHANNEL_ID = "QuickScanExchange";
    private NanoHTTPD server;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android O and later need a notification channel before startForeground can post with
        // CHANNEL_ID; creating a channel with an id that already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Puts the service in the foreground, with the intent's inputExtra as the notification
        // text, before the server is set up.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("inputExtra"))
                .setSmallIcon(R.drawable.rowan_)
                .build());
        if (server == null) {
            final File folder = new File(getFilesDir() + "/QuickScan");
            folder.mkdirs();
            server = new NanoHTTPD(PORT) {
                @Override
                public Response serve(IHTTPSession session) {
                    // Only the last segment of the URI is kept, so /sub/InventDataBase.xml and
                    // /InventDataBase.xml both map to folder/InventDataBase.xml.
                    File file = new File(folder, new File(session.getUri()).getName());
                    try {
                        if (session.getMethod() == Method.PUT) {
                            Map<String, String> body = new HashMap<>();
                            // For a PUT, NanoHTTPD writes the body to a temporary file and stores
                            // its path under the key "content". That file is then copied over the
                            // target, replacing any earlier version.
                            session.parseBody(body);
                            Files.copy(new File(body.get("content")).toPath(), file.toPath(),
                                    StandardCopyOption.REPLACE_EXISTING);
                            return newFixedLengthResponse("OK");
                        }
                        // Any method other than PUT serves an existing regular file as raw bytes
                        // with its exact length. A directory or an absent name falls through to
                        // 404.
                        if (file.isFile()) {
                            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                                    new FileInputStream(file), file.length());
                        }
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
                    } catch (Exception e) {
                        // A failure while storing or opening a file goes back to the client as a
                        // 500 with the exception text; it is not thrown.
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.toString());
                    }
                }
            };
            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it, so it
        // runs again only when something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) server.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
