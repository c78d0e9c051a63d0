/*
 * Forwards a list item click to a dialog's click listener with the clicked position, then
 * dismisses the dialog unless listenerHolder.enabled is set.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final ContextBundle listenerHolder;
    public final DialogHolder dialogHolder;

    public DialogItemClickListener(ContextBundle listenerHolder, DialogHolder dialogHolder) {
        this.listenerHolder = listenerHolder;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ((DialogInterface.OnClickListener) this.listenerHolder.listener).onClick(this.dialogHolder.dialog, i);
        // Checked after the callback, so the listener always runs first; when enabled is true the
        // dialog stays open.
        if (!this.listenerHolder.enabled) {
            this.dialogHolder.dialog.dismiss();
        }
    }
}
