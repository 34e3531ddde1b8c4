/*
 * Edits the text of one book chapter. init reads the book and chapter ids from the intent or from
 * saved state, loads that chapter into the underlined editor, and fills a side list of volumes and
 * chapters from which another chapter can be opened. Every edit passes through TextCountWatcher,
 * which updates the character count, records undo and redo events and, at some text lengths,
 * starts a background sensitive-word check. fnSaveNow writes the editor text back to the chapter;
 * it runs from the 5-second autosave loop, in onStop, before switching chapters and before going
 * to the category page, and onDestroy then flushes the book. A floating options panel, the title
 * bar icons and a key bar above the keyboard all send their clicks to onClick, which dispatches by
 * view id.
 */
package cn.welroto.mazi.Mazi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookSetting;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Book.BooksSettingLibrary;
import cn.welroto.mazi.Data.EditEvent;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Setting.BasicSetting;
import cn.welroto.mazi.Surface.DialogImportWords;
import cn.welroto.mazi.Surface.DialogReplaceWord;
import cn.welroto.mazi.Utils.BitmapUtil;
import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.DensityUtils;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.LogUtil;
import cn.welroto.mazi.Utils.SensitiveWordUtil;
import cn.welroto.mazi.Utils.TextUtil;
import cn.welroto.mazi.Utils.TimeUtil;
import cn.welroto.mazi.Utils.ToastUtil;
import cn.welroto.mazi.View.UnderLineEditText;
import cn.welroto.mazi.Yanshi.AlphaActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the click, chapter-click and replace-dialog listeners, so this one object receives
 * all of those callbacks.
 */
public class Act_Mazi_Home extends AlphaActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener, DialogReplaceWord.OnActionResultListener {
	private Adapter_MaziSlider adapter;
	private Book book;
	private BookChapter chapter;
	private ExpandableListView bookCategory;
	private ImageView imageUndo,imageRedo;
	private UnderLineEditText editText;
	private ScrollView scrollView;
	/**
	 * Punctuation inserted by the key bar, which uses indices 0 to 5. "“”" is two characters, so
	 * fnInsertText leaves the caret between the quotes.
	 */
	private String[] floatKeyValue = new String[] {"，", "。", "“”", "：", "！", "？", "《", "》" };
	private long bid, cid;// 书籍，章节ID
	/**
	 * Group and child positions of the open chapter in the side list, found from cid; they pick
	 * the chapter object and mark and expand the matching row.
	 */
	private int lVolumeIndex, lChapterIndex;// 当前Book最后一个卷、章节对应的ListView定位
	private View tTitleBar;// 标题栏
	private TextView tTitle;
	private ClipboardManager mClipboard;
	/**
	 * The first two are overwritten by initBookSetting on create and on each resume, from
	 * whichever setting applies to this book.
	 */
	private boolean isAutoCheckSensitiveWord=true,isAutoFormatWord=true,formatFlag=false;//自动校验敏感词，是否启用格式化
	// 导入操作
	public final static int REQUEST_IMPORT_BOOK = 1,
			REQUEST_IMPORT_CHAPTER = 2;
	// 标题，正文，原始内容
	private String title, currentContent, mOriginContent;
	// 处于全屏状态则为true，默认为false(非全屏)
	private boolean isFullScreen,isFirstLineIndent;
	// 控制弹出面板
	private View viewOptionsHolder;
	private RelativeLayout layoutTitleBar;
	// 添加在上方的阴影层
	private LinearLayout layoutOptionsHolderParent;
	// 面板的宽度、左边界位置
	public static int mOptionPanelLeft = (int) (DensityUtils.mScreenWidth * 0.5700000000000001);// 右侧打开面板左边界的位置，可调整
	public static int mOptionPanelWidth = (int) (DensityUtils.mScreenWidth * 0.4);// 卡片宽度为屏幕宽度的 0.4
	public static int mOptionPanelTop = (int) (DensityUtils.mYanshiTitlebarHeight*0.95);// 选项面板开启后到顶部的间距

	// 添加在尾部的空白
	public static String sMaziDefaultTail = "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mazi_mazi);
		 init(savedInstanceState);
	}

	/**
	 * Order matters here: the watcher is attached before the chapter text is set, so loading the
	 * text fires it, and initUndoRedo then empties the history so the load itself cannot be
	 * undone.
	 */
	private void init(Bundle savedInstanceState) {
		Act_Mazi_Category.isHasStartMaziPage=true;
		
		Intent intent = getIntent();
		bid = intent.getLongExtra("bid", 0L);// 书籍ID
		cid = intent.getLongExtra("cid", 0L);// 本次操作的是哪一个章节
		System.out.println("---------MazionCreate-----------cid="+cid+",currentContent"+currentContent);
		if(editText==null)System.out.println("editText 为空");
		book = BooksLibrary.get(bid);
		// A cid of 0 means no chapter was given; the chapter last stored through setLcid in
		// fnSaveNow is opened instead.
		if (0L == cid) cid = book.getLcid();
		if (0L == cid) finish();
		// When the activity is recreated, the ids written in onSaveInstanceState replace the
		// intent's ids.
		if (savedInstanceState != null) {
			System.out.println("savedInstanceState不为空");
			bid = savedInstanceState.getLong("bid");
			cid = savedInstanceState.getLong("cid");
		}
		if (0L == cid) {
			finish();// 异常情况，章节id丢失，直接退出
			return;
		}
			
		// Both positions come from the chapter id and are reused below to pick the chapter object
		// and to set up the side list.
		lVolumeIndex = book.getVIndex(cid);
		lChapterIndex = book.getVolumes().get(lVolumeIndex).getChapterIndex(cid);

		findViewById(R.id.tTitleBarIconMore).setOnClickListener(this);
		tTitleBar = findViewById(R.id.layoutTitleBar);
		tTitle = (TextView) findViewById(R.id.tTitleBarTitle);
		editText = (UnderLineEditText) findViewById(R.id.eMaziArea);
		findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
		imageUndo=(ImageView) findViewById(R.id.tTitleBarIconUndo);
		imageRedo=(ImageView) findViewById(R.id.tTitleBarIconRedo);
		imageUndo.setOnClickListener(this);
		imageRedo.setOnClickListener(this);
		findViewById(R.id.tTitleBarIconFormat).setOnClickListener(this);
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
		mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		// 初始化面板
		layoutOptionsHolderParent = (LinearLayout) findViewById(R.id.layoutOptionsHolder);
		// The holder covers the screen behind the card, so a tap outside the card runs the hide
		// animation.
		layoutOptionsHolderParent.setOnClickListener(mOptionHolderClickListener);// 单击关闭面板
		layoutOptionsHolderParent.setVisibility(View.GONE);
		 
		/* 具体的内容信息区 */
		BookVolume bookVolume = book.getVolumes().get(lVolumeIndex);
		chapter = bookVolume.getChapters().get(
				bookVolume.getChapterIndex(cid));
		currentContent = chapter.getContent();
		// Kept as the text at open time; fnResetModify restores it.
		mOriginContent=currentContent;
		title = chapter.getName();
		log("Title: " + title + " - Chapter: " + cid + " - Text: "	+ currentContent);// 调试用
		tTitle.setText(title);
		// Attaches the watcher before setText, so the load below goes through it.
		initTextCountHint();
		editText.setText(chapter.getContent());
		// Drops the event that the setText above recorded and shows both icons as disabled.
		initUndoRedo();
		initEditText();
		
		/* 章节目录区定位 */
		bookCategory = (ExpandableListView) findViewById(R.id.listCategorySlider);
		System.out.println("lVolumeIndex"+lVolumeIndex+",lChapterIndex"+lChapterIndex);
		adapter = new Adapter_MaziSlider(book, lVolumeIndex, lChapterIndex);
		bookCategory.setAdapter(adapter);

		// Only the volume holding the open chapter is expanded.
		bookCategory.expandGroup(lVolumeIndex);
		bookCategory.setOnChildClickListener(this);
		 
		initKeybar();
		initBookSetting();
		System.out.println("--3Mazi_onCreate--title="+title+",content="+editText.getText().toString()+",hashcode="+editText.hashCode());
		// Starts the autosave loop; each run of autoSaveHandler leads to the next one being
		// queued.
		autoSaveHandler.sendEmptyMessageDelayed(AUTO_SAVE_BOOK,5000);//5秒自动保存
	}
	/**
	 * Applies text colour, size, underline and the two automatic options, taken from the global
	 * BooksSetting when this book's own BookSetting is not marked changed, and from the
	 * BookSetting otherwise. Orientation and first-line indent always come from the global
	 * setting. Runs again in onResume, so changes made on the settings screen show on return.
	 */
	private void initBookSetting(){
		BookSetting setting=BooksSettingLibrary.get(bid);
		boolean _flag=setting.isChanged();
		if(!_flag){//单独设置
			BooksSetting bSetting = BooksSetting.getSetting();
			int	_bgColor=bSetting.getBackground();
			int _textSize=bSetting.getTextSize();
			int _textColor=bSetting.getTextColor();
			editText.setTextColor(_textColor);
			editText.setTextSize(_textSize);
			// This one background value is shown as white in the editor.
			if(_bgColor==0xffdaecfb)_bgColor=0xffffffff;
			editText.setBackgroundColor(_bgColor);
			editText.setOpened(bSetting.isOpenEditTextUnderLine());
			this.isAutoCheckSensitiveWord=bSetting.isCheckSensitiveWord();
			this.isAutoFormatWord=bSetting.isFormatWord();
		}else{//全部设置
			editText.setTextColor(setting.getTextColor());
			editText.setTextSize(setting.getTextSize());
			int _bgColor=setting.getBackground();
			if(_bgColor==0xffdaecfb)_bgColor=0xffffffff;
			editText.setBackgroundColor(_bgColor);
			editText.setOpened(setting.isOpenEditTextUnderLine());
			this.isAutoCheckSensitiveWord=setting.isCheckSensitiveWord();
			this.isAutoFormatWord=setting.isFormatWord();
		}
		BooksSetting bSetting = BooksSetting.getSetting();
		if(bSetting.isHorizontalScreen()){//强制横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		}else{//强制竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		isFirstLineIndent=bSetting.isLineIndent();
		
	}

	/**
	 * Reuses this instance for another chapter: the same id lookup as init, but the views already
	 * exist, so only the text, title, selected row and undo history are reset.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		bid = intent.getLongExtra("bid", 0L);
		cid = intent.getLongExtra("cid", 0L);
		System.out.println("---------onNewIntent-----------cid="+cid);
		book = BooksLibrary.get(bid);
		// Same fallback as in init: cid 0 opens the book's last chapter.
		if (0L == cid)
			cid = book.getLcid();
		if (0L == cid) {
			finish();
			return;
		}
		lVolumeIndex = book.getVIndex(cid);
		lChapterIndex = book.getVolumes().get(lVolumeIndex)
				.getChapterIndex(cid);
		chapter = book.getVolumes().get(lVolumeIndex).getChapters()
				.get(lChapterIndex);
		editText.setText(chapter.getContent());
		// Called after setText so the previous chapter's history and the load event are both
		// dropped.
		initUndoRedo();
		tTitle.setText(chapter.getName());
		adapter.setChildSelect(lVolumeIndex, lChapterIndex);
		bookCategory.expandGroup(book.getVIndex(cid)); 
		autoSaveHandler.sendEmptyMessageDelayed(AUTO_SAVE_BOOK,5000);//5秒自动保存
	}
	/**
	 * Created in initTextCountHint; its undo and redo lists are the history that initUndoRedo
	 * clears and onClick uses.
	 */
	private TextCountWatcher textCountWatcher;
	/**
	 * The count is shown only when the setting is on. Spaces, tabs, the ideographic space and line
	 * breaks are removed before counting, so "你 好\n" counts 2.
	 */
	private void initTextCountHint(){
		TextView tTextHint=null;
		if(BooksSetting.getSetting().isMaziShowTextCount()){
			tTextHint=(TextView) findViewById(R.id.tTitleBarTextHint);
			tTextHint.setText(currentContent.replaceAll("[ \t　\n\r]","").length()+"字");
		}
		// The watcher also keeps the undo and redo history, so it is added without the count too.
		textCountWatcher=new TextCountWatcher(tTextHint);
		editText.addTextChangedListener(textCountWatcher);
	}
	
	/**
	 * On Enter, or on the send and done actions, with indent enabled, a short thread waits 10 ms
	 * and then asks lineIndentHandler to insert TextUtil.sBeforeParagraph at the caret, so the
	 * indent lands after the editor has added the new line. Returning false leaves the key to the
	 * editor's own handling.
	 */
	private void initEditText() {//回车时自动首行缩进
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {//监听"回车键"事件
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
						|| event != null && KeyEvent.KEYCODE_ENTER == 
						event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN ) {
					if(isFirstLineIndent){//自动首行缩进
						Thread thread = new Thread() {	
							@Override
							public void run() {
								try {
									sleep(10); // 延迟10毫秒，等待换行完成
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								lineIndentHandler.sendEmptyMessage(0);// 发送要求主线程更新屏幕的信息
							}
						};
						thread.start();
					}
				}
				return false;
			}
		});
		
	}
	/**
	 * Runs on the main thread, where the editor may be changed; the indent is inserted at the
	 * caret start as it is once the line break is in. fnMoveCursorTop and fnMoveCursorBottom also
	 * post their scrolls to it.
	 */
	private Handler lineIndentHandler = new Handler() {
		// 重载Handler类的handleMessage()方法，当接收到消息时，就会执行handleMessage()
		public void handleMessage(Message msg) {
			// 更新屏幕显示
			if (msg.what == 0) {//向光标位置插入首行缩进
				int _start=editText.getSelectionStart();
				editText.getEditableText().insert(_start, TextUtil.sBeforeParagraph);
			}
		}
	};
	private Handler autoSaveHandler = new Handler() {
		// 重载Handler类的handleMessage()方法，当接收到消息时，就会执行handleMessage()
		public void handleMessage(Message msg) {
			// While a save thread is running, no second one is started. The editor text is saved
			// here on the main thread; the thread backs the book up and queues the next save
			// itself, 5 s later.
			if (msg.what == AUTO_SAVE_BOOK && !isSaving) {
				isSaving=true;
				fnSaveNow();
				new AutoSaveThread().start();
			}
		}
	};
	/**
	 * The what value of autosave messages; onStop removes all pending ones by this value.
	 */
	public static final int AUTO_SAVE_BOOK=1;
	/**
	 * volatile because it is set on the main thread and cleared on AutoSaveThread.
	 */
	private volatile boolean isSaving;
	/**
	 * Writes the backup off the main thread, then queues the next autosave; isSaving is cleared
	 * only after that message is queued.
	 */
	class AutoSaveThread extends Thread {//自动备份到本地SD Card
		public void run() {
			super.run();
			FileUtil.autoBookToSdCard(bid,cid,Act_Mazi_Home.this.getApplicationContext());
			autoSaveHandler.sendEmptyMessageDelayed(AUTO_SAVE_BOOK,5000);//5秒自动保存
			isSaving=false;
		}
	}
	
	/**
	 * Copies the editor text into the chapter object and marks this chapter as the book's last
	 * one, which init and onNewIntent open when given cid 0. The book is not flushed here;
	 * onDestroy does that.
	 */
	private void fnSaveNow() {
		currentContent=editText.getText().toString();
		chapter.setContent(currentContent);
		book.setLcid(cid);
	}

	/**
	 * Returns both the chapter and the editor to mOriginContent, the text loaded in init.
	 */
	private void fnResetModify() {
		chapter.setContent(mOriginContent);// 重置参数，舍弃修改
		editText.setText(mOriginContent);// 局部更新
	}

	/**
	 * Replaces the whole text with the result of TextUtil.fnFormatText; setText goes through the
	 * watcher, so the formatting can be undone. The caret goes to getEditTextEndIndex, one before
	 * the last character.
	 */
	private void btnReformText() {
		editText.setText(TextUtil.fnFormatText(editText.getText().toString()));
		editText.setSelection(getEditTextEndIndex(editText));// 设置光标位置在文本末尾
		ToastUtil.fnToast(Act_Mazi_Home.this,getString(R.string.toast_mazi_home_formatted_successful));
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("--onStart--内容为"+editText.getText().toString());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("--onRestart--");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads settings that may have been changed on Act_Mazi_Setting.
		initBookSetting();
		autoSaveHandler.sendEmptyMessageDelayed(AUTO_SAVE_BOOK,5000);//5秒自动保存
	}

	@Override
	protected void onStop() {
		// Saves before the pending autosaves are dropped, so text typed since the last run is
		// kept; onResume starts the loop again.
		fnSaveNow();
		autoSaveHandler.removeMessages(AUTO_SAVE_BOOK);
		System.out.println("--Act_Mazi onStop--");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		System.out.println("--onDestroy--");
		// The text is stored in the chapter before the book is flushed, so the final edits are
		// included. Without a chapter, init finished the editor before it opened one.
		if (chapter != null) {
			fnSaveNow();
			book.flush();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("--onSaveInstanceState--");
		// Read back in init when the activity is recreated.
		outState.putLong("bid", bid);
		outState.putLong("cid", cid);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("--onRestoreInstanceState--");
	}

	// 以下为文本内容编辑处理
	@Override
	public void onClick(View v) {
		// Panel options close the panel first and then act; key bar buttons insert punctuation or
		// move the caret; title bar icons save and leave, open the panel, undo, redo or format.
		// Other ids are only logged.
		switch (v.getId()) {
			case R.id.tOptionImportBookFromSdCard:
				fnToggleOptionsPanel();
				DialogImportWords importDialog = DialogImportWords.fnNewDialog(this);
				importDialog.show();
				break;
			case R.id.tOptionDetect:// 检测敏感词汇
				fnToggleOptionsPanel();
				fnCheckSensitiveWord();
				break;
			case R.id.tOptionCopy:// 复制到粘贴板
				fnToggleOptionsPanel();
				fnCopyWords();
				break;
			case R.id.tOptionReplace:// 替换
				fnToggleOptionsPanel();
				DialogReplaceWord replaceDialog = DialogReplaceWord
						.fnNewDialog(v.getContext());
				replaceDialog.setOnActionResultListener(this);// 替换监听
				replaceDialog.show();
				break;
			case R.id.tOptionFullScreen: // 全屏
				fnToggleOptionsPanel();
				fnSetFullScreen();
				break;
			case R.id.tOptionSetting:
				fnToggleOptionsPanel();// 关闭选项面板
				Intent i = new Intent();
				i.putExtra("bookId",bid);
				i.setClass(this, Act_Mazi_Setting.class);
				startActivity(i);
				break;
			case R.id.icon_mark_comma_normal: // 逗号
				fnInsertText(floatKeyValue[0]);
				break;
			case R.id.icon_mark_period_normal: // 句号
				fnInsertText(floatKeyValue[1]);
				break;
			case R.id.icon_mark_quotation_normal: // 双引号
				fnInsertText(floatKeyValue[2]);
				break;
			case R.id.icon_mark_colon_normal: // 冒号
				fnInsertText(floatKeyValue[3]);
				break;
			case R.id.icon_mark_exclamation_normal: // 感叹号
				fnInsertText(floatKeyValue[4]);
				break;
			case R.id.icon_mark_question_normal:// 问号
				fnInsertText(floatKeyValue[5]);
				break;
			case R.id.icon_mark_angle_left_normal: // 〈
				fnMoveCursor(true);// ← 向左移动光标
				break;
			case R.id.icon_mark_angle_right_normal: // 〉
				fnMoveCursor(false);// → 向右移动光标
				break;
			case R.id.icon_mark_angle_bottom_normal: // ︾
				fnMoveCursorBottom();
				break;
			case R.id.icon_mark_angle_top_normal: // ︽
				fnMoveCursorTop();
				break;
			case R.id.tTitleBarIconLeft:// 保存当前内容，跳转到目录页
				// Saved before leaving, so the book holds the current text when the category page
				// opens.
				fnSaveNow();// 保存编辑的文本
				Intent intent = new Intent(this, Act_Mazi_Category.class);
				intent.putExtra("bid", bid);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_push_in_from_left,R.anim.activity_push_out_from_right);
				break;
			case R.id.tTitleBarIconMore:
				fnToggleOptionsPanel();
				break;
			case R.id.tTitleBarIconUndo://后退
				// The watcher's own history is applied to the editor's Editable.
				textCountWatcher.undo(editText.getText());
				break;
			case R.id.tTitleBarIconRedo://前进
				textCountWatcher.redo(editText.getText());
				break;
			case R.id.tTitleBarIconFormat:
				btnReformText();
				break;
			default:
				BugsUtil
						.fnLogBug("Act_Mazi_Home.onClick() not tracked click event - "
								+ v.getId());
		}

	}

	// 复制到系统粘贴板
	private void fnCopyWords() {
		// Trailing line breaks of any style are stripped before copying: "ab\r\n\n" is copied as
		// "ab".
		String str = editText.getText().toString();
		str=str.replaceAll("(?:\r\n|\n|\r)*$", "");//删除末尾换行用以粘贴
		// 建立ClipData Obj
		ClipData clip = ClipData.newPlainText("simple text", str);
		// 将ClipData Obj加到剪贴板中
		mClipboard.setPrimaryClip(clip);
		ToastUtil.fnToast(this, "已将全部内容复制到粘贴板中");
	}
	
	// 敏感词汇检测
		class MyAsyncTask extends AsyncTask<String, Void, HashMap<Integer, Integer>> {
			private String text;// 检测的文本
			@Override
			protected HashMap<Integer, Integer> doInBackground(String... params) {
				// Keeps the checked text so onPostExecute can compare it with what the editor
				// holds then.
				text = params[0];
				SensitiveWordUtil sensitiveWordUtil = SensitiveWordUtil.getInstance();// 实例化敏感词工具类
				return sensitiveWordUtil.getSensitiveWord(text, SensitiveWordUtil.minMatchType);
			}
			@Override
			protected void onPostExecute(HashMap<Integer, Integer> result) {
				super.onPostExecute(result);
				if(isFinishing())return;//编辑器已关闭
				// Offsets in the result refer to the string passed to execute(); once the editor
				// holds other text they no longer fit, and the result is dropped.
				if(!text.equals(editText.getText().toString()))return;//文本已改变
				if(result.size()!=0){
					Set<Integer> set=result.keySet();
					Editable editable =editText.getText();
					for (Integer startIndex:set){//高亮处理
						int _endIndex=result.get(startIndex);
						ForegroundColorSpan colorSpan= new ForegroundColorSpan(Color.RED);
						// Exclusive bounds mean text typed at either edge of a hit does not take
						// the red colour.
						editable.setSpan(colorSpan, startIndex,_endIndex , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// The spans are set on the editor's own text, so no text watcher fires and the
					// automatic check is not started again.
					ToastUtil.fnToast(
							Act_Mazi_Home.this,
							getResources().getString(
									R.string.toast_mazi_home_exist_sensitive_word));
				}else{
					ToastUtil.fnToast(
							Act_Mazi_Home.this,
							getResources().getString(
									R.string.toast_mazi_home_not_exist_sensitive_word));
				}
			}
		}

	/**
	 * Each call starts a new task with a snapshot of the current text.
	 */
	private void fnCheckSensitiveWord() {//调用异步进程
		new MyAsyncTask().execute(editText.getText().toString());
	}

	/**
	 * Replaces the selection, or inserts at the caret, with chars; negative selection values are
	 * clamped to 0. The caret goes to start + 1, which for "“”" inserted at 5 is offset 6, between
	 * the quotes.
	 */
	private void fnInsertText(String chars) {// Insert symbol.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// min and max order the bounds, since a selection can be made from right to left.
		editText.getText().replace(Math.min(start, end), Math.max(start, end),
				chars, 0, chars.length());
		editText.setSelection(start + 1, start + 1);// Move cursor.
	}

	/**
	 * true moves the caret one character left and stops at 0; false moves it one character right.
	 * Past the end of the text setSelection throws, which is caught and logged.
	 */
	private void fnMoveCursor(boolean forward) {
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		if (forward) {// 向前移动
			if (start > 0)
				editText.setSelection(start - 1, start - 1);
		} else {// 向后移动,BUGS路径：已到文本末尾，但 仍继续点击向后移动 -> 光标错误 -> 消失
			try {
				editText.setSelection(start + 1, start + 1);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil
						.fnWarning("Act_Mazi_Home.fnMoveCursor()-> Already the last character!");
			}
		}
	}

	/**
	 * The scroll is posted so it runs after the current work on the main thread. The caret goes
	 * before any trailing line breaks: for "ab\n\n" it goes to 2.
	 */
	private void fnMoveCursorBottom() {
		lineIndentHandler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
		String str = editText.getText().toString();
		str=str.replaceAll("(?:\r\n|\n|\r)*$", "");//删除末尾换行，使得全部进过快速滚动到底，然后再选中末尾
		editText.setSelection(str.length());
	}

	/**
	 * Puts the caret at 0 and posts a scroll of the view to its top.
	 */
	private void fnMoveCursorTop() {
		lineIndentHandler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_UP);
			}
		});
		editText.setSelection(0);
	}

	// 对键盘上方状态栏进行初始化
	private void initKeybar() {
		View view = findViewById(R.id.layoutKeybar);
		if (BasicSetting.getSetting().isShowMaziKeysHelper()) {
			view.findViewById(R.id.icon_mark_comma_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_period_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_quotation_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_colon_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_exclamation_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_question_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_angle_left_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_angle_right_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_angle_bottom_normal).setOnClickListener(this);
			view.findViewById(R.id.icon_mark_angle_top_normal).setOnClickListener(this);
		}else{
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检测实体键盘的状态：推出或者合上
		ToastUtil.fnToast(this, "Configure Changed! "+ newConfig.keyboardHidden );
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			// 实体键盘处于推出状态，显示处理
			Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			// 实体键盘处于合上状态，显示处理
			Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The first call inflates the card, places it by its left and top margins, wires its six
	 * options to onClick and shows it with the in-animation. Later calls show it again with that
	 * animation when it is hidden, or hide it at once; the out-animation is played only by
	 * fnHideOptions.
	 */
	private void fnToggleOptionsPanel() {
		if (viewOptionsHolder == null) {// 初始化
			viewOptionsHolder = View.inflate(this,
					R.layout.float_mazi_home_options, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mOptionPanelWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// In landscape the left edge is taken from the screen height times 0.7; for a height
			// of 1920 that is 1344.
			if (isScreenOrientationLandscape(this)) {
				mOptionPanelLeft = (int) (DensityUtils.mScreenHeight * 0.7);
			}else{
				mOptionPanelLeft = (int) (DensityUtils.mScreenWidth * 0.5700000000000001);// 向右滑出右边框
			}
			params.setMargins(mOptionPanelLeft, mOptionPanelTop, 0, 0);
			viewOptionsHolder.setLayoutParams(params);
			viewOptionsHolder.findViewById(R.id.tOptionSetting).setOnClickListener(this);
			viewOptionsHolder.findViewById(R.id.tOptionImportBookFromSdCard).setOnClickListener(this);
			viewOptionsHolder.findViewById(R.id.tOptionCopy).setOnClickListener(this);
			viewOptionsHolder.findViewById(R.id.tOptionReplace).setOnClickListener(this);
			viewOptionsHolder.findViewById(R.id.tOptionFullScreen).setOnClickListener(this);
			viewOptionsHolder.findViewById(R.id.tOptionDetect).setOnClickListener(this);
			layoutOptionsHolderParent.addView(viewOptionsHolder);
			//使用动画效果
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_popupwindow_in);
            viewOptionsHolder.startAnimation(animation);
			layoutOptionsHolderParent.setVisibility(View.VISIBLE);
		} else {
			if (layoutOptionsHolderParent.getVisibility() == View.GONE) {
				layoutOptionsHolderParent.setClickable(true);// 激活后现实元素有效响应（父View，可有可无）
				layoutOptionsHolderParent.setVisibility(View.VISIBLE);
				//加入动画效果
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_popupwindow_in);
	            viewOptionsHolder.startAnimation(animation);
			} else {
				layoutOptionsHolderParent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Plays the out-animation and hides the holder only when it ends, so the card stays visible
	 * while it slides out. The holder is only visible after fnToggleOptionsPanel has created
	 * viewOptionsHolder.
	 */
	private void fnHideOptions() {// 隐藏选项卡片
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_popupwindow_out);
        viewOptionsHolder.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				       
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutOptionsHolderParent.setClickable(false);// 取消激活数据展示区，（父View，可有可无）
				layoutOptionsHolderParent.setVisibility(View.GONE);
			}
		});
        
	}


	private View.OnClickListener mOptionHolderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 后台数据区点击后，自动隐藏卡片。能够收缩面板，和下列关闭按钮功能相同。
			fnHideOptions();
		}
	};

	/**
	 * Only the title bar is hidden; onKeyDown brings it back on Back.
	 */
	public void fnSetFullScreen() {
		layoutTitleBar.setVisibility(View.GONE);
		isFullScreen = true;
		Toast.makeText(getApplicationContext(), "按退出键退出全屏",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the open chapter's text first, then loads the clicked one, clears the history and
	 * updates the title, expanded group and selected row. Returning true marks the click as
	 * handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		fnSaveNow();
		System.out.println("--child被点击内容为---"+chapter.getContent());
		chapter = book.getVolumes().get(groupPosition).getChapters()
				.get(childPosition);
		// cid must follow the chapter, since fnSaveNow, the autosave backup and
		// onSaveInstanceState all use it.
		cid = chapter.getCid();
		editText.setText(chapter.getContent());
		initUndoRedo();
		tTitle.setText(chapter.getName());
		bookCategory.expandGroup(book.getVIndex(cid));
		adapter.setChildSelect(groupPosition, childPosition);
		return true;
	}

	private String log(String msg) {// 打印Log日志
		Log.v(this.getClass().getName() + " -->> ", msg + "");
		return msg;
	}

	/**
	 * Handles files picked for import. A book import goes to FileUtil and leaves the editor alone;
	 * a chapter import is appended to the text. A result that is not OK, or has no data or no
	 * path, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 读取设备SDCard上的导入的文件
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {// 鉴于文件、书籍可能导入失败
			if (data.getData() != null) {
				if (data.getData().getPath() != null) {
					if (requestCode == REQUEST_IMPORT_BOOK) { // 导入整本书籍，生成新的一条Slide等等
						String sourcePath = BitmapUtil.getImageAbsolutePath(this, data.getData());
						// 先判断是否是标准的文件格式
						if (sourcePath != null && FileUtil.importFileIsCorrectFormat(sourcePath)) {// 正确格式
							FileUtil.importBookFromSdCard(sourcePath);
							ToastUtil.fnToast(this, "导入书籍已完成");
						} else {// 格式错误
							ToastUtil.fnToast(this, "导入的格式不正确");
						}
					}
					if (requestCode == REQUEST_IMPORT_CHAPTER) { // 导入单一章节
						String sourcePath = BitmapUtil.getImageAbsolutePath(this, data.getData());
						if (sourcePath != null && FileUtil.importChapterIsCorrectFormat(sourcePath)) {
							String fileContent = FileUtil.importChapterFromSdCard(sourcePath);
							String str=editText.getText().toString();
							// Trailing breaks are stripped and exactly one is added, so "ab\n\n"
							// plus "cd" becomes "ab\ncd"; the caret then goes to the end.
							str=str.replaceAll("(?:\r\n|\n|\r)*$", "");//删除末尾换行
							editText.setText(str+"\n"+fileContent);
							editText.setSelection(editText.getText().toString().length());
							ToastUtil.fnToast(this, "导入章节已完成");
						} else {
							ToastUtil.fnToast(this, "导入的格式不正确");
						}
					}
				}
			}
		}
	}

	/**
	 * Called by DialogReplaceWord. With isChecked every occurrence is replaced, otherwise only the
	 * first. setText goes through the watcher, so the replacement can be undone.
	 */
	@Override
	public void fnActionCommit(String sourceInput, String destInput,
			boolean isChecked) {// 替换已提交
		String oldString = editText.getText().toString();
		if (isChecked) {
			// Both take the search text and the replacement literally, so "." matches only ".".
			oldString = oldString.replace(sourceInput, destInput);
		} else {
			// quote and quoteReplacement keep regex symbols, "$" and "\" in the inputs literal.
			oldString = oldString.replaceFirst(Pattern.quote(sourceInput), Matcher.quoteReplacement(destInput));
		}
		editText.setText(oldString);
		ToastUtil.fnToast(this, "替换操作以完成");
	}

	@Override
	public void fnActionCancel() {

	}

	public boolean isScreenOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}
	/**
	 * Returns the index of the last character, not the length: "abc" gives 2, and an empty text
	 * gives 0.
	 */
	private  int getEditTextEndIndex(EditText editText){
		String str=editText.getText().toString();
		System.out.println("str的长度为"+str.length()+"，添加的空格长度为"+Act_Mazi_Home.sMaziDefaultTail.length());
		int _index=str.length()-1;
		if(_index<0)_index=0;
		return _index;
	}
	
	/**
	 * In full screen, Back only restores the title bar and returns without calling super, so the
	 * default Back handling does not start here. Every other key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen) {
			layoutTitleBar.setVisibility(View.VISIBLE);
			isFullScreen = false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * Empties both histories of the watcher in place and shows disabled icons; called after each
	 * setText that loads a chapter.
	 */
	private void initUndoRedo(){
		Iterator<EditEvent> itRedo=textCountWatcher.redos.iterator();
		while(itRedo.hasNext()){
			itRedo.next();
			itRedo.remove();
		}
		Iterator<EditEvent> itUndo=textCountWatcher.undos.iterator();
		while(itUndo.hasNext()){
			itUndo.next();
			itUndo.remove();
		}
		imageUndo.setImageResource(R.mipmap.icon_undo_disabled);
		imageRedo.setImageResource(R.mipmap.icon_redo_disabled);
	}
	
	/**
	 * Sets each icon from whether its list still holds events.
	 */
	private  void initUndoRedoState(){
		if(textCountWatcher.undos.isEmpty()){
			imageUndo.setImageResource(R.mipmap.icon_undo_disabled);
		}else{
			imageUndo.setImageResource(R.mipmap.icon_undo_normal);
		}
		if(textCountWatcher.redos.isEmpty()){
			imageRedo.setImageResource(R.mipmap.icon_redo_disabled);
		}else{
			imageRedo.setImageResource(R.mipmap.icon_redo_normal);
		}
	}
	/**
	 * Records each change as an EditEvent: beforeTextChanged stores the start and the text about
	 * to be replaced, and onTextChanged adds the new text to that same event. undoing is true
	 * while an event is undone or redone, so the edits those make are not recorded again. Undo
	 * moves the last event to redos; any new edit empties redos.
	 */
	private class TextCountWatcher implements TextWatcher{
		boolean undoing= false;
		private LinkedList<EditEvent> undos= new LinkedList<EditEvent>();
		private LinkedList<EditEvent> redos= new LinkedList<EditEvent>();
		private TextView tTextHint;
		
		public TextCountWatcher(TextView tTextHint){
			this.tTextHint=tTextHint;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			if ( !undoing ) {
				// Typing "x" at offset 4 of "abcd" gives start 4 and count 0, so the event holds
				// an empty old text; onTextChanged then adds "x".
				EditEvent event= new EditEvent(start, s.subSequence(start, start+count));
				undos.addLast(event);
				imageUndo.setImageResource(R.mipmap.icon_undo_normal);
				clearRedos();
			}
		}
		private void clearRedos() {
			while ( !redos.isEmpty() )
			redos.removeFirst();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if ( !undoing ) {
				// getLast is the event just added in beforeTextChanged, since both callbacks come
				// as a pair for one change.
				EditEvent event= undos.getLast();
				event.setAfter(start, s.subSequence(start, start+count));
				// The writing statistics are updated only for user edits, not for undo or redo.
				TimeUtil.setTodayMaziNum(Act_Mazi_Home.this);//写麻字数量、时间间隔统计
				TimeUtil.setMaziNum(Act_Mazi_Home.this);//写麻字数量、时间间隔统计
			}
			// The count follows every change, undo and redo included.
			if(tTextHint!=null){
				long textNum=s.toString().replaceAll("[ \t　\n\r]","").length();
				tTextHint.setText(textNum+"字");
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Triggers at lengths 300, 450, 600 and so on; 150 itself is excluded by size>150.
			// Whitespace counts toward the length here.
			int size=s.toString().length();
			if(size%150==0&&size>150){//成功匹配
				if(isAutoCheckSensitiveWord)fnCheckSensitiveWord();
			}
		}

		/**
		 * With an empty history only the icons are refreshed. Otherwise the last event moves to
		 * redos and is applied in reverse, and finally resets undoing even if the undo throws.
		 */
		public void undo(Editable editable) {
			// 点击撤回
			if ( undos.isEmpty() ) {
				initUndoRedoState();
			} else {
				EditEvent event= undos.removeLast();
				redos.addLast(event);
				undoing=true;
				try {
					event.undo(editable);
				}
				finally {
					undoing= false;
				}
				initUndoRedoState();
			}
		}
		/**
		 * Mirror of undo: the last undone event moves back to undos and is applied again, with
		 * recording switched off meanwhile.
		 */
		public void redo(Editable editable) {
			// 点击撤销的恢复
			if ( redos.isEmpty() ) {
				initUndoRedoState();
			} else {
				EditEvent event= redos.removeLast();
				undos.addLast(event);
				undoing= true;
				try {
					event.redo(editable);
				}
				finally {
					undoing= false;
				}
				initUndoRedoState();
			}
		}
	}

}
