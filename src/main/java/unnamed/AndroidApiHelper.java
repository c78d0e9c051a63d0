/*
 * Thin static wrappers around framework APIs for foreground services, custom font fallback and
 * window insets. Each method forwards its arguments unchanged to the single framework call it
 * names and keeps no state. Factory helpers return a new builder, and setter helpers change the
 * builder they are given in place. Callers therefore create a builder, apply setters to that same
 * instance, then build it themselves.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.view.WindowInsets;

import java.nio.ByteBuffer;

// Envoltorios estáticos de APIs del framework.
public abstract class AndroidApiHelper {

  // --- android.app ---

  public static void startForegroundWithType(
      Service service, int id, Notification notification) {
    // The media-playback foreground service type is always passed, so the calling service must
    // declare that type in its manifest entry.
    service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
  }

  // --- android.graphics.fonts ---

  public static void addCustomFallback(
      Typeface.CustomFallbackBuilder builder, FontFamily family) {
    // Adds the family to the builder's fallback chain after the families it already holds.
    builder.addCustomFallback(family);
  }

  // --- android.view ---

  public static WindowInsets.Builder newWindowInsetsBuilder(WindowInsets insets) {
    // The new builder starts as a copy of the given insets, so only the types set afterwards
    // differ.
    return new WindowInsets.Builder(insets);
  }

  /**
   * Like the setters below, this replaces one inset type on the builder passed in and returns
   * nothing, so that same builder is the one to build.
   */
  public static void setMandatorySystemGestureInsets(
      WindowInsets.Builder builder, Insets insets) {
    builder.setMandatorySystemGestureInsets(insets);
  }

  public static void setTappableElementInsets(
      WindowInsets.Builder builder, Insets insets) {
    builder.setTappableElementInsets(insets);
  }

  public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemGestureInsets(insets);
  }

  public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setStableInsets(insets);
  }

  public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
    builder.setSystemWindowInsets(insets);
  }

  // --- android.graphics.Typeface.CustomFallbackBuilder ---

  public static Typeface.CustomFallbackBuilder withSansSerifFallback(
      Typeface.CustomFallbackBuilder builder) {
    // Names sans-serif as the system fallback and returns the same builder so the call can be
    // chained.
    builder.setSystemFallback("sans-serif");
    return builder;
  }

  /**
   * Has the same effect as createCustomFallbackBuilder: each call makes a new builder whose first
   * family is the given one.
   */
  public static Typeface.CustomFallbackBuilder newCustomFallbackBuilder(
      FontFamily family) {
    return new Typeface.CustomFallbackBuilder(family);
  }

  public static Typeface.CustomFallbackBuilder createCustomFallbackBuilder(
      FontFamily family) {
    return new Typeface.CustomFallbackBuilder(family);
  }

  // --- android.graphics.fonts.Font.Builder / FontFamily.Builder ---

  public static Font.Builder newFontBuilder(ByteBuffer buffer) {
    // The font is created only when build() is called on the returned builder.
    return new Font.Builder(buffer);
  }

  /**
   * Has the same effect as createFontFamilyBuilder: the given font becomes the new family's first
   * member.
   */
  public static FontFamily.Builder newFontFamilyBuilder(Font font) {
    return new FontFamily.Builder(font);
  }

  public static FontFamily.Builder createFontFamilyBuilder(Font font) {
    return new FontFamily.Builder(font);
  }

  // Sin efecto.
  public static void noOp() {}

  // Sin efecto.
  public static void doNothing() {}
}
