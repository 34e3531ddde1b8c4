/*
 * Checks of the home shelf: listing and exact-name search, backing up every book, importing a book
 * from exported files, and the empty shelf. Books are created through newBook before startHome;
 * helpers drive the title bar's more popup and search popup and read the titles from the laid-out
 * list. Import is fed two ways: a file Uri from the host's file manager, and a content Uri
 * answered by the MediaFiles provider, whose _data column gives the file path. Imported books are
 * compared to the source book with contents, volume by volume and chapter by chapter.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.ChaptersLibrary;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_NewBook;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.TempStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookshelfTest extends AppTestBase {

	@Test
	public void listsBooksAndSearchesByExactName() throws Exception {
		newBook("春", "春的大纲");
		newBook("秋", "秋的大纲");
		Act_Yanshi_Home home = startHome();
		// The shelf shows the most recently added book first: 秋 was added after 春.
		assertEquals(List.of("《秋", "《春"), titles(home));

		search(home, "春");
		// Search matches the whole name and narrows the list to that book.
		assertEquals(List.of("《春"), titles(home));
		search(home, "夏");
		assertEquals("未搜索到此书", latestToast());
		// A name with no match gives a toast and leaves the full list in place.
		assertEquals(List.of("《秋", "《春"), titles(home));
	}

	@Test
	public void backupAllThenImportAnExportedBook() throws Exception {
		// Clearing the storage root first lets exportedBook find exactly one export per book.
		FileUtil.deleteFile(storageRoot());
		newBook("春", "春的大纲");
		newBook("秋", "秋的大纲");
		// 秋: an empty volume first, then two volumes, the second past 第9章
		Book autumn = BooksLibrary.get(BookList.getBookList().getBooks().getFirst());
		LinkedList<BookChapter> late = new LinkedList<>();
		for (int i = 1; i <= 10; i++) {
			late.add(BookChapter.fnCreateNewChapter("晚" + i, "晚" + i + "的文"));
		}
		// The volumes are replaced and saved before startHome, so the shelf and the backup see
		// them.
		autumn.setVolumes(new LinkedList<>(List.of(BookVolume.newVolume("序", new LinkedList<>()),
				BookVolume.newVolume("上卷", new LinkedList<>(List.of(BookChapter.fnCreateNewChapter("初雪", "雪"), BookChapter.fnCreateNewChapter("归人", "人")))),
				BookVolume.newVolume("下卷", late)))).flushLink().flush();
		Act_Yanshi_Home home = startHome();
		option(home, R.id.tOptionsBackup);
		// Backing up all books needs a confirmation in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
		assertEquals("全部备份已完成", latestToast());
		assertEquals("春的大纲", FileUtil.fnReadFile(new File(exportedBook("春"), "春的简介.txt")));
		// A new book's default chapter text is exported as it stands.
		assertEquals("开心的创作吧. ..", FileUtil.fnReadFile(new File(exportedBook("春"), "第1卷 默认卷/第1章 第一章节.txt")));
		// The empty 序 volume is still numbered, so 上卷 is exported as 第2卷.
		assertEquals("雪", FileUtil.fnReadFile(new File(exportedBook("秋"), "第2卷 上卷/第1章 初雪.txt")));

		// the host's file manager picks a chapter of the exported book
		allowFileManager(home);
		option(home, R.id.tOptionsImport);
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// One chapter file of an export is picked; the equal contents below show the whole book
		// folder is rebuilt from it.
		File chapter = new File(exportedBook("秋"), "第3卷 下卷/第10章 晚10.txt");
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chapter)));
		assertEquals("导入书籍已完成", latestToast());

		// The import adds a third book, placed first in the list.
		assertEquals(3, BookList.getBookList().getBooks().size());
		Book imported = BooksLibrary.get(BookList.getBookList().getBooks().getFirst());
		assertEquals("秋", imported.getName());
		assertEquals("秋的大纲", ChaptersLibrary.getChapterContent(imported.getOcid()));
		// The comparison covers the empty 序 volume and shows 晚10 comes back after 晚9.
		assertEquals(contents(autumn), contents(imported));
		// The imported book's last-opened chapter is 初雪, the first chapter of 上卷, since 序 has
		// none.
		assertEquals(imported.getVolumes().get(1).getChapters().getFirst().getCid(), imported.getLcid());

		// the system picker answers with a content Uri of the media store
		Robolectric.setupContentProvider(MediaFiles.class, "media");
		// The static path is set before the result is delivered, so the provider's query returns
		// this chapter file.
		MediaFiles.path = chapter.getPath();
		option(home, R.id.tOptionsImport);
		asked = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/12")));
		assertEquals(4, BookList.getBookList().getBooks().size());
		assertEquals(contents(autumn), contents(BooksLibrary.get(BookList.getBookList().getBooks().getFirst())));
	}

	/** The media store: each Uri's file path in its _data column. */
	public static class MediaFiles extends ContentProvider {
		/**
		 * Shared by every instance and query; the test assigns it before each import.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Every query, whatever the Uri or arguments, returns one row whose DATA column holds
			// path.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/** Volumes in order, each with its chapters' names and texts. */
	private static String contents(Book book) {
		// Each volume gives one line "name: chapter=text chapter=text", so order, names and texts
		// all take part in equality.
		StringBuilder text = new StringBuilder();
		for (BookVolume volume : book.getVolumes()) {
			text.append(volume.getName()).append(":");
			for (BookChapter chapter : volume.getChapters()) {
				text.append(" ").append(chapter.getName()).append("=").append(chapter.getContent());
			}
			text.append("\n");
		}
		return text.toString();
	}

	@Test
	public void emptyShelfOffersANewBookAndImportFormatIsChecked() throws Exception {
		Act_Yanshi_Home home = startHome();
		// With no books the empty-shelf background is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgBackground).getVisibility());
		option(home, R.id.tOptionsBackup);
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
		// Backing up with no books, once confirmed, opens the new-book screen instead.
		assertEquals(Act_Mazi_NewBook.class.getName(), nextStarted(home).getComponent().getClassName());

		File book = new File(storageRoot(), "格式/书");
		new File(book, "第1卷 甲").mkdirs();
		FileUtil.fnWriteFile(new File(book, "简介.txt"), "");
		FileUtil.fnWriteFile(new File(book, "第1卷 甲/第1章 乙.txt"), "");
		FileUtil.fnWriteFile(new File(book, "第1卷 甲/图.png"), "");
		File plain = new File(storageRoot(), "格式/无卷/一/a.txt");
		plain.getParentFile().mkdirs();
		FileUtil.fnWriteFile(plain, "");
		// Inside a book folder, a chapter file under "第1卷 甲" and the book's "简介.txt" are accepted
		// for import.
		assertTrue(FileUtil.importFileIsCorrectFormat(book + "/第1卷 甲/第1章 乙.txt"));
		assertTrue(FileUtil.importFileIsCorrectFormat(book + "/简介.txt"));
		// A picture beside the chapters is refused, as is a .txt whose folders have no volume
		// pattern.
		assertFalse(FileUtil.importFileIsCorrectFormat(book + "/第1卷 甲/图.png"));
		assertFalse(FileUtil.importFileIsCorrectFormat(plain.getPath()));
	}

	private static void newBook(String name, String outline) {
		BookList.getBookList().addBook(Book.fnCreateNewBook(name, outline));
	}

	private static File storageRoot() {
		TempStore store = TempStore.getStore(RuntimeEnvironment.getApplication(), "Yanshi");
		// Same root as the backups use: the "sdcard_path" setting or the default folder name under
		// the storage path.
		return new File(FileUtil.FILE_SDCARD_PATH + "/" + store.getString("sdcard_path", "言士创作的小说"));
	}

	/** The book folder of the one export of this book. */
	private static File exportedBook(String name) {
		File[] exports = new File(storageRoot(), name + "的备份").listFiles();
		// Fails unless the book's backup folder holds exactly one export.
		assertEquals(1, exports.length);
		return new File(exports[0], name);
	}

	private static List<String> titles(Activity home) throws Exception {
		waitFor(() -> true);
		RecyclerView list = home.findViewById(R.id.listBooks);
		// Rows exist only after layout, so the list is measured and laid out at a fixed size
		// before reading titles.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tBookTitle)).getText().toString());
		}
		return titles;
	}

	private static void search(Activity home, String name) {
		home.findViewById(R.id.tTitleBarIconRight).performClick();
		View popup = latestPopup().getContentView();
		((EditText) popup.findViewById(R.id.et_search)).setText(name);
		popup.findViewById(R.id.btn_search).performClick();
	}

	private static void option(Activity home, int id) {
		home.findViewById(R.id.tTitleBarIconMore).performClick();
		latestPopup().getContentView().findViewById(id).performClick();
	}

	private static PopupWindow latestPopup() {
		// Popups are tracked by the application's shadow; the latest is the one just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
