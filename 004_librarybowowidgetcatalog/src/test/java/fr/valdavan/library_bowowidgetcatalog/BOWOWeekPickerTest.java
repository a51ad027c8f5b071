/*
 * Robolectric tests for BOWOWeekPicker built through its attribute-set constructor, covering row
 * layout, selection, the hours display, the status text and the colour overload of start. Days are
 * laid across two rows and addressed by one index running through both; a day's fill is read from
 * its GradientDrawable background.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valdavan.library_bowowidgetcatalog.BOWOWeekPicker.OpeningTimeAndDate;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOWOWeekPickerTest {

    private BOWOWeekPicker picker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new BOWOWeekPicker(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(picker);
    }

    /**
     * Each day's hours are a single slot closing at 10 plus the value, so day 3 shows 9h-13h.
     */
    private static ArrayList<OpeningTimeAndDate> days(int... dayValues) {
        ArrayList<OpeningTimeAndDate> days = new ArrayList<>();
        for (int day : dayValues) {
            days.add(new OpeningTimeAndDate("D" + day, "9h-" + (10 + day) + "h", day));
        }
        return days;
    }

    private LinearLayout row(int id) {
        return picker.findViewById(id);
    }

    private TextView day(int index) {
        LinearLayout first = row(R.id.day_list_first_line);
        return (TextView) (index < first.getChildCount() ? first.getChildAt(index)
                : row(R.id.day_list_second_line).getChildAt(index - first.getChildCount()));
    }

    private static int fill(TextView day) {
        return ((GradientDrawable) day.getBackground()).getColor().getDefaultColor();
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void daysInRowsWithTheChosenDaySelectedAndATapMovesIt() {
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 3, "Open now");

        assertEquals(5, row(R.id.day_list_first_line).getChildCount());
        assertEquals(2, row(R.id.day_list_second_line).getChildCount());
        // Selected day 3 is white-filled; the unselected days are transparent with black text.
        assertEquals(Color.WHITE, fill(day(3)));
        assertEquals(Color.TRANSPARENT, fill(day(0)));
        assertEquals(Color.BLACK, day(0).getCurrentTextColor());
        assertEquals("9h-13h", text(R.id.time_slot_list));
        assertEquals("Open now", text(R.id.actual_time_statut));

        // Tapping day 6 moves the highlight and shows its hours; the earlier day loses its fill.
        day(6).performClick();
        assertEquals(Color.TRANSPARENT, fill(day(3)));
        assertEquals(Color.WHITE, fill(day(6)));
        assertEquals("9h-16h", text(R.id.time_slot_list));

        // The status can be changed after start without calling start again.
        picker.setOpenStatus("Closed");
        assertEquals("Closed", text(R.id.actual_time_statut));
    }

    @Test
    public void colourOverloadAndLimitSetBeforeStart() {
        // A limit set before start applies at start: seven days become three and four, with the
        // second row taking every day past the limit.
        picker.setLimitOfTextInRow(3);
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 1, "Open now", "#336699");
        assertEquals(3, row(R.id.day_list_first_line).getChildCount());
        assertEquals(4, row(R.id.day_list_second_line).getChildCount());
        assertEquals(Color.parseColor("#336699"), fill(day(1)));
        // Day 4 is unselected, and its text is 0xCC9966, each channel of 0x336699 taken from 0xFF.
        assertEquals(0xFFCC9966, day(4).getCurrentTextColor());

        picker.setLimitOfTextInRow(7);
        // A limit of seven puts every day in the first row and leaves the second empty.
        assertEquals(0, row(R.id.day_list_second_line).getChildCount());
    }

    @Test
    public void aMissingDaySelectsTheFirst() {
        // No entry has value 3, so the first entry, value 1, is selected and its hours 9h-11h are
        // shown.
        picker.start(days(1, 2, 4), 3, "");
        assertEquals(Color.WHITE, fill(day(0)));
        assertEquals("9h-11h", text(R.id.time_slot_list));
    }
}
