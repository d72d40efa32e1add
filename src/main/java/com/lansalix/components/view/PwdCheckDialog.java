/*
 * Shows a dialog with one masked text field. On OK the typed text is posted on the app event bus
 * as the old password, and cancel does nothing. The only local check is that the field is not
 * empty.
 */
package com.lansalix.components.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.lansalix.events.account.AccountEvent;
import com.lansalix.support.event.EventBus;
import com.lansalix.support.util.FileUtils;

/**
 * Asks for the current password before a change; an entered one is posted as AccountEvent
 * "type_modify_pwd" (the server checks it with the change).
 */
public class PwdCheckDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText pwdEdit = new EditText(getActivity());
        pwdEdit.setTag("old_password");
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(getActivity())
                .setTitle("请输入原密码")
                .setView(pwdEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = pwdEdit.getText().toString();
                        // An empty entry only raises a toast. The dialog still closes, because
                        // AlertDialog buttons dismiss it by default.
                        if (TextUtils.isEmpty(pwd)) {
                            FileUtils.showTextToast("请输入原密码");
                        } else {
                            // Posted on the bus singleton; the dialog waits for no result.
                            EventBus.getInstance().post(new AccountEvent("type_modify_pwd", pwd));
                        }
                    }
                })
                .create();
    }
}
