/*
 * Robolectric tests for BOWOArianeIndicator, a breadcrumb that turns a list of folder names into
 * one child view per name and passes the tapped name to a callback. The children are chained left
 * to right with RelativeLayout RIGHT_OF rules, and each one overlaps the one before it by a margin
 * given in dp.
 */
package fr.valdavan.library_bowowidgetcatalog.ariane;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valdavan.library_bowowidgetcatalog.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOWOArianeIndicatorTest {

    @Test
    public void breadcrumbShowsTheFoldersInOrderAndReportsTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BOWOArianeIndicator indicator = new BOWOArianeIndicator(activity);
        activity.setContentView(indicator);
        List<String> clicked = new ArrayList<>();
        // The callback receives the folder name, so collecting into a list records the taps in
        // order.
        indicator.start(Arrays.asList("Home", "Photos", "2026"), clicked::add);

        assertEquals(3, indicator.getChildCount());
        assertEquals("2026", ((TextView) indicator.getChildAt(2).findViewById(R.id.arrow_title)).getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getChildAt(1).getLayoutParams();
        // Each crumb is placed right of the one before it by that view's id.
        assertEquals(indicator.getChildAt(0).getId(), params.getRule(RelativeLayout.RIGHT_OF));

        indicator.getChildAt(2).performClick();
        indicator.getChildAt(0).performClick();
        assertEquals(Arrays.asList("2026", "Home"), clicked);
    }

    @Test
    public void arrowsOverlapBySixteenDpWhateverTheScreensPhysicalDpi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Setting xdpi to 1.5 times densityDpi makes a conversion based on the physical dpi give a
        // different result from one based on density.
        metrics.xdpi = metrics.densityDpi * 1.5f;
        BOWOArianeIndicator indicator = new BOWOArianeIndicator(activity);
        activity.setContentView(indicator);
        // The test passes a null callback because it makes no taps.
        indicator.start(Arrays.asList("Home", "Photos"), null);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getChildAt(1).getLayoutParams();
        // The expected margin is -16 dp turned into pixels with the logical density and rounded;
        // at density 2 that is -32.
        assertEquals(Math.round(-16 * metrics.density), params.getMarginStart());
    }
}
