/*
 * Handles the Rate button by opening the app's store page through a market URI, recording
 * dont_show_again, then closing the dialog.
 */
package com.galravan.mmw.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateDialogRateListener implements View.OnClickListener {
    final RateDialog dialog;

    RateDialogRateListener(RateDialog dialog) {
        this.dialog = dialog;
    }
    public void onClick(View v) {
        // Launch User Rating activity in PlayStore
        dialog.activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galravan.mmw")));
        // Mark rate:dont_show_again = true
        dialog.editor.putBoolean("dont_show_again", true);
        // The flag is committed before finish, so it is stored even as the dialog closes.
        dialog.editor.commit();
        // Dismiss dialog
        dialog.finish();
    }
}
