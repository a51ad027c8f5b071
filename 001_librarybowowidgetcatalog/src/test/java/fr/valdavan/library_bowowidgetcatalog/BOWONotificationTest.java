/*
 * Robolectric tests for BOWONotification, covering its menu button, its count marker and its
 * toasts. Each test builds one notification in setUp and attaches it to an Activity. It calls
 * start before anything is expected to show, then steps main-looper time so toasts can slide in
 * and out. Toast views are looked up inside the frame layout, and the card's own marker is looked
 * up inside the card view.
 */
package fr.valdavan.library_bowowidgetcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BOWONotificationTest {

    private Activity activity;
    private BOWONotification notification;
    /**
     * A single drawable shared as both the menu icon and the toast icon.
     */
    private final Drawable icon = new ColorDrawable(Color.RED);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notification = new BOWONotification(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(notification);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The card and a toast both contain a view with id text_marker, so the search starts from the
     * card to get the card's marker.
     */
    private TextView mainMarker() {
        return notification.findViewById(R.id.card_view).findViewById(R.id.text_marker);
    }

    /**
     * Toast views are added to and removed from this frame, so its child count tells whether a
     * toast is showing.
     */
    private FrameLayout frame() {
        return notification.findViewById(R.id.frame_layout);
    }

    @Test
    public void menuButtonShowsAndATapOnTheCardCallsTheListener() {
        AtomicInteger clicks = new AtomicInteger();
        // start makes the menu button visible with the icon as its background, and wires a card
        // tap to the listener.
        notification.start(icon, Color.BLUE, Color.WHITE, clicks::incrementAndGet);
        assertEquals(View.VISIBLE, notification.iconMainButtonImageView.getVisibility());
        assertSame(icon, notification.iconMainButtonImageView.getBackground());

        notification.findViewById(R.id.card_view).performClick();
        assertEquals(1, clicks.get());

        notification.setNumberOfNotificationMarker(5);
        assertEquals(View.VISIBLE, mainMarker().getVisibility());
        assertEquals("5", mainMarker().getText().toString());
    }

    @Test
    public void markerCountSetBeforeStartShowsAndZeroOrHidingHidesIt() {
        // A count set before start is kept and shown once start has run.
        notification.setNumberOfNotificationMarker(3);
        notification.start(icon, Color.BLUE, Color.WHITE, null);
        notification.findViewById(R.id.card_view).performClick();
        assertEquals(View.VISIBLE, mainMarker().getVisibility());
        assertEquals("3", mainMarker().getText().toString());

        notification.setNumberOfNotificationMarker(0);
        // A count of zero hides the marker with INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, mainMarker().getVisibility());
        notification.setNumberOfNotificationMarker(2);
        assertEquals("2", mainMarker().getText().toString());
        // Hiding the marker explicitly wins over a non-zero count.
        notification.setMarkerVisible(false);
        assertEquals(View.INVISIBLE, mainMarker().getVisibility());
    }

    @Test
    public void toastSlidesInWithItsHtmlTitleAndOutByItself() {
        notification.start(icon, Color.BLUE, Color.WHITE, null);
        // The title is parsed as HTML, so "<b>3</b> new" reads "3 new" once the tags are dropped.
        // The false flag means the toast does not stay.
        notification.startToast(icon, "<b>3</b> new", "messages", false, Color.WHITE, Color.BLUE);
        idle(400);
        assertEquals(1, frame().getChildCount());
        TextView title = frame().findViewById(R.id.title);
        assertEquals("3 new", title.getText().toString());

        // A non-staying toast removes itself within the next 4000 ms.
        idle(4000);
        assertEquals(0, frame().getChildCount());
    }

    @Test
    public void stayingToastLeavesOnATapOrStopToastAndShowsTheCount() {
        notification.start(icon, Color.BLUE, Color.WHITE, null);
        // With the stay flag true, the toast is still in the frame after 5000 ms.
        notification.startToast(icon, "Title", "Subtitle", true, Color.WHITE, Color.BLUE);
        idle(5000);
        assertEquals(1, frame().getChildCount());

        // The count is also pushed to the marker inside the showing toast.
        notification.setNumberOfNotificationMarker(4);
        TextView toastMarker = frame().findViewById(R.id.text_marker);
        assertEquals(View.VISIBLE, toastMarker.getVisibility());
        assertEquals("4", toastMarker.getText().toString());

        // Tapping a staying toast removes it at once.
        frame().getChildAt(0).performClick();
        assertEquals(0, frame().getChildCount());

        notification.startToast(icon, "Again", "Subtitle", true, Color.WHITE, Color.BLUE);
        idle(5000);
        notification.stopToast();
        assertEquals(0, frame().getChildCount());
    }

    @Test
    public void toastsBeforeStartShowNothing() {
        // Before start, stopToast and startToast add nothing to the notification.
        notification.stopToast();
        notification.startToast(icon, "Title", "Subtitle", false, Color.WHITE, Color.BLUE);
        idle(4000);
        notification.stopToast();
        assertEquals(0, notification.getChildCount());
    }
}
