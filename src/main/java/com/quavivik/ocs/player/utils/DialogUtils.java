package com.quavivik.ocs.player.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.quavivik.ocs.player.ui.QuestionAlertDialog;

public class DialogUtils {

    /**
     * Yes/no prompt: the left button ("取消") runs first, the right one ("确定") runs second. Each
     * listener dismisses the dialog itself.
     */
    public static QuestionAlertDialog showAlert(Context context, String message, boolean cancelable,
                                                View.OnClickListener first, View.OnClickListener second) {
        // The dialog is already on screen when it is returned; the return value lets the caller
        // dismiss it later.
        QuestionAlertDialog dialog = new QuestionAlertDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setLeftButton("取消", first);
        dialog.setRightButton("确定", second);
        dialog.show();
        return dialog;
    }

    public static void showToastShort(Context context, String message) {
        // Uses the short toast duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
