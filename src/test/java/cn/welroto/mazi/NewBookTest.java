/*
 * Drives the new-book screen under Robolectric and checks what a confirm click leaves behind: the
 * book file, its first chapter's file, the shelf list file and the intent that opens the editor.
 * The second test covers the refusal path, where a missing title adds nothing and leaving with
 * typed text waits for a confirm dialog.
 */
package cn.welroto.mazi;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_NewBook;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewBookTest extends AppTestBase {

	@Test
	public void titleAndOutlineCreateABookFirstOnTheShelfAndOpenTheEditor() {
		// A book id is put on the shelf first, so the later startsWith check proves the new book
		// is placed ahead of an existing one, not after it.
		BookList.getBookList().addBook(Long.MAX_VALUE - 100);
		Act_Mazi_NewBook screen = Robolectric.buildActivity(Act_Mazi_NewBook.class).setup().get();
		((EditText) screen.findViewById(R.id.eTitle)).setText("长夜");
		((EditText) screen.findViewById(R.id.eContent)).setText("一个关于长夜的故事");
		screen.findViewById(R.id.tTitleBarIconRight).performClick();

		long bid = BookList.getBookList().getBooks().getFirst();
		String book = internal("Books/" + Long.toHexString(bid) + ".book");
		assertTrue(book, book.contains("\"name\":\"长夜\"") && book.contains("默认卷") && book.contains("第一章节"));
		// The regex keeps only the digits after "ocid":, so a body holding "ocid":42 yields "42".
		// The chapter file is named by that id in hex, so 42 gives "2a.chapter".
		String ocid = book.replaceAll(".*\"ocid\":(\\d+).*", "$1");
		assertEquals("一个关于长夜的故事", internal("Chapters/" + Long.toHexString(Long.parseLong(ocid)) + ".chapter"));
		assertTrue(internal("Yanshi/books_v1.json").startsWith("{\"books\":[" + bid + ","));

		// The one activity the confirm started must be the editor, carrying the new book's id as
		// "bid".
		Intent editor = nextStarted(screen);
		assertEquals(Act_Mazi_Home.class.getName(), editor.getComponent().getClassName());
		assertEquals(bid, editor.getLongExtra("bid", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyTitleToastsAndLeavingWithTextAsksFirst() {
		Act_Mazi_NewBook screen = Robolectric.buildActivity(Act_Mazi_NewBook.class).setup().get();
		((EditText) screen.findViewById(R.id.eContent)).setText("只有大纲");
		screen.findViewById(R.id.tTitleBarIconRight).performClick();
		assertEquals(screen.getString(R.string.toast_mazi_new_book_have_not_input_necessary_params), latestToast());
		assertTrue(BookList.getBookList().getBooks().isEmpty());
		// The Books folder does not exist at all, which shows a refused confirm writes nothing to
		// internal storage.
		assertFalse(new File(FileUtil.FILE_INTERNAL_PATH, "Books").exists());

		// text in one field alone is kept: leaving asks first
		screen.findViewById(R.id.tTitleBarIconLeft).performClick();
		// With text in a field, the left icon does not finish the screen at once; only the
		// dialog's commit button does.
		assertFalse(screen.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(BookList.getBookList().getBooks().isEmpty());
	}
}
