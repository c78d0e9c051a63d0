/*
 * Contract for a callable declaration seen through reflection: invoking it positionally or by
 * named arguments, plus its name, parameters, return type, type parameters, visibility and
 * modifiers.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public interface ReflectiveFunction extends AnnotatedDeclaration {
    Object call(Object... args);

    /**
     * Arguments come as a map, unlike call, which takes them in positional order.
     */
    Object callBy(Map args) throws CloneNotSupportedException, InstantiationException, InvocationTargetException, CallFailedException;

    String getName();

    List getParameters();

    ReflectedType getReturnType();

    List getTypeParameters();

    ReflectedVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();
}
