/*
 * Checks of the book model with no screens: id counters, moving chapters and volumes, and reading
 * a book back from its files. Books are built through Book, BookChapter and BookVolume, which save
 * as they change; clearCaches empties the static "map" of BooksLibrary and ChaptersLibrary by
 * reflection so the next lookup has to read the files. reloaded uses that to compare what was
 * actually saved, as a "volume:chapter,chapter|volume:chapter" string.
 */
package cn.welroto.mazi;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.ChaptersLibrary;
import cn.welroto.mazi.Book.IDsManager;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/** Rules of the book model under the contents and editor screens. */
public class BookRulesTest extends AppTestBase {

	@Test
	public void idsCountDownPerKindAndRestartAtTheTopOnABadCounter() throws Exception {
		// Each kind of id has its own counter counting down from Long.MAX_VALUE: two book ids,
		// then two chapter ids starting again at the top, then the third book id MAX_VALUE - 2.
		assertEquals(Long.MAX_VALUE, IDsManager.nextBookID());
		assertEquals(Long.MAX_VALUE - 1, IDsManager.nextBookID());
		assertEquals(Long.MAX_VALUE, IDsManager.nextChapterID());
		assertEquals(Long.MAX_VALUE - 1, IDsManager.nextChapterID());
		assertEquals(Long.MAX_VALUE - 2, IDsManager.nextBookID());

		// The chapter counter is kept in Yanshi/CurChapterID.config; once that holds text that is
		// not hex, the next chapter id starts over at Long.MAX_VALUE.
		FileUtil.fnWriteFile(FileUtil.fnGetInternalFile("Yanshi/CurChapterID.config"), "not hex");
		assertEquals(Long.MAX_VALUE, IDsManager.nextChapterID());
		assertEquals(Long.MAX_VALUE - 1, IDsManager.nextChapterID());
	}

	@Test
	public void shiftsStopAtTheEndsAndAreSaved() throws Exception {
		Book book = BooksLibrary.get(Book.fnCreateNewBook("书", ""));
		BookVolume first = book.getVolumes().get(0);
		BookChapter a = first.getChapters().get(0);
		BookChapter b = BookChapter.fnCreateNewChapter("b", "");
		BookChapter c = BookChapter.fnCreateNewChapter("c", "");
		a.insertBehind(b);
		b.insertBehind(c);
		first.appendVolume(BookVolume.newVolume("二", BookChapter.fnCreateNewChapter("x", "")));
		BookVolume second = book.getVolumes().get(1);
		// The first volume holds its default chapter 第一章节 followed by b and c, inserted each
		// behind the one before; 二 is appended as a second volume.
		assertEquals("默认卷:第一章节,b,c|二:x", reloaded(book));

		// Every move here hits an end: a is first, c is last, the first volume can't rise and the
		// second can't sink, so the saved order stays the same.
		a.shiftUp();
		c.shiftDown();
		first.shiftUp();
		second.shiftDown();
		assertEquals("默认卷:第一章节,b,c|二:x", reloaded(book));

		// Traced: c up gives 第一章节,c,b; a down gives c,第一章节,b; volume 二 up swaps the two volumes.
		// Moves stay inside one volume.
		c.shiftUp();
		a.shiftDown();
		second.shiftUp();
		assertEquals("二:x|默认卷:c,第一章节,b", reloaded(book));
		second.shiftDown();
		assertEquals("默认卷:c,第一章节,b|二:x", reloaded(book));
	}

	@Test
	public void loadingFromDiskRelinksTheBookAndFindsChaptersByCid() throws Exception {
		long bid = Book.fnCreateNewBook("书", "大纲");
		Book created = BooksLibrary.get(bid);
		created.getVolumes().get(0).appendVolume(BookVolume.newVolume("二", BookChapter.fnCreateNewChapter("x", "正文")));
		long x = created.getVolumes().get(1).getChapters().get(0).getCid();
		// Dropping the caches makes the next get build a new Book from its file.
		clearCaches();

		Book book = BooksLibrary.get(bid);
		assertNotSame(created, book);
		// After one load the library keeps returning the same object.
		assertSame(book, BooksLibrary.get(bid));
		BookChapter chapter = book.getVolumes().get(1).getChapters().get(0);
		// Chapters read from disk are linked back to their volume and book and know the book's id.
		assertSame(book, chapter.getParent().getParent());
		assertEquals(bid, chapter.getBid());
		assertEquals("正文", chapter.getContent());
		assertEquals("大纲", ChaptersLibrary.getChapterContent(book.getOcid()));

		assertEquals(1, book.getVIndex(x));
		assertEquals(0, book.getVIndex(book.getLcid()));
		// The outline chapter belongs to no volume, so it gives -1.
		assertEquals(-1, book.getVIndex(book.getOcid()));
		// A newly made volume named 二 with no chapters still maps to index 1, so volumes are not
		// matched by object identity.
		assertEquals(1, book.getVIndex(BookVolume.newVolume("二", new LinkedList<>())));
		assertEquals(0, book.getVolumes().get(1).getChapterIndex(x));
		assertEquals(-1, book.getVolumes().get(0).getChapterIndex(x));
	}

	private static void clearCaches() throws Exception {
		for (Class<?> library : new Class<?>[]{BooksLibrary.class, ChaptersLibrary.class}) {
			// Each library keeps its cache in a private static field named "map"; setAccessible
			// lets the test clear it.
			Field field = library.getDeclaredField("map");
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	/** The book as read back from its file, e.g. "卷:章1,章2|卷二:章". */
	private static String reloaded(Book book) throws Exception {
		// Clearing first means the names below come from the saved file, not the objects the test
		// changed.
		clearCaches();
		List<String> volumes = new ArrayList<>();
		for (BookVolume volume : BooksLibrary.get(book.getBid()).getVolumes()) {
			List<String> chapters = new ArrayList<>();
			for (BookChapter chapter : volume.getChapters()) {
				chapters.add(chapter.getName());
			}
			volumes.add(volume.getName() + ":" + String.join(",", chapters));
		}
		return String.join("|", volumes);
	}
}
