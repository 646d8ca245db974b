/*
 * Drives the scan screen with EAN-13, weight and marking codes, and checks both the stored goods
 * row and the row shown on screen. Each test seeds goods with addGoods, sets the static
 * MainActivityScan switches it needs, starts the screen, then feeds codes through scan or, in the
 * last test, through a scanner broadcast. Refusals are checked through the latest toast. The
 * stored count, read with column(row, 7), and the shown count, read with counted, are expected to
 * agree.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: EAN-13, weight and marking codes, typed into the hidden field or broadcast by the scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

    /**
     * OTHER_MARK carries GTIN 04600000000017 after its leading 01, so it belongs to the same
     * product as barcode 4600000000017.
     */
    static final String MARK = InventoryFileTest.MARK, OTHER_MARK = "0104600000000017215ZYXWVUTSRQPO";

    /**
     * Reads the count from the sixth cell of the displayed row that holds this barcode.
     */
    static String counted(MainActivityScan scan, String barcode) {
        return texts(rowOf(scan, barcode)).get(5);
    }

    @Test
    public void knownEanCountsOneOnItsRow() {
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        addGoods(1, "4600000000024", "Хлеб", "0", "2", "", "");
        MainActivityScan scan = startScan();
        // Surrounding spaces are expected to be trimmed, so this scan still counts toward the
        // second row.
        scan(scan, " 4600000000024 ");
        scan(scan, "4600000000024");
        assertEquals("2", column(1, 7));
        assertEquals("2", counted(scan, "4600000000024"));
        assertTrue(highlighted(rowOf(scan, "4600000000024")));
        // The other row is untouched, so only the matching row is counted.
        assertEquals("0", counted(scan, "4600000000017"));
    }

    @Test
    public void limitRefusesTheScanPastTheAccountedQuantity() {
        MainActivityScan.CHECKBOXLIMITQUANTITY = "Yes";
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        MainActivityScan scan = startScan();
        scan(scan, "4600000000017");
        scan(scan, "4600000000017");
        // The first two scans stay within the accounted 2, so no toast appears yet.
        assertNull(ShadowToast.getLatestToast());
        scan(scan, "4600000000017");
        assertEquals("2", column(0, 7));
        assertEquals("2", counted(scan, "4600000000017"));
        // The third scan is refused, and the toast names the product in parentheses.
        assertEquals(scan.getString(R.string.overLimit) + "(Молоко)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void limitRefusesTheMarkPastTheAccountedQuantity() {
        MainActivityScan.CHECKBOXLIMITQUANTITY = "Yes";
        MainActivityScan.MARKMODE = "Yes";
        MainActivityScan.READQRNOW = "Yes";
        // The last addGoods argument lists accounted marks, each enclosed by '|'.
        addGoods(0, "4600000000017", "Молоко", "0", "1", "", "|" + OTHER_MARK + "|");
        MainActivityScan scan = startScan();
        scan(scan, MARK);
        assertNull(ShadowToast.getLatestToast());
        // With mark mode off, OTHER_MARK (an accounted mark) still hits the limit of 1 left by the
        // first scan.
        MainActivityScan.MARKMODE = "No";
        scan(scan, OTHER_MARK);
        assertEquals(scan.getString(R.string.overLimit) + "(Молоко)", ShadowToast.getTextOfLatestToast());
        MainActivityScan.MARKMODE = "Yes";
        scan(scan, OTHER_MARK);
        // Two toasts in total means the mark-mode scan was refused too, and the count stays at 1.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("1", column(0, 7));
        // Column 9 holds only the marks counted so far, not the accounted list.
        assertEquals("|" + MARK + "|", column(0, 9));
        assertEquals("1", counted(scan, "4600000000017"));
    }

    @Test
    public void unknownEanAddsAnUnknownItemOnlyWhenThatSettingIsOn() {
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        MainActivityScan scan = startScan();
        scan(scan, "4600000000031");
        // With the new-product setting off, an unknown code adds no row.
        assertEquals(1, rows(scan).size());
        assertEquals(scan.getString(R.string.addNewProductNoSettings), ShadowToast.getTextOfLatestToast());

        MainActivityScan.CHECKBOXNEWPRODUCT = "Yes";
        scan(scan, "4600000000031");
        assertEquals(scan.getString(R.string.UnknownItem), column(1, 2));
        assertEquals("1", column(1, 7));
        assertEquals("1", counted(scan, "4600000000031"));
    }

    @Test
    public void codeOfFewerThanThirteenDigitsIsNoBarcode() {
        MainActivityScan scan = startScan();
        // Twelve digits is one short of EAN-13, so the code is rejected.
        scan(scan, "460000000001");
        assertEquals(scan.getString(R.string.noBarcodeData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weightCodeAddsItsGramsToTheProductOfItsFirstSevenDigits() {
        addGoods(0, "2300123000000", "Сыр", "100", "1500", "", "");
        MainActivityScan scan = startScan();
        // The first seven digits 2300123 pick the row ending in zeros. Digits 8 to 12 (01234) add
        // 1234 to the starting 100, giving 1334.
        scan(scan, "2300123012345");
        assertEquals("1334", column(0, 7));
        assertEquals("1334", counted(scan, "2300123000000"));
    }

    @Test
    public void markModeReadsTheGtinAndCountsEachMarkOnce() {
        MainActivityScan.MARKMODE = "Yes";
        MainActivityScan.READQRNOW = "Yes";
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        MainActivityScan scan = startScan();
        scan(scan, MARK + "\u001d91EE06");
        scan(scan, OTHER_MARK);
        assertEquals("|" + MARK + "|" + OTHER_MARK + "|", column(0, 9));
        assertEquals("2", counted(scan, "4600000000017"));

        // Scanning a mark again is refused and leaves the count at 2.
        scan(scan, MARK);
        assertEquals(scan.getString(R.string.doubleQRCode) + "(Молоко)", ShadowToast.getTextOfLatestToast());
        assertEquals("2", column(0, 7));

        // The toast shows the GTIN without its leading zero, for which no product exists.
        scan(scan, "0104600000000024215ABCDEFGHIJKL");
        assertEquals(scan.getString(R.string.noProductGTIN) + "(4600000000024)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outsideMarkModeAMarkIsFoundAmongTheAccountedMarks() {
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "|" + OTHER_MARK + "|" + MARK + "|");
        MainActivityScan scan = startScan();
        scan(scan, MARK);
        assertEquals("1", column(0, 7));
        // Scanning one accounted mark leaves only that mark in the counted list.
        assertEquals("|" + MARK + "|", column(0, 9));
        assertEquals("1", counted(scan, "4600000000017"));
    }

    @Test
    public void scannerBroadcastCountsLikeATypedCode() {
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        MainActivityScan scan = startScan();
        app().sendBroadcast(new Intent("com.android.scanner.broadcast").putExtra("scandata", "4600000000017"));
        // The broadcast is handled on the main looper, so it must run before the asserts.
        idle();
        assertEquals("1", column(0, 7));
        assertEquals("1", counted(scan, "4600000000017"));
    }
}
