/*
 * Holds a suspended call's state for an Album: on resumption it stores the incoming result, sets
 * the top bit of label, and calls album.I with itself.
 */
package unnamed;

import expo.modules.medialibrary.next.objects.album.Album;

public final class AlbumContinuation extends BaseContinuation {

    public Object result;

    public int label;

    public final Album album;

    public AlbumContinuation(Album album, BaseContinuation completion) {
        super(completion);
        this.album = album;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.album.I(this);
    }
}
