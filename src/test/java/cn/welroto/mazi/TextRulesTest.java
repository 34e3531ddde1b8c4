/*
 * Tests the rules the editor relies on: the paragraph formatter, sensitive-word marking, and the
 * format checks on chapter and book import. Editor setup and actions come from EditorTest's static
 * helpers. Book import writes a folder tree into the cache dir and answers the file pick with its
 * Uri.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Utils.TextUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Rules under the editor: text format, sensitive-word matching, import format checks. */
public class TextRulesTest extends AppTestBase {

	/**
	 * Eight spaces, the indent fnFormatText puts before every paragraph.
	 */
	private static final String INDENT = "        ";

	@Test
	public void formatTrimsEachParagraphKeepsBlankOnesAndIsStable() {
		// Trace: the space and tab around 甲 are trimmed, the single empty line becomes an
		// indent-only paragraph, the trailing empty lines add nothing, and every output line ends
		// in "\n".
		assertEquals(INDENT + "甲\n" + INDENT + "\n" + INDENT + "乙\n", TextUtil.fnFormatText(" 甲\t\n\n乙\n\n\n"));
		// "\r\n" line ends lose their "\r"
		assertEquals(INDENT + "甲\n" + INDENT + "乙\n", TextUtil.fnFormatText("甲\r\n乙\r\n"));
		String once = TextUtil.fnFormatText("甲\n乙");
		// Formatting text that is already formatted must not add a second indent.
		assertEquals(once, TextUtil.fnFormatText(once));
		// Empty input still gives one indented empty paragraph.
		assertEquals(INDENT + "\n", TextUtil.fnFormatText(""));
	}

	@Test
	public void sensitiveCheckMarksTheShortestListedWordAtEachPlaceAndEveryPlace() throws Exception {
		Act_Mazi_Home home = EditorTest.openEditor().get();
		// the list holds 赌 and 赌博, 毒品 and 毒品交易: the shorter is marked
		EditorTest.editor(home).setText("赌博和毒品交易，暴力又暴力。枪支");
		EditorTest.option(home, R.id.tOptionDetect);
		// The check's result arrives later, so the test waits for the toast that reports it.
		waitFor(() -> "检测到敏感词，已标为红色".equals(latestToast()));
		List<String> parts = Arrays.asList(EditorTest.redParts(EditorTest.editor(home)).split("\\|"));
		Collections.sort(parts);
		// Sorting makes the comparison independent of marking order. 暴力 appears twice because
		// every occurrence is marked.
		assertEquals("[暴力, 暴力, 枪支, 毒品, 赌]", parts.toString());
	}

	@Test
	public void chapterImportTakesOnlyTxtAndIgnoresACancelledPick() throws Exception {
		Act_Mazi_Home home = EditorTest.openEditor().get();
		EditorTest.editor(home).setText("正文");
		// A name ending in .doc is refused with a toast, and the editor text stays unchanged.
		EditorTest.importChapter(home, EditorTest.txtFile("新章.doc", "不该导入"));
		assertEquals("导入的格式不正确", latestToast());
		assertEquals("正文", EditorTest.editor(home).getText().toString());

		EditorTest.option(home, R.id.tOptionImportBookFromSdCard);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_import_chapter).performClick();
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		// A cancelled pick, answered with null data, must leave the text as it was.
		shadowOf(home).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("正文", EditorTest.editor(home).getText().toString());
	}

	@Test
	public void withoutAFileManagerTheImportAsksToInstallOne() {
		Act_Mazi_Home home = EditorTest.openEditor().get();
		// Drains every queued start, so the later assertNull sees only what the import click
		// starts. Unlike pickBook, this test does not call allowFileManager.
		while (shadowOf(home).getNextStartedActivityForResult() != null) {
			// forget the editor's own start
		}
		EditorTest.option(home, R.id.tOptionImportBookFromSdCard);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_import_chapter).performClick();
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertEquals("请先安装文件管理器", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tTitle)).getText().toString());
	}

	@Test
	public void bookImportNeedsATxtInsideABookFolderWithAVolume() throws Exception {
		Act_Mazi_Home home = EditorTest.openEditor().get();
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "导出");
		File loose = write(new File(root, "散页/随笔.txt"), "随笔");
		File chapter = write(new File(root, "旧书/第1卷 上卷/第1章 开端.txt"), "开端的字");
		write(new File(root, "旧书/大纲.txt"), "旧的大纲");
		// The shelf size is recorded so the refused picks can be shown to add no book.
		int shelf = BookList.getBookList().getBooks().size();

		// A txt whose folder has no volume level above it is refused.
		pickBook(home, loose);
		assertEquals("导入的格式不正确", latestToast());
		// The .md file is never written; only its path is handed over, and the extension alone
		// causes the refusal.
		pickBook(home, new File(chapter.getParentFile(), "第1章 开端.md"));
		assertEquals("导入的格式不正确", latestToast());
		assertEquals(shelf, BookList.getBookList().getBooks().size());

		pickBook(home, chapter);
		assertEquals("导入书籍已完成", latestToast());
		assertEquals(shelf + 1, BookList.getBookList().getBooks().size());
		// The imported book goes first on the shelf. Its name comes from the book folder, the
		// volume name from the folder after "第1卷 ", and the chapter content from the file.
		Book imported = BooksLibrary.get(BookList.getBookList().getBooks().getFirst());
		assertEquals("旧书", imported.getName());
		assertEquals("上卷", imported.getVolumes().get(0).getName());
		assertEquals("开端的字", imported.getVolumes().get(0).getChapters().get(0).getContent());
	}

	private static void pickBook(Activity home, File picked) {
		EditorTest.option(home, R.id.tOptionImportBookFromSdCard);
		// allowFileManager is called before the import-book option, so the dialog can start the
		// pick for a result.
		allowFileManager(home);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_import_book).performClick();
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	private static File write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bytes are written as UTF-8 explicitly, so the Chinese content reads back the
			// same whatever the platform default charset is.
			out.write(content.getBytes("UTF-8"));
		}
		return file;
	}
}
