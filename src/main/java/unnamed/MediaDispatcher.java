/*
 * Packs many one-argument functions into one class, and the variant given at construction picks
 * the behavior. Variants 0 to 2 turn the current row of a media cursor into an image, video or
 * audio entry. The others cast the argument and convert it, for example into a quoted name, a type
 * description, a URI source or a new concurrent map. Any variant without its own case, including 4
 * and 5, takes the default branch, which expects a SortDescriptor and returns its media store
 * query text. Any throwable raised inside leaves through rethrow unchanged.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.view.ViewParent;

import com.swmansion.reanimated.NativeProxy;
import com.swmansion.reanimated.nativeProxy.EventHandler;

import expo.modules.medialibrary.next.records.SortDescriptor;

import fun.upup.musicfree.audio.NativeAudioEngineModule;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MediaDispatcher implements Function1 {
    /**
     * Fixed for the life of the object, and the only thing that decides which branch invoke runs.
     */
    public final int variant;

    public MediaDispatcher(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.variant) {
                // Reads only the row the cursor is on now, so the caller must position it first.
                // getColumnIndexOrThrow throws IllegalArgumentException for any required column
                // the cursor lacks, so its projection must include all of them.
                case 0: {
                    Cursor cursor = (Cursor) obj;
                    String[] projection = ImageEntry.PROJECTION;
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                    int dateTakenColumn = cursor.getColumnIndexOrThrow("datetaken");
                    int dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
                    int widthColumn = cursor.getColumnIndexOrThrow("width");
                    int heightColumn = cursor.getColumnIndexOrThrow("height");
                    int orientationColumn = cursor.getColumnIndexOrThrow("orientation");
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    // The favorite column only exists from API 30 on
                    Number favoriteColumn;
                    if (Build.VERSION.SDK_INT >= 30) {
                        favoriteColumn = cursor.getColumnIndexOrThrow("is_favorite");
                    } else {
                        favoriteColumn = null;
                    }
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(nameColumn);
                    // Dates, size and orientation are read as boxed values that may be null, while
                    // id, name and data path are read with the plain getters.
                    Long dateTaken = CursorUtils.getLongOrNull(cursor, dateTakenColumn);
                    Long dateModified = CursorUtils.getLongOrNull(cursor, dateModifiedColumn);
                    Integer width = CursorUtils.getIntOrNull(cursor, widthColumn);
                    Integer height = CursorUtils.getIntOrNull(cursor, heightColumn);
                    Integer orientation = CursorUtils.getIntOrNull(cursor, orientationColumn);
                    String data = cursor.getString(dataColumn);
                    // Favorite stays null below API 30, because no column index was looked up
                    // there.
                    Integer favorite = null;
                    if (favoriteColumn != null) {
                        favorite = CursorUtils.getIntOrNull(cursor, favoriteColumn.intValue());
                    }
                    return new ImageEntry(id, displayName, dateTaken, dateModified, width, height, orientation, data, favorite);
                }
                case 1: {
                    Cursor cursor = (Cursor) obj;
                    String[] projection = VideoEntry.PROJECTION;
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                    int dateTakenColumn = cursor.getColumnIndexOrThrow("datetaken");
                    int dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
                    int widthColumn = cursor.getColumnIndexOrThrow("width");
                    int heightColumn = cursor.getColumnIndexOrThrow("height");
                    int sdkInt = Build.VERSION.SDK_INT;
                    Number orientationColumn;
                    // Unlike the image case, video orientation is read only from API 29 on, and
                    // below that it stays null.
                    if (sdkInt >= 29) {
                        orientationColumn = cursor.getColumnIndexOrThrow("orientation");
                    } else {
                        orientationColumn = null;
                    }
                    int durationColumn = cursor.getColumnIndexOrThrow("duration");
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    Number favoriteColumn;
                    if (sdkInt >= 30) {
                        favoriteColumn = cursor.getColumnIndexOrThrow("is_favorite");
                    } else {
                        favoriteColumn = null;
                    }
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(nameColumn);
                    Long dateTaken = CursorUtils.getLongOrNull(cursor, dateTakenColumn);
                    Long dateModified = CursorUtils.getLongOrNull(cursor, dateModifiedColumn);
                    Integer width = CursorUtils.getIntOrNull(cursor, widthColumn);
                    Integer height = CursorUtils.getIntOrNull(cursor, heightColumn);
                    Integer orientation = orientationColumn != null ? CursorUtils.getIntOrNull(cursor, orientationColumn.intValue()) : null;
                    Long duration = CursorUtils.getLongOrNull(cursor, durationColumn);
                    String data = cursor.getString(dataColumn);
                    Integer favorite = null;
                    if (favoriteColumn != null) {
                        favorite = CursorUtils.getIntOrNull(cursor, favoriteColumn.intValue());
                    }
                    return new VideoEntry(id, displayName, dateTaken, dateModified, width, height, orientation, duration, data, favorite);
                }
                case 2: {
                    Cursor cursor = (Cursor) obj;
                    // Audio rows have no width, height or orientation columns. Otherwise they use
                    // the same id, name, date, duration, data path and favorite layout as the
                    // video case.
                    String[] projection = AudioEntry.PROJECTION;
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                    int dateTakenColumn = cursor.getColumnIndexOrThrow("datetaken");
                    int dateModifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
                    int durationColumn = cursor.getColumnIndexOrThrow("duration");
                    int dataColumn = cursor.getColumnIndexOrThrow("_data");
                    Number favoriteColumn;
                    if (Build.VERSION.SDK_INT >= 30) {
                        favoriteColumn = cursor.getColumnIndexOrThrow("is_favorite");
                    } else {
                        favoriteColumn = null;
                    }
                    long id = cursor.getLong(idColumn);
                    String displayName = cursor.getString(nameColumn);
                    Long dateTaken = CursorUtils.getLongOrNull(cursor, dateTakenColumn);
                    Long dateModified = CursorUtils.getLongOrNull(cursor, dateModifiedColumn);
                    Long duration = CursorUtils.getLongOrNull(cursor, durationColumn);
                    String data = cursor.getString(dataColumn);
                    Integer favorite = null;
                    if (favoriteColumn != null) {
                        favorite = CursorUtils.getIntOrNull(cursor, favoriteColumn.intValue());
                    }
                    return new AudioEntry(id, displayName, dateTaken, dateModified, duration, data, favorite);
                }
                // Calling booleanValue throws NullPointerException on a null argument. Otherwise
                // the branch just returns Unit.
                case 3:
                    ((Boolean) obj).booleanValue();
                    return Unit.INSTANCE;
                case 6:
                    ((Object[]) obj).getClass();
                    return Unit.INSTANCE;
                case 7: {
                    // A narrowing cast that returns the node only when it is a ContainerNode, and
                    // null for any other BaseNode.
                    BaseNode node = (BaseNode) obj;
                    return node instanceof ContainerNode ? (ContainerNode) node : null;
                }
                case 8:
                    return ((Token) obj).toString();
                case 9: {
                    // Wraps the constant's name in single quotes, so a constant named RED becomes
                    // 'RED'.
                    Enum value = (Enum) obj;
                    return TextJoin.concat("'", value.name(), "'");
                }
                case 10:
                    return EventHandler.b((Action) obj);
                case 11:
                    obj.getClass();
                    throw new ClassCastException();
                case 12:
                    obj.getClass();
                    throw new ClassCastException();
                case 13:
                    obj.getClass();
                    throw new ClassCastException();
                case 14:
                    return ((FileEntry) obj).isFile();
                case 15: {
                    // Tests whether the second file lies under the first. The root's canonical
                    // path plus a slash must prefix the second file's path as given. For a root of
                    // /data/app, the file /data/app/x.mp3 matches, while /data/apple does not
                    // because of the trailing slash. getCanonicalPath may throw IOException, which
                    // passes out through rethrow.
                    Pair pair = (Pair) obj;
                    File root = (File) pair.getFirst();
                    String path = ((File) pair.getSecond()).getPath();
                    return StringMatching.startsWith(path, root.getCanonicalPath() + "/", false);
                }
                case 16: {
                    StatefulItem item = (StatefulItem) obj;
                    // True only for states 1, 3 and 5 on an item that is not disposed. State 3
                    // with disposed false gives true, and state 2 gives false whatever the flag.
                    int state = item.state;
                    return (state == 3 || state == 1 || state == 5) && !item.disposed;
                }
                case 17:
                    return ((EntryHolder) obj).entry.value;
                case 18:
                    // Turns the file into a file URI and wraps it in a UriSource.
                    return new UriSource(Uri.fromFile((File) obj));
                case 19:
                    return NativeProxy.d((ViewParent) obj);
                case 20:
                    return NativeProxy.b((Class) obj);
                case 21:
                    return String.valueOf(((KeyedItem) obj).key);
                case 22:
                    // Cases 22 and 23 differ only in the boolean passed to ClassTypeInfo.
                    return new ClassTypeInfo(new ClassRef((Class) obj), false, null);
                case 23:
                    return new ClassTypeInfo(new ClassRef((Class) obj), true, null);
                case 24:
                    ((Class) obj).getClass();
                    // The class argument is only null-checked, and each call returns a new, empty
                    // map.
                    return new ConcurrentHashMap<>();
                case 25:
                    ((Class) obj).getClass();
                    return new ConcurrentHashMap<>();
                case 26:
                    return (Map) obj;
                case 27:
                    ((String) obj).getClass();
                    return "?";
                default:
                    SortDescriptor style = (SortDescriptor) obj;
                    // getClass acts as a null check before the descriptor is turned into query
                    // text.
                    style.getClass();
                    return style.toMediaStoreQueryString();
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * The unchecked generic cast makes the compiler treat this throw as unchecked. Checked
     * exceptions therefore leave invoke as they are, without being wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T { throw (T)ex; }
}
