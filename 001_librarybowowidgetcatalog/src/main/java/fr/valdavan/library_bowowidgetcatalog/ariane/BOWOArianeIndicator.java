/*
 * Lays out one arrow-shaped item per string, left to right, as a clickable chain. start picks a
 * layout by position: the left-arrow layout for the first item, the between layout for middle
 * items and the right-arrow layout for the last, so a single string gets the right-arrow one. Each
 * item gets the id INDEX_OFFSET plus its index, so the next item can be placed to the right of it
 * with a 16dp overlap. A tap passes that item's string to the listener given to start.
 */
package fr.valdavan.library_bowowidgetcatalog.ariane;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valdavan.library_bowowidgetcatalog.R;

import java.util.List;

public class BOWOArianeIndicator extends RelativeLayout {

    protected Context context;
    protected List<String> folderList;
    protected BOWOOnClickListener onClickListener;
    /**
     * Item ids run from INDEX_OFFSET to INDEX_OFFSET + size - 1, which lets the RIGHT_OF rule
     * refer to the previous item.
     */
    private final int INDEX_OFFSET = 9000;
    /**
     * 0 keeps the text size from the item layouts; any positive value overrides it.
     */
    private float textSize = 0;

    public BOWOArianeIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public BOWOArianeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BOWOArianeIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Only affects items built by a later start call, because the size is read while items are
     * created.
     */
    public void setTextSizeBeforeStart(float textSize) {
        this.textSize = textSize;
    }

    public void start(List<String> folderList, BOWOOnClickListener onClickListener) {
        this.folderList = folderList;
        this.onClickListener = onClickListener;

        int count = 0;

        for (final String folder : folderList)
        {
            View view;
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(count == folderList.size() - 1) {
                view = li.inflate(R.layout.ariane_arrow_right, null);
            } else {
                if(count > 0 && count < folderList.size() - 1) {
                    view = li.inflate(R.layout.ariane_arrow_between, null);
                } else {
                    view = li.inflate(R.layout.ariane_arrow_left, null);
                }
            }

            view.setId(INDEX_OFFSET + count);
            // The first item gets no rules and keeps default placement; each later item is chained
            // right of the previous id with a negative start margin so the arrow shapes overlap.
            if(count > 0) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.RIGHT_OF, INDEX_OFFSET + count - 1);
                relativeParams.setMarginStart(dpToPx(-16));
                view.setLayoutParams(relativeParams);
            }

            TextView textView = view.findViewById(R.id.arrow_title);
            textView.setText(folder);

            if(textSize > 0) {
                textView.setTextSize(textSize);
            }

            addView(view);

            // Captures the loop's folder value, so each item reports its own string; with a null
            // listener, taps do nothing.
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(onClickListener != null) {
                        onClickListener.onClick(folder);
                    }
                }
            });

            ++count;
        }
    }

    /**
     * Uses the display's logical density, not its physical xdpi. At density 2 (320 dpi),
     * dpToPx(-16) gives -32.
     */
    public int pxToDp(int px)
    {
        // Divides by density and rounds: 100 px at density 3 is 33.33, which rounds to 33.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    /**
     * Multiplies by density and rounds to the nearest pixel; start uses it for the overlap margin
     * between items.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }
}
