/*
 * Robolectric tests for BOWOArianeIndicator, which turns a list of folder names into a row of
 * arrow views. They check which layout each arrow comes from, how arrows are chained, how a tap
 * reports its folder, and how a text size set before start reaches the titles. Reference colours
 * come from inflating each arrow layout on its own.
 */
package fr.valdavan.library_bowowidgetcatalog.ariane;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valdavan.library_bowowidgetcatalog.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOWOArianeIndicatorTest {

    private Activity activity;
    private BOWOArianeIndicator indicator;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        indicator = new BOWOArianeIndicator(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(indicator);
    }

    /**
     * Arrow backgrounds are plain ColorDrawables, so their colour identifies the arrow layout.
     */
    private int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Inflating the layout detached gives the reference colour to compare against.
     */
    private int layoutBackground(int layout) {
        return background(LayoutInflater.from(activity).inflate(layout, null));
    }

    private static TextView title(View view) {
        return view.findViewById(R.id.arrow_title);
    }

    @Test
    public void arrowsFollowTheFoldersAndATapReportsItsFolder() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // xdpi is set apart from densityDpi before start. The margin checked below is still −16 dp
        // scaled by density.
        metrics.xdpi = metrics.densityDpi * 1.5f;
        List<String> clicked = new ArrayList<>();
        indicator.start(Arrays.asList("Home", "Photos", "2026"), clicked::add);

        assertEquals(3, indicator.getChildCount());
        // The first arrow uses the left layout, middle arrows use the between layout, and the last
        // uses the right layout.
        int[] layouts = {R.layout.ariane_arrow_left, R.layout.ariane_arrow_between, R.layout.ariane_arrow_right};
        String[] folders = {"Home", "Photos", "2026"};
        for (int i = 0; i < 3; i++) {
            View arrow = indicator.getChildAt(i);
            assertEquals(layoutBackground(layouts[i]), background(arrow));
            assertEquals(folders[i], title(arrow).getText().toString());
        }
        // Each arrow is placed to the right of the previous one's id, with a negative start margin
        // that pulls it back over that arrow.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getChildAt(2).getLayoutParams();
        assertEquals(indicator.getChildAt(1).getId(), params.getRule(RelativeLayout.RIGHT_OF));
        assertEquals(Math.round(-16 * metrics.density), params.getMarginStart());

        // The listener receives the tapped arrow's folder name.
        indicator.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Photos"), clicked);
    }

    @Test
    public void oneFolderGivesARightArrowAndANullListenerIgnoresTaps() {
        // A single folder gets only the right-hand layout. With a null listener, a tap must not
        // throw.
        indicator.start(Arrays.asList("Home"), null);
        assertEquals(1, indicator.getChildCount());
        assertEquals(layoutBackground(R.layout.ariane_arrow_right), background(indicator.getChildAt(0)));
        indicator.getChildAt(0).performClick();
    }

    @Test
    public void textSizeSetBeforeStartReachesTheTitles() {
        indicator.setTextSizeBeforeStart(20);
        indicator.start(Arrays.asList("Home", "Photos"), null);
        // The size is given in sp and converted with the display metrics.
        float twentySp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics());
        assertEquals(twentySp, title(indicator.getChildAt(1)).getTextSize(), 0.01);

        BOWOArianeIndicator plain = new BOWOArianeIndicator(activity);
        // A size of zero leaves the title at the layout's own text size.
        plain.setTextSizeBeforeStart(0);
        plain.start(Arrays.asList("Home"), null);
        assertEquals(title(LayoutInflater.from(activity).inflate(R.layout.ariane_arrow_right, null)).getTextSize(),
                title(plain.getChildAt(0)).getTextSize(), 0.01);
    }
}
