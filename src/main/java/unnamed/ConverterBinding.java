/*
 * Groups a ValueConverter with a key class and a value class in three final fields.
 */
package unnamed;

public final class ConverterBinding {
    public final Class keyType;
    public final Class valueType;
    public final ValueConverter converter;

    public ConverterBinding(final Class keyType, final Class valueType, final ValueConverter converter) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.converter = converter;
    }
}
