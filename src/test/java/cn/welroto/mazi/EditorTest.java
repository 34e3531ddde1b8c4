/*
 * Exercises the chapter editor end to end. Each test makes a book through the new-book screen and
 * opens Act_Mazi_Home with the intent that screen starts. It then types, taps title-bar icons or
 * picks options, and checks the editor text, the title-bar hint, toasts, the clipboard and the
 * chapter files on disk. The static helpers are shared across tests: type inserts at the caret,
 * option opens the overflow menu before clicking an entry, and chapterFile reads a chapter back by
 * its id.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_NewBook;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.TempStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chapter editor, opened on a book made through the new-book screen. */
public class EditorTest extends AppTestBase {

	/** Creates a book from the new-book screen and opens the editor with the intent it starts. */
	static ActivityController<Act_Mazi_Home> openEditor() {
		// Only the title and outline are filled in. Tapping the right title-bar icon creates the
		// book and starts the editor, and nextStarted takes that editor's intent from the new-book
		// activity.
		Act_Mazi_NewBook newBook = Robolectric.buildActivity(Act_Mazi_NewBook.class).setup().get();
		((EditText) newBook.findViewById(R.id.eTitle)).setText("山海");
		((EditText) newBook.findViewById(R.id.eContent)).setText("大纲");
		newBook.findViewById(R.id.tTitleBarIconRight).performClick();
		// The controller is returned rather than the activity so callers can drive pause, stop and
		// destroy, which is when the editor saves.
		return Robolectric.buildActivity(Act_Mazi_Home.class, nextStarted(newBook)).setup();
	}

	static EditText editor(Activity activity) {
		return (EditText) activity.findViewById(R.id.eMaziArea);
	}

	static void type(Activity activity, String text) {
		EditText edit = editor(activity);
		// Inserts into the existing Editable at the caret, or at the end when there is no
		// selection (getSelectionEnd below zero). Earlier text is therefore kept, unlike with
		// setText.
		edit.getText().insert(edit.getSelectionEnd() < 0 ? edit.length() : edit.getSelectionEnd(), text);
	}

	static void option(Activity activity, int id) {
		activity.findViewById(R.id.tTitleBarIconMore).performClick();
		activity.findViewById(id).performClick();
	}

	static String chapterFile(long cid) throws Exception {
		// Chapter files are named by the id in lower-case hex, so cid 255 reads
		// Chapters/ff.chapter.
		return FileUtil.fnReadFile(FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(cid) + ".chapter"));
	}

	static long bid(Activity activity) {
		return activity.getIntent().getLongExtra("bid", 0);
	}

	@Test
	public void typedTextIsCountedAndSavedToTheChapterFileOnLeaving() throws Exception {
		ActivityController<Act_Mazi_Home> controller = openEditor();
		Act_Mazi_Home home = controller.get();
		assertEquals("第一章节", ((TextView) home.findViewById(R.id.tTitleBarTitle)).getText().toString());
		// Moving the caret to the end makes the typed line follow the default text instead of
		// landing wherever the caret starts.
		editor(home).setSelection(editor(home).length());
		type(home, "\n你好 世界");
		// "开心的创作吧. .." has 9 counted characters, "你好 世界" 4
		assertEquals("13字", ((TextView) home.findViewById(R.id.tTitleBarTextHint)).getText().toString());
		// For a new book, getLcid names the chapter the editor opened. After leaving, that
		// chapter's file must hold the default text plus the typed line.
		long cid = BooksLibrary.get(bid(home)).getLcid();
		controller.pause().stop().destroy();
		assertEquals("开心的创作吧. ..\n你好 世界", chapterFile(cid));
	}

	@Test
	public void undoThenRedoRestoresAnEdit() {
		Act_Mazi_Home home = openEditor().get();
		// Clearing first means the two insertions decide the result. One undo removes only the
		// last one, 乙, and the count falls to 1. Redo then restores it.
		editor(home).setText("");
		type(home, "甲");
		type(home, "乙");
		home.findViewById(R.id.tTitleBarIconUndo).performClick();
		assertEquals("甲", editor(home).getText().toString());
		assertEquals("1字", ((TextView) home.findViewById(R.id.tTitleBarTextHint)).getText().toString());
		home.findViewById(R.id.tTitleBarIconRedo).performClick();
		assertEquals("甲乙", editor(home).getText().toString());

		// with the count hidden, undo works the same
		BooksSetting.getSetting().setMaziShowTextCount(false);
		// A new book and editor are opened after the setting is turned off, so the hidden count is
		// in force from creation. One undo returns to the default text.
		Act_Mazi_Home hidden = openEditor().get();
		type(hidden, "丙");
		hidden.findViewById(R.id.tTitleBarIconUndo).performClick();
		assertEquals("开心的创作吧. ..", editor(hidden).getText().toString());
	}

	@Test
	public void formatIndentsEveryParagraph() {
		Act_Mazi_Home home = openEditor().get();
		// Spaces around each paragraph are trimmed and eight spaces are put in front. Every line
		// ends with a newline, the last one included.
		editor(home).setText("  第一段\n第二段  ");
		home.findViewById(R.id.tTitleBarIconFormat).performClick();
		assertEquals("        第一段\n        第二段\n", editor(home).getText().toString());
		assertEquals("排版完成", latestToast());
	}

	@Test
	public void sensitiveWordTurnsRedAndCleanTextSaysSo() throws Exception {
		// Enabled before the editor opens, so the automatic check after a large insertion, tested
		// at the end, is active.
		BooksSetting.getSetting().setCheckSensitiveWord(true);
		ActivityController<Act_Mazi_Home> controller = openEditor();
		Act_Mazi_Home home = controller.get();
		editor(home).setText("他说暴力不好");
		option(home, R.id.tOptionDetect);
		waitFor(() -> "检测到敏感词，已标为红色".equals(latestToast()));
		assertEquals("暴力", redParts(editor(home)));

		// the text changes before the first check answers: its result is dropped
		option(home, R.id.tOptionDetect);
		editor(home).setText("风和日丽");
		option(home, R.id.tOptionDetect);
		waitFor(() -> "未检测到敏感词".equals(latestToast()));
		assertEquals("", redParts(editor(home)));

		// with the check on, a paste reaching 300 characters is checked once by itself
		editor(home).setText("");
		// The toast count is taken after clearing, so only the check caused by the insertion is
		// counted: the two-character word plus 298 filler characters makes 300.
		int shown = ShadowToast.shownToastCount();
		type(home, "暴力" + "风".repeat(298));
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The sleeps give any second check, before and after the editor is destroyed, time to show
		// another toast. Exactly one toast must have appeared.
		Thread.sleep(300);
		controller.pause().stop().destroy();
		Thread.sleep(300);
		latestToast();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("暴力", redParts(editor(home)));
	}

	/** The red parts of the editor text, joined by "|". */
	static String redParts(EditText edit) {
		Spanned text = edit.getText();
		StringBuilder parts = new StringBuilder();
		// getSpans returns spans of every colour, so only pure red ones are kept. The result
		// follows getSpans order, and it is an empty string when no span is red.
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			if (span.getForegroundColor() == Color.RED) {
				parts.append(parts.length() > 0 ? "|" : "").append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
			}
		}
		return parts.toString();
	}

	@Test
	public void replaceFirstThenReplaceAll() {
		Act_Mazi_Home home = openEditor().get();
		editor(home).setText("猫猫猫");
		replace(home, "猫", "狗", false);
		assertEquals("狗猫猫", editor(home).getText().toString());
		replace(home, "猫", "鸟", true);
		assertEquals("狗鸟鸟", editor(home).getText().toString());
		assertEquals("替换操作以完成", latestToast());
		// the find text and the replacement are taken literally
		editor(home).setText("夜深了.船到了.");
		// As regular expressions, "." would match any character and "?" would make the previous
		// one optional. These cases show the text is not treated as a pattern.
		replace(home, ".", "。", true);
		assertEquals("夜深了。船到了。", editor(home).getText().toString());
		editor(home).setText("你来了吗?");
		replace(home, "?", "？", false);
		assertEquals("你来了吗？", editor(home).getText().toString());
	}

	private static void replace(Activity home, String source, String dest, boolean all) {
		option(home, R.id.tOptionReplace);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edittext_source)).setText(source);
		((EditText) dialog.findViewById(R.id.dialog_edittext_dest)).setText(dest);
		((CheckBox) dialog.findViewById(R.id.dialog_mazi_home_replace_checkbox)).setChecked(all);
		dialog.findViewById(R.id.tActionCommit).performClick();
	}

	@Test
	public void copyPutsTheTextWithoutTrailingLinesOnTheClipboard() {
		Act_Mazi_Home home = openEditor().get();
		editor(home).setText("第一行\n第二行\n\n\n");
		option(home, R.id.tOptionCopy);
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一行\n第二行", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已将全部内容复制到粘贴板中", latestToast());
	}

	@Test
	public void switchingChaptersInTheSliderSavesTheFirst() throws Exception {
		Act_Mazi_NewBook newBook = Robolectric.buildActivity(Act_Mazi_NewBook.class).setup().get();
		((EditText) newBook.findViewById(R.id.eTitle)).setText("山海");
		// This book is made without an outline, and a second chapter is inserted behind the first
		// before the editor opens so that it appears in the slider.
		newBook.findViewById(R.id.tTitleBarIconRight).performClick();
		Intent start = nextStarted(newBook);
		Book book = BooksLibrary.get(start.getLongExtra("bid", 0));
		BookChapter first = book.getVolumes().get(0).getChapters().get(0);
		first.insertBehind(BookChapter.fnCreateNewChapter("第二章节", "第二章的字"));
		Act_Mazi_Home home = Robolectric.buildActivity(Act_Mazi_Home.class, start).setup().get();

		editor(home).setText("第一章的新字");
		ExpandableListView slider = (ExpandableListView) home.findViewById(R.id.listCategorySlider);
		// flat positions: 0 the volume, 1 the first chapter, 2 the second
		slider.performItemClick(slider.getAdapter().getView(2, null, slider), 2, 0);

		// Clicking the second chapter first writes the edited first chapter to its file. It then
		// loads the second chapter into the editor and the title bar.
		assertEquals("第一章的新字", chapterFile(first.getCid()));
		assertEquals("第二章的字", editor(home).getText().toString());
		assertEquals("第二章节", ((TextView) home.findViewById(R.id.tTitleBarTitle)).getText().toString());
	}

	@Test
	public void aChapterOfAnotherVolumeOpensByItsId() {
		Act_Mazi_Home first = openEditor().get();
		Book book = BooksLibrary.get(bid(first));
		BookChapter other = BookChapter.fnCreateNewChapter("下卷首章", "下卷的字");
		book.getVolumes().getFirst().appendVolume(BookVolume.newVolume("下卷", other));
		// as the contents screen opens a chapter: the book's last chapter stays in the first volume
		Intent open = new Intent(first, Act_Mazi_Home.class).putExtra("bid", book.getBid()).putExtra("cid", other.getCid());
		// An explicit cid in the intent decides which chapter opens, even when that chapter sits
		// in a volume appended after the first.
		Act_Mazi_Home home = Robolectric.buildActivity(Act_Mazi_Home.class, open).setup().get();
		assertEquals("下卷的字", editor(home).getText().toString());
		assertEquals("下卷首章", ((TextView) home.findViewById(R.id.tTitleBarTitle)).getText().toString());
	}

	@Test
	public void chapterImportedFromATxtIsAppended() throws Exception {
		Act_Mazi_Home home = openEditor().get();
		// Trailing blank lines are dropped from both the editor text and the imported text, and
		// the two are joined by a single newline.
		editor(home).setText("旧的正文\n\n");
		File txt = txtFile("新章.txt", "导入的正文\n");
		importChapter(home, txt);
		assertEquals("旧的正文\n导入的正文", editor(home).getText().toString());
		assertEquals("导入章节已完成", latestToast());
	}

	/** Picks a chapter to import from the options and answers the file manager with the file. */
	static void importChapter(Activity home, File picked) {
		allowFileManager(home);
		option(home, R.id.tOptionImportBookFromSdCard);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_import_chapter).performClick();
		// Choosing the chapter row in the import dialog must ask for ACTION_GET_CONTENT with a
		// result. The test answers with RESULT_OK and a file URI, as a file manager would.
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	static File txtFile(String name, String content) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void editorKeysIndentFullScreenAndAutoSave() throws Exception {
		Act_Mazi_Home home = openEditor().get();
		EditText edit = editor(home);
		edit.setText("ab\n\n");
		edit.setSelection(1);
		for (int id : new int[]{R.id.icon_mark_comma_normal, R.id.icon_mark_period_normal, R.id.icon_mark_quotation_normal,
				R.id.icon_mark_colon_normal, R.id.icon_mark_exclamation_normal, R.id.icon_mark_question_normal}) {
			home.findViewById(id).performClick();
		}
		// the quotes put the caret between them, so the later marks land inside
		assertEquals("a，。“：！？”b\n\n", edit.getText().toString());
		// "a" plus the six marks before the closing quote make 7, so the caret sits just inside
		// the quotes.
		assertEquals(7, edit.getSelectionStart());
		home.findViewById(R.id.icon_mark_angle_left_normal).performClick();
		assertEquals(6, edit.getSelectionStart());
		home.findViewById(R.id.icon_mark_angle_right_normal).performClick();
		assertEquals(7, edit.getSelectionStart());
		home.findViewById(R.id.icon_mark_angle_top_normal).performClick();
		// Top moves to 0, the start of the text. Bottom moves to 9, just after b and before the
		// first newline of the 11-character text.
		assertEquals(0, edit.getSelectionStart());
		home.findViewById(R.id.icon_mark_angle_bottom_normal).performClick();
		assertEquals(9, edit.getSelectionStart());

		// Enter with the first-line indent on (the default)
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter at 9 inserts a newline followed by eight spaces, so the text grows from 11 to 20
		// characters. The wait allows for the indent being added after the key event returns.
		waitFor(() -> edit.length() > 12);
		assertEquals("a，。“：！？”b\n        \n\n", edit.getText().toString());

		View titleBar = home.findViewById(R.id.layoutTitleBar);
		option(home, R.id.tOptionFullScreen);
		assertEquals(View.GONE, titleBar.getVisibility());
		assertEquals("按退出键退出全屏", latestToast());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, titleBar.getVisibility());

		edit.setText("自动保存");
		long cid = BooksLibrary.get(bid(home)).getLcid();
		// Idling the main looper for six seconds runs the delayed auto-save, which writes both the
		// chapter file and a text backup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The backup root comes from the sdcard_path entry of the Yanshi store, with the default
		// shown when it is unset. Backups are laid out by book, then volume, then chapter number
		// and title.
		String root = FileUtil.FILE_SDCARD_PATH + "/" + TempStore.getStore(home, "Yanshi").getString("sdcard_path", "言士创作的小说");
		File backup = new File(root, "山海的备份/自动备份/山海/第1卷 默认卷/第1章 第一章节.txt");
		waitFor(() -> "自动保存".equals(FileUtil.fnReadFileWithoutException(backup)));
		assertEquals("自动保存", chapterFile(cid));
	}
}
