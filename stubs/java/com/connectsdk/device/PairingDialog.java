// Stand-in for Connect SDK (not served by any registry here): asks the user for a device's pairing key.
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class PairingDialog {

    private final Activity activity;
    private final ConnectableDevice device;

    public PairingDialog(Activity activity, ConnectableDevice device) {
        this.activity = activity;
        this.device = device;
    }

    /**
     * A dialog with a text field: OK hands the text to the device's sendPairingKey, Cancel closes
     * it.
     */
    public AlertDialog getPairingDialog(int titleResId) {
        final EditText input = new EditText(activity);
        return new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        device.sendPairingKey(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }
}
