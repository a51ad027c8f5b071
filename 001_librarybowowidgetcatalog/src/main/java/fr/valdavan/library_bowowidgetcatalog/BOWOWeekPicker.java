/*
 * Builds a picker of day circles from a list of day entries, highlights one of them, and shows
 * that day's opening-time text below a status line with a tinted clock icon. The XML constructors
 * read colors, fonts and how many days fit on the first row; missing colors fall back to the
 * defaults in init. Nothing is drawn until start is called. start inflates the layout once,
 * resolves the selected index, then builds the day circles and the hours text. The setters restyle
 * the views created there, so they need start to have run first; setLimitOfTextInRow only stores
 * its value until then.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class BOWOWeekPicker extends LinearLayout {

    /**
     * Fallback colors are kept as text, like every color here, and parsed with Color.parseColor
     * each time they are used.
     */
    protected static final String DEFAULT_GENERAL_TEXT_COLOR = "#000000";
    protected static final String DEFAULT_DAY_SELECTION_COLOR = "#FFFFFF";
    /**
     * Default number of day circles on the first row; entries beyond it go on the second row.
     */
    protected static final int DEFAULT_LIMIT_DAY_SELECTED = 5;

    /**
     * Root returned by inflate; a non-null value means the layout is built, which init and
     * setLimitOfTextInRow test.
     */
    private View view;
    private Context context;
    private ImageView iconTime;
    private TextView openingTimeTextView;
    private TextView timeStatutTextView;
    private ArrayList<BOWOWeekPickerOpeningTimeOnDay> openingTimeOnDayList;
    /**
     * Index of the highlighted entry, valid for both openingTimeOnDayList and textViewArrayList,
     * which are filled in the same order.
     */
    private int buttonSelected;
    private ArrayList<TextView> textViewArrayList;
    private LinearLayout dayListFirstLinearLayout;
    private LinearLayout dayListSecondLinearLayout;
    private LinearLayout generalLayout;

    private String fontOpenStatus;
    private String fontGeneral;
    private int limitOfTextInRow;
    private String generalTextColor;
    private String daySelectionColor;

    /**
     * Code-only constructor: colors stay null here and init fills in the defaults, while fonts
     * stay null so no typeface is applied.
     */
    public BOWOWeekPicker(Context context) {
        super(context);
        this.context = context;
        limitOfTextInRow = DEFAULT_LIMIT_DAY_SELECTED;
    }

    public BOWOWeekPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.BOWOWeekPicker, 0, 0);
        initAttributes(attrArray);
        attrArray.recycle();
    }

    public BOWOWeekPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.BOWOWeekPicker, defStyleAttr, 0);
        initAttributes(attrArray);
        attrArray.recycle();
    }

    /**
     * A missing color falls back to the default constants, while a missing font leaves its field
     * null so init skips that typeface.
     */
    protected void initAttributes(TypedArray attrArray){
        generalTextColor = attrArray.getString(R.styleable.BOWOWeekPicker_general_text_color);
        daySelectionColor = attrArray.getString(R.styleable.BOWOWeekPicker_day_selection_color);
        fontGeneral = attrArray.getString(R.styleable.BOWOWeekPicker_font_general);
        fontOpenStatus = attrArray.getString(R.styleable.BOWOWeekPicker_font_open_status);
        limitOfTextInRow = attrArray.getInteger(R.styleable.BOWOWeekPicker_limit_day_select, DEFAULT_LIMIT_DAY_SELECTED);

        if(generalTextColor == null) {
            generalTextColor = DEFAULT_GENERAL_TEXT_COLOR;
        }
        if(daySelectionColor == null) {
            daySelectionColor = DEFAULT_DAY_SELECTION_COLOR;
        }
    }

    /**
     * Must run before any setter that touches views; calling it again reuses the inflated views
     * and rebuilds the day list.
     */
    public void start(ArrayList<BOWOWeekPickerOpeningTimeOnDay> openingTimeOnDayList, int daySelected, String textOpenStatus) {
        this.openingTimeOnDayList = openingTimeOnDayList;
        init(daySelected, textOpenStatus);
    }

    private void init(int daySelected, String textOpenStatus){
        // Inflates into this layout only the first time, so repeated start calls do not stack
        // copies of the layout.
        if(view == null) {
            view = inflate(context, R.layout.bowo_week_picker_layout, this);
            generalLayout = view.findViewById(R.id.general_layout);
            dayListFirstLinearLayout = view.findViewById(R.id.day_list_first_line);
            dayListSecondLinearLayout = view.findViewById(R.id.day_list_second_line);
            timeStatutTextView = view.findViewById(R.id.actual_time_statut);
            openingTimeTextView = view.findViewById(R.id.time_slot_list);
            iconTime = view.findViewById(R.id.time_icon);
        }

        // Needed for the one-argument constructor, which never runs initAttributes.
        if(daySelectionColor == null) {
            daySelectionColor = DEFAULT_DAY_SELECTION_COLOR;
        }

        if(generalTextColor == null) {
            generalTextColor = DEFAULT_GENERAL_TEXT_COLOR;
        }

        // Order matters: the index must be resolved before displayButtonDayList highlights it and
        // displayDayOpeningTime reads it, and fonts come last because displayButtonDayList
        // recreates the day views.
        setButtonSelected(daySelected);
        displayTimeStatus(textOpenStatus);
        displayButtonDayList();
        displayDayOpeningTime();
        if(fontOpenStatus != null) {
            setTimeStatutTypeFace(fontOpenStatus);
        }
        if(fontGeneral != null) {
            setDaysTextViewsTypeFace(fontGeneral);
        }
    }

    /**
     * Creates one 53dp square day view with a 7dp end margin and, as a side effect, widens
     * generalLayout to fit the first row. Example at density 2: each cell is 106 + 14 = 120 px, so
     * seven entries with a limit of 5 ask for 600 px.
     */
    private TextView getDailyTextViewWithParams(){
        Resources r = getResources();
        int widthAndHeight = 53;
        int margins = 7;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                margins,
                r.getDisplayMetrics()
        );
        int pxWidthAndHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                widthAndHeight,
                r.getDisplayMetrics()
        );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pxWidthAndHeight, pxWidthAndHeight);
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(15);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);

        // The params object is already attached to the view, so margins set afterwards still take
        // effect.
        layoutParams.setMargins(0, 0, px, 0);
        int generalLayoutWidth = openingTimeOnDayList.size()* (pxWidthAndHeight + px);
        if(openingTimeOnDayList.size() > limitOfTextInRow) {
            generalLayoutWidth = limitOfTextInRow *(pxWidthAndHeight + px);
        }
        int generalLayoutHeight = generalLayout.getLayoutParams().height;
        int actualGeneralLayoutWidth = generalLayout.getLayoutParams().width;

        // Only grows the layout, never shrinks it; negative special widths such as match_parent
        // compare below any computed width and are replaced as well.
        if(actualGeneralLayoutWidth < generalLayoutWidth ) {
            generalLayout.setLayoutParams(new LinearLayout.LayoutParams(generalLayoutWidth, generalLayoutHeight));
        }

        return textView;
    }

    /**
     * Looks for the entry whose dayOfTheWeek equals daySelected; if none matches it retries with
     * the next day, and past 6 it falls back to index 0. Example: with entries for days 1, 2 and
     * 4, daySelected 3 gives index 2 (day 4), while daySelected 5 tries 6, then 7, and ends at 0.
     */
    private void setButtonSelected(int daySelected) {
        if(daySelected > 6) {
            buttonSelected = 0;
        }
        else {
            buttonSelected = 0;
            while(buttonSelected < openingTimeOnDayList.size() && daySelected != openingTimeOnDayList.get(buttonSelected).dayOfTheWeek) {
                buttonSelected = buttonSelected + 1;
            }
            if(buttonSelected == openingTimeOnDayList.size()) {
                setButtonSelected(daySelected + 1);
            }
        }
    }

    /**
     * Rebuilds every day view from scratch, so fonts must be applied again afterwards; the first
     * limitOfTextInRow entries go on the first row and the rest on the second.
     */
    private void displayButtonDayList() {
        dayListFirstLinearLayout.removeAllViews();
        dayListSecondLinearLayout.removeAllViews();
        textViewArrayList = new ArrayList<>();

        for(int i = 0; i < openingTimeOnDayList.size(); ++i) {
            final int finalI = i;
            TextView textView = getDailyTextViewWithParams();

            // A click removes the highlight from the previous entry before moving the index, then
            // refreshes the hours text for the new day.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    displaySelectButton(false, buttonSelected);
                    buttonSelected  = finalI;
                    displaySelectButton(true, buttonSelected);
                    displayDayOpeningTime();
                }
            });

            textView.setText(openingTimeOnDayList.get(i).day);
            // The view must be in the list before displaySelectButton runs, because that method
            // looks it up by index.
            textViewArrayList.add(textView);

            displaySelectButton(i == buttonSelected, i);

            if(i < limitOfTextInRow) {
                dayListFirstLinearLayout.addView(textView);
            }
            else {
                dayListSecondLinearLayout.addView(textView);
            }
        }
    }

    /**
     * Inverts each RGB channel and forces full alpha; subtracting from 0xFFFFFFFF never borrows,
     * so each channel c becomes 255 - c. Example: #FFFFFF parses to 0xFFFFFFFF, the subtraction
     * gives 0, and the OR yields opaque black.
     */
    private int invertColor(String color) {
        int colorParsed = Color.parseColor(color);
        return (0xFFFFFFFF - colorParsed) | 0xFF000000;
    }

    /**
     * A selected day gets a filled circle and inverted text so its label stays readable on the
     * fill; the others get a ring and the general text color.
     */
    private void displaySelectButton(boolean itsForSelect, int buttonSelect) {
        textViewArrayList.get(buttonSelect).setBackground(getCircleDay(daySelectionColor, itsForSelect));
        if(itsForSelect) {
            textViewArrayList.get(buttonSelect).setTextColor(invertColor(daySelectionColor));
        }
        else {
            textViewArrayList.get(buttonSelect).setTextColor(Color.parseColor(generalTextColor));
        }
    }

    /**
     * Reloads the clock icon asset on each call and tints it with SRC_IN, which keeps the icon's
     * shape but replaces its colors; if loading fails, the previous icon stays in place.
     */
    private void displayTimeStatus(String textOpenStatus) {
        Drawable drawable = null;
        try (InputStream stream = context.getAssets().open("icon_time.png")) {
            drawable = Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(drawable != null) {
            drawable.setColorFilter((Color.parseColor(generalTextColor)), PorterDuff.Mode.SRC_IN);
            iconTime.setBackground(drawable);
        }
        timeStatutTextView.setText(textOpenStatus);
        timeStatutTextView.setTextColor(Color.parseColor(generalTextColor));
    }

    /**
     * Opens the given path from the app's assets and returns null when it cannot be opened.
     */
    private Drawable getDrawableFromUrl(Context ctx, String url) {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(ctx.getAssets().open(url), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Example: "A • B • C • D" becomes "A • B \nC • D". The first bullet stays, the second turns
     * into a newline and drops the space after it, and the third stays again.
     */
    private void displayDayOpeningTime() {
        String openingTimeText = openingTimeOnDayList.get(buttonSelected).openingTime;
        String normalizedText = "";
        Boolean newLine = false;
        Boolean isNewLine = false;
        // every second bullet becomes a line break; spaces and tabs right after it are skipped
        for(char c : openingTimeText.toCharArray()) {
            // While isNewLine is set, spaces and tabs are dropped; the first other character
            // clears the flag and is handled normally, so a bullet right after a break still
            // counts toward the pairing.
            if(!isNewLine || (c != ' ' && c != '\t')) {
                if(isNewLine) {
                    isNewLine = false;
                }
                if(c == '\u2022') {
                    if(newLine) {
                        c = '\n';
                        isNewLine = true;
                    }
                    newLine = !newLine;
                }
                normalizedText += c;
            }
        }
        openingTimeTextView.setText(normalizedText);
        openingTimeTextView.setTextColor(Color.parseColor(generalTextColor));
    }

    /**
     * Oval background, filled with the color when selected and transparent otherwise, always
     * outlined by a 1 px stroke of the same color so unselected days show as a ring.
     */
    private GradientDrawable getCircleDay(String color, Boolean isSelected) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        if(isSelected) {
            shape.setColor((Color.parseColor(color)));
        } else {
            shape.setColor(Color.TRANSPARENT);
        }
        shape.setStroke(1, Color.parseColor(color));
        return shape;
    }

    /**
     * One day entry: day is the label on the circle, openingTime is the text shown when the entry
     * is selected, and dayOfTheWeek is what setButtonSelected matches; entries above 6 are never
     * matched.
     */
    public static class BOWOWeekPickerOpeningTimeOnDay {
        public String day;
        public String openingTime;
        public int dayOfTheWeek;

        public BOWOWeekPickerOpeningTimeOnDay(String day, String openingTime, int dayOfTheWeek) {
            this.day = day;
            this.openingTime = openingTime;
            this.dayOfTheWeek = dayOfTheWeek;
        }
    }

    // setter
    public void setOpenStatus(String openStatus) {
        // Updates only the status line and icon; start must have run because init looks up these
        // views.
        displayTimeStatus(openStatus);
    }

    public int getLimitOfTextInRow() {
        return limitOfTextInRow;
    }

    /**
     * Before start the value is only stored for init; afterwards the day views are rebuilt and the
     * general font is applied to them again. A smaller limit does not narrow generalLayout.
     */
    public void setLimitOfTextInRow(int limitOfTextInRow) {
        this.limitOfTextInRow = limitOfTextInRow;
        if(view != null) {
            displayButtonDayList();
            if(fontGeneral != null) {
                setDaysTextViewsTypeFace(fontGeneral);
            }
        }
    }

    public void setTimeStatutTypeFace(String font){
        // Loads the font file from the assets fonts/ folder, using the file name exactly as
        // passed.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        timeStatutTextView.setTypeface(tf);
    }

    /**
     * Applies one typeface to every current day view and to the hours text; views that a later
     * rebuild creates need it applied again.
     */
    public void setDaysTextViewsTypeFace(String font) {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
        for (TextView textView : textViewArrayList) {
            textView.setTypeface(tf);
        }
        openingTimeTextView.setTypeface(tf);
    }

    /**
     * Stores the color for later rebuilds and repaints the views already built; the selected day
     * keeps its inverted selection color rather than taking the new one.
     */
    public void setGeneralTextColor(String color){

        this.generalTextColor = color;

        // set time status color
        timeStatutTextView.setTextColor(Color.parseColor(color));

        // set day list color
        for(int i = 0 ; i < textViewArrayList.size(); ++i) {
            if(i != buttonSelected)
                textViewArrayList.get(i).setTextColor(Color.parseColor(color));
            else {
                textViewArrayList.get(i).setTextColor(invertColor(this.daySelectionColor));
            }
        }

        // set day opening time color
        openingTimeTextView.setTextColor(Color.parseColor(color));

        // set time icon color
        Drawable drawable = null;

        // Same re-tint as displayTimeStatus, so the clock icon follows the new color.
        try (InputStream stream = context.getAssets().open("icon_time.png")) {
            drawable = Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(drawable != null) {
            drawable.setColorFilter((Color.parseColor(generalTextColor)), PorterDuff.Mode.SRC_IN);
            iconTime.setBackground(drawable);
        }
    }

    /**
     * Refills every circle, but changes only the selected label's text, because unselected labels
     * use the general text color.
     */
    public void setDaySelectionColor(String color) {
        this.daySelectionColor = color;

        for(int i = 0 ; i < textViewArrayList.size(); ++i) {
            textViewArrayList.get(i).setBackground(getCircleDay(daySelectionColor, i == buttonSelected));
        }

        textViewArrayList.get(buttonSelected).setTextColor(invertColor(daySelectionColor));
    }
}
