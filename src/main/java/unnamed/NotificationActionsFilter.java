/*
 * Adjusts the media notification's button list. It takes the buttons the default provider resolves
 * and swaps the icons of built-in play/pause, previous and next buttons for app drawables. It then
 * moves the app's favorite and lyric buttons ahead of all others. The two passes run in that order
 * over the same list, and each keeps the relative order of the buttons it does not move.
 */
package unnamed;

import android.content.Context;

import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;

import com.google.common.collect.ImmutableList;

import fun.upup.musicfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class NotificationActionsFilter extends DefaultMediaNotificationProvider {
    /** The names of the app's custom buttons. */
    public static final Set<String> CUSTOM_BUTTONS = Set.of("favorite", "lyric");

    public NotificationActionsFilter(final Context context) {
        super(context);
    }

    @Override
    public final ImmutableList<CommandButton> getMediaButtons(final MediaSession session,
                       final Player.Commands playerCommands,
                       final ImmutableList<CommandButton> resolvedCommands,
                       final boolean customCommandsAreAllAvailable) {
        // Every button the default provider returns is kept; this method only changes icons and
        // order.
        final ImmutableList<CommandButton> baseActions = super.getMediaButtons(
                session,
                playerCommands,
                resolvedCommands,
                customCommandsAreAllAvailable
        );

        // 1) 将内建 playPause/prev/next 按钮的图标替换为自定义图标。
        final List<CommandButton> remappedActions = new ArrayList<>(baseActions.size());
        for (CommandButton action : baseActions) {
            final SessionCommand actionInfo = action.sessionCommand;
            final int builtInAction = action.playerCommand;
            final Integer iconResIdOrNull;
            // Buttons carrying a SessionCommand are custom commands and keep their icon; only
            // player-command buttons are remapped.
            if (actionInfo == null) {
                switch (builtInAction) {
                    case Player.COMMAND_PLAY_PAUSE: {
                        // For play/pause the icon depends on action.icon; any value other than
                        // the two matched keeps the original action unchanged.
                        switch (action.icon) {
                            case CommandButton.ICON_PAUSE:
                                iconResIdOrNull = R.drawable.ic_notification_pause;
                                break;
                            case CommandButton.ICON_PLAY:
                                iconResIdOrNull = R.drawable.ic_notification_play;
                                break;
                            default:
                                iconResIdOrNull = null;
                                break;
                        }
                        break;
                    }

                    // Both previous variants share one drawable, as do both next variants below.
                    case Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM:
                    case Player.COMMAND_SEEK_TO_PREVIOUS:
                        iconResIdOrNull = R.drawable.ic_notification_previous;
                        break;

                    case Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM:
                    case Player.COMMAND_SEEK_TO_NEXT:
                        iconResIdOrNull = R.drawable.ic_notification_next;
                        break;

                    // Other player commands keep their original button.
                    default:
                        iconResIdOrNull = null;
                        break;
                }
            } else {
                iconResIdOrNull = null;
            }

            final CommandButton finalAction;
            if (iconResIdOrNull != null) {
                // Rebuilds the action with the same command code and the display name and extras
                // copied over, so only the icon differs.
                final CommandButton.Builder builder = new CommandButton.Builder(action.icon);
                builder.setPlayerCommand(builtInAction);
                builder.setCustomIconResId(iconResIdOrNull);
                builder.setDisplayName(action.displayName);
                builder.setExtras(action.extras);
                // 复制原按钮的槽位，槽位不能为空。
                builder.setSlots(action.slots.toArray());
                finalAction = builder.build();
            } else {
                finalAction = action;
            }
            remappedActions.add(finalAction);
        }

        // 2) 自定义命令放在正式按钮之前。
        final List<CommandButton> customActions = new ArrayList<>();
        final List<CommandButton> builtInActions = new ArrayList<>();
        for (CommandButton action : remappedActions) {
            final SessionCommand info = action.sessionCommand;
            // Only commands whose customAction equals LibraryCallback.NOTIFICATION_BUTTON are
            // examined. A missing "button" extra yields null, and the button stays with the
            // built-ins.
            final String commandAction = info != null
                    && Objects.equals(info.customAction, LibraryCallback.NOTIFICATION_BUTTON)
                    ? info.customExtras.getString("button")
                    : null;

            // A custom command whose button name is not in CUSTOM_BUTTONS is grouped with the
            // built-ins.
            if (commandAction != null
                    && CUSTOM_BUTTONS.contains(commandAction)) {
                customActions.add(action);
                continue;
            }
            builtInActions.add(action);
        }

        // Custom buttons come first and built-ins after, each group in its earlier order. For
        // example, [previous, play/pause, next, favorite] becomes [favorite, previous, play/pause,
        // next].
        customActions.addAll(builtInActions);
        // The working lists are copied into an ImmutableList, the return type the override
        // requires.
        return ImmutableList.copyOf(customActions);
    }
}
