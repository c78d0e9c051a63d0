/*
 * A singleton property reference that reads the int flags field of a FlaggedElement and returns it
 * boxed as an Integer.
 */
package unnamed;

public final class FlagsProperty extends PropertyGetterRef {
    public static final FlagsProperty INSTANCE = new FlagsProperty(FlaggedElement.class, "flags", "getFlags$kotlin_metadata()I", 0);

    @Override
    public final Object get(Object obj) {
        return Integer.valueOf(((FlaggedElement) obj).flags);
    }

    public FlagsProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
