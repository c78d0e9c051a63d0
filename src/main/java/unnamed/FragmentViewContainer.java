/*
 * Looks up views inside a HostFragment's view and reports whether that view exists yet.
 */
package unnamed;

import android.view.View;

public final class FragmentViewContainer extends ClampUtils {
    public final HostFragment fragment;

    public FragmentViewContainer(HostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View findViewById(int i) {
        HostFragment hostFragment = this.fragment;
        View view = hostFragment.view;
        if (view != null) {
            return view.findViewById(i);
        }
        // Without a view, the lookup passes the fragment and message pieces to Errors.raise and
        // returns null if that call returns.
        Errors.raise(hostFragment, " does not have a view", "Fragment ");
        return null;
    }

    @Override
    public boolean hasView() {
        return this.fragment.view != null;
    }
}
