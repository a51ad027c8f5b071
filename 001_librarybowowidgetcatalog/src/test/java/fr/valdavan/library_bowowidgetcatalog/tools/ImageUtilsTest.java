/*
 * Robolectric tests for ImageUtils. They cover tinting asset images by colour string or int,
 * building a selection state list from an asset, and mapping weather names onto icon asset paths
 * that are checked to open from the APK's assets.
 */
package fr.valdavan.library_bowowidgetcatalog.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;

import fr.valdavan.library_bowowidgetcatalog.R;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /**
     * Weather paths carry this URL-style prefix. It is stripped before opening the file through
     * AssetManager.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tintsAnAssetAndBuildsAStateList() {
        // A hex colour string tints the asset through an SRC_IN filter.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN),
                ImageUtils.getColorDrawableFromUrl(activity, "icon_time.png", "#FF0000").getColorFilter());
        // A missing asset yields null rather than a drawable.
        assertNull(ImageUtils.getColorDrawableFromUrl(activity, "missing.png", Color.RED));

        StateListDrawable states = (StateListDrawable) ImageUtils.getButtonStateListDrawable(activity, "icon_time.png");
        PorterDuffColorFilter selection = new PorterDuffColorFilter(
                activity.getResources().getColor(R.color.vert_selection), PorterDuff.Mode.SRC_IN);
        // Pressed, focused and selected states are all tinted with vert_selection.
        for (int state : new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_selected}) {
            states.setState(new int[]{state});
            assertEquals(selection, states.getCurrent().getColorFilter());
        }
        // Any other state shows the untinted image.
        states.setState(new int[]{android.R.attr.state_enabled});
        assertNull(states.getCurrent().getColorFilter());
    }

    @Test
    public void weatherIconPathsNameShippedAssets() throws IOException {
        String[] names = {"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night"};
        for (String name : names) {
            String path = ImageUtils.getWeatherIconPath(name);
            // Hyphens in the weather name become underscores in the file name, for example
            // "clear-day" becomes icon_weather_clear_day.png.
            assertEquals(ASSET_PREFIX + "icon_weather_" + name.replace('-', '_') + ".png", path);
            try (InputStream asset = activity.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                assertNotNull(asset);
            }
        }
        // An unknown name falls back to the clear-day icon. Null gives an empty string.
        assertEquals(ImageUtils.getWeatherIconPath("clear-day"), ImageUtils.getWeatherIconPath("hail"));
        assertEquals("", ImageUtils.getWeatherIconPath(null));
    }
}
