/*
 * Callbacks for an image request's life, keyed by request id: submission, final image or failure,
 * release, and the intermediate results of progressive loading.
 */
package unnamed;

import android.graphics.drawable.Animatable;

public interface ImageRequestListener {
  // request events

  void onSubmit(String id, Object callerContext);
  void onFinalImageSet(String id, Object imageInfo, Animatable animatable);
  void onFailure(String id, Throwable throwable);
  void onRelease(String id);

  // progressive request events

  void onIntermediateImageSet(String id, Object imageInfo);
  void onIntermediateImageFailed(String id, Throwable throwable);
}
