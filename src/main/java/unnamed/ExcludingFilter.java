package unnamed;

import java.util.Map;

/**
 * Keeps items whose key is not in the holder's excluded set.
 */
public final class ExcludingFilter {
  public final SetHolder holder;
  public final int kind;

  public ExcludingFilter(SetHolder holder, int kind) {
    this.kind = kind;
    this.holder = holder;
  }

  // Kind 0 filters plain keys, any other kind filters map entries by their key.
  public final boolean isAllowed(Object item) {
    boolean contains;
    switch (kind) {
      case 0:
        // Kind 0 items must be Strings and other kinds must be Map.Entry, or the cast throws.
        contains = holder.excludedKeys.contains((String) item);
        break;
      default:
        contains = holder.excludedKeys.contains(((Map.Entry) item).getKey());
        break;
    }
    return !contains;
  }
}
