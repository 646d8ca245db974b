/*
 * Launches the app as the launcher would and checks that the splash screen starts MainActivityScan
 * after between 4400 and 4600 ms, then finishes. It then builds the scan screen from the started
 * intent and checks the heading of the last title row.
 */
package ru.sytatec.quickscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1, and the README's start command: the app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartQuickScanTest extends AppTestBase {

    @Test
    public void splashHandsOverToScanScreenAfterItsTime() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<StartQuickScan> splash = Robolectric.buildActivity(StartQuickScan.class, launch).create();
        // The time is taken right after create, because the handover delay is measured from there.
        long created = SystemClock.uptimeMillis();
        splash.start().resume().visible();

        // Idles only the time left until create plus 4400 ms, since start and resume may have
        // moved the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 4400 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(splash.get().isFinishing());

        // 200 ms more (4600 ms in all) must trigger the handover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivityScan.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivityScan scan = Robolectric.buildActivity(MainActivityScan.class, next).setup().get();
        // The last child of titleTable is the header row, and its second cell is checked.
        TableRow title = (TableRow) scan.titleTable.getChildAt(scan.titleTable.getChildCount() - 1);
        assertEquals(scan.getString(R.string.nameCol2), ((TextView) title.getChildAt(1)).getText().toString());
        System.out.println("Scan screen shown, title row: " + texts(title));
    }
}
