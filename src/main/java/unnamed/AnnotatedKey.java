/*
 * Wraps a qj1 key as a z74 that is also a v52. Equality uses i42.e on the keys, hashing uses the
 * key's hashCode, and getAnnotations returns the fixed h21.r.
 */
package unnamed;

import java.util.Collection;

public final class AnnotatedKey extends z74 implements v52 {
    public final qj1 key;


    public String toString(){
        String className=AnnotatedKey.class.getName();
        return className + ": " + this.key;
    }


   /**
    * A null name throws through getClass; any other name gives null.
    */
   @Override
   public l74 a(qj1 name) {
       name.getClass();
        return null;
    }
    public int hashCode(){
        return this.key.hashCode();
    }

    public boolean equals(Object other){
        if(other instanceof AnnotatedKey){
            qj1 otherKey=((AnnotatedKey)other).key;
            if(i42.e(this.key,otherKey)){
                return true;
                }
            }
        return false;
        }


    public AnnotatedKey(qj1 key) {
        super();
        this.key = key;
    }
    public Collection getAnnotations(){
        return h21.r;
        }


}
