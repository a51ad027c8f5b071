/*
 * Robolectric tests for BOWOCalendar's month grid: its locale-dependent layout, navigation between
 * today's month and the month of dateMax, selecting a day, and the toasts for days that cannot be
 * picked. Every helper reads the grid through grid(), which first idles the main looper so that
 * adapter changes after a tap or month change are drawn. Dates are compared only by their day.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BOWOCalendarTest {

    private BOWOCalendar calendar;
    /**
     * Collects every date the calendar passes to its event handler.
     */
    private final List<Date> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendar = new BOWOCalendar(activity);
        activity.setContentView(calendar);
        calendar.setEventHandler(reported::add);
    }

    private static Date today(int plusDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day.getTime();
    }

    private static Date monthsAhead(int months) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        return day.getTime();
    }

    private static boolean sameDay(Date a, Date b) {
        return new SimpleDateFormat("yyyyMMdd").format(a).equals(new SimpleDateFormat("yyyyMMdd").format(b));
    }

    /**
     * Idling first lets pending adapter updates and layout run before the grid is read.
     */
    private GridView grid() {
        shadowOf(Looper.getMainLooper()).idle();
        return calendar.findViewById(R.id.calendar_grid);
    }

    private int position(Date day) {
        for (int i = 0; i < grid().getCount(); i++) {
            if (sameDay(day, (Date) grid().getItemAtPosition(i))) return i;
        }
        return -1;
    }

    /**
     * The grid's children cover only the visible items, so the adapter position is shifted by the
     * first visible position.
     */
    private TextView cell(int position) {
        return (TextView) grid().getChildAt(position - grid().getFirstVisiblePosition());
    }

    private void tap(int position) {
        // The position is passed both as the item position and as its id.
        grid().performItemClick(cell(position), position, position);
    }

    private String text(int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return calendar.findViewById(id).getVisibility();
    }

    /**
     * Matches the header format, month name and year with the first letter in upper case, for
     * example "Juin 2026" in French.
     */
    private static String title(Locale locale, Date month) {
        String title = new SimpleDateFormat("MMMM yyyy", locale).format(month);
        return title.substring(0, 1).toUpperCase() + title.substring(1);
    }

    @Test
    public void mondayFirstMonthInTheLocaleAndATapSelectsADay() {
        calendar.start(Locale.FRANCE);

        // 42 cells, six weeks of seven days.
        assertEquals(42, grid().getCount());
        Calendar first = Calendar.getInstance();
        first.setTime((Date) grid().getItemAtPosition(0));
        // In the French locale the grid starts on a Monday.
        assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The first of the month always falls in the first row.
        assertTrue(position(firstOfMonth.getTime()) < 7);
        assertEquals("L", text(R.id.mon_textview));
        assertEquals("D", text(R.id.sun_textview));
        assertEquals(title(Locale.FRANCE, new Date()), text(R.id.calendar_date_display));
        // Navigation cannot go before the current month, so the previous button is hidden.
        assertEquals(View.INVISIBLE, visibility(R.id.calendar_prev_button));
        assertEquals(View.VISIBLE, visibility(R.id.calendar_next_button));

        tap(position(today(0)));
        assertTrue(sameDay(today(0), calendar.getSelectedDate()));
        assertEquals(1, reported.size());
        // The selected cell gets the validate background.
        assertEquals(R.drawable.cell_background_validate, shadowOf(cell(position(today(0))).getBackground()).getCreatedFromResId());
    }

    @Test
    public void monthsMoveWithinTodayAndDateMaxAndANextMonthDayMovesThere() {
        Date dateMax = monthsAhead(2);
        // The US locale, a dateMax two months ahead and no closed dates.
        calendar.start(Locale.US, dateMax, new ArrayList<Date>());
        assertEquals("M", text(R.id.mon_textview));

        calendar.findViewById(R.id.calendar_next_button).performClick();
        assertEquals(title(Locale.US, monthsAhead(1)), text(R.id.calendar_date_display));
        assertEquals(View.VISIBLE, visibility(R.id.calendar_prev_button));
        assertEquals(View.VISIBLE, visibility(R.id.calendar_next_button));
        calendar.findViewById(R.id.calendar_next_button).performClick();
        // In the month of dateMax, next is hidden.
        assertEquals(View.INVISIBLE, visibility(R.id.calendar_next_button));

        Calendar afterMax = Calendar.getInstance();
        afterMax.setTime(dateMax);
        afterMax.add(Calendar.DAY_OF_MONTH, 1);
        // A day after dateMax shows the toast in the locale's language and selects nothing.
        tap(position(afterMax.getTime()));
        assertEquals("Day not selectable", ShadowToast.getTextOfLatestToast());

        calendar.findViewById(R.id.calendar_prev_button).performClick();
        calendar.findViewById(R.id.calendar_prev_button).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.calendar_prev_button));

        // The month starts within the first 7 cells and has at most 31 days, so it ends by cell
        // 37. Cell 41 therefore always belongs to the next month.
        Date nextMonthDay = (Date) grid().getItemAtPosition(41);
        tap(41);
        // Tapping a day of the following month moves the display to that month and selects the day
        // there.
        assertEquals(title(Locale.US, monthsAhead(1)), text(R.id.calendar_date_display));
        assertTrue(sameDay(nextMonthDay, calendar.getSelectedDate()));
        assertEquals(R.drawable.cell_background_validate, shadowOf(cell(position(nextMonthDay)).getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList(nextMonthDay), reported);
    }

    @Test
    public void pastClosedAndLateDaysCannotBePicked() {
        // In the French locale, dateMax is tomorrow and tomorrow is also a closed date.
        calendar.start(Locale.FRANCE, today(1), new ArrayList<>(Arrays.asList(today(1))));

        // Tomorrow is closed, the day after is past dateMax, and yesterday is in the past.
        // Yesterday is checked only when it is in the shown grid.
        List<Integer> unselectable = new ArrayList<>(Arrays.asList(position(today(1)), position(today(2))));
        if (position(today(-1)) >= 0) unselectable.add(position(today(-1)));
        for (int position : unselectable) {
            ShadowToast.reset();
            tap(position);
            assertEquals("Jour non sélectionnable", ShadowToast.getTextOfLatestToast());
        }
        // The closed day is drawn with the invalidate background.
        assertEquals(R.drawable.cell_background_invalidate, shadowOf(cell(position(today(1))).getBackground()).getCreatedFromResId());
        // After the rejected taps nothing is selected and nothing was reported.
        assertNull(calendar.getSelectedDate());
        assertTrue(reported.isEmpty());
    }
}
