/*
 * Checks of the contents screen that lists a book's volumes and chapters, each row with an options
 * panel. The helpers find a row by its shown name, open its panel, and answer the rename or
 * new-name dialog or confirm a delete. Results are read from the book's .book file through Gson,
 * not from BooksLibrary, so a change counts only once it has been written. Also checked: saving
 * the title and outline when the screen is left, opening a chapter by tapping it, and rebuilding a
 * default chapter after everything is deleted.
 */
package cn.welroto.mazi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookChapter;
import cn.welroto.mazi.Book.BookVolume;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Mazi.Act_Mazi_Category;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contents screen, opened by tapping a book on the shelf (extra "bid"). */
public class CategoryTest extends AppTestBase {

	/**
	 * The toast shown when a name is refused for its length.
	 */
	private static final String ILLEGAL = "名称需为1到30个字符";

	@Test
	public void optionsEditChaptersAndVolumes() throws Exception {
		long bid = Book.fnCreateNewBook("书", "大纲");
		Act_Mazi_Category act = open(bid).get();

		// New chapter from a volume row adds the chapter at the end of that volume.
		option(act, "默认卷", R.id.tOptionNewChapter);
		answer("第二章");
		assertEquals("章节创建成功", latestToast());
		option(act, "第二章", R.id.tOptionRename);
		// 31 characters is one too many and is refused.
		answer("长".repeat(31));
		assertEquals(ILLEGAL, latestToast());
		option(act, "第二章", R.id.tOptionRename);
		// A name of only spaces is refused too.
		answer("   ");
		assertEquals(ILLEGAL, latestToast());
		option(act, "第二章", R.id.tOptionRename);
		answer("第二章节");
		assertEquals("章节重命名成功", latestToast());
		assertEquals("默认卷:第一章节,第二章节", contents(bid));

		// The first move lifts 第二章节 above 第一章节; the second is at the top and changes nothing.
		option(act, "第二章节", R.id.tOptionShiftUp);
		option(act, "第二章节", R.id.tOptionShiftUp);
		assertEquals("默认卷:第二章节,第一章节", contents(bid));
		// Append chapter inserts the new chapter right after the chapter of the row used.
		option(act, "第二章节", R.id.tOptionAppendChapter);
		answer("插入章");
		assertEquals("默认卷:第二章节,插入章,第一章节", contents(bid));
		// 第一章节 is already last, so moving it down changes nothing.
		option(act, "第一章节", R.id.tOptionShiftDown);
		assertEquals("默认卷:第二章节,插入章,第一章节", contents(bid));

		// The id is read before deleting so the chapter file's removal can be checked.
		long cid = BooksLibrary.get(bid).getVolumes().get(0).getChapters().get(1).getCid();
		option(act, "插入章", R.id.tOptionDelete);
		confirm();
		assertEquals("默认卷:第二章节,第一章节", contents(bid));
		assertFalse(FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(cid) + ".chapter").exists());

		option(act, "默认卷", R.id.tOptionAppendVolume);
		answer("");
		assertEquals(ILLEGAL, latestToast());
		// Exactly 30 characters is accepted, so the limit includes 30.
		String thirty = "卷".repeat(30);
		option(act, "默认卷", R.id.tOptionAppendVolume);
		answer(thirty);
		option(act, thirty, R.id.tOptionRename);
		answer("卷二");
		assertEquals("卷已保存", latestToast());
		// A volume is created with one default chapter named "Chapter 1".
		assertEquals("默认卷:第二章节,第一章节|卷二:Chapter 1", contents(bid));
		// 卷二 is last, so down does nothing; one move up brings it to the top and the next does
		// nothing.
		option(act, "卷二", R.id.tOptionShiftDown);
		option(act, "卷二", R.id.tOptionShiftUp);
		option(act, "卷二", R.id.tOptionShiftUp);
		assertEquals("卷二:Chapter 1|默认卷:第二章节,第一章节", contents(bid));

		// deleting the volume holding the last-opened chapter moves that to another volume
		option(act, "默认卷", R.id.tOptionDelete);
		confirm();
		assertEquals("卷二:Chapter 1", contents(bid));
		// The last-opened chapter saved in the file is now the first chapter of the volume that
		// remains.
		assertEquals(BooksLibrary.get(bid).getVolumes().get(0).getChapters().get(0).getCid(), onDisk(bid).getLcid());
	}

	@Test
	public void savesNameAndOutlineOnLeavingAndTapOpensTheChapter() throws Exception {
		long bid = Book.fnCreateNewBook("书", "大纲");
		BookChapter second = BookChapter.fnCreateNewChapter("第二章", "");
		BooksLibrary.get(bid).getVolumes().get(0).getChapters().get(0).insertBehind(second);
		ActivityController<Act_Mazi_Category> controller = open(bid);
		Act_Mazi_Category act = controller.get();
		// The outline field is filled from the book's outline.
		assertEquals("大纲", ((EditText) act.findViewById(R.id.eContent)).getText().toString());

		((EditText) act.findViewById(R.id.eTitle)).setText("新书名");
		((EditText) act.findViewById(R.id.eContent)).setText("新大纲");
		ExpandableListView list = act.findViewById(R.id.layoutExpandableListView);
		View row = row(act, "第二章");
		int position = list.getPositionForView(row);
		// The position is taken from the row itself so the click reaches the list's item listener
		// as a real tap would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));

		Intent intent = nextStarted(act);
		assertEquals(Act_Mazi_Home.class.getName(), intent.getComponent().getClassName());
		assertEquals(bid, intent.getLongExtra("bid", 0));
		assertEquals(second.getCid(), intent.getLongExtra("cid", 0));
		// Opening a chapter also finishes the contents screen.
		assertTrue(act.isFinishing());
		// Destroying the screen completes leaving it, after which the new name and outline must be
		// on disk.
		controller.pause().stop().destroy();
		Book saved = onDisk(bid);
		assertEquals("新书名", saved.getName());
		// The tapped chapter becomes the book's last-opened chapter.
		assertEquals(second.getCid(), saved.getLcid());
		assertEquals("新大纲", FileUtil.fnReadFileWithoutException(
				FileUtil.fnGetInternalFile("Chapters/" + Long.toHexString(saved.getOcid()) + ".chapter")));
	}

	@Test
	public void deletingEveryChapterBringsBackADefaultChapter() throws Exception {
		// the last chapter deleted, then the title bar's left icon
		long bid = Book.fnCreateNewBook("书", "大纲");
		Act_Mazi_Category act = open(bid).get();
		option(act, "第一章节", R.id.tOptionDelete);
		confirm();
		// Deleting the only chapter leaves its volume empty.
		assertEquals("默认卷:", contents(bid));
		act.findViewById(R.id.tTitleBarIconLeft).performClick();
		// Leaving by the title bar's left icon puts back a default chapter, saves it as last
		// opened and opens it in the editor.
		assertEquals("默认卷:第一章节", contents(bid));
		long lcid = onDisk(bid).getLcid();
		assertEquals(lcid, BooksLibrary.get(bid).getVolumes().get(0).getChapters().get(0).getCid());
		assertEquals(lcid, nextStarted(act).getLongExtra("cid", 0));

		// the only volume deleted, then Back
		long other = Book.fnCreateNewBook("另一本", "");
		ActivityController<Act_Mazi_Category> controller = open(other);
		option(controller.get(), "默认卷", R.id.tOptionDelete);
		confirm();
		// With the only volume deleted the book has no volumes at all.
		assertEquals("", contents(other));
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// Leaving with Back also rebuilds the default volume and chapter.
		assertEquals("默认卷:第一章节", contents(other));
		// A last-opened chapter id of 0 would mean none was set.
		assertNotEquals(0, onDisk(other).getLcid());
	}

	private static ActivityController<Act_Mazi_Category> open(long bid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Mazi_Category.class);
		// The screen reads the book from the long extra "bid".
		intent.putExtra("bid", bid);
		return Robolectric.buildActivity(Act_Mazi_Category.class, intent).setup();
	}

	/** The list row (volume or chapter) showing this name. */
	private static View row(Act_Mazi_Category act, String name) {
		// Running the main looper first lets the list pick up changes made by the previous action.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = act.findViewById(R.id.layoutExpandableListView);
		// Only rows currently laid out are searched; a name not shown fails with an
		// AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tName)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps the row's more button, then the option in the panel it shows. */
	private static void option(Act_Mazi_Category act, String rowName, int option) {
		row(act, rowName).findViewById(R.id.tOptionMore).performClick();
		openPanel(act).findViewById(option).performClick();
	}

	/** The options panel the row's more button showed. */
	private static View openPanel(Act_Mazi_Category act) {
		ViewGroup holder = act.findViewById(R.id.layoutOptionsHolder);
		for (int i = 0; i < holder.getChildCount(); i++) {
			// The panels share one holder; the one shown is the only visible child.
			if (holder.getChildAt(i).getVisibility() == View.VISIBLE) {
				return holder.getChildAt(i);
			}
		}
		throw new AssertionError("no options shown");
	}

	private static void answer(String text) {
		// Rename and create both ask for the name in the latest dialog's edit field and commit it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.eEdittext)).setText(text);
		dialog.findViewById(R.id.tActionCommit).performClick();
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
	}

	private static Book onDisk(long bid) {
		// The .book file is parsed directly, so the checks see only what was saved.
		String json = FileUtil.fnReadFileWithoutException(FileUtil.fnGetInternalFile("Books/" + Long.toHexString(bid) + ".book"));
		return new Gson().fromJson(json, Book.class);
	}

	/** The book file's volumes and chapters, e.g. "卷:章1,章2|卷二:章". */
	private static String contents(long bid) {
		// Builds "volume:chapter,chapter|volume:chapter"; a volume with no chapters gives "name:"
		// and a book with no volumes gives "".
		List<String> volumes = new ArrayList<>();
		for (BookVolume volume : onDisk(bid).getVolumes()) {
			List<String> chapters = new ArrayList<>();
			for (BookChapter chapter : volume.getChapters()) {
				chapters.add(chapter.getName());
			}
			volumes.add(volume.getName() + ":" + String.join(",", chapters));
		}
		return String.join("|", volumes);
	}
}
