/*
 * Saved state extending v with an int index and a boolean flag. Both are written after the
 * superclass data and read back in the same order, the flag as 1 or 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState extends v {
    public static final Parcelable.Creator<ParcelableState> CREATOR = new u(11);
    public int index;
    public boolean enabled;

    public void writeToParcel(Parcel out, int flags){
        super.writeToParcel(out, flags);
        out.writeInt(this.index);
        out.writeInt(this.enabled ? 1 : 0);
    }

    public ParcelableState(Parcelable superState){
        super(superState);
    }

    public ParcelableState(Parcel source, ClassLoader loader){
        super(source, loader);
        this.index = source.readInt();
        // Any nonzero int reads back as true.
        this.enabled = source.readInt() != 0;
    }
}
