/*
 * Handles the rating dialog's No button by storing dont_show_again as true, then closing.
 */
package com.galravan.mmw.android;

import android.view.View;

class RateDialogNoListener implements View.OnClickListener {
    final RateDialog dialog;

    RateDialogNoListener(RateDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(View v) {
        // Mark rate:dont_show_again = true
        dialog.editor.putBoolean("dont_show_again", true);
        // The editor shared from RateDialog is committed before finish, so the flag persists.
        dialog.editor.commit();
        // Dismiss dialog
        dialog.finish();
    }
}
