/*
 * Single-line input dialog built in the same order as the confirmation dialog: newDialog with a
 * target tag, init to inflate and wire the buttons, then optional setters, then show. On commit
 * the listener gets the tag and the entered text, trimmed. On cancel it gets only the tag. Either
 * button closes the dialog.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.welroto.mazi.R;

/**
 * 输入窗口
 * DialogEdittext
 */

public class DialogEdittext extends AlertDialog implements View.OnClickListener {
    private int target;
    private EditText eEdittext;
    private TextView tTitle;
    private OnActionResultListener listener;

    public static DialogEdittext newDialog(Context context, int id) {
        return new DialogEdittext(context, id);
    }

    private DialogEdittext(Context context, int id) {
        super(context);

        target = id;
    }

    /**
     * Must run first, because setTitle and setEdittext do nothing while the views are still null.
     */
    public DialogEdittext init(String title) {
        View view = View.inflate(getContext(), R.layout.dialog_edittext, null);

        tTitle = view.findViewById(R.id.tTitle);
        eEdittext = view.findViewById(R.id.eEdittext);

        view.findViewById(R.id.tActionCommit).setOnClickListener(this);
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        if (title != null){
            tTitle.setText(title);
        }

        setView(view);

        return this;
    }

    public DialogEdittext setTitle(String title) {
        if (tTitle != null) {
            tTitle.setText(title);
        }
        return this;
    }

    /**
     * Prefills the input field; this only has an effect after init.
     */
    public DialogEdittext setEdittext(String content) {
        if (eEdittext != null) {
            eEdittext.setText(content);
        }
        return this;
    }

    public DialogEdittext setOnActionResultListener(OnActionResultListener listener) {
        this.listener = listener;
        return this;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tActionCommit:
                if (listener != null) {
                    // Trimming means an input of "  abc " arrives as "abc", and spaces alone
                    // arrive as an empty string.
                    listener.fnActionCommit(target, eEdittext.getText().toString().trim());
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
        void fnActionCommit(int target, String content);

        void fnActionCancel(int target);
    }
}
