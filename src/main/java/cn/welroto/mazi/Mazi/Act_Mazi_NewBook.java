/*
 * Collects a title and content for a new book. The right icon requires a non-empty title, creates
 * the book, adds its id to the book list and opens home with that id. The left icon closes at once
 * when both fields are empty; otherwise it asks through a confirmation dialog, whose commit closes
 * the screen and whose cancel keeps it open.
 */
package cn.welroto.mazi.Mazi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Surface.DialogConfirmation;
import cn.welroto.mazi.Utils.ToastUtil;

public class Act_Mazi_NewBook extends AppCompatActivity
        implements View.OnClickListener, DialogConfirmation.OnActionResultListener {

    private EditText eTitle, eContent;

    /**
     * A new dialog is built on each left-icon press that finds text.
     */
    private DialogConfirmation dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mazi_new_book);

        init();
    }

    private void init() {
        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        findViewById(R.id.tTitleBarIconRight).setOnClickListener(this);

        eTitle = (EditText) findViewById(R.id.eTitle);
        eContent = (EditText) findViewById(R.id.eContent);
    }

    private void btnIconLeft() {
        String sTitle = eTitle.getText().toString();
        String sContent = eContent.getText().toString();
        // Only with both fields empty does the screen close without asking; text in either field
        // brings up the confirmation first.
        if ("".equals(sTitle) && "".equals(sContent)) {
            finish();
        } else {
            // The target 0 comes back in the action callbacks, which ignore it.
            dialog = DialogConfirmation.newDialog(this, 0);
            dialog.init(getString(R.string
                    .dialog_mazi_new_book_confirmation_to_give_up_create_new_book))
                    .setOnActionResultListener(this);
            dialog.show();
        }
    }

    private void btnIconRight() {
        String sTitle = eTitle.getText().toString();
        String sContent = eContent.getText().toString();
        // Only the title is required; empty content is accepted.
        if ("".equals(sTitle)) {
            ToastUtil.fnToast(this, getString(R.string
                    .toast_mazi_new_book_have_not_input_necessary_params));
        } else {
            // The new id is added to the book list before home starts, so the book is listed when
            // home opens.
            long bid = Book.fnCreateNewBook(sTitle, sContent);
            BookList bookList = BookList.getBookList();
            bookList.addBook(bid);

            // 进入Home界面
            Intent intent = new Intent(this, Act_Mazi_Home.class);
            // Only the book id is sent, with no chapter id.
            intent.putExtra("bid", bid);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tTitleBarIconLeft:
                // left icon click event handler
                btnIconLeft();
                break;
            case R.id.tTitleBarIconRight:
                // right icon click event handler
                btnIconRight();
                break;

            default:
                break;
        }

    }

    @Override
    public void fnActionCommit(int target) {
        finish();
    }

    @Override
    public void fnActionCancel(int target) {

    }
}
