/*
 * Builds a horizontal row of overlapping arrow views, one per string in the list given to start.
 * Each view is chained to the right of the one before it through generated IDs. A click on an
 * arrow passes that arrow's folder string to the supplied listener.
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

    /**
     * Added to each item's position to form its view ID, so item n can be placed with RIGHT_OF the
     * ID of item n-1.
     */
    private final int INDEX_OFFSET = 9000;
    protected BOWOOnClickListener onClickListener;

    protected Context context;
    protected List<String> folderList;

    public BOWOArianeIndicator(Context context) {
        super(context);
        this.context = context;
    }

    public BOWOArianeIndicator(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    public BOWOArianeIndicator(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.context = context;
    }

    public void start(List<String> folderList, BOWOOnClickListener onClickListener) {
        this.folderList = folderList;
        this.onClickListener = onClickListener;

        int count = 0;
        for (final String folder : folderList) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;

            // The last item gets the right arrow, middle items the between arrow, and the first
            // the left arrow. For three folders that gives left, between, right; a single folder
            // gets the right arrow, since count 0 equals size-1.
            if (count == folderList.size() - 1) {
                view = inflater.inflate(R.layout.ariane_arrow_right, null);
            } else if (count > 0 && count < folderList.size() - 1) {
                view = inflater.inflate(R.layout.ariane_arrow_between, null);
            } else {
                view = inflater.inflate(R.layout.ariane_arrow_left, null);
            }

            view.setId(INDEX_OFFSET + count);

            // The first view keeps default params and sits at the layout's start; each later view
            // is shifted back 16dp so the arrows overlap.
            if (count > 0) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.RIGHT_OF,INDEX_OFFSET + count - 1);
                rlp.setMarginStart(dpToPx(-16));
                view.setLayoutParams(rlp);
            }

            TextView titleTv = view.findViewById(R.id.arrow_title);
            titleTv.setText(folder);

            addView(view);

            // Captures the final folder and the listener parameter, so a null listener just makes
            // clicks do nothing.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(folder);
                    }
                }
            });

            count++;
        }
    }

    /**
     * Inverse of dpToPx; at density 2, 32px becomes 16dp.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        return Math.round(px / displayMetrics.density);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by the logical density, so at density 2 (320 dpi) -16dp becomes -32px.
        return Math.round(dp * displayMetrics.density);
    }
}
