/*
 * Runs animated-node operations against an o83 manager in one of two kinds. Kind 0 hands a single
 * tag, event name and event mapping to manager.a. Kind 1 walks a flat ReadableArray in which each
 * operation is an opcode followed by its arguments. Each operation goes to one manager method, and
 * the index then moves past the slots that operation uses. A null required value or an unmatched
 * opcode leaves the loop once the reporting call returns, so the rest of the batch does not run.
 */
package unnamed;

import android.util.SparseArray;

import com.facebook.react.animated.NativeAnimatedModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public final class AnimatedBatchOperation extends e83 {
    /**
     * 0 selects the single event-mapping call and every other value takes the batch path.
     */
    public final int kind;
    /**
     * Holds the tag in kind 0 and the number of array slots to walk in kind 1.
     */
    public final int number;
    public final Object target;
    /**
     * Holds a ReadableMap in kind 0 and a ReadableArray in kind 1. Together with target (a String
     * or a NativeAnimatedModule), the casts in a rely on the pairing that each constructor sets
     * up.
     */
    public final Object payload;

    @Override
    public final void a(o83 manager){
        int kind=this.kind;
        int number=this.number;
        Object target=this.target;
        Object payload=this.payload;
        switch(kind){
            case 0:
                {
                    manager.getClass();
                    manager.a(number,(String)target,(ReadableMap)payload);
                    return;
                }
            default:
                {
                    ReadableArray operations=(ReadableArray)payload;
                    manager.getClass();
                    // The manager's b map keyed by node tag, read by case 15 and pruned by case
                    // 16.
                    SparseArray nodes=manager.b;
                    NativeAnimatedModule nativeAnimatedModule=(NativeAnimatedModule)target;
                    nativeAnimatedModule.getReactApplicationContextIfActiveOrWarn();
                    int index=0;
                    // 每个操作由操作码和若干参数组成，number 为数组长度
                    while(index<number){
                        // argIndex always points at the first argument after the opcode. Each case
                        // adds its own slot count to index before continuing, for example 3 for a
                        // tag plus a map.
                        int argIndex=index+1;
                        int opCode=operations.getInt(index);
                        b83.r.getClass();
                        // The values array is kept in b83.s after first use, so later operations
                        // reuse it instead of building a new one per opcode.
                        b83[] opTypes=b83.s;
                        if(opTypes==null){
                            opTypes=b83.values();
                            }
                        if(b83.s==null){
                            b83.s=opTypes;
                            }
                        // Opcodes are 1-based: the entry at opCode - 1 picks the case by its
                        // ordinal, and an opcode of 0 or past the array end throws
                        // ArrayIndexOutOfBoundsException. Example, if the cached array is
                        // b83.values(): [6, 10, 20, 9, 5] with number 5 runs case 5 as
                        // manager.c(10, 20) and moves index to 3. It then runs case 8 as
                        // manager.r(5) and stops at 5.
                        switch(opTypes[opCode-1].ordinal()){
                            case 0:
                                {
                                    int mapIndex=index+2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    index+=3;
                                    ReadableMap config=operations.getMap(mapIndex);
                                    // When the map is null, ye3.t reports it; if that call
                                    // returns, the break below the switch stops all remaining
                                    // operations.
                                    if(config!=null){
                                        manager.d(animatedNodeTag,config);
                                        continue;
                                        }
                                    ye3.t("Required value was null.");
                                    break;
                                }
                            case 1:
                                {
                                    int mapIndex=index+2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    index+=3;
                                    ReadableMap config=operations.getMap(mapIndex);
                                    if(config!=null){
                                        manager.u(animatedNodeTag,config);
                                        continue;
                                        }
                                    ye3.t("Required value was null.");
                                    break;
                                }
                            case 2:
                                index+=2;
                                manager.j(operations.getInt(argIndex),null);
                                continue;
                            case 3:
                                {
                                    index+=2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    // The second argument to manager.q is an a83 built from the
                                    // module, this tag and 1.
                                    manager.q(animatedNodeTag,new a83(nativeAnimatedModule,animatedNodeTag,1));
                                    continue;
                                }
                            case 4:
                                index+=2;
                                manager.t(operations.getInt(argIndex));
                                continue;
                            case 5:
                                {
                                    int secondIndex=index+2;
                                    int parentTag=operations.getInt(argIndex);
                                    index+=3;
                                    // manager.c here, and manager.f in case 6, take the two ints
                                    // in array order.
                                    manager.c(parentTag,operations.getInt(secondIndex));
                                    continue;
                                }
                            case 6:
                                {
                                    int secondIndex=index+2;
                                    int parentTag=operations.getInt(argIndex);
                                    index+=3;
                                    manager.f(parentTag,operations.getInt(secondIndex));
                                    continue;
                                }
                            case 7:
                                {
                                    int animationId=operations.getInt(argIndex);
                                    int mapIndex=index+3;
                                    int animatedNodeTag=operations.getInt(index+2);
                                    // Case 7 uses four slots: an animation id, a node tag and a
                                    // config map. manager.p receives the tag last, after a null.
                                    index+=4;
                                    ReadableMap config=operations.getMap(mapIndex);
                                    if(config!=null){
                                        manager.p(animationId,config,null,animatedNodeTag);
                                        continue;
                                        }
                                    ye3.t("Required value was null.");
                                    break;
                                }
                            case 8:
                                index+=2;
                                manager.r(operations.getInt(argIndex));
                                continue;
                            case 9:
                                {
                                    int valueIndex=index+2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    index+=3;
                                    // The second argument is read as a double; cases 9 and 10
                                    // differ only in calling o or n.
                                    manager.o(animatedNodeTag,operations.getDouble(valueIndex));
                                    continue;
                                }
                            case 10:
                                {
                                    int valueIndex=index+2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    index+=3;
                                    manager.n(animatedNodeTag,operations.getDouble(valueIndex));
                                    continue;
                                }
                            case 11:
                                index+=2;
                                manager.h(operations.getInt(argIndex));
                                continue;
                            case 12:
                                index+=2;
                                manager.g(operations.getInt(argIndex));
                                continue;
                            case 13:
                                {
                                    int secondIndex=index+2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    index+=3;
                                    manager.b(animatedNodeTag,operations.getInt(secondIndex));
                                    continue;
                                }
                            case 14:
                                {
                                    int secondIndex=index+2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    index+=3;
                                    manager.e(animatedNodeTag,operations.getInt(secondIndex));
                                    continue;
                                }
                            case 15:
                                {
                                    index+=2;
                                    p9 animatedNode=(p9)nodes.get(operations.getInt(argIndex));
                                    // A missing node or an eq3 node is accepted and skipped. Any
                                    // other node type goes to ye3.f, and the batch ends if that
                                    // call returns.
                                    if(animatedNode==null||animatedNode instanceof eq3){
                                        continue;
                                        }
                                    ye3.f("Animated node connected to view [?] should be of type PropsAnimatedNode");
                                    break;
                                }
                            case 16:
                                {
                                    index+=2;
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    // The tag is removed both from the b node map and from the
                                    // manager's d collection.
                                    nodes.remove(animatedNodeTag);
                                    manager.d.remove(animatedNodeTag);
                                    continue;
                                }
                            case 17:
                                {
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    int mapIndex=index+3;
                                    // index advances by 4 only once the event name is non-null. A
                                    // null name ends the batch anyway, so index no longer matters
                                    // then.
                                    String eventName=operations.getString(index+2);
                                    if(eventName!=null){
                                        index+=4;
                                        ReadableMap eventMapping=operations.getMap(mapIndex);
                                        if(eventMapping!=null){
                                            manager.a(animatedNodeTag,eventName,eventMapping);
                                            continue;
                                            }
                                        ye3.t("Required value was null.");
                                        break;
                                        }
                                    ye3.t("Required value was null.");
                                    break;
                                }
                            case 18:
                                {
                                    int animatedNodeTag=operations.getInt(argIndex);
                                    int valueIndex=index+3;
                                    String eventName=operations.getString(index+2);
                                    if(eventName!=null){
                                        index+=4;
                                        // The tag, event name and int are read in that order, but
                                        // manager.l receives them as tag, int, name.
                                        manager.l(animatedNodeTag,operations.getInt(valueIndex),eventName);
                                        continue;
                                        }
                                    ye3.t("Required value was null.");
                                    break;
                                }
                            case 19:
                            case 20:
                                // Ordinals 19 and 20 consume one argument and do nothing.
                                index+=2;
                                continue;
                            default:
                                g21.a();
                                break;
                            }
                        // Reached only through a break inside the switch. Every handled case uses
                        // continue, so this break ends the loop early.
                        break;
                        }
                    return;
                }
            }
        }

    /**
     * Builds a kind 0 operation whose three values reach manager.a unchanged.
     */
    public AnimatedBatchOperation(int tag,String eventName,ReadableMap eventMapping){
        super();
        this.kind=0;
        this.number=tag;
        this.target=eventName;
        this.payload=eventMapping;
        }

    /**
     * Builds a kind 1 batch. operationsCount bounds the walk over operations, so it has to match
     * the slots actually filled.
     */
    public AnimatedBatchOperation(NativeAnimatedModule nativeAnimatedModule,int operationsCount,ReadableArray operations){
        super();
        this.kind=1;
        this.target=nativeAnimatedModule;
        this.number=operationsCount;
        this.payload=operations;
        }

}
