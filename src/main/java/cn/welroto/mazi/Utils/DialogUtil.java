/*
 * Alert dialog with a title, a content text field and commit and cancel actions. Callers get it
 * from fnInitDialog, may set an OnActionResultListener, and then show it. Either action calls the
 * matching listener method when a listener is set, and then dismisses the dialog.
 */
package cn.welroto.mazi.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.welroto.mazi.R;

/**
 * 带有一行输入框的确定取消按钮。
 */
public class DialogUtil extends AlertDialog implements View.OnClickListener {

    public static DialogUtil fnInitDialog(Context context, String title, String content) {

        return new DialogUtil(context, title, content);

    }

    /**
     * tContent is bound to the layout's edit text, so the content shows as editable text.
     */
    private TextView tTitle, tContent;

    private String title, content;

    private OnActionResultListener listener;


    /**
     * Private, so instances come only from fnInitDialog.
     */
    private DialogUtil(Context context, String title, String content) {

        super(context);

        this.title = title;
        this.content = content;

        init();
    }

    private void init() {

        View view = View.inflate(getContext(), R.layout.dialog_confirmation_sb, null);

        ((View) view.findViewById(R.id.tActionCommit)).setOnClickListener(this);
        ((View) view.findViewById(R.id.tActionCancel)).setOnClickListener(this);

        tTitle = (TextView) view.findViewById(R.id.tTitle);
        tContent = (TextView) view.findViewById(R.id.eEdittext);

        // An empty title or content keeps the layout's own text; a null value passes this check
        // and is handed to setText.
        if (!"".equals(title))
            tTitle.setText(title);

        if (!"".equals(content))
            tContent.setText(content);

        setView(view);

    }


    /**
     * A String argument picks this overload over AlertDialog's setTitle(CharSequence), so it
     * changes the layout's title view and not the window title. Unlike the constructor, it applies
     * empty strings too.
     */
    public void setTitle(String title) {

        tTitle.setText(title);

    }

    public void setContent(String content) {

        tContent.setText(content);

    }

    public void setOnActionResultListener(OnActionResultListener listener) {

        this.listener = listener;

    }

    @Override
    public void onClick(View v) {

        // Only the two action views have this listener, so no other id reaches here.
        switch (v.getId()) {
            case R.id.tActionCommit:
                if (listener != null)
                    listener.fnActionCommit();

                this.dismiss();
                break;
            case R.id.tActionCancel:
                if (listener != null)
                    listener.fnActionCancel();

                this.dismiss();
                break;
        }

    }

    public interface OnActionResultListener {

        void fnActionCommit();

        void fnActionCancel();

    }

}
