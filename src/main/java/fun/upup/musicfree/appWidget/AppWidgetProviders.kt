/*
 * Connects the system's widget callbacks to the shared PlaybackWidgetUpdater. Each subclass fixes
 * one WidgetStyle, and updates and option changes refresh only that style. Updates, deletions and
 * the removal of the last widget set widgetIdsByType to null. Deleted or resized widgets lose
 * their cachedStates entry, so they are not drawn from their old state. The lyric style also tells
 * lyricsAvailableListener when its first widget appears and when its last one goes.
 * AppWidgetProviders.of maps a style back to the provider class that serves it.
 */
package `fun`.upup.musicfree.appWidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import unnamed.PlaybackWidgetUpdater
import unnamed.WidgetStyle
import java.util.EnumSet

/** A home-screen widget of one style: it renders through PlaybackWidgetUpdater. */
open class PlaybackWidgetProvider(private val style: WidgetStyle) : AppWidgetProvider() {
  override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
    PlaybackWidgetUpdater.ensureInitialized(context)
    PlaybackWidgetUpdater.widgetIdsByType = null
    PlaybackWidgetUpdater.requestRefresh(EnumSet.of(style))
  }

  override fun onAppWidgetOptionsChanged(context: Context, manager: AppWidgetManager, id: Int, options: Bundle) {
    PlaybackWidgetUpdater.ensureInitialized(context)
    // Only this widget's cached state is dropped, so the refresh redraws it for its new size.
    PlaybackWidgetUpdater.cachedStates.remove(id)
    PlaybackWidgetUpdater.requestRefresh(EnumSet.of(style))
  }

  override fun onDeleted(context: Context, ids: IntArray) {
    PlaybackWidgetUpdater.widgetIdsByType = null
    // Only the deleted ids lose their cached state; other widgets of the style keep theirs.
    ids.forEach { PlaybackWidgetUpdater.cachedStates.remove(it) }
  }

  override fun onEnabled(context: Context) {
    // The system calls onEnabled when the first widget of this provider is added, so the listener
    // hears true once, not once per widget.
    if (style == WidgetStyle.LYRIC) PlaybackWidgetUpdater.lyricsAvailableListener?.invoke(true)
  }

  override fun onDisabled(context: Context) {
    PlaybackWidgetUpdater.widgetIdsByType = null
    if (style == WidgetStyle.LYRIC) PlaybackWidgetUpdater.lyricsAvailableListener?.invoke(false)
  }
}

class MiniWidgetProvider : PlaybackWidgetProvider(WidgetStyle.MINI)

class SquareWidgetProvider : PlaybackWidgetProvider(WidgetStyle.SQUARE)

class StandardWidgetProvider : PlaybackWidgetProvider(WidgetStyle.STANDARD)

class LyricWidgetProvider : PlaybackWidgetProvider(WidgetStyle.LYRIC)

object AppWidgetProviders {
  @JvmStatic
  fun of(style: WidgetStyle): Class<out PlaybackWidgetProvider> = when (style) {
    WidgetStyle.MINI -> MiniWidgetProvider::class.java
    WidgetStyle.SQUARE -> SquareWidgetProvider::class.java
    WidgetStyle.STANDARD -> StandardWidgetProvider::class.java
    WidgetStyle.LYRIC -> LyricWidgetProvider::class.java
  }
}
