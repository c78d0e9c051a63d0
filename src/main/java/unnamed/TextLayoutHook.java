package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class TextLayoutHook {
	/**
	 * Subclasses set up the StaticLayout builder from settings read off the given TextView.
	 */
	public abstract void applyToBuilder(StaticLayout.Builder builder, TextView textView);

	// Read through reflection; falls back to false when the getter is unavailable.
	public boolean isHorizontallyScrolling(TextView textView) {
		return (Boolean) ReflectionHelper.invokeMethod(textView, Boolean.FALSE, "getHorizontallyScrolling");
	}
}
