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
  public final List items;

  public BackgroundTask(int i, List items) {
    this.kind = i;
    this.items = items;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0: {
        Set registered = NotificationActionsFilter.CUSTOM_BUTTONS;
        ArrayList<CommandButton> list = new ArrayList<>();

        for (ButtonSpec btn : (List<ButtonSpec>) this.items) {
          String id2 = btn.name;
          String id4 = btn.title;
          // Buttons with a blank title produce no action.
          boolean isEmpty = id4.isBlank();
          CommandButton action = null;
          if (!isEmpty) {
            String id3 = btn.state;

            Integer iconRes = null;
            // Only "favorite" and "lyric" with a recognised state get an icon. Any other name or
            // state produces no button.
            if (id2.equals("favorite")) {
              // For these two names, state must be non-null.
              if (id3.equals("on")) {
                iconRes = R.drawable.ic_notification_favorite_filled;
              } else if (id3.equals("off")) {
                iconRes = R.drawable.ic_notification_favorite;
              }
            } else if (id2.equals("lyric")) {
              if (id3.equals("on")) {
                iconRes = R.drawable.ic_notification_lyric;
              } else if (id3.equals("off")) {
                iconRes = R.drawable.ic_notification_lyric_off;
              } else if (id3.equals("locked")) {
                iconRes = R.drawable.ic_notification_lyric_locked;
              }
            }

            if (iconRes != null) {
              int iconResId = iconRes;
              Bundle extras = new Bundle();
              // Every button uses the same command action, so the button name in the extras is
              // what distinguishes them.
              extras.putString("button", id2);

              CommandButton.Builder builder = new CommandButton.Builder(CommandButton.ICON_UNDEFINED);
              SessionCommand command = new SessionCommand(LibraryCallback.NOTIFICATION_BUTTON, extras);
              builder.setSessionCommand(command);
              builder.setCustomIconResId(iconResId);
              builder.setDisplayName(id4);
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
        return Unit.INSTANCE;
      }
      default:
        return Unit.INSTANCE;
    }
  }
}
