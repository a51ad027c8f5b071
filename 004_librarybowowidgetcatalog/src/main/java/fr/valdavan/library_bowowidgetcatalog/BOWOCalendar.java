/*
 * Plain TextView subclass whose three constructors only pass their arguments to the matching
 * TextView constructors, adding no state or behaviour.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BOWOCalendar extends TextView {
    public BOWOCalendar(Context context) {
        super(context);
    }

    public BOWOCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BOWOCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
