/*
 * Holds an immutable list of e85 groups with lookup by index and position, value equality and a
 * lazily cached hash. The constructor copies the groups through r02.t and reports duplicates
 * instead of rejecting them.
 */
package unnamed;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
    /**
     * Integer.toString(0, 36) is "0".
     */
    public static final String FIELD_TRACK_GROUPS = Integer.toString(0, 36);
    public final int length;
    public final b94 trackGroups;
    public int hashCodeCache;

    public TrackGroupArray(e85... groups){
        this.trackGroups = r02.t(groups);
        this.length = groups.length;


        // Compares every pair once, an n² scan. Each identical pair passes an
        // IllegalArgumentException to kx.t without throwing it, so the array is still built.
        for(int j = 0; j<this.trackGroups.u; ++j){
            int k;
            for(k = j+1; k<this.trackGroups.u; ++k){
                if(((e85)this.trackGroups.get(j)).equals(this.trackGroups.get(k))){
                    kx.t("TrackGroupArray","",new IllegalArgumentException("Multiple identical TrackGroups added to one TrackGroupArray."));

                    }
                }
            }



        }

    public final e85 get(int index){
        return (e85)this.trackGroups.get(index);
        }

    public final int indexOf(e85 group){
        int position = this.trackGroups.indexOf(group);
        // Any negative position from the list becomes -1.
        int result=position>=0?position:-1;
        return result;
        }

    public boolean equals(Object other){
        boolean result;
        if(this!=other){
            if(other!=null){
                Class<?> otherClass=other.getClass();
                // Requires the exact class, so subclasses never compare equal.
                if(TrackGroupArray.class==otherClass){
                    TrackGroupArray that=(TrackGroupArray)other;
                    if(this.length==that.length&&this.trackGroups.equals(that.trackGroups)){
                        result=true;
                        return result;
                        }
                    }
                }
            result=false;
            }else{
            result=true;
            }


        return result;
        }
    public int hashCode(){
        // 0 marks the hash as not yet computed, so a list whose hash is 0 is rehashed on each
        // call.
        if(this.hashCodeCache==0){
            this.hashCodeCache=this.trackGroups.hashCode();
            }

        return this.hashCodeCache;
        }
    public String toString(){
        return this.trackGroups.toString();
        }
}
