/*
 * A click listener that runs a stored no-argument function on each click. The variant number picks
 * a branch of the switch, but every branch, including the default, invokes the same action.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickHandler implements View.OnClickListener {

    public final int variant;
    public final Function0<?> action;

    public ClickHandler(int variant, Function0<?> action) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
