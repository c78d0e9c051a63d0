/*
 * Runs as a Function0 and does its work in invoke. Each ButtonSpec's name and state pick a
 * notification icon. Specs with a blank title, or a name and state pair outside the icon table,
 * produce no button. Each button built carries a LibraryCallback.NOTIFICATION_BUTTON session
 * command tagged with its name. The result goes to AudioEngine.mediaSession only if that session
 * exists at call time.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaLibraryService.MediaLibrarySession;
import androidx.media3.session.SessionCommand;

import fun.upup.musicfree.R;
import fun.upup.musicfree.audio.AudioEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 builds the notification's custom buttons from items, a list of ButtonSpec, and sets them
 * as the session's custom layout.
 */
public final class BackgroundTask implements Function0<Object> {
  public final int kind;
  /**
   * Read as a List of ButtonSpec with an unchecked cast, so any other element type fails with a
   * ClassCastException during the loop.
   */
  public final List items;

  public BackgroundTask(int kind, List items) {
    this.kind = kind;
    this.items = items;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0: {
        Set registered = NotificationActionsFilter.CUSTOM_BUTTONS;
        ArrayList<CommandButton> list = new ArrayList<>();

        for (ButtonSpec btn : (List<ButtonSpec>) this.items) {
          String name = btn.name;
          String title = btn.title;
          CommandButton action = null;
          // A blank title drops the spec whatever its icon would be.
          if (!title.isBlank()) {
            String state = btn.state;

            Integer iconRes = null;
            // Icon table: favorite on or off, and lyric on, off or locked. Any other combination
            // leaves iconRes null and the spec is skipped. A null name, or a null state for a
            // favorite or lyric spec, throws on the equals call.
            if (name.equals("favorite")) {
              if (state.equals("on")) {
                iconRes = R.drawable.ic_notification_favorite_filled;
              } else if (state.equals("off")) {
                iconRes = R.drawable.ic_notification_favorite;
              }
            } else if (name.equals("lyric")) {
              if (state.equals("on")) {
                iconRes = R.drawable.ic_notification_lyric;
              } else if (state.equals("off")) {
                iconRes = R.drawable.ic_notification_lyric_off;
              } else if (state.equals("locked")) {
                iconRes = R.drawable.ic_notification_lyric_locked;
              }
            }

            if (iconRes != null) {
              Bundle extras = new Bundle();
              // The same extras go on both the command and the button, so the pressed button's
              // name arrives with the custom command.
              extras.putString("button", name);

              CommandButton.Builder builder = new CommandButton.Builder(CommandButton.ICON_UNDEFINED);
              SessionCommand command = new SessionCommand(LibraryCallback.NOTIFICATION_BUTTON, extras);
              builder.setSessionCommand(command);
              builder.setCustomIconResId(iconRes);
              builder.setDisplayName(title);
              builder.setExtras(extras);
              builder.setSlots(CommandButton.SLOT_OVERFLOW);
              action = builder.build();
            }
          }
          if (action != null) {
            list.add(action);
          }
        }

        // Without a session, the built list is discarded.
        MediaLibrarySession session = AudioEngine.mediaSession;
        if (session != null) {
          session.setCustomLayout(list);
        }
        // Returns Unit to meet the Function0 contract. Callers get no result.
        return Unit.INSTANCE;
      }
      default:
        return Unit.INSTANCE;
    }
  }
}
