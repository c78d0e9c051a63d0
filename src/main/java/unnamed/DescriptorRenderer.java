/*
 * Builds one-line text signatures for functions and properties, such as "fun A.(B.)name(params):
 * R" or "val A.name: T". Both render methods write a keyword, then the receiver prefix from
 * appendOwner, then the name and type through the shared TextRenderer.
 */
package unnamed;

import java.util.List;

public abstract class DescriptorRenderer {
    public static final TextRenderer renderer = TextRenderer.DEFAULT;

    public static void appendOwner(CallableBase callableBase, StringBuilder sb) {
        ReceiverParameter instanceReceiver = DescriptorUtils.getInstanceReceiver(callableBase);
        ReceiverParameter extensionReceiver = callableBase.getExtensionReceiver();
        // The instance receiver comes first, followed by a dot.
        if (instanceReceiver != null) {
            sb.append(renderer.renderType(instanceReceiver.getType()));
            sb.append(".");
        }
        // With both receivers present the extension receiver is put in parentheses
        boolean wrap = instanceReceiver != null && extensionReceiver != null;
        if (wrap) {
            sb.append("(");
        }
        if (extensionReceiver != null) {
            sb.append(renderer.renderType(extensionReceiver.getType()));
            sb.append(".");
        }
        if (wrap) {
            sb.append(")");
        }
    }

    public static String renderFunction(FunctionDescriptor functionDescriptor) {
        StringBuilder sb = new StringBuilder();
        sb.append("fun ");
        appendOwner(functionDescriptor, sb);
        DescriptorName name = ((NamedDeclaration) functionDescriptor).getName();
        sb.append(renderer.renderName(name, true));
        // The value parameters are joined with ", " inside parentheses after the name.
        List parameters = functionDescriptor.getValueParameters();
        CollectionJoin.joinTo(parameters, sb, ", ", "(", ")", ValueFormatter.RENDER_PARAMETER, 48);
        StringBuilder append = sb.append(": ");
        TypeRef returnType = functionDescriptor.getReturnType();
        return append.append(renderer.renderType(returnType)).toString();
    }

    public static String renderProperty(PropertyDescriptor propertyDescriptor) {
        StringBuilder sb = new StringBuilder();
        // A mutable property is written with "var " and any other with "val ".
        sb.append(propertyDescriptor.isVar() ? "var " : "val ");
        appendOwner(propertyDescriptor, sb);
        DescriptorName name = propertyDescriptor.getName();
        StringBuilder append = sb.append(renderer.renderName(name, true)).append(": ");
        TypeRef type = propertyDescriptor.getType();
        return append.append(renderer.renderType(type)).toString();
    }
}
