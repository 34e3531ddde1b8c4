/*
 * Shows a string list in an AlertDialog and reports either the chosen index or a cancel to one
 * listener, together with the target number given at creation. Callers chain newDialog(context,
 * target), init(items) and setOnActionResultListener(...), then call show(); both callbacks
 * dismiss the dialog after notifying.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.welroto.mazi.R;

/**
 * 列表选择窗口
 * DialogListView
 */

public class DialogListView extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Handed back unchanged to the listener, so one listener can tell which list a dialog showed.
     */
    private int target;
    private OnActionResultListener listener;

    /**
     * The constructor is private, so this factory is the only way to create one.
     */
    public static DialogListView newDialog(Context context, int target) {
        return new DialogListView(context, target);
    }

    private DialogListView(Context context, int target) {
        super(context);

        this.target = target;
    }

    /**
     * Must run before show(). It inflates the view and fills the list with items.
     */
    public DialogListView init(String[] items) {
        View view = View.inflate(getContext(), R.layout.dialog_list_view, null);

        ListView lvDialogList = view.findViewById(R.id.lvDialogList);
        // The reported index is the position in items: with {"a", "b", "c"}, tapping "b" gives
        // index 1.
        lvDialogList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        lvDialogList.setOnItemClickListener(this);

        // Only this cancel view calls fnActionCancel; closing the dialog any other way calls
        // neither listener method.
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        setView(view);

        return this;
    }

    public DialogListView setOnActionResultListener(OnActionResultListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking an item closes the dialog, whether or not a listener is set.
        if (listener != null) {
            listener.fnActionCommit(target, position);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tActionCancel:
                if (listener != null) {
                    listener.fnActionCancel(target);
                }
                dismiss();
                break;
        }
    }

    public interface OnActionResultListener {
        void fnActionCommit(int target, int index);

        void fnActionCancel(int target);
    }
}
