/*
 * SVG node that reports the tag name tspan and exposes its mutable descriptor field through
 * getDescriptor.
 */
package unnamed;

public final class SvgTspanNode
extends SvgNode
implements HasDescriptor {
    public NodeDescriptor descriptor;

    @Override
    public final String getTagName() {
        return "tspan";
    }

    @Override
    public final NodeDescriptor getDescriptor() {
        return this.descriptor;
    }
}
