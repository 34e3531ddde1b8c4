/*
 * Find-and-replace dialog with a source field, a replacement field and a check box for replacing
 * every match. The constructor builds the whole view, so fnNewDialog, then
 * setOnActionResultListener, then show is enough to use it. Commit sends both strings and the
 * check box state to the listener, and cancel just notifies it.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.welroto.mazi.R;

public class DialogReplaceWord extends AlertDialog implements View.OnClickListener {

    private EditText sourceEditText;
    private EditText destEditText;
    private Context mContext;
    private CheckBox checkBox; //是否全部替换
    private OnActionResultListener listener;

    public interface OnActionResultListener {


        void fnActionCommit(String source, String dest,boolean isChecked);

        void fnActionCancel();

    }

    public static DialogReplaceWord fnNewDialog(Context context){
        return new DialogReplaceWord(context);
    }

    private DialogReplaceWord(Context context) {
        super(context);

        mContext = context;

        View view = View.inflate(context, R.layout.dialog_mazi_home_replace, null);

        sourceEditText = (EditText)view.findViewById(R.id.dialog_edittext_source);
        destEditText = (EditText)view.findViewById(R.id.dialog_edittext_dest);
        checkBox = (CheckBox)view.findViewById(R.id.dialog_mazi_home_replace_checkbox);

        view.findViewById(R.id.tActionCommit).setOnClickListener(this);
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        // The two fields also send clicks here. Their ids match no case in onClick, so tapping
        // them only focuses them as usual.
        sourceEditText.setOnClickListener(this);
        destEditText.setOnClickListener(this);

        setView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tActionCommit:
                if (listener != null) {
                    // Prints the check box state to standard output before the callback.
                    System.out.println("checkBox是否被选中"+checkBox.isChecked());
                    // Both strings are sent untrimmed, and an empty source is not rejected here.
                    listener.fnActionCommit(sourceEditText.getText().toString(),
                            destEditText.getText().toString(), checkBox.isChecked());
                }
                dismiss();
                break;
            case R.id.tActionCancel:
                if (listener != null) {
                    listener.fnActionCancel();
                }
                dismiss();
                break;
        }
    }

    public DialogReplaceWord setOnActionResultListener(OnActionResultListener listener) {
        this.listener = listener;
        return this;
    }

}
