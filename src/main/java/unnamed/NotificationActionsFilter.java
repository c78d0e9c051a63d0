package unnamed;

import android.content.Context;

import fun.upup.musicfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Notification action provider that swaps the icons of built-in transport buttons for the app's
 * own drawables and lists the app's custom buttons ahead of the built-in ones.
 */
public final class NotificationActionsFilter extends mn0 {
    public NotificationActionsFilter(final Context context, final ln0 player, final int notificationId) {
        super(context, player, notificationId);
    }

    @Override
    public final r02 b(final fw2 defaultActions,
                       final il3 playerCommands,
                       final r02 resolvedCommands,
                       final boolean customCommandsAreAllAvailable) {
        defaultActions.getClass();
        playerCommands.getClass();
        resolvedCommands.getClass();

        // Starts from the superclass's list; below, only icons and order change, never which
        // actions are present.
        final r02 baseActions = super.b(
                defaultActions,
                playerCommands,
                resolvedCommands,
                customCommandsAreAllAvailable
        );
        baseActions.getClass();

        // 1) 将内建 playPause/prev/next 按钮的图标替换为自定义图标。
        final List remappedActions = new ArrayList<v80>(t70.p0(baseActions, 10));
        final h1 iterator = baseActions.listIterator(0);
        while (iterator.hasNext()) {
            final v80 action = (v80) iterator.next();
            final yn4 actionInfo = action.a;
            final int builtInAction = action.b;
            final Integer iconResIdOrNull;
            // Only actions with no attached command info are remapped; actions that carry info
            // keep their original icon.
            if (actionInfo == null) {
                switch (builtInAction) {
                    case 1: {
                        // For built-in action 1 the icon depends on action.c; any value other than
                        // the two matched keeps the original action unchanged.
                        switch (action.c) {
                            case 57396:
                                iconResIdOrNull = R.drawable.ic_notification_pause;
                                break;
                            case 57399:
                                iconResIdOrNull = R.drawable.ic_notification_play;
                                break;
                            default:
                                iconResIdOrNull = null;
                                break;
                        }
                        break;
                    }

                    case 6:
                    case 7:
                        iconResIdOrNull = R.drawable.ic_notification_previous;
                        break;

                    case 8:
                    case 9:
                        iconResIdOrNull = R.drawable.ic_notification_next;
                        break;

                    default:
                        iconResIdOrNull = null;
                        break;
                }
            } else {
                iconResIdOrNull = null;
            }

            final v80 finalAction;
            if (iconResIdOrNull != null) {
                final int iconResId = iconResIdOrNull.intValue();
                // Rebuilds the action with the same command code and the f and i fields copied
                // over, so only the icon differs.
                final u80 builder = new u80(0);
                builder.c(builtInAction);
                builder.d = iconResId;
                builder.f = action.f;
                builder.h = action.i;
                // 复制原按钮的槽位，槽位不能为空。
                final n02 slots = action.h;
                // Takes only the first s entries of the slot array, so spare capacity beyond s is
                // not carried over.
                final int[] slotValues = Arrays.copyOfRange(slots.r, 0, slots.s);
                final int[] slotCopy = Arrays.copyOf(slotValues, slotValues.length);
                g93.g(slotCopy.length != 0);
                builder.i = slotCopy.length == 0 ? n02.t : new n02(Arrays.copyOf(slotCopy, slotCopy.length));
                finalAction = builder.a();
            } else {
                finalAction = action;
            }
            remappedActions.add(finalAction);
        }

        // 2) 自定义命令放在正式按钮之前。
        final List customActions = new ArrayList<v80>();
        final List builtInActions = new ArrayList<v80>();
        // Stable partition: relative order within the custom group and within the built-in group
        // is kept.
        for (Object action : remappedActions) {
            final v80 notificationAction = (v80) action;
            final Set allowedCustomActions = ActionConstants.CUSTOM_BUTTONS;
            notificationAction.getClass();

            final yn4 info = notificationAction.a;
            // An action counts as custom only when its info action equals the notification-button
            // action and its "button" extra is in CUSTOM_BUTTONS; unknown button names stay with
            // the built-ins.
            final String commandAction = info != null
                    && i42.e(info.b, "fun.upup.musicfree.NOTIFICATION_BUTTON")
                    ? info.c.getString("button")
                    : null;

            if (commandAction != null
                    && ActionConstants.CUSTOM_BUTTONS.contains(commandAction)) {
                customActions.add(action);
                continue;
            }
            builtInActions.add(action);
        }

        // Custom actions come first, then built-ins, each group in its original order.
        final r02 result = r02.s(r70.S0(customActions, builtInActions));
        result.getClass();
        return result;
    }
}
