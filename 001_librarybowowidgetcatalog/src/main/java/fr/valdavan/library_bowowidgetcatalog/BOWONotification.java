/*
 * A header widget with an icon button, a round count marker and a frame that holds sliding toasts.
 * start inflates the main layout into this view, routes taps on the card to the listener, and
 * styles the marker. The marker setters keep a count and a flag and update whichever marker views
 * exist, so they may run before or after start. Each startToast call inflates a new toast into the
 * frame and slides it in; it then either stays or slides out and removes itself. Tapping a toast
 * or calling stopToast empties the frame at once.
 */
package fr.valdavan.library_bowowidgetcatalog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BOWONotification extends RelativeLayout {

    public TextView titleTextView;
    public ImageView iconMainButtonImageView;
    View mainView;
    ImageView iconToastMenuButtonImageView;
    TextView titleToastTextView;
    TextView subtitleToastTextView;
    View toast;
    LinearLayout container;
    FrameLayout toastFrameLayout;
    RelativeLayout cardViewRelativeLayout;
    TextView markerToastTextView;
    TextView markerMainTextView;
    Drawable mainIcon;
    BOWONotificationOnClickListener onClickListener;
    /**
     * Marker state kept apart from the views, so a count set before start is applied when start
     * inflates the marker.
     */
    boolean isMarkerVisible;
    int numberOfNotification;
    Context context;

    public BOWONotification(Context context) {
        super(context);
        this.context = context;
        isMarkerVisible = false;
    }

    public BOWONotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        isMarkerVisible = false;
    }

    /**
     * Must run before startToast, which adds toasts only when toastFrameLayout has been found
     * here.
     */
    public void start(Drawable mainIcon, int colorAccent, int textColorAccent, final BOWONotificationOnClickListener onClickListener) {
        this.mainIcon = mainIcon;
        this.onClickListener = onClickListener;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.bowo_layout_with_toast, this);
        titleTextView = mainView.findViewById(R.id.menu_title);
        cardViewRelativeLayout = mainView.findViewById(R.id.card_view);
        iconMainButtonImageView = mainView.findViewById(R.id.menu_button);
        // The icon becomes the button's background, so it is stretched to the view bounds rather
        // than scaled as an image.
        iconMainButtonImageView.setBackground(mainIcon);
        toastFrameLayout = mainView.findViewById(R.id.frame_layout);
        cardViewRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.onClick();
            }
        });
        markerMainTextView = mainView.findViewById(R.id.text_marker);
        markerMainTextView.setTextColor(textColorAccent);
        // An oval tinted with colorAccent gives the marker its round badge.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        markerMainTextView.setBackground(shapeDrawable);
        // Applies a count set earlier. For example, setNumberOfNotificationMarker(3) before start
        // leaves the flag true and the count at 3, so the marker is shown here with "3".
        if (isMarkerVisible && numberOfNotification > 0) {
            markerMainTextView.setVisibility(VISIBLE);
            markerMainTextView.setText(String.valueOf(numberOfNotification));
        }
    }

    /**
     * Any count turns the flag on. If the views exist, a count of 0 hides the markers through
     * setMarkerVisible(false).
     */
    public void setNumberOfNotificationMarker(int numberOfNotification) {
        isMarkerVisible = true;
        this.numberOfNotification = numberOfNotification;
        if (markerMainTextView != null) setMarkerVisible(numberOfNotification > 0);
    }

    public void setMarkerVisible(boolean isMarkerVisible) {
        this.isMarkerVisible = isMarkerVisible;
        if (!isMarkerVisible) {
            if (markerMainTextView != null) markerMainTextView.setVisibility(INVISIBLE);
            if (markerToastTextView != null) markerToastTextView.setVisibility(INVISIBLE);
        } else {
            // When the flag is on but the count is 0, the markers keep their current visibility
            // and text.
            if (markerMainTextView != null && numberOfNotification > 0) {
                markerMainTextView.setVisibility(VISIBLE);
                markerMainTextView.setText(String.valueOf(numberOfNotification));
            }
            if (markerToastTextView != null && numberOfNotification > 0) {
                markerToastTextView.setVisibility(VISIBLE);
                markerToastTextView.setText(String.valueOf(numberOfNotification));
            }
        }
    }

    public void startToast(final Drawable iconToast, final String titleToast, final String subtitleToast, final boolean stayVisible, int color, int colorAccent) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root gives a fresh, unattached view on each call; the toast field then points to
        // the newest toast only.
        toast = inflater.inflate(R.layout.bowo_toast, null);
        // Captured so the listeners below act on this toast even after a later call replaces the
        // toast field.
        final View thisToast = toast;
        iconToastMenuButtonImageView = toast.findViewById(R.id.menu_button);
        iconToastMenuButtonImageView.setImageDrawable(iconToast);
        titleToastTextView = toast.findViewById(R.id.title);
        // Only the title is parsed as HTML; the subtitle is shown as plain text.
        titleToastTextView.setText(Html.fromHtml(titleToast));
        titleToastTextView.setTextColor(color);
        subtitleToastTextView = toast.findViewById(R.id.subtitle);
        subtitleToastTextView.setText(subtitleToast);
        subtitleToastTextView.setTextColor(color);
        container = toast.findViewById(R.id.notif_container);
        markerToastTextView = toast.findViewById(R.id.text_marker);
        Drawable background = getResources().getDrawable(R.drawable.corner_toast);
        background.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        container.setBackground(background);
        // Each toast gets its own animation instances, so one toast's listeners never fire for
        // another.
        final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left);
        final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes only this toast, so a toast added after it stays.
                if (toastFrameLayout != null) toastFrameLayout.removeView(thisToast);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With stayVisible true the toast stays until it is tapped or stopToast runs.
                if (!stayVisible) thisToast.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Without start, the frame is null and the animation runs on a view that is not attached
        // to anything.
        if (toastFrameLayout != null) toastFrameLayout.addView(toast);
        toast.startAnimation(fadeIn);

        toast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopToast();
            }
        });
    }

    public void stopToast() {
        if (toast != null && toastFrameLayout != null) {
            // Clears the animation of the newest toast only; removeAllViews then drops every toast
            // in the frame, including older ones still sliding out.
            toast.clearAnimation();
            toastFrameLayout.removeAllViews();
        }
    }

}
