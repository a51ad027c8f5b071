/*
 * Robolectric tests that drive a BOWOLongNotification banner through its life in a real Activity:
 * slide in, replace its texts, close by the user, a closed period, then a programmatic stop.
 * Main-looper time is stepped by hand so that posted delays and animations run on demand.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOWOLongNotificationTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the paused main-looper clock so that delayed runnables and view animations up to
     * that time run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerSlidesInIsClosedByTheUserAndStaysClosedForAWhile() {
        BOWOLongNotification banner = new BOWOLongNotification(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(banner);
        // A freshly inflated banner is hidden until start is called.
        assertEquals(View.GONE, banner.getVisibility());

        banner.start(new ColorDrawable(Color.RED), "Title", "Subtitle", Color.WHITE, Color.BLUE);
        // The test relies on 400 ms of looper time to finish the slide-in before visibility and
        // texts are checked.
        idle(400);
        assertEquals(View.VISIBLE, banner.getVisibility());
        TextView title = banner.findViewById(R.id.title);
        TextView subtitle = banner.findViewById(R.id.subtitle);
        assertEquals("Title", title.getText().toString());
        assertEquals(Color.WHITE, subtitle.getCurrentTextColor());
        // The container background is tinted with the background colour and the close icon with
        // the text colour, both through SRC_IN filters.
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN),
                banner.findViewById(R.id.long_notif_container).getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                ((ImageView) banner.findViewById(R.id.close_toast)).getDrawable().getColorFilter());

        // A second start while the banner is showing replaces its title and subtitle in place.
        banner.start(new ColorDrawable(Color.RED), "Other", "Second", Color.WHITE, Color.BLUE);
        idle(400);
        assertEquals("Other", title.getText().toString());
        assertEquals("Second", subtitle.getText().toString());

        banner.findViewById(R.id.close_toast).performClick();
        idle(400);
        assertEquals(View.GONE, banner.getVisibility());

        // After the user closes the banner, start still updates the texts but leaves the banner
        // GONE.
        banner.start(new ColorDrawable(Color.RED), "Third", "While closed", Color.WHITE, Color.BLUE);
        idle(400);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("Third", title.getText().toString());

        // Waiting the configured closed duration ends that period, so the next start shows the
        // banner again.
        idle(activity.getResources().getInteger(R.integer.duration_long_notif_closed));
        banner.start(new ColorDrawable(Color.RED), "Fourth", "Shown again", Color.WHITE, Color.BLUE);
        idle(400);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.stopToast();
        idle(400);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void stopToastOnAHiddenBannerDoesNothing() {
        // Built with the single-argument constructor, without an attribute set.
        BOWOLongNotification banner = new BOWOLongNotification(activity);
        activity.setContentView(banner);
        banner.stopToast();
        // No animation is attached when the banner is already hidden.
        assertNull(banner.getAnimation());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
