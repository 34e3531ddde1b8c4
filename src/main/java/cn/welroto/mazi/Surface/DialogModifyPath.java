/*
 * Dialog for editing the storage folder name, prefilled from the app's shared preferences. Commit
 * passes the field's text to the listener, and cancel just notifies it. This class only reads the
 * preference, so saving the new path is up to the listener.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.welroto.mazi.R;
import cn.welroto.mazi.Setting.BasicSetting;
import cn.welroto.mazi.Utils.TempStore;

public class DialogModifyPath extends AlertDialog implements View.OnClickListener {

    private EditText etFilePath;
    private Context mContext;
    private OnActionResultListener listener;

    public interface OnActionResultListener {


        void fnActionCommit(String path);

        void fnActionCancel();

    }

    public static DialogModifyPath fnNewDialog(Context context){
        return new DialogModifyPath(context);
    }

    private DialogModifyPath(Context context) {
        super(context);

        mContext = context;

        View view = View.inflate(context, R.layout.dialog_modify_path, null);

        etFilePath = (EditText) view.findViewById(R.id.dialog_edittext_path);

        view.findViewById(R.id.tActionCommit).setOnClickListener(this);
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        // Reads the key "sdcard_path" from the preferences named by SHARED_PREFERENCE_NAME. When
        // nothing is stored, the default folder name is shown in the field instead.
        String sdcard_path =  TempStore.getStore(context, BasicSetting.SHARED_PREFERENCE_NAME).getString("sdcard_path", "言士创作的小说");

        etFilePath.setText(sdcard_path);

        setView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tActionCommit:
                if (listener != null) {
                    // The text is sent unchecked and untrimmed, so an empty field gives an empty
                    // path.
                    listener.fnActionCommit(etFilePath.getText().toString());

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

    /**
     * Can be called after construction, because the listener is only read on click.
     */
    public DialogModifyPath setOnActionResultListener(OnActionResultListener listener) {
        this.listener = listener;
        return this;
    }

}
