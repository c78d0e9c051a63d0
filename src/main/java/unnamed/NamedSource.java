/*
 * Wraps a SourceInfo and reads its name once at construction, so getName returns that stored
 * value.
 */
package unnamed;

public final class NamedSource extends AndroidUtils {
   public final SourceInfo source;
   public final String name;

   public NamedSource(SourceInfo source) {
      this.source = source;
      this.name = source.getName();
   }

   @Override
   public final String getName() {
      return this.name;
   }
}
