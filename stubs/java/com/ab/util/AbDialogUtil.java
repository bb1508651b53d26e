// Stand-in for the AndBase library's AbDialogUtil: a load dialog (a ProgressDialog built in
// code, showing the given spinner drawable and message) per context, removed again by
// removeDialog.
package com.ab.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.WeakHashMap;

public class AbDialogUtil {

    private static final WeakHashMap<Context, Dialog> dialogs = new WeakHashMap<Context, Dialog>();

    public static Dialog showLoadDialog(Context context, int indeterminateDrawable, String message) {
        removeDialog(context);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable));
        dialog.setMessage(message);
        dialog.show();
        dialogs.put(context, dialog);
        return dialog;
    }

    public static void removeDialog(Context context) {
        Dialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
