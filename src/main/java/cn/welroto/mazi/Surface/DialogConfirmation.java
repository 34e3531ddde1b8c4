/*
 * Yes/no dialog that reports the user's choice to a listener. Each report carries an integer
 * target chosen by the caller, so one listener can tell several confirmations apart. Callers use
 * newDialog, then init to inflate the layout and wire the buttons, then optionally setTitle and
 * setOnActionResultListener, then show. Each button calls the listener, if one is set, and
 * dismisses the dialog.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.welroto.mazi.R;

/**
 * 确认窗口
 * DialogConfirmation
 */

public class DialogConfirmation extends AlertDialog implements View.OnClickListener {
    /**
     * Caller-chosen tag passed back unchanged in both callbacks, for example 0 for the delete
     * prompt in the long-press menu.
     */
    private int target;
    private TextView tTitle;
    private OnActionResultListener listener;

    public static DialogConfirmation newDialog(Context context, int target) {
        return new DialogConfirmation(context, target);
    }

    private DialogConfirmation(Context context, int target) {
        super(context);

        this.target = target;
    }

    /**
     * Must be called before show and before setTitle. Without it the dialog has no view, and
     * setTitle does nothing because tTitle is still null.
     */
    public DialogConfirmation init(String title) {
        View view = View.inflate(getContext(), R.layout.dialog_confirmation, null);

        tTitle = view.findViewById(R.id.tTitle);

        view.findViewById(R.id.tActionCommit).setOnClickListener(this);
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        // A null title leaves the layout's own text in place.
        if (title != null){
            tTitle.setText(title);
        }
        setView(view);

        return this;
    }

    public DialogConfirmation setTitle(String title){
        if (tTitle != null){
            tTitle.setText(title);
        }
        return this;
    }

    public DialogConfirmation setOnActionResultListener(OnActionResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tActionCommit:
                if (listener != null) {
                    listener.fnActionCommit(target);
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
        void fnActionCommit(int target);

        void fnActionCancel(int target);
    }
}
