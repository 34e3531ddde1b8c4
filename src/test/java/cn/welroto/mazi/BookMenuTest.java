/*
 * Robolectric checks of the menu that a long press on a shelf book opens on the home screen:
 * opening the editor, backing up, changing the cover and deleting. Each test creates books with
 * Book.fnCreateNewBook and registers them in BookList before startHome, so the shelf lists them
 * when it first loads. Every menu action goes through menuItem, which lays out the list,
 * long-presses the first row and taps one item of the dialog that appears. Results are then read
 * from internal files, from the export folder on the storage path and from the redrawn list row.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.TempStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookMenuTest extends AppTestBase {

	@Test
	public void writeBackUpAndChangeCover() throws Exception {
		long bid = Book.fnCreateNewBook("冬", "冬的大纲");
		BookList.getBookList().addBook(bid);
		Act_Yanshi_Home home = startHome();

		menuItem(home, R.id.tActionMazi);
		// The editor entry carries the book id as the long extra "bid"; reading it with a default
		// of 0 makes a missing extra fail the comparison.
		Intent editor = nextStarted(home);
		assertEquals(Act_Mazi_Home.class.getName(), editor.getComponent().getClassName());
		assertEquals(bid, editor.getLongExtra("bid", 0));

		TempStore store = TempStore.getStore(RuntimeEnvironment.getApplication(), "Yanshi");
		// The export folder is the "sdcard_path" value of the "Yanshi" store, or the default
		// folder name when unset, plus "<book name>的备份". Deleting it first leaves exactly one
		// export for listFiles()[0] below to pick.
		File backups = new File(FileUtil.FILE_SDCARD_PATH + "/" + store.getString("sdcard_path", "言士创作的小说"), "冬的备份");
		FileUtil.deleteFile(backups);
		menuItem(home, R.id.tActionBackup);
		assertEquals("备份以完成，在言士默认的存储路径中", latestToast());
		// An export makes one dated-or-otherwise named subfolder holding a folder named after the
		// book, with the outline in "<name>的简介.txt" and chapters under "第N卷 <volume>/第N章
		// <chapter>.txt".
		File book = new File(backups.listFiles()[0], "冬");
		assertEquals("冬的大纲", FileUtil.fnReadFile(new File(book, "冬的简介.txt")));
		assertTrue(new File(book, "第1卷 默认卷/第1章 第一章节.txt").isFile());

		// the host's image picker answers with a picture file
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		// A real 20x20 PNG is written so that decoding the picked file succeeds and the width
		// check below can tell it from a bundled cover.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		menuItem(home, R.id.tActionChangeBG);
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// shown: the rebound item draws the 20 px picture and keeps its path (a failed decode saves a bundled cover)
		Bitmap shown = ((BitmapDrawable) firstItem(home).findViewById(R.id.item_book_bg).getBackground()).getBitmap();
		assertEquals(20, shown.getWidth());
		// The book's settings file, named by the hex form of its id, records the picked file's
		// path.
		assertTrue(internal("Books/" + Long.toHexString(bid) + ".setting").contains(picture.getPath()));
	}

	@Test
	public void deleteRemovesTheBookAndItsFilesAlsoFromASearch() throws Exception {
		long other = Book.fnCreateNewBook("夏", "夏的大纲");
		BookList.getBookList().addBook(other);
		long bid = Book.fnCreateNewBook("冬", "冬的大纲");
		BookList.getBookList().addBook(bid);
		Book book = Book.get(bid);
		// The ids are taken before deleting, because afterwards the book can no longer be asked
		// for them; they name the chapter files checked below.
		long ocid = book.getOcid();
		long cid = book.getVolumes().getFirst().getChapters().getFirst().getCid();
		Act_Yanshi_Home home = startHome();
		// Confirms the settings file exists beforehand, so its absence later shows the delete
		// removed it.
		assertTrue(new File(FileUtil.FILE_INTERNAL_PATH, "Books/" + Long.toHexString(bid) + ".setting").exists());

		// found by a search, then deleted: the shelf shows the other book again
		home.findViewById(R.id.tTitleBarIconRight).performClick();
		// The search field lives in a popup window, fetched as the application's latest popup.
		View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) search.findViewById(R.id.et_search)).setText("冬");
		search.findViewById(R.id.btn_search).performClick();
		// The search has narrowed the shelf to 冬, so the first row, and so the deleted book, is 冬
		// rather than 夏.
		menuItem(home, R.id.tActionDelete);
		// Delete asks for confirmation in a second dialog; its commit button carries out the
		// removal.
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
		assertEquals(List.of(other), BookList.getBookList().getBooks());
		// The shelf list file must no longer contain the id in decimal form.
		assertFalse(internal("Yanshi/books_v1.json").contains("" + bid));
		// Both the book's files and its chapter files are named by hex ids; each must be gone.
		for (String name : new String[]{"Books/" + Long.toHexString(bid) + ".book", "Books/" + Long.toHexString(bid) + ".setting",
				"Chapters/" + Long.toHexString(ocid) + ".chapter", "Chapters/" + Long.toHexString(cid) + ".chapter"}) {
			assertFalse(name, new File(FileUtil.FILE_INTERNAL_PATH, name).exists());
		}
		// After the delete the shelf shows every book again, so 夏 is the first row; titles are
		// shown with a leading "《".
		assertEquals("《夏", ((TextView) firstItem(home).findViewById(R.id.tBookTitle)).getText().toString());

		menuItem(home, R.id.tActionDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
		// With the last book deleted, the empty-shelf background becomes visible.
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgBackground).getVisibility());
	}

	private static View firstItem(Activity home) throws Exception {
		waitFor(() -> true);
		RecyclerView list = home.findViewById(R.id.listBooks);
		// A RecyclerView creates its rows only during layout, so the list is measured and laid out
		// at 1080x1920 by hand; without it getChildAt(0) would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(0);
	}

	/** Long-presses the first book and taps an item of its menu. */
	private static void menuItem(Activity home, int id) throws Exception {
		firstItem(home).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The long press must open the menu as the newest dialog, and tapping any item must close
		// it again.
		assertTrue(menu.isShowing());
		menu.findViewById(id).performClick();
		assertFalse(menu.isShowing());
	}
}
