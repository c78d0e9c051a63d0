/*
 * Builds a static ClassDefinition describing WatchOptions and acts as the indexed accessor for its
 * fields. The class gets a record annotation and two Field-annotated public properties: debounce,
 * typed as LONG, and events, a parameterized List. This instance is passed to both
 * PropertyDefinitions, and their indices 0 and 1 route getProperty and setProperty to the matching
 * field.
 */
package unnamed;

import expo.modules.filesystem.WatchOptions;
import expo.modules.kotlin.records.Field;

import java.util.List;

public final class WatchOptionsDefinition implements IndexedPropertyAccessor {
    public static final ClassDefinition definition;

    static {
        WatchOptionsDefinition instance = new WatchOptionsDefinition();
        PropertyDefinition[] properties = new PropertyDefinition[2];
        AnnotationInfo[] classAnnotations = new AnnotationInfo[1];
        Class<OptionsRecord> recordClass = OptionsRecord.class;
        EmptyArguments noArguments = EmptyArguments.INSTANCE;
        classAnnotations[0] = new AnnotationInfo(15, recordClass, noArguments);
        AnnotationInfo[] debounceAnnotations = {new AnnotationInfo(15, Field.class, noArguments)};
        SimpleTypeRef debounceType = TypeRefs.LONG;
        Visibility visibility = Visibility.PUBLIC;
        // Index 0 here must match the prop == 0 branches below. Reordering the properties without
        // updating them swaps fields.
        properties[0] = new PropertyDefinition("debounce", visibility, debounceAnnotations, debounceType, 0, instance);
        AnnotationInfo[] eventsAnnotations = {new AnnotationInfo(15, Field.class, noArguments)};
        ParameterizedTypeRef eventsType = TypeRefs.parameterized(List.class, true, ArrayUtils.asList(new TypeArgument[]{TypeRefs.ELEMENT_ARGUMENT}));
        // Index 1 corresponds to the events branches in getProperty and setProperty.
        properties[1] = new PropertyDefinition("events", visibility, eventsAnnotations, eventsType, 1, instance);
        FunctionInfo[] functions = {new FunctionInfo(), new FunctionInfo(), new FunctionInfo(), new FunctionInfo(), new FunctionInfo(), new FunctionInfo()};
        definition = new ClassDefinition(WatchOptions.class, classAnnotations, properties, functions);
    }

    @Override
    public final Object getProperty(int prop, Object thisObj) {
        if (prop == 0) {
            // getClass() throws NullPointerException on a null thisObj before the cast is
            // attempted.
            thisObj.getClass();
            return ((WatchOptions) thisObj).getDebounce();
        }
        if (prop == 1) {
            thisObj.getClass();
            return ((WatchOptions) thisObj).getEvents();
        }
        // Any index other than 0 or 1 is passed to Errors.fail as its decimal string.
        Errors.fail(String.valueOf(prop));
        return null;
    }

    @Override
    public final void setProperty(int prop, Object thisObj, Object value) {
        if (prop == 0) {
            WatchOptions watchOptions = (WatchOptions) thisObj;
            // A null debounce value is rejected with NullPointerException. The events branch has
            // no such check, so a null list is stored as given.
            value.getClass();
            watchOptions.debounce = (Long) value;
        } else {
            if (prop == 1) {
                ((WatchOptions) thisObj).events = (List) value;
                return;
            }
            Errors.fail(String.valueOf(prop));
        }
    }
}
