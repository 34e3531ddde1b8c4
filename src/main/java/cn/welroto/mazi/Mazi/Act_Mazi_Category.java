/*
 * Edits a book's title and opening chapter text and lists its volumes and chapters in an
 * expandable list, handing the chosen book and chapter ids to the home screen on the way out. init
 * reads "bid" from the intent, loads the book, fills the two edit fields and expands the group
 * that holds the last-opened chapter. The adapter's view holders call the toggle, show and hide
 * methods, which pop a volume or chapter options panel inside one shared holder layout; showing
 * either panel hides the other first. Title and content are written back on the right icon and in
 * onStop. The title-bar icons and onDestroy add a default chapter, and a volume if none is left,
 * whenever the first volume has no chapters.
 */
package cn.welroto.mazi.Mazi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Book.ChaptersLibrary;
import cn.welroto.mazi.Mazi.Category.ChildViewHolder;
import cn.welroto.mazi.Mazi.Category.GroupViewHolder;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.DensityUtils;
import cn.welroto.mazi.Utils.ToastUtil;
import cn.welroto.mazi.Yanshi.AlphaActivity;

import java.util.LinkedList;

/**
 * 本活动为目录编辑界面左活动
 */
public class Act_Mazi_Category extends AlphaActivity
        implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Public and static, so every instance shares it; init resets it to false each time the screen
     * is created.
     */
    public static boolean isHasStartMaziPage;

    /**
     * Built from the loaded book; fnNotifyDataSetChanged is the path that redraws it.
     */
    private Adapter_Category mAdapter;
    /**
     * Stays null when init finishes early on a zero bid, which is why onDestroy checks it before
     * use.
     */
    private Book book;

    private EditText eTitle, eContent;

    /**
     * Container that both options panels are added into; it is clickable only while a panel is
     * meant to be up, so a tap on it outside a panel reaches the listener below.
     */
    private LinearLayout mOptionsHolder;
    /**
     * Each panel is inflated on its first show and reused afterwards, so null means it has never
     * been shown.
     */
    private View mChapterOptions, mVolumeOptions;

    /**
     * Created together with the panel they belong to; only their margins change on later shows.
     */
    private LinearLayout.LayoutParams volumeParams, chapterParams;

    /**
     * A tap on the holder's empty area hides both panels; the hide methods also make the holder
     * unclickable again.
     */
    private View.OnClickListener mChapterOptionHolderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            fnHideChapterOptions();
            fnHideVolumeOptions();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mazi_category);

        init();
    }

    private void init() {
        isHasStartMaziPage = false;
        // A missing extra reads as 0, so a launch without a book id takes the fatal branch.
        long bid = this.getIntent().getLongExtra("bid", 0);

        if (0 == bid) {
            BugsUtil.fnLogBug("Fatal Error: [" + this.getClass().getName() + "] Got bid as 0, " +
                    "which will never happen!");
            // The screen closes without loading a book, so book stays null.
            finish();
        } else {
            book = BooksLibrary.get(bid);

            findViewById(R.id.tTitleBarTitle).setOnClickListener(this);
            findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
            findViewById(R.id.tTitleBarIconRight).setOnClickListener(this);

            mOptionsHolder = (LinearLayout) findViewById(R.id.layoutOptionsHolder);
            mOptionsHolder.setOnClickListener(mChapterOptionHolderClickListener);
            // Must follow setOnClickListener, which makes the view clickable; the holder then
            // ignores taps until a panel is shown.
            mOptionsHolder.setClickable(false);

            eTitle = (EditText) findViewById(R.id.eTitle);

            eContent = (EditText) findViewById(R.id.eContent);


            eTitle.setText(book.getName());
            // The content belongs to the chapter with the book's ocid, the same id fnSaveBook
            // writes back to.
            eContent.setText(ChaptersLibrary.getChapterContent(book.getOcid()));

            ExpandableListView listView =
                    (ExpandableListView) findViewById(R.id.layoutExpandableListView);
            mAdapter = new Adapter_Category(this, book);

            listView.setAdapter(mAdapter);
            listView.setOnChildClickListener(this);
            // getVIndex maps the last-opened chapter id to its volume's group position, so that
            // volume opens expanded.
            listView.expandGroup(book.getVIndex(book.getLcid()));


            BooksSetting booksSetting = BooksSetting.getSetting();

            System.out.println("--category,onCreate，当前是夜间模式吗--"+booksSetting.isNightMode());

        }

    }

    /**
     * Reads the view's screen position, layout position and size into locals and returns nothing;
     * the title click calls it on three views.
     */
    private void getViewInfo(View view) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标，注意这个值是要从屏幕顶端算起，也就是包括了通知栏的高度
        int left = view.getLeft();
        int top = view.getTop();
        int width = view.getWidth();
        int height = view.getHeight();
        // The measured sizes replace the layout sizes read just above.
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();
    }

    /**
     * 保存本书的名字及内容
     */
    private void fnSaveBook() {
        // Renames the book and flushes the edited text to the ocid chapter; runs on the right icon
        // and on every onStop.
        book.rename(eTitle.getText().toString());
        ChaptersLibrary.flush(book.getOcid(), eContent.getText().toString());

    }

    /**
     * 当本书发生改变，调用这个函数刷新页面
     */
    public void fnNotifyDataSetChanged() {
        // The book is flushed before the adapter is told to redraw, so the list rebuilds after the
        // book's own flush.
        book.flush();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // Only the three title-bar views register this listener in init.
        switch (v.getId()) {
            case R.id.tTitleBarIconLeft:

                //处理章节,如果目录章节全删了，加上默认章节
                if (isChapterDeleteAll()) {
                    // createDefaultChapter points lcid at the new chapter, so the cid sent to home
                    // below is that chapter.
                    createDefaultChapter();
                }
                // left icon click event handler
                Intent intentLeft = new Intent(Act_Mazi_Category.this, Act_Mazi_Home.class);
                //用来传递切换上次打开的书籍
                intentLeft.putExtra("bid", book.getBid());
                intentLeft.putExtra("cid", book.getLcid());
                startActivity(intentLeft);
                overridePendingTransition(R.anim.activity_push_in_from_right,
                        R.anim.activity_push_out_from_left);

                // Finishing keeps this screen off the back stack once home is started.
                finish();
                break;


            // Only inspects the options holder, the content field and the right icon; nothing on
            // screen changes.
            case R.id.tTitleBarTitle:

                getViewInfo(findViewById(R.id.layoutOptionsHolder));
               getViewInfo(eContent);
               getViewInfo(findViewById(R.id.tTitleBarIconRight));

                break;

            case R.id.tTitleBarIconRight:



                // right icon click event handler
                fnSaveBook();

                //处理章节
                if (isChapterDeleteAll()) {
                    createDefaultChapter();
                }
                // 成功打印一个Toast
                ToastUtil.fnToast(this, getString(R.string
                        .toast_mazi_book_info_saved_successful));

                // 启动Mazi home界面

                Intent intent = new Intent(this, Act_Mazi_Home.class);
                intent.putExtra("bid", book.getBid());
                intent.putExtra("cid", book.getLcid());
                startActivity(intent);

                overridePendingTransition(R.anim.activity_push_in_from_right,
                        R.anim.activity_push_out_from_left);
                finish();

                break;

            default:
                toast("Default button is clicked!");
                break;
        }

    }

    /**
     * Group and child positions index straight into the book's volume list and that volume's
     * chapter list, matching how the adapter lays them out.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        log("Group Position: " + groupPosition + " - Child Position: " + childPosition);

        BookChapter chapter = this.book.getVolumes().get(groupPosition).getChapters()
                .get(childPosition);

        // 启动Mazi home界面

        Intent intent = new Intent(Act_Mazi_Category.this, Act_Mazi_Home.class);
        // Setting lcid before leaving makes the tapped chapter the book's last-opened one, which
        // init later expands on return.
        this.book.setLcid(chapter.getCid());
        intent.putExtra("bid", book.getBid());
        intent.putExtra("cid", chapter.getCid());
        startActivity(intent);

        overridePendingTransition(R.anim.activity_push_in_from_right,
                R.anim.activity_push_out_from_left);
        finish();

        // Returning true marks the click as handled by this listener.
        return true;
    }

    /**
     * The holder is made unclickable even when no volume panel exists; the out animation plays
     * only if the panel was visible.
     */
    public void fnHideVolumeOptions() {
        mOptionsHolder.setClickable(false);

        if (mVolumeOptions != null && mVolumeOptions.getVisibility() == View.VISIBLE) {

            mVolumeOptions.setVisibility(View.GONE);

            Animation animation = AnimationUtils.loadAnimation(Act_Mazi_Category.this,
                    R.anim.anim_popupwindow_out);
            mVolumeOptions.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                }
            });
        }
    }

    /**
     * A null panel has never been shown, so the first toggle always shows it.
     */
    public void fnToggleVolumeOptions(GroupViewHolder holder) {

        if (mVolumeOptions != null) {
            if (mVolumeOptions.getVisibility() == View.GONE) {
                fnShowVolumeOptions(holder);
            } else {
                fnHideVolumeOptions();
            }
        } else {
            fnShowVolumeOptions(holder);
        }
    }

    /**
     * Hides the chapter panel first, inflates the volume panel on first use, then binds the six
     * option views to the given holder on each call so actions go to the volume that was tapped.
     */
    public void fnShowVolumeOptions(GroupViewHolder holder) {
        fnHideChapterOptions();
        mOptionsHolder.setClickable(true);
        View parent = holder.getView();

        if (mVolumeOptions == null) {
            mVolumeOptions = View.inflate(parent.getContext(),
                    R.layout.float_mazi_category_volume_options, null);
            mOptionsHolder.addView(mVolumeOptions);

            // Width is 30% of the screen width, e.g. 1080 px gives 324 px.
            volumeParams =
                    new LinearLayout.LayoutParams(((int) (0.3 * DensityUtils.mScreenWidth)),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        mOptionsHolder.setClickable(true);
        mVolumeOptions.findViewById(R.id.tOptionNewChapter).setOnClickListener(holder);
        mVolumeOptions.findViewById(R.id.tOptionRename).setOnClickListener(holder);
        mVolumeOptions.findViewById(R.id.tOptionAppendVolume).setOnClickListener(holder);
        mVolumeOptions.findViewById(R.id.tOptionShiftUp).setOnClickListener(holder);
        mVolumeOptions.findViewById(R.id.tOptionShiftDown).setOnClickListener(holder);
        mVolumeOptions.findViewById(R.id.tOptionDelete).setOnClickListener(holder);

        // TODO: 调节幅度要能够随着屏幕大小自动做出调整
        int left = (int) (0.6 * DensityUtils.mScreenWidth);
        // Anchor just below the row, e.g. a row at top 400 with height 100 gives 480.
        int top = (int) (parent.getTop() + parent.getHeight() * 0.8);//挪动幅度
        // Measured height is 0 until the panel has been through a layout pass, hence the 265
        // fallback.
        int mOptionsHeight = mVolumeOptions.getMeasuredHeight();
        if (mOptionsHeight == 0){
            //尚未测量时使用默认options的高度265
            mOptionsHeight = 265;
        }

        //使得options的要放下不放在屏幕底部
        int mListViewHeight = findViewById(R.id.layoutExpandableListView).getMeasuredHeight();
        // Rows past 60% of the list height get the panel above the anchor: with a 1000 px list,
        // top 700 is over 600, so the margin becomes 700 - 265 = 435, while top 480 keeps 480.
        if (top > mListViewHeight * 0.6) {
            volumeParams.setMargins(left, top - mOptionsHeight, 0, 0);
        } else {
            volumeParams.setMargins(left, top, 0, 0);
        }
        mVolumeOptions.setVisibility(View.VISIBLE);
        mVolumeOptions.setLayoutParams(volumeParams);
        mVolumeOptions.setVisibility(View.VISIBLE);

        // The in animation plays on every show, including when the panel was already visible.
        Animation animation = AnimationUtils.loadAnimation(Act_Mazi_Category.this,
                R.anim.anim_popupwindow_in);
        mVolumeOptions.startAnimation(animation);

    }


    /**
     * Same toggle logic as the volume version, over the chapter panel.
     */
    public void fnToggleChapterOptions(ChildViewHolder holder) {

        if (mChapterOptions != null) {
            if (mChapterOptions.getVisibility() == View.GONE) {
                fnShowChapterOptions(holder);
            } else {
                fnHideChapterOptions();
            }
        } else {
            fnShowChapterOptions(holder);
        }
    }

    /**
     * Mirrors fnHideVolumeOptions: the holder turns unclickable first, then the panel animates out
     * only if it was visible.
     */
    public void fnHideChapterOptions() {
        mOptionsHolder.setClickable(false);

        if (mChapterOptions != null && mChapterOptions.getVisibility() == View.VISIBLE) {

            mChapterOptions.setVisibility(View.GONE);

            Animation animation = AnimationUtils.loadAnimation(Act_Mazi_Category.this,
                    R.anim.anim_popupwindow_out);
            mChapterOptions.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                }
            });
        }
    }

    /**
     * Hides the volume panel, inflates the chapter panel on first use and binds its five options
     * to the tapped chapter's holder before placing it.
     */
    public void fnShowChapterOptions(ChildViewHolder holder) {
        fnHideVolumeOptions();
        View parent = holder.getView();
        if (mChapterOptions == null) {
            mChapterOptions =
                    View.inflate(parent.getContext(), R.layout.float_mazi_category_chapter_options
                            , null);
            mOptionsHolder.addView(mChapterOptions);


            chapterParams =
                    new LinearLayout.LayoutParams(((int) (0.3 * DensityUtils.mScreenWidth)),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
        }


        mChapterOptions.findViewById(R.id.tOptionRename).setOnClickListener(holder);
        mChapterOptions.findViewById(R.id.tOptionAppendChapter).setOnClickListener(holder);
        mChapterOptions.findViewById(R.id.tOptionShiftDown).setOnClickListener(holder);
        mChapterOptions.findViewById(R.id.tOptionShiftUp).setOnClickListener(holder);
        mChapterOptions.findViewById(R.id.tOptionDelete).setOnClickListener(holder);

        // Unlike the volume version, the holder is made clickable only here, after the option
        // listeners are bound.
        mOptionsHolder.setClickable(true);

        int left = (int) (0.6 * DensityUtils.mScreenWidth);
        int top = (int) (parent.getTop() + parent.getHeight() * 0.8);//挪动幅度
        // Same fallback as the volume panel when the chapter panel has not yet been measured.
        int mOptionsHeight = mChapterOptions.getMeasuredHeight();
        if (mOptionsHeight == 0){
            //尚未测量时使用默认options的高度265
            mOptionsHeight = 265;

        }
        //chapter和volume的options高度不固定
        //使得options的要放下不放在屏幕底部
        int mListViewHeight = findViewById(R.id.layoutExpandableListView).getMeasuredHeight();
        // Same 60% rule as for the volume panel, using this panel's measured or fallback height.
        if (top > mListViewHeight * 0.6) {
            chapterParams.setMargins(left, top - mOptionsHeight, 0, 0);
        } else {
            chapterParams.setMargins(left, top, 0, 0);
        }
        mChapterOptions.setLayoutParams(chapterParams);
        mChapterOptions.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(Act_Mazi_Category.this,
                R.anim.anim_popupwindow_in);
        mChapterOptions.startAnimation(animation);

    }

    /**
     * Returns the message so the call can be used inline.
     */
    private String toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        return msg;
    }

    /**
     * Appending "" turns a null message into the text "null" before logging.
     */
    private String log(String msg) {
        Log.v(this.getClass().getName() + " -->> ", msg + "");
        return msg;
    }

    @Override
    protected void onStop() {
        // Saves on every stop, so edits reach the book whether the screen is left by an icon, a
        // child click or by going to the background.
        fnSaveBook();
        System.out.println("--category,onStop--");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Makes sure a chapter exists even when the screen is closed by Back rather than the
        // title-bar icons.
        // Without a book, init finished the screen before it loaded one.
        if (book != null && isChapterDeleteAll()) {
            createDefaultChapter();
        }
        System.out.println("--category,onDestory--");
        super.onDestroy();
    }

    /**
     * 没有卷或者第一卷没有章节时返回true，此时需要新建默认章节
     */
    private boolean isChapterDeleteAll() {
        // Reads the book back from BooksLibrary by id instead of using the field; only the first
        // volume is checked, so an empty first volume followed by a volume with 3 chapters still
        // returns true.
        Book tempBook = BooksLibrary.get(book.getBid());
        int volumeSize = tempBook.getVolumes().size();
        return volumeSize == 0 ? true : tempBook.getVolumes().get(0).getChapters().size() == 0 ?
                true : false;
    }


    /**
     * True only when the book has no volumes at all.
     */
    private boolean isVolumeDeleteAll() {
        Book tempBook = BooksLibrary.get(book.getBid());
        int volumeSize = tempBook.getVolumes().size();
        return volumeSize == 0 ? true : false;
    }


    /**
     * Builds one chapter, then either wraps it in a new volume that becomes the book's only
     * volume, or appends it to the existing first volume; both branches set lcid to it and call
     * flushLink before flush.
     */
    private void createDefaultChapter() {
        BookChapter firstChapter = BookChapter.fnCreateNewChapter("第一章节", "开心的创作吧. " +
                "..");
        if (isVolumeDeleteAll()) {
            BookVolume volume = BookVolume.newVolume("默认卷", firstChapter);
            LinkedList<BookVolume> volumes = new LinkedList<>();
            volumes.add(volume);
            book.setLcid(firstChapter.getCid()).setVolumes(volumes);
            book.flushLink();
            book.flush();
        } else {
            // Reached when volumes exist but the first one is empty, so the new chapter lands in
            // that first volume.
            BookVolume volume = book.getVolumes().get(0);
            volume.getChapters().add(firstChapter);
            book.setLcid(firstChapter.getCid());
            book.flushLink();
            book.flush();
        }
    }

    @Override
    protected void onResume() {

        System.out.println("--cateogry,onResume--");
        super.onResume();
    }

}
