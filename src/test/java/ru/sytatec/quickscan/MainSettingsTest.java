/*
 * Tests the settings screen reached from the scan screen's menu. The scan screen finishes when
 * settings open, and leaving settings by its back icon or the back key saves the values to the
 * ProgrammSettings preferences and starts the scan screen again. The first test then shows that
 * the scan screen reads the saved values back, including the broadcast action and extra name used
 * to receive scanner input.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the settings screen, kept in SharedPreferences and read by the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest extends AppTestBase {

    static MainSettings openSettings() {
        MainActivityScan scan = startScan();
        shadowOf(scan).clickMenuItem(R.id.mainSettings);
        assertTrue(scan.isFinishing());
        return next(MainSettings.class).get();
    }

    @Test
    public void backIconKeepsTheSettingsAndTheScanScreenUsesThem() {
        MainSettings settings = openSettings();
        // Defaults on a fresh start: weight prefix 23 and inventory mode selected.
        assertEquals("23", ((EditText) settings.findViewById(R.id.prefweigthProduct)).getText().toString());
        assertTrue(((CompoundButton) settings.findViewById(R.id.mode_inventory)).isChecked());
        assertTrue(((TextView) settings.findViewById(R.id.IPAdress)).getText().toString().endsWith(":" + MainActivityScan.wiFiIPData));
        ((EditText) settings.findViewById(R.id.prefweigthProduct)).setText("24");
        ((EditText) settings.findViewById(R.id.broadCastIntentAction)).setText("shop.scanner.DECODED");
        ((EditText) settings.findViewById(R.id.nameBarcodeVar)).setText("code");
        for (int id : new int[]{R.id.checkBoxNewProduct, R.id.checkLimitQuantity, R.id.readQRNow, R.id.mode_mark}) {
            ((CompoundButton) settings.findViewById(id)).setChecked(true);
        }
        settings.findViewById(R.id.imageButtonSettings).performClick();
        assertTrue(settings.isFinishing());
        // Blanking the statics means every Yes below must come from the saved preferences, not
        // from fields the settings screen set directly.
        resetStatics();
        addGoods(0, "2400123000000", "Сыр", "0", "5000", "", "");
        MainActivityScan scan = next(MainActivityScan.class).get();
        assertEquals("Yes", MainActivityScan.CHECKBOXNEWPRODUCT);
        assertEquals("Yes", MainActivityScan.CHECKBOXLIMITQUANTITY);
        assertEquals("Yes", MainActivityScan.READQRNOW);
        assertEquals("Yes", MainActivityScan.MARKMODE);
        // Flips mark mode back from Yes to No before the scan arrives.
        shadowOf(scan).clickMenuItem(R.id.modeSelect);
        // Scanner input arrives as a broadcast with the saved action and extra name. The code
        // starts with the saved weight prefix 24, and the test expects a counted quantity of 100
        // for product 2400123000000.
        app().sendBroadcast(new Intent("shop.scanner.DECODED").putExtra("code", "2400123001000"));
        // Delivers the broadcast to the receiver the scan screen registered.
        idle();
        assertEquals("100", column(0, 7));
    }

    @Test
    public void backKeyKeepsTheSettingsToo() {
        MainSettings settings = openSettings();
        ((EditText) settings.findViewById(R.id.prefweigthProduct)).setText("2");
        // Clicking the field with a one-character prefix is refused with a toast.
        settings.findViewById(R.id.prefweigthProduct).performClick();
        assertEquals(settings.getString(R.string.wrongWeigthSymbols), ShadowToast.getTextOfLatestToast());
        ((EditText) settings.findViewById(R.id.prefweigthProduct)).setText("25");
        ((CompoundButton) settings.findViewById(R.id.checkBoxNewProduct)).setChecked(true);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        next(MainActivityScan.class);
        // The saved values are read straight from the preferences, under the keys the settings
        // screen writes.
        assertEquals("25", app().getSharedPreferences("ProgrammSettings", Context.MODE_PRIVATE).getString("_WEIGTH_SIGN_", ""));
        assertEquals("Yes", app().getSharedPreferences("ProgrammSettings", Context.MODE_PRIVATE).getString("CHECKBOXNEWPRODUCT_No", ""));
    }
}
