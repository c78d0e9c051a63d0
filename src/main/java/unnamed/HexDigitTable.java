package unnamed;

import java.util.Arrays;

/** Maps ASCII characters to their value as a base-36 digit, or -1 if they are not one. */
public abstract class HexDigitTable {

    private static final int ASCII_MAX_EXCLUSIVE = 128;
    private static final byte INVALID_HEX_DIGIT = -1;

    public static final byte[] HEX_VALUES;

    static {
        byte[] table = new byte[ASCII_MAX_EXCLUSIVE];
        // Every slot starts at -1, so any ASCII character that is not a digit or letter reads as
        // invalid. Indices must stay below 128.
        Arrays.fill(table, INVALID_HEX_DIGIT);

        for (int i = 0; i < 10; i++) {
            table['0' + i] = (byte) i;
        }

        // Upper and lower case share values: 'F' and 'f' both give 15, 'z' gives 35.
        for (int i = 0; i < 26; i++) {
            table['A' + i] = (byte) (10 + i);
            table['a' + i] = (byte) (10 + i);
        }

        HEX_VALUES = table;
    }
}
