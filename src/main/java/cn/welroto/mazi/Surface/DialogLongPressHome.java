/*
 * Context menu for one book on the shelf, bound to that book's id and to the shelf fragment. Its
 * four actions open the book's home screen, ask before deleting, export a backup, or start an
 * image picker for a new background. Every action first dismisses the menu. Deletion goes through
 * a DialogConfirmation whose commit callback returns here, removes the book and refreshes the
 * fragment's list.
 */
package cn.welroto.mazi.Surface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Mazi.Frag_Mazi_BookList;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.ToastUtil;

public class DialogLongPressHome extends AlertDialog
        implements View.OnClickListener, DialogConfirmation.OnActionResultListener {

    /**
     * Used to start the image picker from the fragment, so the fragment's onActivityResult
     * receives the picked image. It is also used to refresh the fragment's adapter after a delete.
     */
    private Frag_Mazi_BookList fragment;
    private Context mContext;
    /**
     * Id of the book this menu acts on; set once in the constructor.
     */
    private long bid = 0L;

    private DialogLongPressHome(Context context, long bid, Frag_Mazi_BookList fragment) {
        super(context);
        this.fragment = fragment;
        this.mContext = context;
        View view = View.inflate(context, R.layout.dialog_mazi_long_press_book, null);
        view.findViewById(R.id.tActionMazi).setOnClickListener(this);
        view.findViewById(R.id.tActionDelete).setOnClickListener(this);
        view.findViewById(R.id.tActionBackup).setOnClickListener(this);
        view.findViewById(R.id.tActionChangeBG).setOnClickListener(this);

        setView(view);

        this.bid = bid;

    }

    public static DialogLongPressHome fnNewDialog(Context context, long bid, Frag_Mazi_BookList fragment) {
        return new DialogLongPressHome(context, bid, fragment);
    }

    private void btnMazi(View view) {
        Intent intent = new Intent(view.getContext(), Act_Mazi_Home.class);
        // Passes the book id as a long extra under the key "bid".
        intent.putExtra("bid", bid);
        view.getContext().startActivity(intent);
    }

    private void btnDeleteBook() {
        // The callbacks ignore target 0 and act on bid alone.
        DialogConfirmation dialog = DialogConfirmation.newDialog(getContext(), 0);
        dialog.init("是否要删除书籍?").setOnActionResultListener(this);
        dialog.show();
    }

    private void btnChangeBG() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The request code CAMERA_SELECT lets the fragment recognise the result as the new
        // background image.
        fragment.startActivityForResult(intent, Frag_Mazi_BookList.CAMERA_SELECT);
    }

    private void btnBackUp(Context context) {
        FileUtil.exportBookToSdCard(bid, context);
        // The toast is shown as soon as the export call returns.
        ToastUtil.fnToast(mContext, "备份以完成，在言士默认的存储路径中");
    }

    @Override
    public void onClick(View view) {
        // Dismisses first; the delete confirmation then opens as a separate dialog after this menu
        // is gone.
        dismiss();
        switch (view.getId()) {
            case R.id.tActionMazi:
                btnMazi(view);
                break;
            case R.id.tActionDelete:
                btnDeleteBook();
                break;
            case R.id.tActionBackup:
                btnBackUp(view.getContext());
                break;
            case R.id.tActionChangeBG:
                btnChangeBG();
                break;
        }
    }

    @Override
    public void fnActionCommit(int target) {
        // Runs only after the user confirms. The shelf is then reloaded from BookList, not edited
        // in place.
        BooksLibrary.get(bid).remove();
        update_Frag_Mazi_BookList();
    }

    @Override
    public void fnActionCancel(int target) {
        ToastUtil.fnToast(getContext(), "Mission Canceled!");
    }


    /**
     * 删除后刷新书架
     */
    private void update_Frag_Mazi_BookList() {
        BookList bookList = BookList.getBookList();
        fragment.getFrag_Mazi_BookList_Adapter().setBookList(bookList.getBooks());
        // When the last book is removed, the empty-shelf background becomes visible. Nothing here
        // hides it again when the list is not empty.
        if (bookList.getBooks().size() == 0) {
            fragment.getBookListEmptyBackground().setVisibility(View.VISIBLE);
        }
    }
}
