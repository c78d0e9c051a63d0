/*
 * Declares accessors for a string tag and several id sets, plus operations that restore, retain,
 * remove or set ids from a HashSet.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public interface IdSetStore {
  Set getIds();

  String getTag();

  void restoreIds(HashSet ids);

  Set getActiveIds();

  void retainIds(HashSet ids);

  void setTag(String tag);

  void removeIds(HashSet ids);

  void setPendingIds(HashSet ids);

  Set getSavedIds();

  Set getPendingIds();
}
