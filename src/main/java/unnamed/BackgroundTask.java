package unnamed;

import android.os.Bundle;

import com.facebook.react.uimanager.ViewManager;

import fun.upup.musicfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import kotlin.Unit;

/**
 * kind selects the job. 0 builds notification buttons from items, 1 invalidates each ViewManager,
 * and any other value trims their memory. items must hold the element type that kind expects.
 */
public final class BackgroundTask implements NoArgFunction {
  public final int kind;
  public final ArrayList items;

  public BackgroundTask(int i, ArrayList items) {
    this.kind = i;
    this.items = items;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0: {
        Set registered = ButtonRegistry.names;
        ArrayList list = new ArrayList<>();

        for (NotificationButtonConfig btn : (ArrayList<NotificationButtonConfig>) this.items) {
          String id2 = btn.name;
          String id4 = btn.title;
          // Buttons with a blank title produce no action.
          boolean isEmpty = StringChecks.isBlank(id4);
          NotificationButton action = null;
          if (!isEmpty) {
            String id3 = btn.state;

            Integer iconRes = null;
            // Only "favorite" and "lyric" with a recognised state get an icon. Any other name or
            // state produces no button.
            if (ObjectEquality.areEqual(id2, "favorite")) {
              // For these two names, state must be non-null.
              if (id3.equals("on")) {
                iconRes = R.drawable.ic_notification_favorite_filled;
              } else if (id3.equals("off")) {
                iconRes = R.drawable.ic_notification_favorite;
              }
            } else if (ObjectEquality.areEqual(id2, "lyric")) {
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

              boolean noPlayerCommand = false;
              NotificationButtonBuilder builder = new NotificationButtonBuilder(0);
              CustomCommand command = new CustomCommand("fun.upup.musicfree.NOTIFICATION_BUTTON", extras);
              if (builder.playerCommand == -1) {
                noPlayerCommand = true;
              }
              Checks.require("playerCommands is already set. Only one of sessionCommand and playerCommand should be set.",
                  noPlayerCommand);
              builder.sessionCommand = command;
              builder.linkedCommand = null;
              builder.iconResId = iconResId;
              builder.displayName = id4;
              int[] slots = {6};
              builder.slots = new SlotList(Arrays.copyOf(slots, 1));
              action = builder.build();
            }
          }
          if (action != null) {
            list.add(action);
          }
        }

        // Without a track selector, the built list is discarded.
        TrackSelectorHolder selector = PlaybackState.trackSelector;
        if (selector != null) {
          SessionImpl session = selector.session;
          // One frozen copy is shared by the session, the publisher and the dispatched update.
          FrozenList layout = FrozenList.copyOf(list);
          session.customLayout = layout;
          LayoutPublisher publisher = session.publisher;
          publisher.layout = layout;
          publisher.refresh();
          session.dispatch(new LayoutUpdate(layout));
        }
        return Unit.INSTANCE;
      }
      case 1:
        // This branch and the default branch expect items to hold ViewManager instances.
        for (ViewManager vm : (ArrayList<ViewManager>) this.items) {
          vm.invalidate();
        }
        return Unit.INSTANCE;
      default:
        for (ViewManager vm2 : (ArrayList<ViewManager>) this.items) {
          vm2.trimMemory();
        }
        return Unit.INSTANCE;
    }
  }
}
