/*
 * Holds an immutable chain of context elements, where each node keeps one element and everything
 * added before it in left. Lookups walk from this node's element leftward, fold visits the far
 * left end first, and minusKey rebuilds only the nodes that change. Equality compares by keyed
 * lookup, so two chains with the same elements in a different order are equal.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

public final class CombinedContext implements ContextNode, Serializable {
   public final ContextNode left;
   public final ContextElement element;

   public CombinedContext(ContextNode left, ContextElement element) {
      this.left = left;
      this.element = element;
   }

   @Override
   public final ContextElement get(ContextKey key) {
      CombinedContext node = this;
      while (true) {
         // This node's element is checked before anything further left.
         ContextElement found = node.element.get(key);
         if (found != null) {
            return found;
         }

         ContextNode next = node.left;
         if (!(next instanceof CombinedContext)) {
            // The left end is not a chain node, so the lookup ends with whatever it returns.
            return next.get(key);
         }
         node = (CombinedContext) next;
      }
   }

   @Override
   public final Object fold(Object initial, Function2 operation) {
      // The left part is folded first, so operation receives elements from the far left end up to
      // this node.
      return operation.invoke(this.left.fold(initial, operation), this.element);
   }

   @Override
   public final ContextNode minusKey(ContextKey key) {
      ContextElement found = this.element.get(key);
      ContextNode left = this.left;
      // The key belongs to this node's element, so dropping it leaves exactly the left part.
      if (found != null) {
         return left;
      }

      ContextNode reduced = left.minusKey(key);
      // An unchanged left means the key was absent, so the same instance is returned rather than a
      // copy.
      if (reduced == left) {
         return this;
      }
      if (reduced == EmptyContext.INSTANCE) {
         // With nothing left on the left side, the remaining element stands alone instead of in a
         // one-element chain.
         return this.element;
      }
      return new CombinedContext(reduced, this.element);
   }

   @Override
   public final ContextNode plus(ContextNode context) {
      if (context == EmptyContext.INSTANCE) {
         return this;
      }
      return (ContextNode) context.fold(this, new ContextFoldFunction(1));
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof CombinedContext) {
            CombinedContext otherContext = (CombinedContext) other;

            // Count the elements of both chains; a chain of two nodes has size 2
            int otherSize = 2;
            // Each node adds one element, and the non-chain end adds one more; for three elements
            // the loop runs once, giving 3.
            for (CombinedContext node = otherContext; node.left instanceof CombinedContext; node = (CombinedContext) node.left) {
               otherSize++;
            }
            int size = 2;
            for (CombinedContext node = this; node.left instanceof CombinedContext; node = (CombinedContext) node.left) {
               size++;
            }
            if (otherSize != size) {
               return false;
            }

            // Every element of this chain must be found in the other context
            CombinedContext node = this;
            while (true) {
               ContextElement current = node.element;
               // Matching by key in the other context makes the comparison independent of order.
               if (!ObjectEquality.areEqual(otherContext.get(current.getKey()), current)) {
                  return false;
               }

               ContextNode next = node.left;
               if (!(next instanceof CombinedContext)) {
                  // The left end of the chain is a single element and is checked the same way.
                  ContextElement last = (ContextElement) next;
                  return ObjectEquality.areEqual(otherContext.get(last.getKey()), last);
               }
               node = (CombinedContext) next;
            }
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // The sum adds up the hashes of all parts regardless of order, which matches equals ignoring
      // order.
      return this.left.hashCode() + this.element.hashCode();
   }

   @Override
   public final String toString() {
      // Wraps the folded text of all elements in square brackets.
      return StringHelper.appendAndBuild(new StringBuilder("["), (String) this.fold("", new ContextFoldFunction(0)), ']');
   }
}
