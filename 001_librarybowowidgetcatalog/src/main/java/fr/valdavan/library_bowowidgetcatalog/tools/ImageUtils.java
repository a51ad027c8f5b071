/*
 * Loads images from the app's asset folder as drawables, optionally tinting them with one colour,
 * and pairs a tinted and an untinted copy into a button state list that shows the tinted image
 * while pressed, focused or selected. Also maps weather condition keys to asset file URIs.
 */
package fr.valdavan.library_bowowidgetcatalog.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import fr.valdavan.library_bowowidgetcatalog.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Méthodes utilitaires sur les images
 */
public final class ImageUtils {

  /**
   * Private constructor
   */
  private ImageUtils() {
  }


  public static Drawable getColorDrawableFromUrl(final Context context, final String url, final String couleurHex) {
    // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
    // IllegalArgumentException on anything else, before any asset is opened.
    return getColorDrawableFromUrl(context, url, Color.parseColor(couleurHex));
  }

  public static Drawable getColorDrawableFromUrl(final Context context, final String url, final int couleur) {
    Drawable d;
    try (InputStream stream = context.getAssets().open(url)) {
      // If the stream cannot be decoded, d is null, so the next line throws a
      // NullPointerException, which is caught below and ends in a null return.
      d = Drawable.createFromStream(stream, null);
      // SRC_IN keeps the image's alpha shape but paints every visible pixel in the given colour.
      d.setColorFilter(couleur, PorterDuff.Mode.SRC_IN);
      return d;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NullPointerException npe) {
    }
    return null;
  }

  public static Drawable getButtonStateListDrawable(final Context context, final String url) {

    final int vert_selection = context.getResources().getColor(R.color.vert_selection);

    // The asset is opened twice, so the tint applied to the pressed copy does not reach the
    // default copy; either copy may be null if loading fails.
    return getButtonStateListDrawable(getColorDrawableFromUrl(context, url, vert_selection), getDrawableFromUrl(context, url));
  }

  public static StateListDrawable getButtonStateListDrawable(final Drawable imgPress, final Drawable imgDefault) {
    final StateListDrawable res = new StateListDrawable();
    // android.R.attr.state_pressed
    res.addState(new int[]{android.R.attr.state_pressed}, imgPress);
    res.addState(new int[]{android.R.attr.state_focused}, imgPress);
    res.addState(new int[]{android.R.attr.state_selected}, imgPress);
    // StateListDrawable uses the first matching entry, and the empty state set matches every
    // state, so it must stay last as the fallback.
    res.addState(new int[]{}, imgDefault);
    return res;
  }

  public static Drawable getDrawableFromUrl(final Context context, final String url) {
    try (InputStream stream = context.getAssets().open(url)) {
      return Drawable.createFromStream(stream,null);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A null key gives an empty string, while any unrecognised key falls back to the clear-day icon.
   */
  public static String getWeatherIconPath(final String icon) {
    if (icon == null) {
      return "";
    }
    switch (icon) {
      case "clear-day":
        return "file:///android_asset/icon_weather_clear_day.png";
      case "clear-night":
        return "file:///android_asset/icon_weather_clear_night.png";
      case "rain":
        return "file:///android_asset/icon_weather_rain.png";
      case "snow":
        return "file:///android_asset/icon_weather_snow.png";
      case "sleet":
        return "file:///android_asset/icon_weather_sleet.png";
      case "wind":
        return "file:///android_asset/icon_weather_wind.png";
      case "fog":
        return "file:///android_asset/icon_weather_fog.png";
      case "cloudy":
        return "file:///android_asset/icon_weather_cloudy.png";
      case "partly-cloudy-day":
        return "file:///android_asset/icon_weather_partly_cloudy_day.png";
      case "partly-cloudy-night":
        return "file:///android_asset/icon_weather_partly_cloudy_night.png";
      default:
        return "file:///android_asset/icon_weather_clear_day.png";
    }

  }
}
