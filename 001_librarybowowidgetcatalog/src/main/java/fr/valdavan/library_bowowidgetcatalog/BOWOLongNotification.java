/*
 * A banner that slides in with a tinted icon, title and subtitle and slides out when closed. The
 * constructors read an optional font name, then init inflates the layout into this view, starts it
 * hidden, and loads two slide animations whose listeners change visibility: the slide-in shows the
 * view when it starts and the slide-out hides it when it ends. start restyles the banner on each
 * call but replays the slide-in only when the banner is hidden or its content hash changed.
 * Tapping the close icon hides it and blocks re-animation for a resource-defined delay.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BOWOLongNotification extends RelativeLayout {

    /**
     * Holds title hash + subtitle hash + color from the last start call; -1 before the first call,
     * so the first start always differs.
     */
    int hash;
    Context context;
    String fontGeneral;
    Animation fadeIn;
    Animation fadeOut;
    ImageView iconClose;
    ImageView iconToastImageView;
    TextView titleToastTextView;
    TextView subtitleToastTextView;
    LinearLayout container;
    View view;
    /**
     * True for a resource-defined delay after the close icon is tapped; while it is true, start
     * still updates the content but does not slide the banner in.
     */
    private boolean notifClosedByUser;

    public BOWOLongNotification(Context context) {
        super(context);
        init();
    }

    public BOWOLongNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initAttributes runs before init because init applies the font only when fontGeneral is
        // already set.
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.BOWOLongNotification, 0, 0);
        initAttributes(attrArray);
        init();
    }

    public BOWOLongNotification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.BOWOLongNotification, 0, 0);
        initAttributes(attrArray);
        init();
    }

    protected void initAttributes(TypedArray attrArray) {
        // A file name looked up under assets/fonts/; it is null when the attribute is absent, and
        // then the default typeface stays.
        fontGeneral = attrArray.getString(R.styleable.BOWOLongNotification_notification_font);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout and returns the root, so view is this
        // widget and hiding it hides the whole banner.
        view = inflater.inflate(R.layout.bowo_long_toast, this);
        view.setVisibility(GONE);
        iconToastImageView = view.findViewById(R.id.toast_icon);
        iconClose = view.findViewById(R.id.close_toast);
        titleToastTextView = view.findViewById(R.id.title);
        subtitleToastTextView = view.findViewById(R.id.subtitle);
        container = view.findViewById(R.id.long_notif_container);
        if (fontGeneral != null) setTextViewFont();
        hash = -1;
        notifClosedByUser = false;
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bot);
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_top);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides out first, then raises the flag so that start calls made during the delay
                // cannot bring the banner straight back.
                stopToast();
                notifClosedByUser = true;
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        notifClosedByUser = false;
                    }
                };
                // The Handler binds to the looper of the thread handling the click, so the flag is
                // cleared on that same thread.
                handler.postDelayed(runnable, getResources().getInteger(R.integer.duration_long_notif_closed));
            }
        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only once the slide-out ends, so the banner stays visible while it moves.
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the slide-in starts, because the view is GONE before that and
                // the animation would not be seen.
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void start(Drawable iconToast, String titleToast, String subtitleToast, int color, int colorAccent) {
        // For example, two calls with the same title, subtitle and color give the same hash, so a
        // visible banner is not re-animated. The icon and colorAccent are not part of the hash, so
        // changing only those restyles the banner without animating it.
        int newHash = titleToast.hashCode() + subtitleToast.hashCode() + color;
        titleToastTextView.setText(titleToast);
        subtitleToastTextView.setText(subtitleToast);
        titleToastTextView.setTextColor(color);
        subtitleToastTextView.setTextColor(color);
        Drawable background = getResources().getDrawable(R.drawable.corner_toast);
        background.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        container.setBackground(background);
        Drawable closeIcon = getResources().getDrawable(R.drawable.icon_close);
        closeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        iconClose.setImageDrawable(closeIcon);
        // This sets a color filter on the caller's drawable object itself.
        iconToast.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        iconToastImageView.setBackground(iconToast);
        if (!notifClosedByUser) {
            if (view.getVisibility() == GONE || hash != newHash) {
                view.startAnimation(fadeIn);
            }
        }
        // Stored even when the slide-in is suppressed. Once the delay ends the view is GONE, so
        // the next start animates in anyway.
        hash = newHash;
    }

    public void stopToast() {
        // Skips the slide-out when the banner is already hidden, so a second close does not replay
        // it.
        if (view.getVisibility() != GONE) {
            view.startAnimation(fadeOut);
        }
    }

    private void setTextViewFont() {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontGeneral);
        titleToastTextView.setTypeface(tf);
        subtitleToastTextView.setTypeface(tf);
    }

}
