/*
 * Checks the search flow of the scan screen. A search menu click opens the Qwerty input screen,
 * text is entered with Done, and the scan screen is then paused and resumed so that it redisplays
 * its rows. Matches are read back as the first cell of each shown row. Clicking the search button
 * again, or searching with empty text, restores the full list.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Job 11: search by name, code, article or size through the one-line input screen, and cancel. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /**
     * Needs an activity already set up, because the menu click and the next started Qwerty are
     * taken from it.
     */
    static void search(ActivityController<MainActivityScan> scan, String text) {
        shadowOf(scan.get()).clickMenuItem(R.id.search_button);
        Qwerty qwerty = next(Qwerty.class).get();
        EditText field = qwerty.findViewById(R.id.editTextString);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the field must close the input screen.
        assertTrue(qwerty.isFinishing());
        // Pausing and resuming mimics the return from Qwerty before rows are read.
        scan.pause().resume();
    }

    static List<String> barcodes(MainActivityScan scan) {
        List<String> barcodes = new ArrayList<>();
        for (List<String> row : rows(scan)) barcodes.add(row.get(0));
        return barcodes;
    }

    @Test
    public void searchShowsTheMatchesAndOpensTheFoundProductsCard() {
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        addGoods(1, "4600000000024", "Хлеб", "0", "2", "", "");
        addGoods(2, "4600000000031", "Шоколадное молоко", "0", "2", "", "");
        ActivityController<MainActivityScan> scan = Robolectric.buildActivity(MainActivityScan.class).setup();
        // Lower-case text matches both "Молоко" and "Шоколадное молоко", so matching ignores case
        // and finds substrings.
        search(scan, "молоко");
        assertEquals(List.of("4600000000017", "4600000000031"), barcodes(scan.get()));

        // A long click on a found row opens that product's card.
        rowOf(scan.get(), "4600000000031").performLongClick();
        ProductCard card = next(ProductCard.class).get();
        assertEquals("Шоколадное молоко", ((TextView) card.findViewById(R.id.nameProduct)).getText().toString());
    }

    @Test
    public void cancelOrAnEmptySearchShowsAllRows() {
        addGoods(0, "4600000000017", "Молоко", "0", "2", "", "");
        addGoods(1, "4600000000024", "Хлеб", "0", "2", "", "");
        ActivityController<MainActivityScan> scan = Robolectric.buildActivity(MainActivityScan.class).setup();
        search(scan, "a1");
        assertEquals(List.of("4600000000024"), barcodes(scan.get()));
        // A second click while a search is active cancels it.
        shadowOf(scan.get()).clickMenuItem(R.id.search_button);
        assertEquals(List.of("4600000000017", "4600000000024"), barcodes(scan.get()));

        search(scan, "");
        assertEquals(List.of("4600000000017", "4600000000024"), barcodes(scan.get()));
        // An empty search leaves the button ready to search again rather than to cancel.
        assertEquals("Searching", scan.get().modeSearchingOrCancelSearching);
    }
}
