/*
 * Forwards each file-system event it receives, with its type and path, to a static handler on the
 * owning watcher.
 */
package unnamed;

import android.os.FileObserver;

import expo.modules.filesystem.FileSystemWatcher;

@SuppressWarnings({"ConstantConditions", "deprecation"})
public final class FileSystemWatcherObserver extends FileObserver {

  public final FileSystemWatcher watcher;

  // Nothing is reported until startWatching() is called on this observer.
  public FileSystemWatcherObserver(FileSystemWatcher watcher, String uri) {
    super(uri, 4034);
    this.watcher = watcher;
  }

  @Override
  public final void onEvent(int eventType, String path) {
    FileSystemWatcher.w(this.watcher, eventType, path);
  }
}
