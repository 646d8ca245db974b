package ru.sytatec.quickscan;

import android.app.Application;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Resets the app's static state between tests and reads what the screen's tables show. */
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

    static List<String> texts(TableRow row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.add(((TextView) row.getChildAt(i)).getText().toString().trim());
        }
        return cells;
    }
}
