/*
 * Finishes the message dialog on an OK click, the only exit, since Back is ignored.
 */
package com.galravan.mmw.android;

import android.view.View;

class OkDialogOkListener implements View.OnClickListener {
    final OkDialog dialog;

    OkDialogOkListener(OkDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(View v) {
        dialog.finish();
    }
}
