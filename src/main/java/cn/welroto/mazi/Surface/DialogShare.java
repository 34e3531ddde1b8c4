/*
 * Shows an alert dialog built from the share page layout, with six share options. Every option
 * sends its click to the same onClick, which closes the dialog and does nothing else. The
 * constructor is private, so instances come only from fnNewDialog, and the caller shows the
 * dialog.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import cn.welroto.mazi.R;

public class DialogShare extends AlertDialog implements View.OnClickListener{

    private Context mContext;

    public static DialogShare fnNewDialog(Context context){
        return  new DialogShare(context);
    }

    private DialogShare(Context context){
        super(context);
        mContext = context;

        View view = View.inflate(context, R.layout.dialog_share_page,null);

        view.findViewById(R.id.share_QQ).setOnClickListener(this);
        view.findViewById(R.id.share_Comment).setOnClickListener(this);
        view.findViewById(R.id.share_Message).setOnClickListener(this);
        view.findViewById(R.id.share_WeiBo).setOnClickListener(this);
        view.findViewById(R.id.share_WeChat).setOnClickListener(this);
        view.findViewById(R.id.share_Zone).setOnClickListener(this);


        setView(view);
    }

    @Override
    public void onClick(View v) {

        // Clicks are not told apart by view id; any of the six options just closes the dialog.
        this.dismiss();
    }

}
