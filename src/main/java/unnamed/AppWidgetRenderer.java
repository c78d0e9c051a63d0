/*
 * Turns playback data, a widget style and sizing state into a RemoteViews tree for a home-screen
 * widget. buildRemoteViews picks a layout for the style, fills in the cover, lyric, title, play
 * button, controls and progress bar, and then wires click PendingIntents. All color work goes
 * through applyTint and applyTextColor. On API 31 and up they use the WidgetViewsApi31 setters,
 * which accept color resources. Below API 31 they fall back to int color filters and text colors,
 * so supportsFixedColors picks the path throughout. setClickIntent sends button taps to
 * WidgetActionReceiver as broadcasts when canAdvance holds, and otherwise reuses the intent that
 * opens the app.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import fun.upup.musicfree.MainActivity;
import fun.upup.musicfree.R;
import fun.upup.musicfree.appWidget.WidgetActionReceiver;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import fun.upup.musicfree.appWidget.WidgetSizing;

import kotlin.NoWhenBranchMatchedException;

public final class AppWidgetRenderer {
    public final Context context;
    public final WidgetSizing dpConverter;

    /** Whether RemoteViews in this build support API 31 fixed-size dimensions and colors. */
    public final boolean supportsFixedColors;

    public AppWidgetRenderer(Context context) {
        this.context = context;
        // dpConverter is given emDp, so its sp-based sizes follow the user's current font scale.
        dpConverter = new WidgetSizing(this::emDp);
        supportsFixedColors = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** A text size in sp as dp, at the user's font scale. */
    public final float emDp(float sp) {
        // The font scale is read on every call. For example, 14 sp at fontScale 1.3 gives 18.2.
        return sp * context.getResources().getConfiguration().fontScale;
    }

    /**
     * Builds the RemoteViews for a widget of the given style from the current
     * playback data, optionally showing {@code coverBitmap} as the cover.
     */
    public final RemoteViews buildRemoteViews(
            WidgetStyle style,
            WidgetState state,
            float widthDp,
            float heightDp,
            WidgetData data,
            boolean canAdvance,
            Bitmap coverBitmap,
            WidgetColors colors,
            MusicItemId appActionMediaId
    ) {
        Bitmap finalCover = coverBitmap;
        boolean noMedia = data.empty;
        Context context = this.context;
        String packageName = context.getPackageName();
        boolean whiteOrBlack = colors.dark;
        WidgetColor textPrimary = colors.primary;
        WidgetColor textSecondary = colors.secondary;
        Integer accent = colors.background;
        // This is true only when a background color is given and the device is below API 31. Those
        // devices get the _fixed_colors variant of each layout.
        boolean hasAccent = accent != null && Build.VERSION.SDK_INT < 31;
        int layoutId;
        switch (style) {
            case MINI:
                layoutId = hasAccent
                        ? R.layout.widget_mini_fixed_colors
                        : R.layout.widget_mini;
                break;
            case SQUARE:
                layoutId = hasAccent
                        ? R.layout.widget_square_fixed_colors
                        : R.layout.widget_square;
                break;
            case STANDARD:
                layoutId = hasAccent
                        ? R.layout.widget_standard_fixed_colors
                        : R.layout.widget_standard;
                break;
            case LYRIC:
                layoutId = hasAccent
                        ? R.layout.widget_lyric_fixed_colors
                        : R.layout.widget_lyric;
                break;
            default:
                // Every WidgetStyle is handled above.
                throw new NoWhenBranchMatchedException();
        }

        RemoteViews views = new RemoteViews(packageName, layoutId);
        // With no background color the tinted layer is hidden. Otherwise it is shown and tinted
        // with that int color.
        if (accent == null) {
            views.setViewVisibility(R.id.bg_tinted, View.GONE);
        } else {
            views.setViewVisibility(R.id.bg_tinted, View.VISIBLE);
            applyTint(views, R.id.bg_tinted, new WidgetColorInt(accent));
        }

        // SQUARE always keeps its cover frame. Every other style follows state.showCover.
        boolean showCoverFrame = true;
        if (style != WidgetStyle.SQUARE) {
            showCoverFrame = state.showCover;
            // Below API 31 no frame size is set, so the frame is kept only when coverSize reaches
            // 64 for STANDARD or 40 for MINI and LYRIC. For example, coverSize 50 hides it in
            // STANDARD but keeps it in MINI.
            if (showCoverFrame && !supportsFixedColors) {
                showCoverFrame = state.coverSize >= (style == WidgetStyle.STANDARD ? 64 : 40);
            }
            views.setViewVisibility(R.id.cover_frame, showCoverFrame ? View.VISIBLE : View.GONE);
            // The frame is made square, with both sides set to coverSize.
            if (showCoverFrame && supportsFixedColors) {
                WidgetViewsApi31.setCoverFrameWidth(views, (float) state.coverSize);
                WidgetViewsApi31.setCoverFrameHeight(views, (float) state.coverSize);
            }
        }
        if (showCoverFrame) {
            if (coverBitmap != null) {
                views.setViewVisibility(R.id.cover, View.VISIBLE);
                views.setViewVisibility(R.id.cover_placeholder, View.GONE);
                // On API 31 and up, or for other styles, the bitmap is passed on unchanged.
                if (style == WidgetStyle.SQUARE && !supportsFixedColors) {
                    // Crops the cover to the widget's aspect ratio (longer side 256 px) and rounds its corners.
                    int targetWidth;
                    int targetHeight;
                    // The longer side becomes 256 px and the shorter one scales with the dp ratio,
                    // never dropping below 1. For example, 100x300 dp gives 85x256 px.
                    if (heightDp > widthDp) {
                        int w = (int) (256.0F * widthDp / heightDp);
                        targetWidth = w < 1 ? 1 : w;
                        targetHeight = 256;
                    } else {
                        targetWidth = 256;
                        int h = (int) (256.0F * heightDp / widthDp);
                        targetHeight = h < 1 ? 1 : h;
                    }
                    float targetW = targetWidth;
                    float targetH = targetHeight;
                    // Taking the larger ratio makes the scaled source cover the whole target,
                    // which gives a center crop. For example, a 500x500 cover into 256x128 uses
                    // scale 0.512, so cropW is 500 and cropH is 250.
                    float scale = Math.max(targetW / coverBitmap.getWidth(), targetH / coverBitmap.getHeight());
                    int cropW = (int) (targetW / scale);
                    int cropH = (int) (targetH / scale);
                    // These clamps keep float rounding from reaching past the source bitmap's
                    // edges.
                    if (cropW > coverBitmap.getWidth()) {
                        cropW = coverBitmap.getWidth();
                    }
                    if (cropH > coverBitmap.getHeight()) {
                        cropH = coverBitmap.getHeight();
                    }
                    // The crop is centered. In the 500x500 example cropY is 125, so the middle 250
                    // rows are kept.
                    int cropX = (coverBitmap.getWidth() - cropW) / 2;
                    int cropY = (coverBitmap.getHeight() - cropH) / 2;
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    Bitmap cropped = Bitmap.createBitmap(targetWidth, targetHeight, config);
                    new Canvas(cropped).drawBitmap(
                            coverBitmap,
                            new Rect(cropX, cropY, cropX + cropW, cropY + cropH),
                            new Rect(0, 0, targetWidth, targetHeight),
                            new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)
                    );

                    // The crop is redrawn through a clamped BitmapShader as a rounded rectangle.
                    // The ARGB_8888 corners outside the shape stay transparent.
                    finalCover = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), config);
                    Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    BitmapShader shader = new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    shaderPaint.setShader(shader);
                    // This is 20 dp of corner converted to bitmap pixels by the ratio of bitmap
                    // width to widget width. For example, 256 * (20 / 200) = 25.6 px.
                    float cornerRadius = cropped.getWidth() * (20.0f / widthDp);
                    Canvas coverCanvas = new Canvas(finalCover);
                    coverCanvas.drawRoundRect(new RectF(0, 0, cropped.getWidth(), cropped.getHeight()),
                            cornerRadius, cornerRadius, shaderPaint);
                }
                views.setImageViewBitmap(R.id.cover, finalCover);
            } else {
                views.setViewVisibility(R.id.cover, View.GONE);
                views.setViewVisibility(R.id.cover_placeholder, View.VISIBLE);
                // The placeholder drawable depends on two things: the dark flag and whether the
                // style is SQUARE.
                int drawableResId = whiteOrBlack
                        ? (style == WidgetStyle.SQUARE ? R.drawable.widget_square_placeholder_dark : R.drawable.widget_thumb_placeholder_dark)
                        : (style == WidgetStyle.SQUARE ? R.drawable.widget_square_placeholder : R.drawable.widget_thumb_placeholder);
                views.setImageViewResource(R.id.cover_placeholder, drawableResId);
            }
            if (style == WidgetStyle.SQUARE) {
                // The glyph shows only when there is no real cover and state.showGlyph is set.
                views.setViewVisibility(R.id.cover_glyph, coverBitmap == null && state.showGlyph ? View.VISIBLE : View.GONE);
                views.setImageViewResource(R.id.cover_glyph, whiteOrBlack
                        ? R.drawable.widget_placeholder_glyph_dark
                        : R.drawable.widget_placeholder_glyph);
            }
        }
        if (style == WidgetStyle.LYRIC) {
            views.setViewVisibility(R.id.top_row, noMedia ? View.GONE : View.VISIBLE);
            // With no media, one line is forced so the empty title and hint can appear here. A
            // lyricLines value of 0 makes the area INVISIBLE, so it still takes up space.
            int showLyric = noMedia ? 1 : state.lyricLines;
            views.setViewVisibility(R.id.lyric_area, showLyric > 0 ? View.VISIBLE : View.INVISIBLE);
            if (showLyric != 0) {
                String lyricLine = noMedia ? context.getString(R.string.app_widget_empty_title) : data.lyric;
                String nextUp = noMedia ? context.getString(R.string.app_widget_empty_hint) : data.nextLyric;
                // If a track is loaded but has no lyric, the text goes to lyric_fallback in the
                // secondary color. Otherwise it goes to lyric in the primary color.
                boolean fallbackState = !noMedia && !data.hasLyric;
                int lyricViewId = fallbackState ? R.id.lyric_fallback : R.id.lyric;
                views.setViewVisibility(R.id.lyric, fallbackState ? View.GONE : View.VISIBLE);
                views.setViewVisibility(R.id.lyric_fallback, fallbackState ? View.VISIBLE : View.GONE);
                // An empty string is swapped for a single space, so the view always gets non-empty
                // text.
                views.setTextViewText(lyricViewId, lyricLine.length() != 0 ? lyricLine : " ");
                views.setInt(lyricViewId, "setMaxLines", showLyric);
                applyTextColor(views, lyricViewId, fallbackState ? textSecondary : textPrimary);
                // With no media the hint line always shows. Otherwise it follows
                // state.showNextLyric.
                views.setViewVisibility(R.id.lyric_next, noMedia ? View.VISIBLE : (state.showNextLyric ? View.VISIBLE : View.GONE));
                views.setTextViewText(R.id.lyric_next, nextUp.length() != 0 ? nextUp : " ");
                applyTextColor(views, R.id.lyric_next, textSecondary);
            }
        }

        // This is skipped for LYRIC with no media, because the lyric area already shows the empty
        // title and hint.
        if (style != WidgetStyle.LYRIC || !noMedia) {
            String title;
            title = noMedia ? context.getString(R.string.app_widget_empty_title) : data.title;
            String subtitle;
            // SQUARE and LYRIC use the short subtitle and the other styles use the full one. With
            // no media, the empty-state hint is used.
            subtitle = !noMedia ?
                    ((style == WidgetStyle.SQUARE || style == WidgetStyle.LYRIC) ?
                            data.shortSubtitle :
                            data.subtitle) :
                    context.getString(R.string.app_widget_empty_hint);
            views.setTextViewText(R.id.title, title.length() != 0 ? title : " ");
            views.setTextViewTextSize(R.id.title, TypedValue.COMPLEX_UNIT_SP, state.titleSize);
            views.setTextViewText(R.id.subtitle, subtitle.length() != 0 ? subtitle : " ");
            // The subtitle is hidden when showSubtitle is off, and also in SQUARE when nothing is
            // loaded.
            views.setViewVisibility(R.id.subtitle, state.showSubtitle && (!noMedia || style != WidgetStyle.SQUARE) ? View.VISIBLE : View.GONE);
            if (style == WidgetStyle.STANDARD) {
                // STANDARD with no media centers its content vertically and drops row_gap.
                views.setInt(R.id.content, "setGravity", noMedia ? Gravity.CENTER_VERTICAL : Gravity.TOP);
                views.setViewVisibility(R.id.row_gap, noMedia ? View.GONE : View.VISIBLE);
            }
            // SQUARE keeps the text colors from its layout.
            if (style != WidgetStyle.SQUARE) {
                applyTextColor(views, R.id.title, textPrimary);
                applyTextColor(views, R.id.subtitle, textSecondary);
            }
        }
        boolean showRealCover = coverBitmap != null;
        boolean isFavorite = data.favorite;
        PlaybackStatus status = data.status;
        boolean isBuffering = status == PlaybackStatus.BUFFERING;
        // Every status except PAUSED counts as playing, so BUFFERING selects the pause icon as
        // well.
        boolean isPlaying = status != PlaybackStatus.PAUSED;
        // Below API 31 no spinner color is set, so the on-cover circle is not used while
        // buffering.
        boolean useFrostedPlayCircle = style == WidgetStyle.SQUARE && showRealCover;
        boolean useCoverPlayCircle = !useFrostedPlayCircle && colors.playCircleOnCover && accent != null
                && (!isBuffering || supportsFixedColors);
        // The circle is chosen in priority order: frosted for SQUARE with a real cover, then the
        // on-cover circle, then outlined, then the default.
        int playButtonResId = useFrostedPlayCircle ? R.drawable.widget_play_circle_frosted
                : useCoverPlayCircle ? R.drawable.widget_play_circle_on_cover
                : colors.outlinedPlayCircle ? R.drawable.widget_play_circle_outlined : R.drawable.widget_play_circle;

        WidgetColor playIconColor;
        // On the on-cover circle the icon takes the background color. Everywhere else it uses
        // widget_on_accent.
        if (useCoverPlayCircle) {
            playIconColor = new WidgetColorInt(accent);
        } else {
            playIconColor = new WidgetColorRes(R.color.widget_on_accent);
        }
        views.setImageViewResource(R.id.play_circle, playButtonResId);
        // The icon becomes INVISIBLE rather than GONE, so it keeps its space while the spinner
        // covers it.
        views.setViewVisibility(R.id.play_icon, isBuffering ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.play_spinner, isBuffering ? View.VISIBLE : View.GONE);
        int playIconResId = isPlaying ? R.drawable.ic_widget_pause : R.drawable.ic_widget_play;
        views.setImageViewResource(R.id.play_icon, playIconResId);
        applyTint(views, R.id.play_icon, playIconColor);

        // The spinner is tinted with the play icon's color, and only on API 31 and up.
        if (supportsFixedColors) {
            if (playIconColor instanceof WidgetColorRes) {
                WidgetViewsApi31.setSpinnerColorResource(views, ((WidgetColorRes) playIconColor).resId);
            } else if (playIconColor instanceof WidgetColorInt) {
                WidgetViewsApi31.setSpinnerColorList(views, ColorStateList.valueOf(((WidgetColorInt) playIconColor).color));
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
        String playDescription = isPlaying ? context.getString(R.string.app_widget_pause) : context.getString(R.string.app_widget_play);
        views.setContentDescription(R.id.btn_play, playDescription);
        if (style == WidgetStyle.SQUARE) {
            // SQUARE has only the play button, and hides it when nothing is loaded.
            views.setViewVisibility(R.id.btn_play, noMedia ? View.GONE : View.VISIBLE);
        } else {
            if (style == WidgetStyle.MINI) {
                // For example, at density 2.0 the padding is 20 px at the start, 12 px at the end,
                // and 12 px at top and bottom, or 0 px there when compact.
                float density = context.getResources().getDisplayMetrics().density;
                int t = state.compact ? 0 : (int) (density * 6.0f);
                int sP = (int) (density * 10.0f);
                int eP = (int) (density * 6.0f);
                views.setViewPadding(R.id.row, sP, t, eP, t);
                int visibility = noMedia ? View.GONE : View.VISIBLE;
                int[] ids = {R.id.btn_prev, R.id.btn_play, R.id.btn_next};
                for (int index = 0; index < 3; index++) {
                    int viewId = ids[index];
                    views.setViewVisibility(viewId, visibility);
                }
            } else {
                // The controls row hides when there is no media. On API 31 and up it is also
                // resized to state.controlsSize.
                views.setViewVisibility(R.id.controls, noMedia ? View.GONE : View.VISIBLE);
                if (supportsFixedColors) {
                    float controlsSize = state.controlsSize;
                    WidgetViewsApi31.setControlsHeight(views, controlsSize);
                    WidgetViewsApi31.setControlsIconSize(views, controlsSize);
                }
            }
            applyTint(views, R.id.btn_prev, textPrimary);
            applyTint(views, R.id.btn_next, textPrimary);
            if (style == WidgetStyle.STANDARD || style == WidgetStyle.LYRIC) {
                // With no media the favorite button becomes INVISIBLE rather than GONE, so it
                // keeps its slot.
                views.setViewVisibility(R.id.btn_favorite, noMedia ? View.INVISIBLE : View.VISIBLE);
                int favoriteIconResId = isFavorite ? R.drawable.ic_widget_favorite_filled : R.drawable.ic_widget_favorite;
                views.setImageViewResource(R.id.btn_favorite, favoriteIconResId);
                WidgetColor favoriteColor = textSecondary;
                if (isFavorite) {
                    // A favorited track uses a fixed int color, whatever the palette.
                    favoriteColor = new WidgetColorInt(-897960);
                } else if (!supportsFixedColors && favoriteColor instanceof WidgetColorRes) {
                    int color = context.getColor(((WidgetColorRes) favoriteColor).resId);
                    favoriteColor = new WidgetColorInt(color);
                }
                applyTint(views, R.id.btn_favorite, favoriteColor);
                String fav = isFavorite ? context.getString(R.string.app_widget_unfavorite) : context.getString(R.string.app_widget_favorite);
                views.setContentDescription(R.id.btn_favorite, fav);
            }
        }
        if (style == WidgetStyle.STANDARD) {
            boolean showProgress = !noMedia && state.showProgress;

            // Only one of the two bars can be visible. The one not matching the dark flag is
            // always GONE.
            int progressBarId = whiteOrBlack ? R.id.progress_on_dark : R.id.progress;

            int hiddenBarId = whiteOrBlack ? R.id.progress : R.id.progress_on_dark;

            views.setViewVisibility(hiddenBarId, View.GONE);
            views.setViewVisibility(progressBarId, showProgress ? View.VISIBLE : View.GONE);
            if (showProgress) {
                // The maximum is 1000, so data.progress is in thousandths. For example, 250 fills
                // a quarter of the bar.
                views.setProgressBar(progressBarId, 1000, data.progress, false);
            }
        }
        Uri placeholder = NowPlayingState.URI;

        PendingIntent appIntent;
        // Request codes 101 and 100 keep the empty-state and now-playing activity PendingIntents
        // apart. Only the now-playing one carries NowPlayingState.URI as VIEW data.
        if (noMedia) {
            appIntent = PendingIntent.getActivity(
                    context, 101,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            appIntent = PendingIntent.getActivity(context, 100, new Intent(Intent.ACTION_VIEW, placeholder, context,
                    MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Tapping anywhere on the widget background opens the app.
        views.setOnClickPendingIntent(android.R.id.background, appIntent);
        // Buttons get click intents only while media is loaded.
        if (!noMedia) {
            setClickIntent(views, canAdvance, this, appActionMediaId, appIntent, R.id.btn_play, WidgetAction.PLAY_PAUSE);
            if (style != WidgetStyle.SQUARE) {
                setClickIntent(views, canAdvance, this, appActionMediaId, appIntent, R.id.btn_prev, WidgetAction.PREVIOUS);
                setClickIntent(views, canAdvance, this, appActionMediaId, appIntent, R.id.btn_next, WidgetAction.NEXT);
                boolean support = (style == WidgetStyle.STANDARD || style == WidgetStyle.LYRIC);
                if (support) {
                    setClickIntent(views, canAdvance, this, appActionMediaId, appIntent, R.id.btn_favorite, WidgetAction.FAVORITE);
                }
            }
        }
        return views;
    }

    /**
     * Int colors always go through setTextColor. Resource colors apply only on API 31 and up;
     * below that, the text keeps its layout color.
     */
    public final void applyTextColor(RemoteViews views, int viewId, WidgetColor color) {
        if (color instanceof WidgetColorRes) {
            if (supportsFixedColors) {
                WidgetViewsApi31.setTextColorResource(views, viewId, ((WidgetColorRes) color).resId);
            }
        } else if (color instanceof WidgetColorInt) {
            views.setTextColor(viewId, ((WidgetColorInt) color).color);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * On API 31 and up, both color kinds become tint lists.
     */
    public final void applyTint(RemoteViews views, int viewId, WidgetColor color) {
        if (supportsFixedColors) {
            if (color instanceof WidgetColorRes) {
                WidgetViewsApi31.setTintResource(views, viewId, ((WidgetColorRes) color).resId);
            } else if (color instanceof WidgetColorInt) {
                WidgetViewsApi31.setTintList(views, viewId,
                        ColorStateList.valueOf(((WidgetColorInt) color).color));
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } else if (color instanceof WidgetColorInt) {
            // Below API 31 an int color becomes a color filter. A resource color leaves the view
            // untinted.
            views.setInt(viewId, "setColorFilter", ((WidgetColorInt) color).color);
        }
    }

    /**
     * This points viewId at a broadcast for the action when canAdvance holds. Otherwise it points
     * viewId at activityIntent, so a tap opens the app instead.
     */
    public static final void setClickIntent(RemoteViews views,
                                            boolean canAdvance, AppWidgetRenderer renderer, MusicItemId appActionMediaId,
                                            PendingIntent activityIntent,
                                            int viewId, WidgetAction action) {
        try {
            PendingIntent intent;

            if (canAdvance) {
                // Loads NowPlayingState before the intent is built.
                Uri placeholder = NowPlayingState.URI;
                Context context = renderer.context;
                // The broadcast is explicit, targeting WidgetActionReceiver and carrying the
                // action's string.
                Intent intent1 = new Intent(action.action).setClass(context, WidgetActionReceiver.class);
                // FAVORITE with a media id gets a data URI made of a fixed prefix, the encoded
                // platform, a slash and the encoded id.
                if (action == WidgetAction.FAVORITE && appActionMediaId != null) {
                    Charset charset = StandardCharsets.UTF_8;
                    String ret = "musicfree-widget://favorite/";
                    String encodedPlugin = URLEncoder.encode(appActionMediaId.platform, charset.name());
                    // URLEncoder uses form encoding, which writes a space as '+'. Replacing '+'
                    // gives %20, as in "My Song" becoming "My%20Song". A literal '+' in the input
                    // was already written as %2B, so it is unaffected.
                    encodedPlugin = encodedPlugin.replace("+", "%20");
                    ret += encodedPlugin;
                    ret += "/";
                    String encodedId = URLEncoder.encode(appActionMediaId.id, charset.name());
                    encodedId = encodedId.replace("+", "%20");
                    ret += encodedId;
                    intent1.setData(Uri.parse(ret));
                }

                intent = PendingIntent.getBroadcast(context, action.requestCode, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = activityIntent;
            }
            views.setOnClickPendingIntent(viewId, intent);
        } catch (Throwable thrown) {
            // URLEncoder.encode with a charset name declares the checked
            // UnsupportedEncodingException. rethrow lets it and any other throwable pass through
            // unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked generic cast lets checked throwables escape without a throws clause. The
     * method never returns normally, and its return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
