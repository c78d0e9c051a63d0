/*
 * Sends one-way Binder calls to a remote androidx.media3 IMediaController. Each send method
 * obtains a Parcel, writes the interface token, writes its arguments in a fixed order, transacts
 * with a code specific to that method using FLAG_ONEWAY, and recycles the parcel in finally. The
 * receiver must read fields in exactly this order for each code. The binder field must be set
 * before any send; asBinder hands back that same object.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class MediaControllerProxy implements MediaControllerInterface {
    /**
     * Every send dereferences this, so calling one before it is assigned throws
     * NullPointerException.
     */
    public IBinder binder;

    @Override
    public final void sendSessionEvent(final int n, final Bundle bundle) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            // The bundle is written with the shared helper rather than directly, so a null bundle
            // takes the same path as the other methods here.
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            // FLAG_ONEWAY: no reply parcel is passed and the call does not
            // wait for the remote side. The code 3008 must match the one the receiver dispatches
            // on.
            this.binder.transact(3008, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws
            // RemoteException.
            obtain.recycle();
        }
    }

    @Override
    public final void sendCustomCommand(final int n, final int n2, final Bundle bundle, final String s) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            // Wire order is n, then s, then n2, which differs from the parameter order; a reader
            // that follows the signature would swap the two ints.
            obtain.writeInt(n);
            obtain.writeString(s);
            obtain.writeInt(n2);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            this.binder.transact(4001, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendPlayerCommand(final int n, final Bundle bundle) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            this.binder.transact(3002, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendPlayerInfo(final int n, final Bundle bundle, final Bundle bundle2) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            // The two bundles go in argument order, and either may be null.
            AndroidUtils.writeNullableParcelable(obtain, bundle2);
            this.binder.transact(3005, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendSessionResult(final int n, final Bundle bundle, final Bundle bundle2) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            AndroidUtils.writeNullableParcelable(obtain, bundle2);
            this.binder.transact(3013, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendMediaItems(final int n, final List list) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            // The list goes through writeParcelableList, unlike the single bundles the other
            // methods write.
            AndroidUtils.writeParcelableList(obtain, list);
            this.binder.transact(3016, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendConnected(final int n, final Bundle bundle) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            this.binder.transact(3003, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendRemove(final int n) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            // Only the leading int is sent, with no payload after it.
            obtain.writeInt(n);
            this.binder.transact(3011, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        // Returns the raw field, so this is null until binder is assigned.
        return this.binder;
    }

    @Override
    public final void sendIndex(final int n, final int n2, final int n3) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            // The three ints are written in parameter order.
            obtain.writeInt(n);
            obtain.writeInt(n2);
            obtain.writeInt(n3);
            this.binder.transact(3018, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendDisconnect() throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            // Writes a constant 0 in the leading int slot, where the other methods write their
            // first argument.
            obtain.writeInt(0);
            this.binder.transact(3006, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendTimeline(final int n, final List list) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeParcelableList(obtain, list);
            this.binder.transact(3004, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendOnConnected(final int n, final Bundle bundle) {
        // This method declares no checked exception, so the try captures everything, including
        // RemoteException, and passes it on through rethrow.
        try {
            final Parcel obtain = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
                obtain.writeInt(n);
                AndroidUtils.writeNullableParcelable(obtain, bundle);
                this.binder.transact(3001, obtain, null, IBinder.FLAG_ONEWAY);
            } finally {
                obtain.recycle();
            }
        } catch (Throwable t) {
            // rethrow never returns. The leading throw only makes the catch block end abruptly
            // under Java's reachability rules, so the original throwable is what the caller sees.
            throw rethrow(t);
        }
    }

    @Override
    public final void sendFlag(final int n, final Bundle bundle, final boolean b) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            // The boolean is encoded as 1 for true and 0 for false.
            obtain.writeInt(b ? 1 : 0);
            this.binder.transact(3007, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    @Override
    public final void sendExtras(final int n, final Bundle bundle) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("androidx.media3.session.IMediaController");
            obtain.writeInt(n);
            AndroidUtils.writeNullableParcelable(obtain, bundle);
            this.binder.transact(3009, obtain, null, IBinder.FLAG_ONEWAY);
        } finally {
            obtain.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original object is thrown unchanged. T is
        // inferred as RuntimeException at the call site, which frees callers from declaring
        // checked exceptions.
        throw (T) thrown;
    }
}
