/*
 * Stand-in for the app-store SDK's loading-dialog factory, which the SDK's BaseActivity calls under
 * an obfuscated name (b.a()) and which no registry serves. Gives a plain indeterminate progress
 * dialog.
 */
package com.letv.tvos.appstore.ranklistsdk.application.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class b {
    public static DialogFragment a() {
        return new LoadingDialog();
    }

    public static class LoadingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            dialog.setMessage("Loading...");
            return dialog;
        }
    }
}
