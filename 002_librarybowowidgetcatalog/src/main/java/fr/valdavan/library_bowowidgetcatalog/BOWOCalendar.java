/*
 * A month-view date picker built on a LinearLayout. start inflates the layout, labels the weekday
 * headers, wires the arrows and grid, then draws the current month. updateCalendar builds a
 * 42-cell grid from the Monday on or before the first of currentDate's month, hands it to a fresh
 * inner adapter, sets the title and shows or hides the arrows. Days from today through dateMax are
 * selectable unless listed in closedDayList. A valid tap restyles cells, may move to the tapped
 * day's month, then notifies the registered handler. start must run before updateCalendar, since
 * the widgets and the date fields are only assigned there.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BOWOCalendar extends LinearLayout
{
    // for logging
    private static final String LOGTAG = "Calendar View";

    // how many days to show, defaults to six weeks, 42 days
    private static final int DAYS_COUNT = 42;

    // default date format
    private static final String DATE_FORMAT = "MMMM yyyy";

    // date format
    private String dateFormat;

    // current calendar instance with the current date values
    private Calendar currentDate = Calendar.getInstance();
    // Date in the Calendar
    private Date displayedMonth;
    /**
     * Last selectable day, compared by day only; the one-argument start sets it ten years ahead.
     */
    private Date dateMax;
    /**
     * Days drawn with the invalidate background and rejected on tap, matched by year, month and
     * day.
     */
    private ArrayList<Date> closedDayList;
    /**
     * Used for the weekday letters and the title format, and compared with Locale.FRANCE to pick
     * the toast language.
     */
    private Locale locale;

    // CalendarEventHandler
    private BOWOCalendarEventHandler eventHandler = null;

    // widgets
    private TextView txtDate;
    private ImageView btnPrev;
    private ImageView btnNext;
    private GridView grid;

    // adapter for GridView
    private BOWOCalendarAdapter calendarAdapter;

    // Constructors
    public BOWOCalendar(Context context)
    {
        super(context);
    }

    public BOWOCalendar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BOWOCalendar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * A huge AT_MOST height lets the grid report its full content height instead of scrolling
     * inside a clipped area; shifting MAX_VALUE right by two keeps the size inside the 30 bits a
     * MeasureSpec can hold.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        //We allow the calendar to use all availaible height that the parent allow
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Sets no closed days and a limit ten years out. The order matters: inflation must come first
     * so findViewById can see the children, and updateCalendar needs the grid and title that
     * assignUiElements sets.
     */
    public void start(Locale locale)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);
        dateFormat = DATE_FORMAT;
        // displayedMonth and currentDate both start at now and must stay in step afterwards.
        displayedMonth = new Date();
        currentDate.setTime(displayedMonth);
        this.locale = locale;
        Calendar longTime = Calendar.getInstance();
        longTime.add(Calendar.YEAR, 10);
        this.dateMax = longTime.getTime();
        this.closedDayList = new ArrayList<>();
        setDaysTextView();
        assignUiElements();
        assignClickHandlers();
        updateCalendar(null);
    }

    /**
     * The caller's list is stored as given, not copied. Both dateMax and closedDayList must be
     * non-null, since the arrow and selectability checks read them on every redraw.
     */
    public void start(Locale locale, Date dateMax, ArrayList<Date> closedDayList)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_calendar, this);
        dateFormat = DATE_FORMAT;
        displayedMonth = new Date();
        currentDate.setTime(displayedMonth);
        this.dateMax = dateMax;
        this.locale = locale;
        this.closedDayList = closedDayList;
        setDaysTextView();
        assignUiElements();
        assignClickHandlers();
        updateCalendar(null);
    }

    /**
     * Each header gets the upper-cased first character of the locale's short day name. Setting
     * DAY_OF_WEEK moves within the current week, and only the name is used, so which week it is
     * does not matter.
     */
    private void setDaysTextView()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("E", locale);

        Calendar c = Calendar.getInstance();

        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        ((TextView) findViewById(R.id.mon_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());
        c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        ((TextView) findViewById(R.id.tue_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());
        c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        ((TextView) findViewById(R.id.wed_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());
        c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        ((TextView) findViewById(R.id.thu_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());
        c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        ((TextView) findViewById(R.id.fri_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());
        c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        ((TextView) findViewById(R.id.sat_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        ((TextView) findViewById(R.id.sun_textview)).setText(sdf.format(c.getTime()).substring(0,1).toUpperCase());

    }

    // assign UI elements to fields
    private void assignUiElements()
    {
        // layout is inflated, assign local variables to components
        btnPrev = findViewById(R.id.calendar_prev_button);
        btnNext = findViewById(R.id.calendar_next_button);
        txtDate = findViewById(R.id.calendar_date_display);
        grid = findViewById(R.id.calendar_grid);
    }

    /**
     * Prev is hidden unless the displayed month is after today's month, and Next is hidden unless
     * it is before dateMax's month. Example, same year: today's month index 2 and displayed month
     * 2 gives 2 < 2 false, so Prev is hidden; displayed month 3 gives 2 < 3 true, so Prev shows.
     */
    private void updateVisibilityChangeMonthButton()
    {
        Calendar c = Calendar.getInstance();
        Calendar cDateMax = Calendar.getInstance();
        cDateMax.setTime(dateMax);
        Calendar actualMonth = Calendar.getInstance();
        actualMonth.setTime(displayedMonth);

        if(c.get(Calendar.YEAR) >= actualMonth.get(Calendar.YEAR) &&
           !(c.get(Calendar.YEAR) == actualMonth.get(Calendar.YEAR) && c.get(Calendar.MONTH) < actualMonth.get(Calendar.MONTH)))
            btnPrev.setVisibility(INVISIBLE);
        else
            btnPrev.setVisibility(VISIBLE);

        // Mirror of the Prev test: any year past dateMax's year, or the same year with dateMax's
        // month not after the displayed one, hides Next.
        if(cDateMax.get(Calendar.YEAR) <= actualMonth.get(Calendar.YEAR) &&
           !(cDateMax.get(Calendar.YEAR) == actualMonth.get(Calendar.YEAR) && cDateMax.get(Calendar.MONTH) > actualMonth.get(Calendar.MONTH)))
            btnNext.setVisibility(INVISIBLE);
        else
            btnNext.setVisibility(VISIBLE);

    }

    // assign click handlers
    private void assignClickHandlers()
    {
        // add one update month
        btnNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // currentDate drives the grid and the title, while displayedMonth drives greying
                // and button visibility. Both must move together.
                currentDate.add(Calendar.MONTH, 1);
                displayedMonth.setTime(currentDate.getTime().getTime());
                // Passing the current selection lets the rebuilt grid highlight it again if it
                // falls among the new 42 cells.
                updateCalendar(calendarAdapter.selectedDay);
            }
        });

        // subtract one update month
        btnPrev.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                currentDate.add(Calendar.MONTH, -1);
                displayedMonth.setTime(currentDate.getTime().getTime());
                updateCalendar(calendarAdapter.selectedDay);
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter maps the tapped view back to its date through the views and dates it
                // recorded in getView.
                Date date = calendarAdapter.getDay((TextView) view);
                Calendar cDate = Calendar.getInstance();
                cDate.setTime(date);
                Calendar cNow = Calendar.getInstance();
                cNow.setTime(displayedMonth);

                if(!isDateSelectionnable(date))
                {
                    // Locales are compared by reference here, so French text appears when the
                    // caller passed that very constant.
                    if(locale == Locale.FRANCE)
                        Toast.makeText(getContext(), "Jour non sélectionnable", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getContext(), "Day not selectable", Toast.LENGTH_LONG).show();

                    return;
                }
                // A tap on the day already selected does nothing and sends no event.
                if(calendarAdapter.selectedDay != null && isDateEqual(date, calendarAdapter.selectedDay))
                    return;

                ((TextView)view).setTextColor(Color.WHITE);
                ((TextView)view).setTypeface(null, Typeface.BOLD);

                // Resets the previously checked cell to the plain background and black text. Bold
                // is kept only when that old selection is today, which matches how getView styles
                // today.
                if(calendarAdapter.getPositionChecked() != -1)
                {
                    TextView tv = calendarAdapter.getCheckedTextView();
                    tv.setBackgroundResource(R.drawable.cell_background);
                    tv.setTextColor(getResources().getColor(R.color.black));

                    if(!isDateEqual(calendarAdapter.selectedDay, new Date()))
                        tv.setTypeface(null, Typeface.NORMAL);
                }

                // Also records the date as the adapter's selectedDay, but only if the date is
                // among the recorded cells.
                calendarAdapter.setPositionChecked(date);
                view.setBackgroundResource(R.drawable.cell_background_validate);

                // A tap on a leading day from the previous month moves back one month and redraws
                // with that day selected. Example: displayed month index 4, tapped cell in month
                // 3, so the grid moves back to month 3.
                if(cDate.get(Calendar.YEAR) < cNow.get(Calendar.YEAR) ||
                        (cDate.get(Calendar.YEAR) == cNow.get(Calendar.YEAR) && cDate.get(Calendar.MONTH) < cNow.get(Calendar.MONTH)))
                {
                    currentDate.add(Calendar.MONTH, -1);
                    displayedMonth.setTime(currentDate.getTime().getTime());
                    updateCalendar(date);
                }
                // cNow was read before any move above, and the two tests exclude each other, so at
                // most one move happens per tap.
                if(cDate.get(Calendar.YEAR) > cNow.get(Calendar.YEAR) ||
                        (cDate.get(Calendar.YEAR) == cNow.get(Calendar.YEAR) && cDate.get(Calendar.MONTH) > cNow.get(Calendar.MONTH)))
                {
                    currentDate.add(Calendar.MONTH, 1);
                    displayedMonth.setTime(currentDate.getTime().getTime());
                    updateCalendar(date);
                }

                // A handler is optional; without one the tap only updates the view.
                if (eventHandler == null)
                    return;

                eventHandler.onDayClick( date);

            }
        });
    }

    // retrieves the selected date
    public Date getSelectedDate()
    {
        // Null until start has drawn a first grid.
        if(calendarAdapter==null)
            return null;

        return calendarAdapter.selectedDay;
    }

    public void updateCalendar(Date selectedDay)
    {
        ArrayList<Date> cells = new ArrayList<>();
        // A clone is used so that walking through the cells leaves currentDate on the displayed
        // month.
        Calendar calendar = (Calendar) currentDate.clone();

        // determine the cell for current month's beginning
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives Monday=0 up to
        // Saturday=5, and Sunday (-1) is mapped to 6. Example: a month starting on Wednesday (4)
        // gives 2, so the grid begins two days earlier, on Monday.
        int monthBeginningCell = calendar.get(Calendar.DAY_OF_WEEK) - 2;

        if(monthBeginningCell<0)
            monthBeginningCell = 6;

        // move calendar backwards to the beginning of the week
        calendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);

        // fill cells
        while (cells.size() < DAYS_COUNT)
        {
            // Six rows of seven cells always fit, since at most 6 leading days plus 31 days make
            // 37; getTime gives each cell its own Date.
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // update grid
        calendarAdapter = new BOWOCalendarAdapter(getContext(), cells, selectedDay);
        // A new adapter is made on every redraw, so the checked position and the recorded views
        // start over each time.
        grid.setAdapter(calendarAdapter);
        // update title
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, locale);
        String dateString = sdf.format(currentDate.getTime());

        // Upper-cases only the first character of the formatted month and year, as some locales
        // write month names in lower case.
        dateString = dateString.substring(0,1).toUpperCase() + dateString.substring(1, dateString.length());

        txtDate.setText(dateString);
        // Runs last, after displayedMonth has been updated by the caller.
        updateVisibilityChangeMonthButton();
    }

    // set calendar events handler
    public void setEventHandler( BOWOCalendarEventHandler eventHandler)
    {
        this.eventHandler = eventHandler;
    }

    // inner class, adapter for calendar view
    private class BOWOCalendarAdapter extends ArrayAdapter<Date>
    {
        /**
         * Used to inflate day cells when the grid offers no view to reuse.
         */
        private LayoutInflater inflater;
		/**
		 * The day drawn as selected; the outer class reads it directly for getSelectedDate and tap
		 * handling.
		 */
		private Date selectedDay;
        /**
         * Index into dayTextViewList of the highlighted cell, or -1 when none.
         */
        private int positionChecked;
        /**
         * Kept in step with dayList: both gain one entry on each getView call, so equal indexes
         * pair a view with its date in call order, not grid position.
         */
        private ArrayList<TextView> dayTextViewList;
        private ArrayList<Date> dayList;

        public BOWOCalendarAdapter( Context context, ArrayList<Date> days, Date selectedDay)
        {
            super(context, R.layout.control_calendar_day, days);
            dayTextViewList = new ArrayList<>();
            dayList = new ArrayList<>();
			this.selectedDay = selectedDay;
			this.positionChecked = -1;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Styles are applied in layers, and later ones win: reset, grey for unselectable or
         * other-month days, bold black for today, the plain cell background for in-range days,
         * closed days, then the selected day.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            Date date = getItem(position);
            Date today = new Date();

            // inflate item if it does not exist yet
            if (view == null)
                view = inflater.inflate(R.layout.control_calendar_day, parent,
                        false);

            // clear styling
            view.setBackgroundResource(0);
            ((TextView) view).setTypeface(null, Typeface.NORMAL);
            ((TextView) view).setTextColor(getResources().getColor(R.color.black));

            // isMonthEqual checks the month field only, so a day with the same month index in
            // another year is not greyed by this half.
            if(!isDateSelectionnable(date) || !isMonthEqual(date, displayedMonth))                       // ALL OTHER DAY
                ((TextView) view).setTextColor(getResources().getColor(R.color.greyed_out));

            if (isDateEqual(date, today) )  // TODAY
            {
                // if it is today, set it to bold
                ((TextView) view).setTypeface(null, Typeface.BOLD);
                ((TextView) view).setTextColor(getResources().getColor(R.color.black));
            }

            // && binds tighter than ||, so the background goes on today, on dateMax, or on any day
            // strictly between them.
            if (isDateEqual(date, today) || isDateEqual(date, dateMax) ||
                    isDateAfter(date, new Date()) && isDateBefore(date, dateMax))
                view.setBackgroundResource(R.drawable.cell_background);

            // Closed days get black text again even if greyed above; only the background marks
            // them.
            for (Date closedDay : closedDayList)
                if(isDateEqual(date, closedDay)) // CLOSED DAY
                {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.black));
                    view.setBackgroundResource(R.drawable.cell_background_invalidate);
                    break;
                }

			if (selectedDay != null && isDateEqual(date, selectedDay)) // SELECTED DAY
            {
                view.setBackgroundResource(R.drawable.cell_background_validate);
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setTypeface(null, Typeface.BOLD);
                // Taken before the add below, so it equals the index this view is about to
                // receive.
                positionChecked = dayTextViewList.size();
            }
                

            // set text
            ((TextView) view).setText(String.valueOf(date.getDate()));

            // add day textview to the list
            dayTextViewList.add((TextView)view);
            // Recorded for every call, including repeat calls for the same position.
            dayList.add(date);

            return view;
        }
		
        /**
         * Null when no cell is checked, so callers test getPositionChecked first.
         */
        public TextView getCheckedTextView()
        {
            if(positionChecked != -1)
                return dayTextViewList.get(positionChecked);

            return null;
        }

        /**
         * Searches the recorded dates by day; a null date clears the check, and an unmatched date
         * sets -1 while leaving selectedDay unchanged.
         */
        public void setPositionChecked(Date date)
        {
            if(date == null)
            {
                positionChecked = -1;
                return;
            }

            int i;
            for(i = 0; i < dayList.size(); i++)
                if(isDateEqual(dayList.get(i), date))
                {
                    positionChecked = i;
                    selectedDay = date;
                    return;
                }

            if(i == dayList.size())
                positionChecked = -1;
        }

        public int getPositionChecked()
        {
            return positionChecked;
        }

        /**
         * indexOf returns the first matching entry, and a view never recorded yields null.
         */
        public Date getDay(TextView textView)
        {
            if(dayTextViewList.contains(textView))
                return dayList.get(dayTextViewList.indexOf(textView));
            else
                return null;
        }
    }

    //Check if the date selected is selectable
    private Boolean isDateSelectionnable(Date date)
    {
        // Comparisons are day-level and strict, so today and dateMax themselves stay selectable.
        Date today = new Date();

        if(isDateBefore(date, today))
            return false;

        if(isDateAfter(date, dateMax))
            return false;
        for(int i = 0; i < closedDayList.size(); i++)
            if(isDateEqual(date, closedDayList.get(i)))
                return false;

        return true;
    }

    /**
     * Only the MONTH field is compared; the year is ignored.
     */
    private Boolean isMonthEqual(Date d1, Date d2)
    {
        Calendar cD1 = Calendar.getInstance();
        cD1.setTime(d1);
        Calendar cD2 = Calendar.getInstance();
        cD2.setTime(d2);

        return cD1.get(Calendar.MONTH) == cD2.get(Calendar.MONTH);
    }

    //Check if the two dates are the same (only day month and year)
    private boolean isDateEqual(Date d1,Date d2)
    {
        // Fields are read in the default time zone, so the time of day plays no part.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);

        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }

    //Check if date 1 is after date 2
    private boolean isDateAfter(Date d1,Date d2)
    {
        // The expression negates "d1 is on or before d2" tested by year, then month, then day.
        // Example, same year and month: days 10 and 9 make the day clause false, so the result is
        // true.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);

        return !(c1.get(Calendar.YEAR) <= c2.get(Calendar.YEAR) &&
                (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.MONTH) <= c2.get(Calendar.MONTH)) &&
                (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH) || c1.get(Calendar.DAY_OF_MONTH) <= c2.get(Calendar.DAY_OF_MONTH)));
    }

    //Check if date 1 is before date 2
    private boolean isDateBefore(Date d1,Date d2)
    {
        // Same shape as isDateAfter with the comparisons reversed; the same day of the month gives
        // false.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);

        return !(c1.get(Calendar.YEAR) >= c2.get(Calendar.YEAR) &&
                (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.MONTH) >= c2.get(Calendar.MONTH)) &&
                (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) || c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH) || c1.get(Calendar.DAY_OF_MONTH) >= c2.get(Calendar.DAY_OF_MONTH)));
    }

    // calendar event handler
    public interface BOWOCalendarEventHandler
    {
        /**
         * Called only after a valid tap on a newly selected day, and after any month change that
         * tap causes.
         */
        void onDayClick(Date date);
    }
}
