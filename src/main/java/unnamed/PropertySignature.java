/*
 * Builds a property's signature string once in the constructor and returns it from b. Either the
 * proto supplies two string-table entries that are joined, or t92.b gives a name and descriptor.
 * Those are assembled as the y72.a name, a suffix, "()" and the descriptor.
 */
package unnamed;

public final class PropertySignature extends bo0 {
    public final xp3 property;
    public final mr3 nameResolver;
    public final m92 proto;
    public final x73 strings;
    public final ki1 container;
    public final String signature;

    @Override
    public String b(){
        return this.signature;
        }

    public PropertySignature(xp3 property,mr3 nameResolver,m92 proto,x73 strings,ki1 container){
        super();
        nameResolver.getClass();
        strings.getClass();
        container.getClass();
        this.property = property;
        this.nameResolver = nameResolver;
        this.proto = proto;
        this.strings = strings;
        this.container = container;
        String value;
        // When proto.i() holds, the result is the strings at proto.v.t and proto.v.u joined, with
        // no suffix or parentheses.
        if(proto.i()){
            value = strings.getString(proto.v.t).concat(strings.getString(proto.v.u));
            }else{
            v82 fieldSignature=t92.b(nameResolver,strings,container,true);
            if(fieldSignature==null){
                g21.x("No field signature for property: ",property);
                throw null;
                }
            String name=fieldSignature.i;
            String descriptor=fieldSignature.j;
            StringBuilder builder = new StringBuilder().append(y72.a(name));
            bj0 containingDeclaration=property.h_2();
            containingDeclaration.getClass();
            String suffix;
            // jr0.d visibility inside a ur0 adds "$" plus a module name, read from the class proto
            // through key s92.i. When that index is absent the name is "main", so the result is
            // the y72.a name, "$", "main" after replacement, "()" and the descriptor.
            if (i42.e(property.getVisibility(), jr0.d) && containingDeclaration instanceof ur0) {
                oq3 classProto=((ur0)containingDeclaration).v;
                oo1 key=s92.i;
                key.getClass();
                Number moduleNameIndex=(Integer)i74.q(classProto,key);
                String moduleName=moduleNameIndex!=null?strings.getString(moduleNameIndex.intValue()):"main";
                String simpleName = y73.a.r.matcher(moduleName).replaceAll("_");
                simpleName.getClass();
                suffix="$".concat(simpleName);
                }else if(i42.e(property.getVisibility(),jr0.a)&&containingDeclaration instanceof qh3){
                wr0 containerSource=((gs0)property).V;
                if(containerSource instanceof z82){
                    z82 source=(z82)containerSource;
                    if(source.s != null){
                        String fqName=source.r.d();
                        fqName.getClass();
                        suffix="$"+w73.e(kz4.A1(fqName,'/',fqName)).b();
                        }else{
                        suffix="";
                        }
                    }else{
                    suffix="";
                    }
                }else{
                suffix="";
                }
            value=builder.append(suffix).append("()").append(descriptor).toString();
            }
        this.signature = value;
        }
}
