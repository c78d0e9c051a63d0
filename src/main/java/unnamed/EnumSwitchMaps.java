/*
 * Builds, when the class loads, int tables that turn an enum ordinal into a switch case number:
 * each slot written holds its index plus one, and unwritten slots stay 0. Each table is sized by
 * its enum's values().length, so an enum needs at least as many constants as slots written, three
 * for most and four for PhaseKind; a shorter enum raises an index error that the NoSuchFieldError
 * handlers do not catch.
 */
package unnamed;

// Class: EnumSwitchMaps
// Ordinal-to-case tables for enum switches; only two of the tables are kept.
public abstract class EnumSwitchMaps {
    /**
     * Read as table[ordinal]: ordinals 0, 1 and 2 give cases 1, 2 and 3, so ordinal 2 selects case
     * 3.
     */
    public static final int[] $SwitchMap$unnamed$StateKind;
    /**
     * Built from OrderKind below; any ordinal past 2 stays 0 and matches no case.
     */
    public static final int[] $SwitchMap$unnamed$OrderKind;

    static {
        int[] stateKinds = new int[StateKind.values().length];
        try {
            stateKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            stateKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // PhaseKind is the only table with four cases, 1 through 4.
        int[] phaseKinds = new int[PhaseKind.values().length];
        try {
            phaseKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            phaseKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            phaseKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            phaseKinds[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        int[] modeKinds = new int[ModeKind.values().length];
        try {
            modeKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The StateKind table is the one sized by ModeKind.
        $SwitchMap$unnamed$StateKind = modeKinds;
        int[] orderKinds = new int[OrderKind.values().length];
        try {
            orderKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            orderKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            orderKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$unnamed$OrderKind = orderKinds;
        // This table and the two after it follow the same pattern, three slots holding 1 to 3.
        int[] actionKinds = new int[ActionKind.values().length];
        try {
            actionKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        int[] resultKinds = new int[ResultKind.values().length];
        try {
            resultKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            resultKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            resultKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        int[] statusKinds = new int[StatusKind.values().length];
        try {
            statusKinds[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusKinds[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusKinds[2] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
