/*
 * Wraps the ReflectedField constructor as a one-argument function. The shared INSTANCE casts each
 * argument to Field and returns a new ReflectedField, and it passes the reference's arity, owner,
 * name and signature to FunctionReferenceBase.
 */
package unnamed;

import java.lang.reflect.Field;

import kotlin.jvm.functions.Function1;

public final class FieldConstructorRef extends FunctionReferenceBase implements Function1 {
   public static final FieldConstructorRef INSTANCE = new FieldConstructorRef(1, ReflectedField.class, "<init>", "<init>(Ljava/lang/reflect/Field;)V", 0);

   @Override
   public final Object invoke(Object argument) {
      // An argument that is not a Field throws ClassCastException.
      Field field = (Field) argument;
      return new ReflectedField(field);
   }

   public FieldConstructorRef(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }
}
