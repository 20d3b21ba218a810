/*
 * Handles the rating dialog's Later button by resetting the stored launch counter to zero and
 * closing.
 */
package com.galravan.mmw.android;

import android.view.View;

class RateDialogLaterListener implements View.OnClickListener {
    final RateDialog dialog;

    RateDialogLaterListener(RateDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(View v) {
        // Set launch_counter to 0
        dialog.editor.putLong("launch_counter", 0);
        // commit writes synchronously, so the counter is saved before finish runs.
        dialog.editor.commit();
        // Dismiss dialog
        dialog.finish();
    }
}
