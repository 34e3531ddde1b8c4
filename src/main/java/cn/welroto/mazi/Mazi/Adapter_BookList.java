/*
 * Shows the shelf as a RecyclerView of square book cards built from a list of book ids. Each bind
 * loads the Book from BooksLibrary and picks a cover from that book's BookSetting. A
 * "<drawable>"-prefixed tag is used as a resource id, any other non-empty text is decoded as an
 * image file at card size, and a missing or undecodable cover is replaced by a random default that
 * is saved back. The card's book id is kept as the title view's tag. A click reads it back and
 * opens Act_Mazi_Category, and a long click records it and shows DialogLongPressHome with the
 * owning fragment.
 */
package cn.welroto.mazi.Mazi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookSetting;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.BooksSettingLibrary;
import cn.welroto.mazi.Book.ChaptersLibrary;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Surface.DialogLongPressHome;
import cn.welroto.mazi.Utils.BitmapUtil;
import cn.welroto.mazi.Utils.DensityUtils;

import java.util.LinkedList;

//书架列表的适配器
public class Adapter_BookList extends RecyclerView.Adapter<Adapter_BookList.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private final Frag_Mazi_BookList fragment;

    /**
     * Static, so it is shared by every adapter instance; it is set on each click and never cleared
     * here.
     */
    public static boolean isBookItemClicked;                //是否点击了书籍
    private LinkedList<Long> books;
    private long currentSelectedBid;

    /**
     * Computed once, when the class is loaded, from DensityUtils.mScreenWidth, so that width must
     * already be known by then.
     */
    public static int mBookWidth = (int) (DensityUtils.mScreenWidth * 0.5);//书页宽为屏幕宽的0.5倍
    public static int mBookHeight = mBookWidth;                     //书页的高
    /**
     * Six entries, which getRandomBookBg's factor of 6 must match.
     */
    private static int[] defaultBookBg = {R.mipmap.bg_book_shelf_s1, R.mipmap.bg_book_shelf_s2, R.mipmap.bg_book_shelf_s3,
            R.mipmap.bg_book_shelf_s4, R.mipmap.bg_book_shelf_s5, R.mipmap.bg_book_shelf_s6};
                                                            //默认的书背景

    public Adapter_BookList(Frag_Mazi_BookList fragment, LinkedList<Long> books) {
        this.fragment = fragment;
        this.books = books;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the card's size is set explicitly below.
        View view = View.inflate(parent.getContext(), R.layout.item_book, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mBookWidth, mBookHeight);
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The position is turned into a book id, and then into the Book itself.
        viewHolder.initView(BooksLibrary.get(books.get(position)));
    }


    @Override
    public int getItemCount() {
        // A null list is shown as an empty shelf.
        return books == null ? 0 : books.size();
    }

    @Override
    public void onClick(View v) {
        isBookItemClicked = true;
        // The tag holds the Long set in initView; concatenating with "" turns it into text for
        // parseLong.
        long bid = Long.parseLong("" + v.findViewById(R.id.tBookTitle).getTag());
        Intent intent = new Intent(v.getContext(), Act_Mazi_Category.class);
        intent.putExtra("bid", bid);
        fragment.getActivity().startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.activity_zoom_in_from_center, R.anim.activity_zoom_out_from_center);

    }

    @Override
    public boolean onLongClick(View v) {
        long bid = Long.parseLong("" + v.findViewById(R.id.tBookTitle).getTag());
        // Kept so that getCurrentSelectedBid can report which book the dialog was opened for.
        // Returning true consumes the press, so no click follows.
        currentSelectedBid = bid;
        DialogLongPressHome dialog = DialogLongPressHome.fnNewDialog(v.getContext(), bid, fragment);
        dialog.show();
        return true;
    }

    public long getCurrentSelectedBid() {
        return currentSelectedBid;
    }

    //随机获取默认书背景的下标
    private static int getRandomBookBg() {
        // Math.random is in [0, 1), so the result is 0 to 5.
        return (int) (Math.random() * 6);
    }

    private static int getBookBgResId(String bookBgTag) {
        // Drops the prefix by length, so the tag must start with "<drawable>"; for example,
        // "<drawable>123" gives 123.
        return Integer.parseInt(bookBgTag.substring("<drawable>".length(), bookBgTag.length()));
    }

    public void setBookList(LinkedList<Long> books) {
        this.books = books;
        // Replaces the whole list and redraws every card.
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tBookTitle;           //书名
        private TextView tBookDescription;    //书简介
        private LinearLayout lBookPageBg;     //书的背景


        public ViewHolder(View itemView) {
            super(itemView);
            tBookTitle = (TextView) itemView.findViewById(R.id.tBookTitle);
            tBookDescription = (TextView) itemView.findViewById(R.id.tBookDescription);
            lBookPageBg = (LinearLayout) itemView.findViewById(R.id.item_book_bg);

        }

        public void initView(Book book) {
            tBookTitle.setTag(book.getBid());
            tBookTitle.setText("《" + book.getName());
            // The description shows the content of the chapter whose id is the book's ocid.
            tBookDescription.setText(ChaptersLibrary.getChapterContent(book.getOcid()));

            // 获取封面地址。
            // 如果有 则读取本地大小适当的封面文件
            // 如果无 则随机在 defaultBookBg[] 中选取默认封面并保存
            BookSetting bookSetting = BooksSettingLibrary.get(book.getBid());

            // The check is contains, but getBookBgResId strips a fixed-length prefix, so this
            // branch relies on the tag starting with the marker.
            if (bookSetting.getBookPagePicture().contains("<drawable>")) {
                int bookBgResId = getBookBgResId(bookSetting.getBookPagePicture());
                lBookPageBg.setBackgroundResource(bookBgResId);
            } else if (!"".equals(bookSetting.getBookPagePicture())) {
                Bitmap bitmap = BitmapUtil.getSmallBitmap(bookSetting.getBookPagePicture(), mBookWidth, mBookHeight);
                if (bitmap != null) {
                    lBookPageBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    // The path could not be decoded, so a default is picked and saved, and later
                    // binds show that same cover instead of retrying the file.
                    int bookBg = defaultBookBg[getRandomBookBg()];
                    String bookBgPath = "<drawable>" + bookBg;
                    BooksSettingLibrary.fnSaveBookPageBg(book.getBid(), bookBgPath);
                    lBookPageBg.setBackgroundResource(bookBg);
                }
            } else {
                int bookBg = defaultBookBg[getRandomBookBg()];
                String bookBgPath = "<drawable>" + bookBg;
                BooksSettingLibrary.fnSaveBookPageBg(book.getBid(), bookBgPath);
                lBookPageBg.setBackgroundResource(bookBg);
            }
        }

    }

    public interface bookItemClicked {
        void itemClicked();
    }

}
