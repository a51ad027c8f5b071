/*
 * Robolectric tests for BOWOWeekPicker. They check how start lays the days into two rows, selects
 * one, and shows that day's time slots and the open status. Later taps and setters restyle or
 * re-lay what is shown. Day labels come from a fixed table and their selection state is read from
 * each label's GradientDrawable fill.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valdavan.library_bowowidgetcatalog.BOWOWeekPicker.BOWOWeekPickerOpeningTimeOnDay;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOWOWeekPickerTest {

    /**
     * Labels indexed by day value, from 0 to 6.
     */
    private static final String[] DAYS = {"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"};
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ArrayList<BOWOWeekPickerOpeningTimeOnDay> days(int... dayValues) {
        ArrayList<BOWOWeekPickerOpeningTimeOnDay> days = new ArrayList<>();
        for (int day : dayValues) {
            // The second slot ends at 10 + day, so each day's text can be told apart: day 2 ends
            // at 12h and day 6 at 16h.
            days.add(new BOWOWeekPickerOpeningTimeOnDay(DAYS[day], "\u2022 9h-12h \u2022 14h-" + (10 + day) + "h", day));
        }
        return days;
    }

    /**
     * The layout attributes give a text colour of #112233 and a selection colour of #336699.
     */
    private BOWOWeekPicker fromLayout() {
        BOWOWeekPicker picker = new BOWOWeekPicker(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.general_text_color, "#112233")
                .addAttribute(R.attr.day_selection_color, "#336699")
                .build());
        activity.setContentView(picker);
        return picker;
    }

    private static LinearLayout row(BOWOWeekPicker picker, int id) {
        return picker.findViewById(id);
    }

    /**
     * Counts across both rows. With five labels in the first row, index 6 is child 1 of the second
     * row.
     */
    private static TextView day(BOWOWeekPicker picker, int index) {
        LinearLayout first = row(picker, R.id.day_list_first_line);
        return (TextView) (index < first.getChildCount() ? first.getChildAt(index)
                : row(picker, R.id.day_list_second_line).getChildAt(index - first.getChildCount()));
    }

    /**
     * Reads the solid fill of the label's background. It is transparent for unselected days.
     */
    private static int fill(TextView day) {
        return ((GradientDrawable) day.getBackground()).getColor().getDefaultColor();
    }

    private static String text(BOWOWeekPicker picker, int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void daysInRowsWithTheChosenDaySelectedAndATapShowsAnotherDay() {
        BOWOWeekPicker picker = fromLayout();
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 2, "Open now");

        // Seven days are split as five in the first row and two in the second.
        assertEquals(5, row(picker, R.id.day_list_first_line).getChildCount());
        assertEquals(2, row(picker, R.id.day_list_second_line).getChildCount());
        assertEquals("We", day(picker, 2).getText().toString());
        assertEquals(Color.parseColor("#336699"), fill(day(picker, 2)));
        assertEquals(0xFFCC9966, day(picker, 2).getCurrentTextColor());
        // Unselected labels keep a transparent fill and the general text colour.
        assertEquals(Color.TRANSPARENT, fill(day(picker, 0)));
        assertEquals(Color.parseColor("#112233"), day(picker, 0).getCurrentTextColor());
        // The slot text "• 9h-12h • 14h-12h" is shown with its second bullet and the space after
        // it turned into a line break, while the first bullet stays.
        assertEquals("\u2022 9h-12h \n14h-12h", text(picker, R.id.time_slot_list));
        assertEquals("Open now", text(picker, R.id.actual_time_statut));
        // The clock icon is tinted with the general text colour through SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#112233"), PorterDuff.Mode.SRC_IN),
                ((ImageView) picker.findViewById(R.id.time_icon)).getBackground().getColorFilter());

        // Tapping Su clears the fill of the previous day and shows its own slots ending at 16h.
        day(picker, 6).performClick();
        assertEquals(Color.TRANSPARENT, fill(day(picker, 2)));
        assertEquals(Color.parseColor("#336699"), fill(day(picker, 6)));
        assertEquals("\u2022 9h-12h \n14h-16h", text(picker, R.id.time_slot_list));
    }

    @Test
    public void settersAfterStartChangeWhatShows() {
        BOWOWeekPicker picker = fromLayout();
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 0, "Open now");

        picker.setOpenStatus("Closed");
        assertEquals("Closed", text(picker, R.id.actual_time_statut));

        // Lowering the limit re-lays the rows. The first row takes three and the second takes the
        // remaining four, beyond the limit.
        picker.setLimitOfTextInRow(3);
        assertEquals(3, row(picker, R.id.day_list_first_line).getChildCount());
        assertEquals(4, row(picker, R.id.day_list_second_line).getChildCount());

        picker.setGeneralTextColor("#FF0000");
        assertEquals(Color.RED, day(picker, 1).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) picker.findViewById(R.id.time_slot_list)).getCurrentTextColor());
        // Changing the general text colour does not reach the selected label, which keeps the
        // colour derived from the selection.
        assertEquals(0xFFCC9966, day(picker, 0).getCurrentTextColor());

        picker.setDaySelectionColor("#000000");
        assertEquals(Color.BLACK, fill(day(picker, 0)));
        assertEquals(Color.WHITE, day(picker, 0).getCurrentTextColor());
    }

    @Test
    public void aMissingDaySelectsTheNextDayValueElseTheFirst() {
        BOWOWeekPicker picker = fromLayout();
        // Day value 3 is missing, so the next value, 4, is selected. It sits at index 2.
        picker.start(days(1, 2, 4), 3, "");
        assertEquals(Color.parseColor("#336699"), fill(day(picker, 2)));

        // No value follows 5, so the first day, at index 0, is selected.
        picker.start(days(1, 2, 4), 5, "");
        assertEquals(Color.parseColor("#336699"), fill(day(picker, 0)));
    }

    @Test
    public void madeInCodeItKeepsFiveDaysARow() {
        BOWOWeekPicker picker = new BOWOWeekPicker(activity);
        activity.setContentView(picker);
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 0, "Open now");

        assertEquals(5, row(picker, R.id.day_list_first_line).getChildCount());
        assertEquals(2, row(picker, R.id.day_list_second_line).getChildCount());
        // Each label's width and gap are converted from dp and truncated to int separately before
        // the sum, so five of them give the expected layout width.
        int dayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, activity.getResources().getDisplayMetrics())
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, activity.getResources().getDisplayMetrics());
        assertEquals(5 * dayWidth, picker.findViewById(R.id.general_layout).getLayoutParams().width);
    }
}
