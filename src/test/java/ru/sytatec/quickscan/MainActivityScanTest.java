/*
 * Checks the scan screen's own behaviour. The table is filled from records added before launch,
 * and a tap moves the highlight and sets GTIN. The drawer's exit closes the screen, and the
 * orientation menu items store the choice and restart the screen. The toolbar icons toggle the
 * mark and QR-reading modes. Where a test needs a given starting mode, it sets the static fields
 * before startScan, because the base class blanks them before each test.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs 2, 12, 14, 17 and 18: the scan screen's table, toolbar and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScanTest extends AppTestBase {

    @Test
    public void tableShowsTheRecordsOfTheDatabase() {
        addGoods(0, "4600000000017", "Молоко", "3", "5", "", "");
        addGoods(1, "4600000000024", "Хлеб", "", "2", "", "");
        MainActivityScan scan = startScan();
        assertEquals(Arrays.asList(
                Arrays.asList("4600000000017", "Молоко, 4600000000017", "A0", "M", "5", "3"),
                Arrays.asList("4600000000024", "Хлеб, 4600000000024", "A1", "M", "2", "")), rows(scan));
    }

    @Test
    public void tappedRowIsHighlightedAndTheEarlierOneIsNot() {
        addGoods(0, "4600000000017", "Молоко", "0", "5", "", "");
        addGoods(1, "4600000000024", "Хлеб", "0", "2", "", "");
        MainActivityScan scan = startScan();
        rowOf(scan, "4600000000017").performClick();
        // The second tap clears the first row's highlight, so only the last tapped row is
        // highlighted, and GTIN follows its barcode.
        rowOf(scan, "4600000000024").performClick();
        assertFalse(highlighted(rowOf(scan, "4600000000017")));
        assertTrue(highlighted(rowOf(scan, "4600000000024")));
        assertEquals("4600000000024", MainActivityScan.GTIN);
    }

    @Test
    public void exitClosesTheScanScreen() throws Exception {
        MainActivityScan scan = startScan();
        drawer(scan, R.id.exit_activity);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void orientationIsChangedAndRemembered() {
        MainActivityScan scan = startScan();
        // Choosing landscape finishes the screen and saves LANDSCAPE under this preference key,
        // and next builds the restarted screen.
        shadowOf(scan).clickMenuItem(R.id.action_land);
        assertTrue(scan.isFinishing());
        assertEquals("LANDSCAPE", app().getSharedPreferences("ProgrammSettings", Context.MODE_PRIVATE)
                .getString("Screen_orientation_Portait_Landscape", ""));
        // Robolectric does not rotate on its own, so the qualifiers are switched before the
        // restarted screen is built. This loads the landscape layout, whose third header column
        // uses nameCol3l.
        RuntimeEnvironment.setQualifiers("land");
        scan = next(MainActivityScan.class).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scan.getRequestedOrientation());
        assertEquals(scan.getString(R.string.nameCol3l), texts(scan.rowTitleTable).get(2));

        shadowOf(scan).clickMenuItem(R.id.action_port);
        // Likewise for portrait: the qualifiers change before next builds the restarted screen.
        RuntimeEnvironment.setQualifiers("port");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next(MainActivityScan.class).get().getRequestedOrientation());
    }

    static void assertModes(MainActivityScan scan, String markMode, int modeIcon, String readQrNow, int readIcon) {
        assertEquals(markMode, MainActivityScan.MARKMODE);
        assertEquals(readQrNow, MainActivityScan.READQRNOW);
        // getCreatedFromResId gives the drawable resource an icon came from, so each mode value is
        // checked together with its icon.
        assertEquals(modeIcon, shadowOf(scan.menuCustom.findItem(R.id.modeSelect).getIcon()).getCreatedFromResId());
        assertEquals(readIcon, shadowOf(scan.menuCustom.findItem(R.id.gtinEanSelect).getIcon()).getCreatedFromResId());
    }

    @Test
    public void toolbarTogglesMarkModeAndQrReadingWithTheirIcons() {
        // Mark mode starts off and QR reading on. Each toolbar click flips its value between No
        // and Yes and swaps the icon: calc for No and ts for Yes in mark mode, qr for Yes and
        // barcode for No in reading. The second round returns to the start.
        MainActivityScan.MARKMODE = "No";
        MainActivityScan.READQRNOW = "Yes";
        MainActivityScan scan = startScan();
        assertModes(scan, "No", R.drawable.calc, "Yes", R.drawable.qr);
        shadowOf(scan).clickMenuItem(R.id.modeSelect);
        shadowOf(scan).clickMenuItem(R.id.gtinEanSelect);
        assertModes(scan, "Yes", R.drawable.ts, "No", R.drawable.barcode);
        shadowOf(scan).clickMenuItem(R.id.modeSelect);
        shadowOf(scan).clickMenuItem(R.id.gtinEanSelect);
        assertModes(scan, "No", R.drawable.calc, "Yes", R.drawable.qr);
    }
}
