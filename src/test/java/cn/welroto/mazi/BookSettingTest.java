/*
 * Checks of the book settings screen opened from the editor's options, using EditorTest's helpers
 * to open and drive the editor. Per-book values are saved as JSON in Books/<hex id>.setting and
 * read back with Gson; app-wide values go to Yanshi/booksSetting.json. The editor is paused and
 * stopped while settings are open, the settings screen is torn down so it saves, and then the
 * editor is restarted so it applies the new values as it resumes. The typing statistics shown on
 * the screen are checked before and after input.
 */
package cn.welroto.mazi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.welroto.mazi.Book.BookSetting;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_Setting;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The book settings, opened from the editor's options. */
public class BookSettingTest extends AppTestBase {

	private static ActivityController<Act_Mazi_Setting> openSettings(Act_Mazi_Home home) {
		EditorTest.option(home, R.id.tOptionSetting);
		Intent intent = nextStarted(home);
		assertEquals(Act_Mazi_Setting.class.getName(), intent.getComponent().getClassName());
		// The settings activity is built from the very intent the editor started, so it gets the
		// same extras, such as the book id.
		return Robolectric.buildActivity(Act_Mazi_Setting.class, intent).setup();
	}

	/** The book's settings as stored in its file. */
	private static BookSetting savedSetting(long bid) throws Exception {
		// The file is parsed directly rather than through any cache, so only values already
		// written count.
		return new Gson().fromJson(FileUtil.fnReadFile(
				FileUtil.fnGetInternalFile("Books/" + Long.toHexString(bid) + ".setting")), BookSetting.class);
	}

	@Test
	public void colourSizeAndUnderlineAreSavedForTheBookAndAppliedByTheEditor() throws Exception {
		ActivityController<Act_Mazi_Home> editor = EditorTest.openEditor();
		Act_Mazi_Home home = editor.get();
		long bid = EditorTest.bid(home);
		ActivityController<Act_Mazi_Setting> settings = openSettings(home);
		// Pausing and stopping the editor mimics it being covered by the settings screen; the
		// later restart runs its return path.
		editor.pause().stop();
		Act_Mazi_Setting screen = settings.get();

		// text colour: the second of the eight cells, orange
		tapAt(screen.findViewById(R.id.setting_item_seekbar_textcolor), 1.5f / 8);
		// size: the last step of the slider
		tapAt(screen.findViewById(R.id.setting_item_seekbar_textsize), 0.99f);
		screen.findViewById(R.id.btnSetting_Mazi_Text_Underline).performClick();
		// The title bar's left icon leaves the screen; destroying it afterwards completes the
		// lifecycle before the file is read.
		screen.findViewById(R.id.tTitleBarIconLeft).performClick();
		assertTrue(screen.isFinishing());
		settings.pause().stop().destroy();

		BookSetting saved = savedSetting(bid);
		// The changed flag marks that the book uses its own settings.
		assertTrue(saved.isChanged());
		assertEquals(Color.parseColor("#ff9800"), saved.getTextColor());
		assertEquals(20, saved.getTextSize());
		assertTrue(saved.isOpenEditTextUnderLine());

		editor.restart().start().resume();
		assertEquals(Color.parseColor("#ff9800"), EditorTest.editor(home).getCurrentTextColor());
		// The editor's text size is in pixels: the saved 20 sp times the display's scaledDensity.
		assertEquals(20f * home.getResources().getDisplayMetrics().scaledDensity,
				EditorTest.editor(home).getTextSize(), 0.01f);
	}

	@Test
	public void aBooksFirstChangeKeepsTheOtherValuesTheScreenShowed() throws Exception {
		// App-wide values set before the book has its own settings; the book's first change must
		// copy them, not defaults.
		BooksSetting.getSetting().setTextSize(18);
		BooksSetting.getSetting().setCheckSensitiveWord(true);
		ActivityController<Act_Mazi_Home> editor = EditorTest.openEditor();
		Act_Mazi_Home home = editor.get();
		ActivityController<Act_Mazi_Setting> settings = openSettings(home);
		editor.pause().stop();
		tapAt(settings.get().findViewById(R.id.setting_item_seekbar_textcolor), 1.5f / 8);
		settings.pause().stop().destroy();

		BookSetting saved = savedSetting(EditorTest.bid(home));
		assertEquals(Color.parseColor("#ff9800"), saved.getTextColor());
		// Only the colour was touched, yet the size 18 and the sensitive-word check shown on
		// screen were saved with it.
		assertEquals(18, saved.getTextSize());
		assertTrue(saved.isCheckSensitiveWord());
		editor.restart().start().resume();
		assertEquals(18f * home.getResources().getDisplayMetrics().scaledDensity,
				EditorTest.editor(home).getTextSize(), 0.01f);
		EditorTest.editor(home).setText("");
		// The text contains a word the sensitive check flags; the toast shows the copied check is
		// active in the editor, and waitFor polls until it appears.
		EditorTest.type(home, "暴力" + "风".repeat(298));
		waitFor(() -> "检测到敏感词，已标为红色".equals(latestToast()));
	}

	@Test
	public void statisticsShowTodaysAndTotalCountsAfterTyping() {
		Act_Mazi_Home home = EditorTest.openEditor().get();
		Act_Mazi_Setting before = openSettings(home).get();
		// Counts are read before typing because earlier input may already be in them; only the
		// difference is checked.
		long today = count(before, R.id.setting_item_today_mazi_num);
		long total = count(before, R.id.setting_item_total_mazi_num);
		EditorTest.type(home, "一");
		EditorTest.type(home, "二");
		EditorTest.type(home, "三");

		Act_Mazi_Setting after = openSettings(home).get();
		// Three single characters typed add 3 to both today's and the total count.
		assertEquals(today + 3, count(after, R.id.setting_item_today_mazi_num));
		assertEquals(total + 3, count(after, R.id.setting_item_total_mazi_num));
		assertTrue(((TextView) after.findViewById(R.id.setting_item_toady_date)).getText().toString().endsWith(" | 今天"));
	}

	private static long count(Act_Mazi_Setting screen, int id) {
		String text = ((TextView) screen.findViewById(id)).getText().toString();
		assertTrue(text, text.endsWith("字"));
		// The shown text is a number followed by "字"; the last character is cut before parsing.
		return Long.parseLong(text.substring(0, text.length() - 1));
	}

	@Test
	public void rotationNightIndentSavedAppWideDateAndBrightnessShown() throws Exception {
		ActivityController<Act_Mazi_Home> editor = EditorTest.openEditor();
		Act_Mazi_Home home = editor.get();
		ActivityController<Act_Mazi_Setting> settings = openSettings(home);
		editor.pause().stop();
		Act_Mazi_Setting screen = settings.get();
		// Today's date is shown as yyyy.MM.dd followed by " | 今天".
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + " | 今天",
				((TextView) screen.findViewById(R.id.setting_item_toady_date)).getText().toString());

		screen.findViewById(R.id.btnSetting_Reading_Rotate_Screen).performClick();
		screen.findViewById(R.id.btnSetting_Reading_Night_Theme).performClick();
		screen.findViewById(R.id.btnSetting_Mazi_line_indent).performClick();
		// The three toggles are written to the app-wide file at once, while the screen is still
		// open.
		BooksSetting saved = new Gson().fromJson(internal("Yanshi/booksSetting.json"), BooksSetting.class);
		assertTrue(saved.isHorizontalScreen());
		assertTrue(saved.isNightMode());
		assertFalse(saved.isLineIndent());

		// the slider goes up to 200: its middle is 100
		tapAt(screen.findViewById(R.id.setting_item_seekbar_brightness), 0.5f);
		// The middle of the 0–200 slider becomes a system brightness of 128, about half of the
		// 0–255 system range.
		assertEquals(128, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		settings.pause().stop().destroy();

		// back in the editor: landscape, and Enter no longer indents
		editor.restart().start().resume();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
		EditText edit = EditorTest.editor(home);
		edit.setText("ab");
		edit.setSelection(2);
		// With line indent switched off, Enter at the end of "ab" adds only a newline; the sleep
		// and waitFor give the editor's key handling time to finish.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Thread.sleep(50);
		waitFor(() -> true);
		assertEquals("ab\n", edit.getText().toString());
	}
}
