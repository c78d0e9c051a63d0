/*
 * Produces a value on invoke according to mode. Mode 0 builds a list via ra.a over owner.r.u with
 * a fixed warning message, passed through nb5.I. It returns oc3.t when that list is empty, or a wa
 * wrapping it otherwise. Any other mode returns owner.r.u.e().
 */
package unnamed;

import java.util.List;

public final class LazyMemberProvider implements mm1 {
    public final int mode;
    public final h82 owner;

    @Override
    public final Object invoke(){
        int mode=this.mode;
        h82 owner=this.owner;
        switch(mode){
            case 0:
                {
                    List annotations=nb5.I(ra.a(owner.r.u,
                            "This member is not fully supported by Kotlin compiler, so it may be absent or have different signature in next major version",
                            "","WARNING"));
                    return annotations.isEmpty()?oc3.t:new wa(0,annotations);
                }
            default:
                return owner.r.u.e();
            }
        }

    public LazyMemberProvider(h82 owner,int mode){
        this.mode=mode;
        this.owner=owner;
        }
}
