/*
 * Shows a weekly opening-hours widget: a row of round day buttons, a status line, and the time
 * slots of the selected day. A start overload stores the day list and selection colour, then init
 * inflates the layout once, picks the selected index, builds one button per list entry and fills
 * the time-slot text. The index buttonSelected links the list, the button list and the time-slot
 * text. Clicking a button moves the selection and refreshes the slots. The font and colour setters
 * need start to have run, since they use views and buttons that start creates.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class BOWOWeekPicker extends LinearLayout{

    private Context context;
    private View view;
    private LinearLayout generalLayout;
    private LinearLayout dayListFirstLinearLayout;
    private LinearLayout dayListSecondLinearLayout;
    private TextView actualTimeStatut;
    private TextView timeSlotList;
    /**
     * Each entry gives one button, in list order; its index matches the button's index in
     * textViewArrayList.
     */
    private ArrayList<BOWOWeekPickerOpeningTimeOnDay> openingTimeOnDayList;
    private ArrayList<TextView> textViewArrayList;
    /**
     * Index into both lists, not a day number.
     */
    private int buttonSelected;
    /**
     * Zero means unset; each start overload replaces it with 5 buttons per row.
     */
    private int limitOfTextInRow;
    private String selectionDayColor;
    /**
     * Asset file name kept so setLimitOfTextInRow can apply the font again after it rebuilds the
     * buttons.
     */
    private String daysFont;


    /* -- Construtors methods -- */

    public BOWOWeekPicker(Context c)
    {
        super(c);
        context = c;
    }

    public BOWOWeekPicker(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public BOWOWeekPicker(Context c, @Nullable AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        this.context = c;

    }

    public void start(ArrayList<BOWOWeekPickerOpeningTimeOnDay> openingTimeOnDayList, int daySelected, String actualTimeStatut, String dayColor)
    {
        this.openingTimeOnDayList = openingTimeOnDayList;
        selectionDayColor = dayColor;
        // A limit set earlier through setLimitOfTextInRow is kept.
        if(this.limitOfTextInRow == 0)
        {
            this.limitOfTextInRow = 5;
        }

        init(daySelected, actualTimeStatut);
    }

    public void start(ArrayList<BOWOWeekPickerOpeningTimeOnDay> openingTimeOnDayList, int daySelected, String actualTimeStatut)
    {
        this.openingTimeOnDayList = openingTimeOnDayList;
        selectionDayColor = "#FFFFFF";
        if(this.limitOfTextInRow == 0)
        {
            this.limitOfTextInRow = 5;
        }

        init(daySelected, actualTimeStatut);
    }

    public void start(ArrayList<BOWOWeekPickerOpeningTimeOnDay> openingTimeOnDayList, int daySelected, String actualTimeStatut, String dayColor, String fontTimeStatut, String fontDayAndHour)
    {
        this.openingTimeOnDayList = openingTimeOnDayList;
        selectionDayColor = dayColor;
        if(this.limitOfTextInRow == 0)
        {
            this.limitOfTextInRow = 5;
        }

        // The fonts are applied after init because init creates the day buttons and the inflated
        // text views they style.
        init(daySelected, actualTimeStatut);

        setTimeStatutTypeFace(fontTimeStatut);
        setDaysTextViewsTypeFace(fontDayAndHour);
    }


    /* -- Methods -- */

    private void init(int daySelected, String actualTimeStatut)
    {
        // A non-null view marks the layout as inflated, so calling start again reuses it and only
        // rebuilds the content.
        if(view == null)
        {
            view = inflate(context, R.layout.bowo_week_picker_layout, this);
            generalLayout = view.findViewById(R.id.general_layout);
            dayListFirstLinearLayout = view.findViewById(R.id.day_list_first_line);
            dayListSecondLinearLayout = view.findViewById(R.id.day_list_second_line);
            this.actualTimeStatut = view.findViewById(R.id.actual_time_statut);
            timeSlotList = view.findViewById(R.id.time_slot_list);
        }

        // The index is chosen first because displayButtonDayList fills the chosen button and
        // displayDayOpeningTime reads its slots.
        setButtonSelected(daySelected);
        displayTimeStatus(actualTimeStatut);
        displayButtonDayList();
        displayDayOpeningTime();
    }

    private TextView getDailyTextViewWithParams()
    {
        /* Convert dp sizes to pixels */
        Resources r = getResources();
        int marges = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics());
        int textViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, r.getDisplayMetrics());
        int textViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, r.getDisplayMetrics());

        /* Params set as pixels */
        LayoutParams layoutParamsTextView = new LayoutParams(textViewWidth, textViewHeight);
        TextView dayOnTheWeek = new TextView(context);
        dayOnTheWeek.setLayoutParams(layoutParamsTextView);
        dayOnTheWeek.setTextSize(15);
        dayOnTheWeek.setGravity(Gravity.CENTER);
        // The margin is set after setLayoutParams, but on the same params object, so the view
        // still uses it.
        layoutParamsTextView.setMargins(0, 0, marges, 0);

        /* If the general layout isn't large enough expand the parent layout */
        int neededGeneralWidth = openingTimeOnDayList.size() * (textViewWidth + marges);
        if(openingTimeOnDayList.size() > limitOfTextInRow)
        {
            neededGeneralWidth = limitOfTextInRow * (textViewWidth + marges);
        }
        int generalLayoutHeight = generalLayout.getLayoutParams().height;
        if(generalLayout.getLayoutParams().width < neededGeneralWidth)
        {
            generalLayout.setLayoutParams(new LayoutParams(neededGeneralWidth, generalLayoutHeight));
        }

        return dayOnTheWeek;
    }

    /**
     * Allow to set the actual time statut to the bowo week picker
    * */
    public void setOpenStatus(String openStatus)
    {
        displayTimeStatus(openStatus);
    }

    /**
     * Update the button selected
    * */
    private void setButtonSelected(int newDaySelectedParam)
    {
        if(newDaySelectedParam > 6)
        {
            buttonSelected = 0;
        }
        else
        {
            buttonSelected = 0;
            // Finds the first entry whose dayOfTheWeek equals the requested day.
            while(buttonSelected < openingTimeOnDayList.size() && newDaySelectedParam != openingTimeOnDayList.get(buttonSelected).dayOfTheWeek)
            {
                buttonSelected++;
            }

            if(buttonSelected == openingTimeOnDayList.size())
            {
                // No entry for this day tries the next day number. For entries with days 1, 2, 3
                // and a request of 5, it tries 5, 6, then 7. Above 6 it falls back to index 0, so
                // the recursion always ends.
                setButtonSelected(newDaySelectedParam + 1);
            }
        }
    }

    public int getLimitOfTextInRow()
    {
        return limitOfTextInRow;
    }

    public void setLimitOfTextInRow(int l)
    {
        limitOfTextInRow = l;

        // Before start has inflated the layout, only the limit is stored; start uses it later.
        if(view != null)
        {
            // The rebuilt buttons are new TextViews, so a text colour set earlier on the old ones
            // does not carry over. The days' font is applied again.
            displayButtonDayList();
            if(daysFont != null)
            {
                setDaysTextViewsTypeFace(daysFont);
            }
        }
    }

    public void setTimeStatutTypeFace(String f)
    {
        // The name is resolved under the assets "fonts/" folder.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + f);
        actualTimeStatut.setTypeface(tf);
    }

    public void setDaysTextViewsTypeFace(String f)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + f);
        daysFont = f;

        /* Day of the week */
        for(TextView t : textViewArrayList)
        {
            t.setTypeface(tf);
        }

        /* Open time slot list */
        timeSlotList.setTypeface(tf);
    }

    /**
     * The colour is not stored. A later click recolours the two buttons it touches from
     * selectionDayColor through displaySelectButton.
     */
    public void setColorTextViews(String color)
    {
        actualTimeStatut.setTextColor(Color.parseColor(color));

        /* Day of the week */
        for(TextView t : textViewArrayList)
        {
            t.setTextColor(Color.parseColor(color));
        }

        /* Open time slot list */
        timeSlotList.setTextColor(Color.parseColor(color));
    }

    /**
     * Allow to display the button day of the week to the bowo week picker
    * */
    private void displayButtonDayList()
    {
        // Both rows and the button list are cleared, so a rebuild never leaves buttons twice.
        dayListFirstLinearLayout.removeAllViews();
        dayListSecondLinearLayout.removeAllViews();
        textViewArrayList = new ArrayList<TextView>();
        for(int i = 0; i < openingTimeOnDayList.size(); i++)
        {
            TextView textView = getDailyTextViewWithParams();
            // Each listener keeps its own index. Using the loop variable directly would not
            // compile.
            final int finalI = i;
            textView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The old button is cleared before buttonSelected changes, because
                    // displaySelectButton takes the index to restyle.
                    displaySelectButton(false, buttonSelected);
                    buttonSelected = finalI;
                    displaySelectButton(true, buttonSelected);
                    displayDayOpeningTime();
                }
            });

            textView.setText(openingTimeOnDayList.get(i).day);
            textViewArrayList.add(textView);
            displaySelectButton(i == buttonSelected, i);
            // The first limitOfTextInRow buttons fill the first row; all the others go to the
            // second row.
            if(i < limitOfTextInRow)
            {
                dayListFirstLinearLayout.addView(textView);
            }
            else
            {
                dayListSecondLinearLayout.addView(textView);
            }
        }
    }

    //  return  a GradientDrawable
    private GradientDrawable getCircleDay(String bgColor, Boolean isSelected)
    {
        // Color.parseColor accepts forms such as "#RRGGBB". Selected buttons get a filled oval;
        // the others get a transparent one. Both have a 1-pixel outline in the same colour.
        int intColor = Color.parseColor(bgColor);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);

        if (isSelected)
        {
            // fill with the color if it is a button selected
            shape.setColor(intColor);
        }
        else
        {
            // transparent fill
            shape.setColor(Color.TRANSPARENT);
        }

        // outline
        shape.setStroke(1, intColor);
        return shape;
    }

    /**
     * Allow to display the bowo week picker select button of the week
     * */
    private void displaySelectButton(boolean forSelect, int selectButton)
    {
        textViewArrayList.get(selectButton).setBackground(getCircleDay(this.selectionDayColor, forSelect));

        if(forSelect)
        {
            // Subtracting from 0xffffff flips the RGB bits, and the OR makes the result opaque.
            // For "#FFFFFF", 0x00FFFFFF − 0xFFFFFFFF = 0x01000000, which ORs to 0xFF000000
            // (black). For "#000000" it gives 0xFFFFFFFF (white), so the text contrasts with the
            // fill.
            int invertColor = (0xffffff - Color.parseColor(this.selectionDayColor)) | 0xff000000;
            textViewArrayList.get(selectButton).setTextColor(invertColor);
        }
        else
        {
            // An unselected button shows its text in the selection colour on a transparent circle.
            textViewArrayList.get(selectButton).setTextColor(Color.parseColor(this.selectionDayColor));
        }
    }

    /**
     * Display the actual time statut in the bowo week picker
     * */
    private void displayTimeStatus(String _actualTimeStatut)
    {
        actualTimeStatut.setText(_actualTimeStatut);
    }

    /**
     * Display informations of opening in a day
     * */
    private void displayDayOpeningTime()
    {
        // Reads the raw slot text of the entry at the selected index.
        String dayOpenTime = openingTimeOnDayList.get(buttonSelected).openingTime;

        String modifiedDayOpenTime = "";

        Boolean addOfNextCharOK = false;
        Boolean noSpaceAfterNewLine = false;

        // Every second bullet ('\u2022') becomes a newline, and spaces or tabs right after that
        // newline are dropped. Writing B for the bullet, "X B Y B Z" becomes "X B Y ", a newline,
        // then "Z".
        for (char c: dayOpenTime.toCharArray())
        {
            // A character is skipped only when it is a space or tab following an inserted
            // newline.
            if((noSpaceAfterNewLine && (c == ' ' || c == '\t')) == false)
            {
                if(noSpaceAfterNewLine != false)
                {
                    // The first kept character ends the skip, so only the run of blanks just after
                    // a newline is dropped.
                    noSpaceAfterNewLine = false;
                }

                if(c == '\u2022')
                {
                    if(addOfNextCharOK)
                    {
                        c = '\n';
                        noSpaceAfterNewLine = true;
                    }

                    // This toggle makes bullets alternate: an odd bullet is kept and arms the next
                    // one to become a newline.
                    addOfNextCharOK = !addOfNextCharOK;
                }

                // The output is rebuilt one character at a time with string concatenation.
                modifiedDayOpenTime = modifiedDayOpenTime + c;
            }
        }

        timeSlotList.setText(modifiedDayOpenTime);
    }


    /* -- BOWOWeekPickerOpeningTimeOnDay class -- */

    /**
     * BOWOWeekPickerOpeningTimeOnDay is an object that manage all important informations on day of the week opening
    * */
    public static class BOWOWeekPickerOpeningTimeOnDay
    {
        public String day;
        public String openingTime;
        public int dayOfTheWeek;

        public BOWOWeekPickerOpeningTimeOnDay(String _day, String _openingTime, int _dayOfTheWeek)
        {
            day = _day;
            openingTime = _openingTime;
            dayOfTheWeek = _dayOfTheWeek;
        }
    }
}
