/*
 * Builds a descriptor for DownloadOptions and reads and writes its two fields by index. The static
 * block creates DESCRIPTOR once at class load: index 0 is headers, typed as a Map, and index 1 is
 * idempotent, a Boolean. The same accessor instance is given to both PropertyDefs, and getProperty
 * and setProperty map those indices back to the fields, so the indices and the switches must stay
 * in step.
 */
package unnamed;

import expo.modules.filesystem.DownloadOptions;
import expo.modules.kotlin.records.Field;

import java.util.Map;

public final class DownloadOptionsAccessor implements IndexedPropertyAccessor {
    public static final ClassDescriptor DESCRIPTOR;

    static {
        DownloadOptionsAccessor accessor = new DownloadOptionsAccessor();
        PropertyDef[] properties = new PropertyDef[2];
        FormatHolder[] classFormats = new FormatHolder[1];
        Class<FieldAnnotation> annotationClass = FieldAnnotation.class;
        EmptyArguments noArguments = EmptyArguments.INSTANCE;
        classFormats[0] = new FormatHolder(15, annotationClass, noArguments);
        FormatHolder[] headersFormats = {new FormatHolder(15, Field.class, noArguments)};
        Class<Map> mapClass = Map.class;
        TypeConverter[] typeArguments = new TypeConverter[2];
        // Both type arguments are String, so headers is described as Map<String, String>.
        typeArguments[1] = typeArguments[0] = Types.STRING;
        ParameterizedTypeInfo headersType = Types.of(mapClass, false, ArrayUtils.asList(typeArguments));
        Visibility visibility = Visibility.PUBLIC;
        properties[0] = new PropertyDef("headers", visibility, headersFormats, headersType, 0, accessor);
        FormatHolder[] idempotentFormats = {new FormatHolder(15, Field.class, noArguments)};
        SimpleTypeInfo idempotentType = Types.BOOLEAN;
        properties[1] = new PropertyDef("idempotent", visibility, idempotentFormats, idempotentType, 1, accessor);
        Rule[] rules = {new Rule(), new Rule(), new Rule(), new Rule(), new Rule(), new Rule()};
        DESCRIPTOR = new ClassDescriptor(DownloadOptions.class, classFormats, properties, rules);
    }

    @Override
    public final Object getProperty(int index, Object record) {
        // getClass() on record throws NullPointerException for a null record before the cast.
        if (index == 0) {
            record.getClass();
            return ((DownloadOptions) record).getHeaders();
        }
        // Any index other than 0 or 1 goes to ErrorLogger.fail with the index as text, and null is
        // returned if fail returns.
        if (index != 1) {
            ErrorLogger.fail(String.valueOf(index));
            return null;
        }
        record.getClass();
        return ((DownloadOptions) record).getIdempotent();
    }

    @Override
    public final void setProperty(int index, Object obj, Object value) {
        if (index == 0) {
            DownloadOptions options = (DownloadOptions) obj;
            // value.getClass() rejects a null value with NullPointerException, so neither field is
            // set to null here.
            value.getClass();
            options.headers = (Map) value;
        } else if (index == 1) {
            DownloadOptions options = (DownloadOptions) obj;
            value.getClass();
            options.idempotent = (Boolean) value;
        } else {
            ErrorLogger.fail(String.valueOf(index));
        }
    }
}
