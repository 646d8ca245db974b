/*
 * Covers loading the office inventory XML into the database through the drawer, writing it back on
 * finish, and the discrepancy view. goods builds one product element with every tag the file uses.
 * FILE holds three products: one with a mark list, one sold by weight, and one whose counted and
 * expected quantities already match. loadedScan writes FILE to the path the app reads, starts the
 * scan screen and triggers the load, which drawer waits on.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Jobs 3, 4 and 5: load the office's inventory file, write it back, show the discrepancies. */
@RunWith(RobolectricTestRunner.class)
public class InventoryFileTest extends AppTestBase {

    /**
     * A mark code used as the whole mark list of the first product; ProductCardTest reuses it.
     */
    static final String MARK = "0104600000000017215ABCDEFGHIJKL";

    static String goods(String name, String barcode, String packaging, String weightSign, String inFact, String dataBase1C, String marks) {
        // The article is always A- plus the barcode and the size always XL, so each row can be
        // predicted from its barcode. markInFact is always written empty.
        return "<goods><goodsName>" + name + "</goodsName><barcode>" + barcode + "</barcode><article>A-" + barcode
                + "</article><size>XL</size><packaging>" + packaging + "</packaging><weightSign>" + weightSign
                + "</weightSign><inFact>" + inFact + "</inFact><dataBase1C>" + dataBase1C
                + "</dataBase1C><markInFact></markInFact><markDataBase1C>" + marks + "</markDataBase1C></goods>";
    }

    static final String FILE = "<BarCodeData>"
            + goods("Молоко", "4600000000017", "бут", "false", "0", "2", "|" + MARK + "|")
            + goods("Сыр", "2300123000000", "кг", "true", "0", "1500", "")
            + goods("Хлеб", "4600000000024", "шт", "false", "1", "1", "") + "</BarCodeData>";

    static MainActivityScan loadedScan() throws Exception {
        writeInventory(FILE);
        MainActivityScan scan = startScan();
        drawer(scan, R.id.download_inventory);
        return scan;
    }

    @Test
    public void loadShowsTheGoodsOfTheFileWithEachFieldInItsColumn() throws Exception {
        MainActivityScan scan = loadedScan();
        // The columns are barcode, name with the barcode appended, article, size, then the
        // expected quantity before the counted one, such as 2 then 0 for the first product.
        assertEquals(Arrays.asList(
                Arrays.asList("4600000000017", "Молоко, 4600000000017", "A-4600000000017", "XL", "2", "0"),
                Arrays.asList("2300123000000", "Сыр, 2300123000000", "A-2300123000000", "XL", "1500", "0"),
                Arrays.asList("4600000000024", "Хлеб, 4600000000024", "A-4600000000024", "XL", "1", "1")), rows(scan));
        // Fields not on screen are checked in the database by id, which follows the order in the
        // file starting at 0.
        assertEquals("кг", column(1, 5));
        assertEquals("true", column(1, 6));
        assertEquals("|" + MARK + "|", column(0, 10));
    }

    @Test
    public void finishWritesEveryFieldAndTheFileLoadsBackToTheSameTable() throws Exception {
        MainActivityScan scan = loadedScan();
        // Counts one of the first product, so the file written back differs from the one loaded.
        scan(scan, "4600000000017");
        List<List<String>> counted = rows(scan);
        drawer(scan, R.id.finish_inventory);

        // Reads the second goods element back with the standard DOM parser and compares each tag's
        // text with the value it was loaded from.
        Element goods = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inventoryFile())
                .getElementsByTagName("goods").item(1);
        for (String[] field : new String[][]{{"goodsName", "Сыр"}, {"barcode", "2300123000000"}, {"article", "A-2300123000000"},
                {"size", "XL"}, {"packaging", "кг"}, {"weightSign", "true"}, {"inFact", "0"}, {"dataBase1C", "1500"}}) {
            assertEquals(field[1], goods.getElementsByTagName(field[0]).item(0).getTextContent());
        }

        // Emptying the database and loading the written file again must rebuild exactly the table
        // seen before finishing, including the count of 1 and the mark list.
        new MySQLiteHelper(app()).deleteAllData();
        drawer(scan, R.id.download_inventory);
        assertEquals(counted, rows(scan));
        assertEquals("1", column(0, 7));
        assertEquals("|" + MARK + "|", column(0, 10));
    }

    @Test
    public void discrepancyShowsOnlyDifferingRowsAndQuitShowsAll() throws Exception {
        MainActivityScan scan = loadedScan();
        drawer(scan, R.id.table_discrepancy);
        // Only the first two products differ between expected and counted quantities (2 against 0,
        // 1500 against 0). The third has 1 and 1 and is hidden.
        assertEquals(2, rows(scan).size());
        assertNull(rowOf(scan, "4600000000024"));
        drawer(scan, R.id.table_discrepancy_quit);
        assertEquals(3, rows(scan).size());
    }

    @Test
    public void discrepancyRowsKeepTheirProductForTapAndScan() throws Exception {
        // These records are seeded directly, with the matching product at id 0, so the visible
        // rows no longer sit at their database positions.
        addGoods(0, "4600000000024", "Хлеб", "1", "1", "", "");
        addGoods(1, "4600000000017", "Молоко", "0", "2", "", "");
        addGoods(2, "4600000000031", "Сыр", "0", "3", "", "");
        MainActivityScan scan = startScan();
        drawer(scan, R.id.table_discrepancy);
        rowOf(scan, "4600000000031").performClick();
        assertTrue(highlighted(rowOf(scan, "4600000000031")));
        // Tapping a filtered row selects that row's own product, whatever its place in the
        // shortened table.
        assertEquals("4600000000031", MainActivityScan.GTIN);
        scan(scan, "4600000000017");
        // A scan in the discrepancy view raises the counted quantity from 0 to 1 and highlights
        // the scanned row.
        assertEquals("1", texts(rowOf(scan, "4600000000017")).get(5));
        assertTrue(highlighted(rowOf(scan, "4600000000017")));
    }

    @Test
    public void emptyOrMalformedFileLeavesTheDatabaseAsItWas() throws Exception {
        addGoods(0, "4600000000017", "Молоко", "3", "5", "", "");
        MainActivityScan scan = startScan();
        // Three inputs: an empty file, a truncated document, and a well-formed file whose second
        // goods element lacks most tags. Each must leave the single earlier record in place.
        for (String text : new String[]{"", "<BarCodeData><goods><goodsName>Сыр",
                "<BarCodeData>" + goods("Сыр", "2300123000000", "кг", "true", "0", "1", "") + "<goods><goodsName>Хлеб</goodsName></goods></BarCodeData>"}) {
            writeInventory(text);
            drawer(scan, R.id.download_inventory);
            // The seeded row, with expected 5 and counted 3, is what remains after every attempt.
            assertEquals(Arrays.asList(Arrays.asList("4600000000017", "Молоко, 4600000000017", "A0", "M", "5", "3")), rows(scan));
        }
    }
}
