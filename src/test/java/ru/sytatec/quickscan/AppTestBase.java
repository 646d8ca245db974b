/*
 * Base for the Robolectric tests. Before each test it sets the scan screen's static mode and
 * selection fields, and ProductCard.fileName, back to blank or -1. These statics outlive any one
 * activity and would otherwise carry over from test to test. The helpers seed records through
 * MySQLiteHelper, launch the scan screen, and build each screen from the intent the previous one
 * started. They also feed scans and drawer picks, and read the table back as trimmed text so
 * assertions compare plain strings.
 */
package ru.sytatec.quickscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Resets the app's static state between tests, and drives and reads the screens as a user would. */
public abstract class AppTestBase {

    @Before
    public void resetStatics() {
        MainActivityScan.MARKMODE = "";
        MainActivityScan.READQRNOW = "";
        MainActivityScan.CHECKBOXNEWPRODUCT = "";
        MainActivityScan.CHECKBOXLIMITQUANTITY = "";
        MainActivityScan.WEIGTH_SIGN = "";
        MainActivityScan.BROADCASTINTENTACTION = "";
        MainActivityScan.NAMEBARCODEVAR = "";
        MainActivityScan.GTIN = "";
        MainActivityScan.rowActionData = "";
        MainActivityScan.wiFiIPData = "";
        MainActivityScan.serviceStarted = 0;
        MainActivityScan.idRecord = -1;
        MainActivityScan.focusRowOld = -1;
        ProductCard.fileName = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, so posted UI updates and broadcasts
        // land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A product as the office file would give it: id, barcode, name, inFact, dataBase1C, marks counted, marks accounted. */
    static void addGoods(int id, String barcode, String name, String inFact, String dataBase1C, String markInFact, String markDataBase1C) {
        // The article is always "A" + id and the size always "M", with fixed packaging and weight
        // sign, so a record added with id 0 shows A0 and M in its row.
        new MySQLiteHelper(app()).addRecord(id, barcode, name, "A" + id, "M", "false", "шт", inFact, dataBase1C, markInFact, markDataBase1C);
    }

    /**
     * Indexes follow addRecord's argument order as the tests read them: 2 name, 4 size, 5
     * packaging, 6 weight sign, 7 counted quantity, 9 and 10 the two mark lists.
     */
    static String column(int id, int column) {
        Cursor cursor = new MySQLiteHelper(app()).getDataById(id);
        // Returns null when no record has that id, which the removal tests use to check a
        // deletion.
        return cursor.moveToFirst() ? cursor.getString(column) : null;
    }

    static MainActivityScan startScan() {
        // setup() takes the activity through create, start, resume and visible, so it is ready to
        // be clicked and read.
        return Robolectric.buildActivity(MainActivityScan.class).setup().get();
    }

    /** Builds the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails with the intent itself when a different screen was started; when nothing was
        // started, the null intent ends in a NullPointerException.
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError(intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void scan(MainActivityScan activity, String code) {
        activity.EditRow.setText(code);
        // Follows the same path as a scanner typing into the input field and pressing Done.
        activity.EditRow.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Picks a drawer item; waits for the background task that it may start. */
    static void drawer(MainActivityScan activity, int id) throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Polls up to 500 times, 10 ms apart (about 5 s), while the progress bar is visible,
        // idling the looper each time so the task's result is delivered. A pick that starts no
        // task returns at once.
        for (int i = 0; i < 500 && activity.progressbar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static List<List<String>> rows(MainActivityScan activity) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < activity.mainTable.getChildCount(); i++) {
            rows.add(texts((TableRow) activity.mainTable.getChildAt(i)));
        }
        return rows;
    }

    static List<String> texts(TableRow row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Trimmed so that leading or trailing spaces in cell text take no part in comparisons.
            cells.add(((TextView) row.getChildAt(i)).getText().toString().trim());
        }
        return cells;
    }

    static TableRow rowOf(MainActivityScan activity, String barcode) {
        for (int i = 0; i < activity.mainTable.getChildCount(); i++) {
            TableRow row = (TableRow) activity.mainTable.getChildAt(i);
            // Matches on the first cell, the barcode. The first matching row wins, and null means
            // no row has it.
            if (texts(row).get(0).equals(barcode)) return row;
        }
        return null;
    }

    static boolean highlighted(TableRow row) {
        // True only when the first cell's background fill is exactly 0xFFFFE680. Any other colour
        // gives false, and a background that is not a GradientDrawable throws ClassCastException.
        return ((GradientDrawable) row.getChildAt(0).getBackground()).getColor().getDefaultColor() == 0xFFFFE680;
    }

    static File inventoryFile() {
        // The same file that CustomService serves under the name InventDataBase.xml.
        return new File(app().getFilesDir(), "QuickScan/InventDataBase.xml");
    }

    static void writeInventory(String text) throws Exception {
        // Creates the QuickScan folder first, since nothing may have made it yet. The write
        // replaces any earlier content.
        inventoryFile().getParentFile().mkdirs();
        Files.write(inventoryFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
