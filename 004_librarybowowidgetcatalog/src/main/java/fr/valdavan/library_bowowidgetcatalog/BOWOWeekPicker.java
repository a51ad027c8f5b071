/*
 * Shows a week of opening hours as round day buttons in up to two rows, with a status line and the
 * chosen day's hours beneath. A start overload stores the day list and selection colour, then init
 * inflates the layout once, picks the starting day, and fills the status, the buttons and the
 * hours text. The fields hold state that every display method reads. Clicking a button moves the
 * filled circle to it and shows its hours. The font and status setters touch views found in init,
 * so start must run first.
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

public class BOWOWeekPicker extends LinearLayout {
    private ArrayList<OpeningTimeAndDate> openingTimeAndDateList;
    private Context context;
    private String selectionDayColor;
    private ArrayList<TextView> textViewArrayList;
    /**
     * Index into openingTimeAndDateList, not a dayOfTheWeek value.
     */
    private int buttonSelected;
    /**
     * Number of buttons on the first row; 0 means unset, and start then uses 5.
     */
    private int limitOfTextInRow;
    /**
     * Kept so that buttons rebuilt by setLimitOfTextInRow get the same font again.
     */
    private String daysFont;

    private LinearLayout generalLayout;
    private LinearLayout dayListFirstLinearLayout;
    private LinearLayout dayListSecondLinearLayout;
    private TextView timeStatutTextView;
    private TextView openingTimeTextView;

    /**
     * Non-null once the layout has been inflated, which makes init skip inflating again and lets
     * setLimitOfTextInRow rebuild.
     */
    private View view;

    public BOWOWeekPicker(Context context) {
        super(context);
        this.context = context;
    }

    public BOWOWeekPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BOWOWeekPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    public void start (ArrayList<OpeningTimeAndDate> openingTimeAndDateList, int daySelected, String textOpenStatus, String selectionDayColor) {
        this.openingTimeAndDateList = openingTimeAndDateList;
        this.selectionDayColor = selectionDayColor;
        // A limit set through setLimitOfTextInRow before start is kept; only the unset 0 becomes
        // 5.
        if (limitOfTextInRow == 0)
            limitOfTextInRow = 5;
        init(daySelected, textOpenStatus);
    }

    public void start (ArrayList<OpeningTimeAndDate> openingTimeAndDateList, int daySelected, String textOpenStatus) {
        this.openingTimeAndDateList = openingTimeAndDateList;
        this.selectionDayColor = "#FFFFFF";
        if (limitOfTextInRow == 0)
            limitOfTextInRow = 5;
        init(daySelected, textOpenStatus);
    }


    public void start (ArrayList<OpeningTimeAndDate> openingTimeAndDateList, int daySelected, String textOpenStatus, String selectionDayColor, String openStatusFont, String hourAndDayFont) {
        this.openingTimeAndDateList = openingTimeAndDateList;
        this.selectionDayColor = selectionDayColor;
        if (limitOfTextInRow == 0)
            limitOfTextInRow = 5;
        init(daySelected, textOpenStatus);
        // Fonts are applied after init because init creates the status view and the day buttons
        // they style.
        setTimeStatutTypeFace(openStatusFont);
        setDaysTextViewsTypeFace(hourAndDayFont);
    }

    private void init(int daySelected, String textOpenStatus){
        if (view == null){
            view = inflate(context, R.layout.bowo_week_picker_layout, this);
            generalLayout = view.findViewById(R.id.general_layout);
            dayListFirstLinearLayout = view.findViewById(R.id.day_list_first_line);
            dayListSecondLinearLayout = view.findViewById(R.id.day_list_second_line);
            timeStatutTextView = view.findViewById(R.id.actual_time_statut);
            openingTimeTextView = view.findViewById(R.id.time_slot_list);
        }
        // The selection is resolved first because displayButtonDayList fills the circle at
        // buttonSelected and displayDayOpeningTime reads the hours at that index.
        setButtonSelected(daySelected);
        displayTimeStatus(textOpenStatus);
        displayButtonDayList();
        displayDayOpeningTime();
    }


    private TextView getDailyTextViewWithParams(){
        //margin
        Resources r = getResources();
        // The dp sizes are converted with the screen density; at density 2 the 7 dp margin is 14
        // px and the 53 dp size is 106 px.
        int margePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                7,
                r.getDisplayMetrics()
        );

        int widthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                53,
                r.getDisplayMetrics()
        );

        int heightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                53,
                r.getDisplayMetrics()
        );

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);

        TextView currentTextView = new TextView(context);
        currentTextView.setLayoutParams(layoutParams);

        currentTextView.setTextSize(15);

        // text color is the inverse of the selection color, fully opaque
        int colorInt = (0xFFFFFF - Color.parseColor(selectionDayColor)) | 0xFF000000;
        // For the default white, 0xFFFFFF minus 0xFFFFFFFF wraps to 0x01000000, and the OR turns
        // this into opaque black.
        currentTextView.setTextColor(colorInt);
        currentTextView.setGravity(Gravity.CENTER);
        // The params object is already attached to the view, so this right-only margin still takes
        // effect.
        layoutParams.setMargins(0,0, margePx, 0);


        // One row holds at most limitOfTextInRow buttons; with 7 days, a limit of 5 and density 2,
        // the width is 5 × (106 + 14) = 600 px.
        int largeurNeeded = openingTimeAndDateList.size() * (widthPx + margePx );

        if (openingTimeAndDateList.size() > limitOfTextInRow){
            largeurNeeded = limitOfTextInRow * (widthPx+margePx);
        }

        // The general layout is only ever widened, keeping its height, and this check runs again
        // for each button created.
        int hauteurBase = generalLayout.getLayoutParams().height;
        if (generalLayout.getLayoutParams().width < largeurNeeded)
            generalLayout.setLayoutParams(new LinearLayout.LayoutParams(largeurNeeded, hauteurBase));

        return currentTextView;
    }

    /**
     * Linear search for the first entry whose dayOfTheWeek equals daySelected; if none matches,
     * the loop ends at size and the first day is used.
     */
    private void setButtonSelected(int daySelected) {
        for (buttonSelected = 0;
             buttonSelected < openingTimeAndDateList.size() && daySelected != openingTimeAndDateList.get(buttonSelected).dayOfTheWeek;
             buttonSelected++);
        if (buttonSelected == openingTimeAndDateList.size())
            buttonSelected = 0;
    }

    private void displayButtonDayList() {
        // Both rows are emptied so that a rebuild doesn't add the buttons a second time.
        dayListFirstLinearLayout.removeAllViews();
        dayListSecondLinearLayout.removeAllViews();
        textViewArrayList = new ArrayList<>();
        for (int i = 0; i < openingTimeAndDateList.size(); i++ ) {
            // Copy of the loop index that the click listener can capture.
            final int finalI = i;
            TextView textView = getDailyTextViewWithParams();
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the old circle, stores the new index and fills that circle, then
                    // shows the new day's hours.
                    displaySelectButton(false, buttonSelected);
                    buttonSelected = finalI;
                    displaySelectButton(true, buttonSelected);
                    displayDayOpeningTime();
                }
            });
            textView.setText(openingTimeAndDateList.get(i).day);
            textViewArrayList.add(textView);
            // Runs after the add because displaySelectButton looks the button up in
            // textViewArrayList by index.
            displaySelectButton(i == buttonSelected, i);
            // Buttons beyond the limit go to the second row; 7 days with a limit of 5 give rows of
            // 5 and 2.
            if (i < limitOfTextInRow)
                dayListFirstLinearLayout.addView(textView);
            else
                dayListSecondLinearLayout.addView(textView);
        }
    }

    private void displaySelectButton(boolean itsForSelect, int buttonSelect) {
        textViewArrayList.get(buttonSelect).setBackground(getCircleDay(selectionDayColor, itsForSelect));
    }

    private void displayTimeStatus(String textOpenStatus) {
        timeStatutTextView.setText(textOpenStatus);
    }

    private void displayDayOpeningTime() {
        openingTimeTextView.setText(openingTimeAndDateList.get(buttonSelected).openingTime);
    }

    /**
     * The fill and the outline use the same colour, so an unselected day is shown as a ring and
     * the selected day as a filled disc.
     */
    private GradientDrawable getCircleDay(String color, Boolean isSelected){
        int intColor = Color.parseColor(color);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);

        if (isSelected)
            shape.setColor(intColor);
        else
            shape.setColor(Color.TRANSPARENT);

        // The stroke width is 1 pixel, not dp.
        shape.setStroke(1, intColor);

        return  shape;
    }

    public void setOpenStatus(String openStatus) {
        displayTimeStatus(openStatus);
    }

    public int getLimitOfTextInRow() {
        return limitOfTextInRow;
    }

    public void setLimitOfTextInRow(int limitOfTextInRow) {
        this.limitOfTextInRow = limitOfTextInRow;
        // Before start this only stores the value for later; afterwards the buttons are rebuilt,
        // and buttonSelected keeps the current choice.
        if (view != null) {
            displayButtonDayList();
            // The rebuilt buttons are new text views, so the days' font is applied again.
            if (daysFont != null)
                setDaysTextViewsTypeFace(daysFont);
        }
    }

    public void setTimeStatutTypeFace(String font){
        // The font is loaded from the assets folder under fonts/ using the given file name.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        timeStatutTextView.setTypeface(tf);
    }

    public void setDaysTextViewsTypeFace(String font){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        daysFont = font;
        for ( TextView textView: textViewArrayList) {
            textView.setTypeface(tf);
        }
        // The hours text uses the same font as the day buttons.
        openingTimeTextView.setTypeface(tf);

    }

    /**
     * One day of the picker: day is the button label, openingTime is shown when that day is
     * selected, and dayOfTheWeek is matched against the daySelected value given to start.
     */
    public static class OpeningTimeAndDate {
        public String day;
        public String openingTime;
        public int dayOfTheWeek;

        public OpeningTimeAndDate(String day, String openingTime, int dayOfTheWeek) {
            this.day = day;
            this.openingTime = openingTime;
            this.dayOfTheWeek = dayOfTheWeek;
        }
    }
}
