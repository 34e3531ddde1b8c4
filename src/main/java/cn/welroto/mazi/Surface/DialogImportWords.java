/*
 * Import chooser with two options, a whole book or a single chapter. Each option asks the system
 * for a file picker and starts it from the host activity. The result then returns to that activity
 * with a request code from Act_Mazi_Home. When FileUtil finds no file explorer, a confirmation
 * dialog asks the user to install one. The host activity is held in a static field that both the
 * factory and the constructor set.
 */
package cn.welroto.mazi.Surface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.FileUtil;

public class DialogImportWords extends AlertDialog implements View.OnClickListener{

    /**
     * Static, so it holds the host activity of the most recently created dialog.
     */
    private static Activity mContext;

    public static DialogImportWords fnNewDialog(Activity context) {
        mContext = context;
        return new DialogImportWords(context);
    }

    private DialogImportWords(Activity context) {
        super(context);
        mContext=context;

        View view = View.inflate(context, R.layout.dialog_mazi_home_import, null);

        view.findViewById(R.id.dialog_layout_import_book).setOnClickListener(this);
        view.findViewById(R.id.dialog_layout_import_chapter).setOnClickListener(this);

        view.findViewById(R.id.tActionCommit).setOnClickListener(this);
        view.findViewById(R.id.tActionCancel).setOnClickListener(this);

        setView(view);
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the switch. Every button therefore closes it, and the
        // commit and cancel buttons, which have no case below, do nothing else.
        dismiss();

        switch (v.getId()){
            case R.id.dialog_layout_import_book:
                fnImportBookFromSdCard();
                break;
            case R.id.dialog_layout_import_chapter:
                fnImportChapterFromSdCard();
                break;
        }
    }

    private void fnImportBookFromSdCard(){
        if(FileUtil.isHaveFileExplorer(mContext)){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            mContext.startActivityForResult(intent, Act_Mazi_Home.REQUEST_IMPORT_BOOK);
        } else {
            // This notice has no listener, so either of its buttons only closes it.
            DialogConfirmation.newDialog(mContext, R.id.dialog_layout_import_book).init("请先安装文件管理器").show();
        }
    }
    private void fnImportChapterFromSdCard(){
        if(FileUtil.isHaveFileExplorer(mContext)){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("file/*");
            // Same picker as for a book; only the request code differs, which lets the host
            // activity tell the two imports apart.
            mContext.startActivityForResult(intent, Act_Mazi_Home.REQUEST_IMPORT_CHAPTER);
        } else {
            DialogConfirmation.newDialog(mContext, R.id.dialog_layout_import_book).init("请先安装文件管理器").show();
        }
    }


    public interface OnActionResultListener {
        void fnActionCommit(int target, String source, String dest);

        void fnActionCancel(int target);
    }
}
