/*
 * Small chooser dialog offering two creation actions, a new book or a new post. fnShowDialog is
 * the only way to build one. Each choice dismisses the dialog and then starts the matching screen
 * from the dialog's context.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.welroto.mazi.Mazi.Act_Mazi_NewBook;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Shequ.Act_Shequ_Edit;

/**
 * 新建窗口
 * DialogActionNew
 */

public class DialogActionNew extends AlertDialog implements View.OnClickListener {

    public static void fnShowDialog(Context context){
        new DialogActionNew(context).show();
    }

    /**
     * Private, because fnShowDialog builds and shows the dialog in one step.
     */
    private DialogActionNew(Context context) {
        super(context);

        View view = View.inflate(context, R.layout.dialog_action_new, null);

        view.findViewById(R.id.tActionMazi).setOnClickListener(this);
        view.findViewById(R.id.tActionMoment).setOnClickListener(this);

        setView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tActionMazi:
                // Dismisses first so the dialog does not stay over the screen being opened.
                dismiss();
                Intent intent = new Intent(getContext(), Act_Mazi_NewBook.class);
                getContext().startActivity(intent);
                break;
            case R.id.tActionMoment:
                dismiss();
                getContext().startActivity(new Intent(getContext(), Act_Shequ_Edit.class));
        }
    }
}
