/*
 * Adapts a pl comparator to ng3 and Serializable, forwarding compare, hashCode and toString to it.
 */
package unnamed;

import java.io.Serializable;

public final class ComparatorWrapper extends ng3 implements Serializable {
    public final pl comparator;

    public int compare(Object a,Object b){
        return this.comparator.compare(a,b);
        }

    /**
     * Two wrappers are equal only when they hold the very same pl instance; distinct comparators
     * never match, even if they order alike.
     */
    public boolean equals(Object other){
        if(other==this){
            return true;
            }
        if(other instanceof ComparatorWrapper){
            pl it=((ComparatorWrapper)other).comparator;
            if(this.comparator==it){
                return true;
                }
            }
        return false;
        }

    public int hashCode(){
        return this.comparator.hashCode();
        }


    public String toString(){
        return this.comparator.toString();
        }

    public ComparatorWrapper(pl comparator){
        super(0);
        this.comparator = comparator;
    }

}
