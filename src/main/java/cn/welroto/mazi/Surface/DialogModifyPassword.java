/*
 * Password change dialog with a password field and a confirmation field, built by newDialog, init,
 * optional setters, then show. On commit, both raw strings go to the listener together with the
 * caller's target tag. The dialog does not compare the two fields, so the listener must check that
 * they match and are not empty. Cancel reports only the tag, and either button dismisses the
 * dialog.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.welroto.mazi.R;

public class DialogModifyPassword extends AlertDialog implements View.OnClickListener {
    private int target;
    private EditText ePasswordEdittext;
    private EditText eConfirmPasswordEdittext;
    private TextView tTitle;
    private OnActionResultListener listener;

    public static DialogModifyPassword newDialog(Context context, int id) {
        return new DialogModifyPassword(context, id);
    }

    private DialogModifyPassword(Context context, int id) {
        super(context);

        target = id;
    }

    /**
     * Must be called before show. It inflates the view, finds the two fields and wires the
     * buttons.
     */
    public DialogModifyPassword init(String title) {
        View view = View.inflate(getContext(), R.layout.dialog_modify_password_edittext, null);

        tTitle = view.findViewById(R.id.tTitle);
        ePasswordEdittext = view.findViewById(R.id.ePasswordEdittext);
        eConfirmPasswordEdittext = view.findViewById(R.id.eConfirmPasswordEdittext);

        view.findViewById(R.id.tActionCommit).setOnClickListener(this);
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        if (title != null){
            tTitle.setText(title);
        }

        setView(view);

        return this;
    }

    public DialogModifyPassword setTitle(String title) {
        if (tTitle != null) {
            tTitle.setText(title);
        }
        return this;
    }


    public DialogModifyPassword setOnActionResultListener(OnActionResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tActionCommit:
                if (listener != null) {
                    // The values are passed untrimmed, so leading or trailing spaces become part
                    // of the password.
                    listener.fnActionCommit(target, ePasswordEdittext.getText().toString(), eConfirmPasswordEdittext.getText().toString());
                }
                dismiss();
                break;
            case R.id.tActionCancel:
                if (listener != null) {
                    listener.fnActionCancel(target);
                }
                dismiss();
                break;
        }
    }

    public interface OnActionResultListener {
        void fnActionCommit(int target, String content, String confirmContent);

        void fnActionCancel(int target);
    }
}
