/*
 * Shows the user's books as a grid and handles the actions around it. onCreateView reads the
 * shared BookList, chooses between the grid and an empty-state image, and builds an
 * Adapter_BookList whose column count comes from BasicSetting. Title-bar clicks open the drawer, a
 * search popup or an options popup. Both popups store themselves in popupWindow and route their
 * buttons back to onClick, which dismisses popupWindow before acting. Backup and create-book
 * choices go through a DialogConfirmation whose target id comes back in fnActionCommit. File
 * import and page-background picking come back through onActivityResult.
 */
package cn.welroto.mazi.Mazi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.BooksSettingLibrary;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Setting.BasicSetting;
import cn.welroto.mazi.Surface.DialogConfirmation;
import cn.welroto.mazi.Utils.BitmapUtil;
import cn.welroto.mazi.Utils.DensityUtils;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.ToastUtil;

import java.util.LinkedList;

public class Frag_Mazi_BookList extends Fragment implements View.OnClickListener, DialogConfirmation.OnActionResultListener {
    /**
     * Request code whose result sets the page background for the book the adapter has marked as
     * selected. It is public, so code outside this class can start that request with it.
     */
    public static final int CAMERA_SELECT = 3;
    /**
     * These sizes are converted from dp to pixels once, when the class is loaded, so
     * DensityUtils.mDensity and mScreenWidth must already be set by then. At density 2 the margins
     * come to 10 and 260 px and the item gap to 10 px.
     */
    private static final int popupWindowMarginTop = (int) (5 * DensityUtils.mDensity);
    private static final int popupWindowMarginLeft = (int) (130 * DensityUtils.mDensity);
    private static final int itemDecorationWidth = (int) (DensityUtils.mDensity * 5);
    /**
     * The search popup spans the screen width less 10 dp, so a 1080 px screen at density 3 gives
     * 1050 px.
     */
    private static final int searchPopupWindowWidth = (int) (DensityUtils.mScreenWidth - 10 * DensityUtils.mDensity);

    private BookList bookList;
    private Adapter_BookList adapterBookList;
    private RecyclerView listBooks;
    /**
     * Holds whichever popup was shown last. onClick and fnActionCancel dismiss it, so a popup must
     * have been created before a popup button or a dialog cancel reaches them.
     */
    private PopupWindow popupWindow;
    private ImageView imgBackground;
    /**
     * Dialog target for the no-books case, kept distinct from R.id.tOptionsBackup so
     * fnActionCommit can tell the two confirmations apart.
     */
    private final int emptyBackup = 11111;
    private EditText etSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bookList = BookList.getBookList();
        View view = inflater.inflate(R.layout.activity_books_home, null);
        view.findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        view.findViewById(R.id.tTitleBarIconRight).setOnClickListener(this);
        view.findViewById(R.id.tTitleBarIconMore).setOnClickListener(this);

        listBooks = (RecyclerView) view.findViewById(R.id.listBooks);

        imgBackground = (ImageView) view.findViewById(R.id.imgBackground);

        // Both views are hidden first so that exactly one ends up visible: the image when there
        // are no books, and the grid otherwise.
        imgBackground.setVisibility(View.GONE);
        listBooks.setVisibility(View.GONE);
        //判断book列表是否为空
        if (bookList.getBooks().size() == 0) {
            imgBackground.setVisibility(View.VISIBLE);

        } else {
            listBooks.setVisibility(View.VISIBLE);
        }

        adapterBookList = new Adapter_BookList(this, bookList.getBooks());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), BasicSetting.getSetting().getIntBookVolumeCount());
        listBooks.setLayoutManager(gridLayoutManager);

        // Each item gets the gap on all four sides, so neighbouring items sit two gaps apart.
        listBooks.addItemDecoration(new SpaceItemDecoration(itemDecorationWidth));
        listBooks.setAdapter(adapterBookList);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tOptionsSync:
                // Here popupWindow is the options popup that holds this button.
                popupWindow.dismiss();
                ToastUtil.fnToast(getActivity(), "云端备份暂时不可用，开发测试中……");
                break;

            case R.id.tOptionsBackup:
                popupWindow.dismiss();
                // With no books, the dialog offers to create one instead of backing up, and the
                // target id selects that branch in fnActionCommit.
                if (BookList.getBookList().getBooks().size() == 0) {
                    DialogConfirmation dialog = DialogConfirmation.newDialog(getActivity(), emptyBackup);
                    dialog.init("您还没有创建书籍,是否现在创建书籍？").setOnActionResultListener(this);
                    dialog.show();
                } else {
                    DialogConfirmation dialog = DialogConfirmation.newDialog(getActivity(), R.id.tOptionsBackup);
                    dialog.init("是否要备份所有书籍？").setOnActionResultListener(this);
                    dialog.show();
                }
                break;
            case R.id.tOptionsImport:
                popupWindow.dismiss();
                if (FileUtil.isHaveFileExplorer(this.getActivity())) {
                    // The result comes back in onActivityResult with request code 1, where the
                    // picked path is checked and imported.
                    Intent intent_import = new Intent(Intent.ACTION_GET_CONTENT);
                    intent_import.setType("file/*");
                    startActivityForResult(intent_import, 1);
                } else {
                    DialogConfirmation.newDialog(getActivity(), R.id.tOptionsImport).init("请先安装文件管理器").show();
                }
                break;
            case R.id.btn_search:
                popupWindow.dismiss();
                //对比搜索结果与已有数据
                LinkedList<Long> tempBooks = btnSearchBook();
                if (tempBooks.size() == 0) {
                    ToastUtil.fnToast(this.getActivity(), "未搜索到此书");
                    adapterBookList.setBookList(bookList.getBooks());

                } else if (tempBooks.size() > 0) {
                    adapterBookList.setBookList(tempBooks);
                }
                break;
            case R.id.tTitleBarIconLeft:
                ((Act_Yanshi_Home) getActivity()).openDrawer();
                break;
            case R.id.tTitleBarIconRight:
                showSearchPopupWindow(v);
                break;

            case R.id.tTitleBarIconMore:
                showOptionPopupWindow(v);
                break;

        }
    }

    /**
     * 展示搜索的悬浮窗
     *
     * @param v
     */
    private void showSearchPopupWindow(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.float_book_home_search, null, false);
        // The popup is focusable so its EditText can take keyboard input.
        popupWindow = new PopupWindow(view, searchPopupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话,touch事件将被拦截
                //拦截后--PopuWindow的onTouchEvent不被调用,这样点击外部区域无法dismiss
                return false;
            }
        });
        // A background drawable is set so the popup can be dismissed by touching outside it. Color
        // 0 makes that background fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//设为透明


        // Placed at the top of the window that holds v, 60 px down. The offset is in raw pixels
        // and is not scaled by density.
        popupWindow.showAtLocation(v, Gravity.TOP, 0, 60);
    }

    /**
     * 展示选项的悬浮窗
     *
     * @param v
     */
    private void showOptionPopupWindow(View v) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.float_book_home_options, null, false);
        view.findViewById(R.id.tOptionsSync).setOnClickListener(this);
        view.findViewById(R.id.tOptionsBackup).setOnClickListener(this);
        view.findViewById(R.id.tOptionsImport).setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话,touch事件将被拦截
                //拦截后--PopuWindow的onTouchEvent不被调用,这样点击外部区域无法dismiss
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//设为透明

        // The offsets are measured from the anchor's lower-left corner, so the popup shifts left
        // by 130 dp and up by 5 dp.
        popupWindow.showAsDropDown(v, -popupWindowMarginLeft, -popupWindowMarginTop);

    }

    @Override
    public void onResume() {
        // The adapter, the empty-state image and the grid's list are refreshed here, so changes to
        // BookList made while the fragment was paused show on return.
        adapterBookList.notifyDataSetChanged();
        super.onResume();

        if (bookList.getBooks().size() == 0) {
            imgBackground.setVisibility(View.VISIBLE);

        } else {
            listBooks.setVisibility(View.VISIBLE);
            imgBackground.setVisibility(View.GONE);

        }
        // This also clears any search filter by restoring the full book list.
        adapterBookList.setBookList(bookList.getBooks());
    }

    /**
     * Exposes the adapter so code outside this fragment can refresh or query the grid.
     */
    public Adapter_BookList getFrag_Mazi_BookList_Adapter() {
        return adapterBookList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_SELECT:
                if (data != null) {
                    // The picked content URI is resolved to a file path. When the result is null,
                    // nothing is saved.
                    String bookPageBgPath = BitmapUtil.getImageAbsolutePath(this.getActivity(), data.getData());
                    if (bookPageBgPath != null) {
                        // The background is saved for the book the adapter last recorded as
                        // selected, and then the grid redraws to show it.
                        long bid = adapterBookList.getCurrentSelectedBid();
                        BooksLibrary.get(bid);
                        BooksSettingLibrary.fnSaveBookPageBg(bid, bookPageBgPath);
                        adapterBookList.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }

        //导入外部Mazi文件
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && data.getData().getPath() != null) {
            if (requestCode == 1) {
                String sourcePath = BitmapUtil.getImageAbsolutePath(this.getActivity(), data.getData());
                // The file is imported only when its format passes the check. When no path
                // resolves or the format check fails, the user gets a format error instead.
                if (sourcePath != null && FileUtil.importFileIsCorrectFormat(sourcePath)) {
                    FileUtil.importBookFromSdCard(sourcePath);
                    ToastUtil.fnToast(this.getActivity(), "导入书籍已完成");
                } else {
                    ToastUtil.fnToast(this.getActivity(), "导入的格式不正确");
                }
            }
        }
    }


    /**
     * Exposes the empty-state image so code outside this fragment can change its visibility.
     */
    public ImageView getBookListEmptyBackground() {
        return imgBackground;
    }

    @Override
    public void fnActionCommit(int target) {
        //对确定做出响应
        if (target == R.id.tOptionsBackup) {
            // A confirmed backup writes every book to the SD card, while confirming the no-books
            // dialog opens the new-book screen instead.
            FileUtil.backupAllBookToSDcard(this.getActivity());
            ToastUtil.fnToast(this.getActivity(), "全部备份已完成");

        } else if (target == emptyBackup) {
            Intent intent = new Intent(getActivity(), Act_Mazi_NewBook.class);
            this.startActivity(intent);

        }
    }

    @Override
    public void fnActionCancel(int target) {
        popupWindow.dismiss();
    }

    /**
     * 定义RecyclerView的分割器
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.left = space;
        }
    }

    /**
     * 搜索书籍
     */
    private LinkedList<Long> btnSearchBook() {
        // etSearch is set by showSearchPopupWindow, which is the only place the search button
        // exists. The match covers the whole name and is case-sensitive: the key "abc" finds a
        // book named "abc" but not "ABC" or "abcd". The results hold book ids in the list's order.
        String key = etSearch.getText().toString();
        BookList bookList = BookList.getBookList();
        LinkedList<Long> tempBooks = new LinkedList<>();
        int size = bookList.getBooks().size();
        for (int i = 0; i < size; i++) {
            // Each id in the shared list is looked up in BooksLibrary to read the book's name.
            Book book = BooksLibrary.get(bookList.getBooks().get(i));
            if (book.getName().equals(key)) {
                tempBooks.add(book.getBid());
            }
        }
        return tempBooks;
    }

    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESIZE_REQUEST_CODE = 2;

    /**
     * 调用照相后的裁切功能
     *
     * @param uri
     */
    private void resizeImage(Uri uri) {

        // Asks the system crop screen for a square 150 by 150 crop. Because return-data is true,
        // the image comes back as data in the result under RESIZE_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP"); //打开系统自带的裁剪图片的intent
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESIZE_REQUEST_CODE);
    }

}
