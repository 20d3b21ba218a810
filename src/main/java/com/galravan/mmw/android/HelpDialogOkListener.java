/*
 * Finishes the help dialog on an OK click, its only way to close, since Back is ignored.
 */
package com.galravan.mmw.android;

import android.view.View;

class HelpDialogOkListener implements View.OnClickListener {
    final HelpDialog dialog;

    HelpDialogOkListener(HelpDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(View v) {
        dialog.finish();
    }
}
