// Stand-in for React Native (react-android is not served): only the members this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.Nullable;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
  private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
      new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
      new CopyOnWriteArraySet<>();
  private @Nullable Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public @Nullable Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    // Only stores the listener, whereas React Native's also calls onHostResume at once if the host
    // is already resumed.
    mLifecycleEventListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.remove(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.remove(listener);
  }

  /** Host side: an activity that a module started returned its result. */
  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  /** Host side: the activity came to the foreground. */
  public void onHostResume(@Nullable Activity activity) {
    // Holds the activity strongly, whereas React Native's keeps it in a WeakReference.
    mCurrentActivity = activity;
    for (LifecycleEventListener listener : mLifecycleEventListeners) listener.onHostResume();
  }
}
