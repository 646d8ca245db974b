/*
 * Tests the product card opened by a long press on a table row, and the photo screen opened from
 * it. After each card action the test builds the scan screen the card starts, so the screen chain
 * stays as in the app. answer clicks a card button, confirms or declines the dialog it shows, and
 * idles the looper so the dialog's work is done before the database is read. A photo is a file in
 * the QuickScan folder named after the product's article, such as A0.jpg for the product added
 * with id 0.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Jobs 15 and 16: the product card opened by a long press, and the product photo. */
@RunWith(RobolectricTestRunner.class)
public class ProductCardTest extends AppTestBase {

    /**
     * Two distinct mark codes shared with the other tests, so a mark list can hold one or both.
     */
    static final String MARK = InventoryFileTest.MARK, OTHER_MARK = ScanTest.OTHER_MARK;

    static ProductCard openCard(MainActivityScan scan, String barcode) {
        // The long press on the row opens the card, and next fails unless ProductCard was the
        // screen started.
        rowOf(scan, barcode).performLongClick();
        return next(ProductCard.class).get();
    }

    static void answer(ProductCard card, int button, int which) {
        card.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void type(ProductCard card, int field, String text) {
        ((EditText) card.findViewById(field)).setText(text);
    }

    @Test
    public void okStoresTheEditsAndTheScanScreenShowsThem() {
        addGoods(0, "4600000000017", "Молоко", "1", "2", "", "");
        ProductCard card = openCard(startScan(), "4600000000017");
        type(card, R.id.nameProduct, "Кефир");
        type(card, R.id.size, "L");
        // A leading zero is dropped when saving, so 05 is stored as 5.
        type(card, R.id.Quantity, "05");
        card.findViewById(R.id.OK_productCard).performClick();
        assertTrue(card.isFinishing());
        // Columns 2, 4 and 7 hold name, size and counted quantity.
        assertEquals("Кефир", column(0, 2));
        assertEquals("L", column(0, 4));
        assertEquals("5", column(0, 7));
        MainActivityScan scan = next(MainActivityScan.class).get();
        assertEquals("5", texts(rowOf(scan, "4600000000017")).get(5));
    }

    @Test
    public void cancelAndNoChangeNothing() {
        addGoods(0, "4600000000017", "Молоко", "1", "2", "", "");
        ProductCard card = openCard(startScan(), "4600000000017");
        type(card, R.id.nameProduct, "Кефир");
        // Declining the removal keeps the card open and leaves the typed name unsaved.
        answer(card, R.id.remove_productCard, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(card.isFinishing());
        card.findViewById(R.id.CancelProductCard).performClick();
        assertTrue(card.isFinishing());
        // Cancel discards the typed name, so the record keeps its original one.
        assertEquals("Молоко", column(0, 2));
        next(MainActivityScan.class);
    }

    @Test
    public void removalDeletesTheProductAndLaterCardsAndScansStillWork() {
        addGoods(0, "4600000000017", "Молоко", "1", "2", "", "");
        addGoods(1, "4600000000024", "Хлеб", "1", "2", "", "");
        addGoods(2, "4600000000031", "Сыр", "1", "2", "", "");
        // Removing the first product deletes its record, so column returns null, while ids 1 and 2
        // stay. The later lookups check that the remaining rows still map to the right records.
        answer(openCard(startScan(), "4600000000017"), R.id.remove_productCard, DialogInterface.BUTTON_POSITIVE);
        assertNull(column(0, 2));
        MainActivityScan scan = next(MainActivityScan.class).get();
        assertEquals(2, rows(scan).size());

        scan(scan, "4600000000031");
        // A scan after the removal raises that product's own count from 1 to 2 and leaves its
        // neighbour at 1.
        assertEquals("2", texts(rowOf(scan, "4600000000031")).get(5));
        assertEquals("1", texts(rowOf(scan, "4600000000024")).get(5));

        ProductCard card = openCard(scan, "4600000000024");
        type(card, R.id.Quantity, "7");
        card.findViewById(R.id.OK_productCard).performClick();
        assertTrue(card.isFinishing());
        // The card opened from the first row saves into record 1, not into record 0, which now has
        // no row.
        assertEquals("7", column(1, 7));
    }

    @Test
    public void markRemovalsKeepTheProduct() {
        // Counted quantity 2, with two marks in the counted mark list.
        addGoods(0, "4600000000017", "Молоко", "2", "2", "|" + MARK + "|" + OTHER_MARK + "|", "");
        answer(openCard(startScan(), "4600000000017"), R.id.removePastMarkData, DialogInterface.BUTTON_POSITIVE);
        // Removing the past mark drops the later mark: the list goes from two marks to one and the
        // count from 2 to 1.
        assertEquals("|" + MARK + "|", column(0, 9));
        assertEquals("1", column(0, 7));

        answer(openCard(next(MainActivityScan.class).get(), "4600000000017"), R.id.removeAllMarkData, DialogInterface.BUTTON_POSITIVE);
        // Removing all marks empties the list and sets the count to 0, but the product and its
        // name remain.
        assertEquals("", column(0, 9));
        assertEquals("0", column(0, 7));
        assertEquals("Молоко", column(0, 2));
    }

    @Test
    public void clearedQuantitySavesAndMarkRemovalThenCountsItAsZero() {
        addGoods(0, "4600000000017", "Молоко", "2", "2", "|" + MARK + "|" + OTHER_MARK + "|", "");
        ProductCard card = openCard(startScan(), "4600000000017");
        type(card, R.id.Quantity, "");
        card.findViewById(R.id.OK_productCard).performClick();
        // An emptied quantity is stored as the empty string.
        assertEquals("", column(0, 7));

        answer(openCard(next(MainActivityScan.class).get(), "4600000000017"), R.id.removePastMarkData, DialogInterface.BUTTON_POSITIVE);
        assertEquals("|" + MARK + "|", column(0, 9));
        // Starting from a blank count, the mark removal leaves one mark in the list and a count of
        // 0.
        assertEquals("0", column(0, 7));
    }

    static ImageView shownImage(ActivityController<ViewPhoto> view) {
        // ViewPhoto's content is a single ImageView, taken as the first child of
        // android.R.id.content.
        return (ImageView) ((ViewGroup) view.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void photoShowsOrThePlaceholderOnEveryLookAndClosingReturnsToTheCard() throws Exception {
        addGoods(0, "4600000000017", "Молоко", "1", "2", "", "");
        addGoods(1, "4600000000024", "Хлеб", "1", "2", "", "");
        File photo = new File(app().getFilesDir(), "QuickScan/A0.jpg");
        photo.getParentFile().mkdirs();
        // A 40 by 30 JPEG named after the first product's article, A0.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        openCard(startScan(), "4600000000017").findViewById(R.id.photoProductCard).performClick();
        ActivityController<ViewPhoto> view = next(ViewPhoto.class);
        assertEquals(40, ((BitmapDrawable) shownImage(view).getDrawable()).getBitmap().getWidth());
        // Destroying the photo screen returns to a rebuilt card that still shows the same product.
        view.destroy();
        assertEquals("Молоко", ((EditText) next(ProductCard.class).get().findViewById(R.id.nameProduct)).getText().toString());

        ProductCard card = openCard(startScan(), "4600000000024");
        // Two looks in a row check that the placeholder still shows after the card is rebuilt.
        // With no A1.jpg, the image is the view_photo_product view with a drawable 128 pixels
        // wide.
        for (int look = 0; look < 2; look++) {
            card.findViewById(R.id.photoProductCard).performClick();
            view = next(ViewPhoto.class);
            assertEquals(R.id.view_photo_product, shownImage(view).getId());
            assertEquals(128, shownImage(view).getDrawable().getIntrinsicWidth());
            view.destroy();
            card = next(ProductCard.class).get();
        }
    }
}
