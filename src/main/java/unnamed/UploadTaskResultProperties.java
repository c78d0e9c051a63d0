/*
 * Gives indexed get and set access to the three properties of an UploadTaskResult and builds a
 * static RecordDescriptor listing them. Each PropertyDescriptor carries a name, a type and an
 * index, and points to one shared instance of this class, whose get and set dispatch on that
 * index.
 */
package unnamed;

import expo.modules.filesystem.UploadTaskResult;
import expo.modules.kotlin.records.Field;

import java.util.Map;

public final class UploadTaskResultProperties
implements IndexedPropertyAccessor {
    public static final RecordDescriptor uploadTaskResultDescriptor;

    static {
        UploadTaskResultProperties properties = new UploadTaskResultProperties();
        // Indices must match the branches below: 0 is body as a String, 1 is status as an Integer,
        // 2 is headers as a Map of String to String.
        uploadTaskResultDescriptor = new RecordDescriptor(UploadTaskResult.class, new FormatHolder[]{new FormatHolder(15, RecordMarker.class, EmptyArguments.INSTANCE)}, new PropertyDescriptor[]{new PropertyDescriptor("body", Visibility.PUBLIC, new FormatHolder[]{new FormatHolder(15, Field.class, EmptyArguments.INSTANCE)}, TypeRefs.STRING, 0, properties), new PropertyDescriptor("status", Visibility.PUBLIC, new FormatHolder[]{new FormatHolder(15, Field.class, EmptyArguments.INSTANCE)}, TypeRefs.INTEGER, 1, properties), new PropertyDescriptor("headers", Visibility.PUBLIC, new FormatHolder[]{new FormatHolder(15, Field.class, EmptyArguments.INSTANCE)}, TypeRefs.parameterized(Map.class, false, ArrayHelpers.toList(new TypeArgument[]{TypeRefs.STRING, TypeRefs.STRING})), 2, properties)}, Annotations.EMPTY);
    }

    @Override
    public Object get(int index, Object target) {
        if (index == 0) {
            return ((UploadTaskResult)target).getBody();
        }
        if (index == 1) {
            return ((UploadTaskResult)target).getStatus();
        }
        if (index == 2) {
            return ((UploadTaskResult)target).getHeaders();
        }
        // Any other index is logged and yields null instead of throwing.
        ErrorLogger.log(String.valueOf(index));
        return null;
    }

    @Override
    public void set(int index, Object target, Object value) {
        // Values are cast to the declared property types, so a value of another type throws
        // ClassCastException.
        if (index == 0) {
            ((UploadTaskResult)target).setBody((String)value);
            return;
        }
        if (index == 1) {
            ((UploadTaskResult)target).setStatus((Integer)value);
            return;
        }
        if (index == 2) {
            ((UploadTaskResult)target).setHeaders((Map)value);
            return;
        }
        ErrorLogger.log(String.valueOf(index));
    }
}
