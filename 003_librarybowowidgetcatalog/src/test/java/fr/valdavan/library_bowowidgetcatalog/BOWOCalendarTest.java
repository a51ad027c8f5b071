/*
 * Robolectric tests for BOWOCalendar, a month grid that opens on the current month, lets the user
 * move up to a caller-given last date, marks listed dates as closed and reports picked days
 * through its event handler. setUp builds a fresh activity and calendar for each test and sends
 * every reported date into a list, so each test starts with nothing reported. The helpers find a
 * day's cell by comparing yyyyMMdd strings with the adapter's items and click it through the grid.
 * Before reading the grid they idle the main looper, so queued layout work has already run.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BOWOCalendarTest {

    private Activity activity;
    private BOWOCalendar calendar;
    /**
     * Filled by the event handler set in setUp; a tap on a closed day must leave it empty.
     */
    private final List<Date> reported = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new BOWOCalendar(activity);
        activity.setContentView(calendar);
        calendar.setEventHandler(reported::add);
    }

    /**
     * Shifts the current moment in the default time zone, so later(Calendar.MONTH, 2) is two
     * months from now at the same time of day.
     */
    private static Date later(int field, int amount) {
        Calendar day = Calendar.getInstance();
        day.add(field, amount);
        return day.getTime();
    }

    /**
     * Idles the main looper on every call so posted adapter updates and layouts are done before
     * the grid is read; the cell and tap helpers call it again and again for that reason.
     */
    private GridView grid() {
        shadowOf(Looper.getMainLooper()).idle();
        return calendar.findViewById(R.id.calendar_grid);
    }

    /**
     * Matches on the calendar day only, so the time of day carried by the Date items never
     * matters.
     */
    private TextView cell(Date day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (int i = 0; i < grid().getCount(); i++) {
            if (format.format(day).equals(format.format((Date) grid().getItemAtPosition(i)))) {
                // getChildAt indexes visible children only, so the adapter position is shifted by
                // the first visible position; a grid scrolled down three rows would put position
                // 24 at child 3.
                return (TextView) grid().getChildAt(i - grid().getFirstVisiblePosition());
            }
        }
        // Failing here means a day outside the shown cells is reported as missing rather than
        // turning up later as a null cell.
        throw new AssertionError("no cell for " + day);
    }

    private void tap(Date day) {
        TextView cell = cell(day);
        int position = grid().getPositionForView(cell);
        // The position doubles as the item id.
        grid().performItemClick(cell, position, position);
    }

    private int visibility(int id) {
        return calendar.findViewById(id).getVisibility();
    }

    @Test
    public void frenchMonthWithClosedDaysHatchedAndATapPicksADay() {
        Date tomorrow = later(Calendar.DAY_OF_MONTH, 1);
        Date afterTomorrow = later(Calendar.DAY_OF_MONTH, 2);
        // The last selectable date is two months ahead, and tomorrow is the only closed day.
        calendar.start(later(Calendar.MONTH, 2), new ArrayList<>(Arrays.asList(tomorrow)));

        // Six weeks of seven cells, whatever the month's length.
        assertEquals(42, grid().getCount());
        Calendar first = Calendar.getInstance();
        first.setTime((Date) grid().getItemAtPosition(0));
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
        // The header shows the current month, not the month of the later last date.
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.FRANCE).format(new Date()),
                ((TextView) calendar.findViewById(R.id.calendar_date_display)).getText().toString());
        assertEquals(R.drawable.grey_hash, shadowOf(cell(tomorrow).getBackground()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.today), cell(new Date()).getCurrentTextColor());

        // A closed day shows a toast, and nothing is reported.
        tap(tomorrow);
        assertEquals("Jour non selectionnable", ShadowToast.getTextOfLatestToast());
        assertTrue(reported.isEmpty());

        tap(afterTomorrow);
        assertEquals(1, reported.size());
        assertEquals(R.drawable.cell_background_validate, shadowOf(cell(afterTomorrow).getBackground()).getCreatedFromResId());

        // A second tap on the picked day keeps it picked with white text rather than turning it
        // off.
        tap(afterTomorrow);
        TextView picked = cell(afterTomorrow);
        assertEquals(R.drawable.cell_background_validate, shadowOf(picked.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, picked.getCurrentTextColor());
    }

    @Test
    public void monthsMoveUpToDateMaxAcrossTheYear() {
        // With the last date thirteen months ahead, only forward navigation is offered at the
        // start.
        calendar.start(later(Calendar.MONTH, 13), new ArrayList<Date>());
        assertEquals(View.INVISIBLE, visibility(R.id.calendar_prev_button));
        assertEquals(View.VISIBLE, visibility(R.id.calendar_next_button));

        for (int month = 1; month <= 12; month++) {
            calendar.findViewById(R.id.calendar_next_button).performClick();
            assertEquals("month " + month, View.VISIBLE, visibility(R.id.calendar_prev_button));
            assertEquals("month " + month, View.VISIBLE, visibility(R.id.calendar_next_button));
        }
        // The thirteenth step reaches the month of the last date, where the next button hides.
        calendar.findViewById(R.id.calendar_next_button).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.calendar_next_button));
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.FRANCE).format(later(Calendar.MONTH, 13)),
                ((TextView) calendar.findViewById(R.id.calendar_date_display)).getText().toString());

        // Thirteen steps back return to the current month, the earliest one, where the previous
        // button hides.
        for (int month = 1; month <= 13; month++) {
            calendar.findViewById(R.id.calendar_prev_button).performClick();
        }
        assertEquals(View.INVISIBLE, visibility(R.id.calendar_prev_button));
    }

    @Test
    public void frenchWeekdayHeaderAndAPickedDayStaysWhiteWhenATapMovesTheMonth() {
        calendar.start(later(Calendar.MONTH, 3), new ArrayList<Date>());
        StringBuilder header = new StringBuilder();
        for (int id : new int[] {R.id.mon_textview, R.id.tue_textview, R.id.wed_textview, R.id.thu_textview,
                R.id.fri_textview, R.id.sat_textview, R.id.sun_textview}) {
            header.append(((TextView) calendar.findViewById(id)).getText());
        }
        // Weekday initials in French order, Monday first.
        assertEquals("LMMJVSD", header.toString());

        Calendar nextFirst = Calendar.getInstance();
        nextFirst.add(Calendar.MONTH, 1);
        nextFirst.set(Calendar.DAY_OF_MONTH, 1);
        // The first of next month is always among the 42 cells: at most six leading days plus at
        // most 31 days put it at index 37 or lower. Tapping it moves the display to that month and
        // keeps the day picked.
        tap(nextFirst.getTime());
        assertEquals(new SimpleDateFormat("MMM yyyy", Locale.FRANCE).format(nextFirst.getTime()),
                ((TextView) calendar.findViewById(R.id.calendar_date_display)).getText().toString());
        TextView picked = cell(nextFirst.getTime());
        assertEquals(R.drawable.cell_background_validate, shadowOf(picked.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, picked.getCurrentTextColor());
    }

    @Test
    public void theFirstOfTheMonthStandsInItsWeekdayColumnInAFarTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        // A zone whose date is not GMT's at this hour: a day behind before noon GMT, a day ahead after.
        int gmtHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // Etc/GMT+12 is twelve hours behind GMT and Pacific/Kiritimati fourteen ahead.
        TimeZone.setDefault(TimeZone.getTimeZone(gmtHour < 12 ? "Etc/GMT+12" : "Pacific/Kiritimati"));
        try {
            // The calendar is rebuilt after the default zone changes, so it and the dates the test
            // computes are all made under the far zone.
            calendar = new BOWOCalendar(activity);
            activity.setContentView(calendar);
            calendar.start(later(Calendar.MONTH, 2), new ArrayList<Date>());

            Calendar first = Calendar.getInstance();
            first.set(Calendar.DAY_OF_MONTH, 1);
            // Monday is the first column, Sunday the last.
            int column = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            TextView firstCell = cell(first.getTime());
            assertEquals(column, grid().getPositionForView(firstCell) % 7);
            assertEquals("1", firstCell.getText().toString());
        } finally {
            // Restores the default zone even when an assertion fails, because the setting is
            // JVM-wide and would leak into later tests.
            TimeZone.setDefault(saved);
        }
    }
}
