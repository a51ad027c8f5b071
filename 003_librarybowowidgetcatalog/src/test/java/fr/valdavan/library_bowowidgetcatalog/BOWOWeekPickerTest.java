/*
 * Robolectric tests for BOWOWeekPicker, which lays day labels out in two rows, highlights one day
 * and shows that day's hours and an open status. Each test builds a new picker in a fresh activity
 * and calls start with a list of days, the day value to select and a status text, optionally with
 * a colour. The helpers read a day by one overall index across both rows and read a day's fill
 * from its GradientDrawable background.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

    private BOWOWeekPicker picker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new BOWOWeekPicker(activity);
        activity.setContentView(picker);
    }

    /**
     * Each entry carries the label "D" plus the value, an hours string of two bullet-led slots
     * whose closing hour is 10 plus the value, and the value itself; day 5 closes at 15h.
     */
    private static ArrayList<BOWOWeekPickerOpeningTimeOnDay> days(int... dayValues) {
        ArrayList<BOWOWeekPickerOpeningTimeOnDay> days = new ArrayList<>();
        for (int day : dayValues) {
            days.add(new BOWOWeekPickerOpeningTimeOnDay("D" + day, "\u2022 9h-12h \u2022 14h-" + (10 + day) + "h", day));
        }
        return days;
    }

    private int rowSize(int id) {
        return ((LinearLayout) picker.findViewById(id)).getChildCount();
    }

    private TextView day(int index) {
        LinearLayout first = picker.findViewById(R.id.day_list_first_line);
        // Indexes past the first row's size continue into the second row, so with five days in the
        // first row, index 5 is the second row's first child.
        return (TextView) (index < first.getChildCount() ? first.getChildAt(index)
                : ((LinearLayout) picker.findViewById(R.id.day_list_second_line)).getChildAt(index - first.getChildCount()));
    }

    private static int fill(TextView day) {
        // Reads the default colour of the background's fill, which expects each day's background
        // to be a GradientDrawable with a solid colour.
        return ((GradientDrawable) day.getBackground()).getColor().getDefaultColor();
    }

    private TextView view(int id) {
        return picker.findViewById(id);
    }

    @Test
    public void whiteDaysInRowsAndATapShowsThatDaysHours() {
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 2, "Open now");

        // With no limit set, seven days split into five and two.
        assertEquals(5, rowSize(R.id.day_list_first_line));
        assertEquals(2, rowSize(R.id.day_list_second_line));
        // The selected day has a white fill and black text; the others are transparent with white
        // text.
        assertEquals(Color.WHITE, fill(day(2)));
        assertEquals(Color.BLACK, day(2).getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, fill(day(0)));
        assertEquals(Color.WHITE, day(0).getCurrentTextColor());
        // Day 2's hours "• 9h-12h • 14h-12h" show with the second bullet turned into a line break.
        assertEquals("\u2022 9h-12h \n14h-12h", view(R.id.time_slot_list).getText().toString());
        assertEquals("Open now", view(R.id.actual_time_statut).getText().toString());

        // A tap moves the selection and the hours to the tapped day.
        day(5).performClick();
        assertEquals(Color.TRANSPARENT, fill(day(2)));
        assertEquals(Color.WHITE, fill(day(5)));
        assertEquals("\u2022 9h-12h \n14h-15h", view(R.id.time_slot_list).getText().toString());
    }

    @Test
    public void colourLimitAndTextSettersChangeWhatShows() {
        picker.setLimitOfTextInRow(3);
        picker.start(days(0, 1, 2, 3, 4, 5, 6), 0, "Open now", "#336699");
        assertEquals(3, rowSize(R.id.day_list_first_line));
        assertEquals(Color.parseColor("#336699"), fill(day(0)));
        // 0xCC9966 is each channel of 0x336699 taken from 0xFF (0xFF-0x33=0xCC, 0xFF-0x66=0x99,
        // 0xFF-0x99=0x66). The selected day's text is therefore the complement of the chosen fill,
        // while the other days' text takes the chosen colour.
        assertEquals(0xFFCC9966, day(0).getCurrentTextColor());
        assertEquals(Color.parseColor("#336699"), day(1).getCurrentTextColor());

        // Changing the limit after start rebuilds the rows: seven days become six and one.
        picker.setLimitOfTextInRow(6);
        assertEquals(6, rowSize(R.id.day_list_first_line));
        assertEquals(1, rowSize(R.id.day_list_second_line));

        // This one colour setter recolours the day text, the hours and the status together.
        picker.setColorTextViews("#FF0000");
        picker.setOpenStatus("Closed");
        assertEquals(Color.RED, day(0).getCurrentTextColor());
        assertEquals(Color.RED, view(R.id.time_slot_list).getCurrentTextColor());
        assertEquals(Color.RED, view(R.id.actual_time_statut).getCurrentTextColor());
        assertEquals("Closed", view(R.id.actual_time_statut).getText().toString());
    }

    @Test
    public void aMissingDaySelectsTheNextDayValueElseTheFirst() {
        // With values 1, 2 and 4 and value 3 asked for, the next higher value, 4 at index 2, is
        // selected. With 5 asked for, no value is higher, so the first day is selected.
        picker.start(days(1, 2, 4), 3, "");
        assertEquals(Color.WHITE, fill(day(2)));

        picker.start(days(1, 2, 4), 5, "");
        assertEquals(Color.WHITE, fill(day(0)));
    }
}
