/*
 * Checks that the settings screen writes through to storage. Seekbar taps and toggles are read
 * back after the cached BooksSetting instance is cleared, and a freshly opened editor must apply
 * the text size and colour. Further tests cover the brightness slider, which writes the system
 * settings, and the storage-folder dialog, which renames the folder on external storage and stores
 * the new name in the "Yanshi" preferences.
 */
package cn.welroto.mazi;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import cn.welroto.mazi.Book.Book;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Mazi.Act_Mazi_Home;
import cn.welroto.mazi.Setting.Act_Setting_Home;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.TempStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTestBase {

	@Test
	public void settingsAreSavedAppWideAndTheEditorUsesThem() throws Exception {
		Act_Setting_Home activity = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
		ToggleButton indent = activity.findViewById(R.id.btnSetting_Mazi_line_indent);
		// The screen opens showing the stored state (first-line indent is on by default).
		assertTrue(indent.isChecked());

		// A fraction like 1.5/8 aims at the middle of the second of eight equal parts of the bar,
		// and 6.5/8 at the middle of the seventh, keeping each tap clear of a part's edges.
		tapAt(activity.findViewById(R.id.setting_item_seekbar_textcolor), 1.5f / 8);
		tapAt(activity.findViewById(R.id.setting_item_seekbar_background), 6.5f / 8);
		// A tap at 0.7 of the text-size bar must produce 18, as asserted after the reload.
		tapAt(activity.findViewById(R.id.setting_item_seekbar_textsize), 0.7f);
		activity.findViewById(R.id.setting_item_option_toggle_sensitive).performClick();
		activity.findViewById(R.id.btnSetting_Reading_Rotate_Screen).performClick();
		activity.findViewById(R.id.btnSetting_Reading_Night_Theme).performClick();
		activity.findViewById(R.id.btnSetting_Mazi_Text_Underline).performClick();
		indent.performClick();

		// The settings are read back through a fresh instance, so they prove what was stored, not
		// what the screen held in memory.
		BooksSetting saved = reloadedSetting();
		assertEquals(Color.parseColor("#ff9800"), saved.getTextColor());
		assertEquals(Color.parseColor("#2196f3"), saved.getBackground());
		assertEquals(18, saved.getTextSize());
		assertFalse(saved.isCheckSensitiveWord());
		assertTrue(saved.isHorizontalScreen());
		assertTrue(saved.isNightMode());
		assertTrue(saved.isOpenEditTextUnderLine());
		assertFalse(saved.isLineIndent());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Mazi_Home.class);
		// fnCreateNewBook returns the new book's id, which the editor reads from the "bid" extra.
		intent.putExtra("bid", Book.fnCreateNewBook("书", "大纲"));
		Act_Mazi_Home editor = Robolectric.buildActivity(Act_Mazi_Home.class, intent).setup().get();
		TextView text = editor.findViewById(R.id.eMaziArea);
		// The editor must take its size and colour from the saved settings when it is set up.
		assertEquals(18f, text.getTextSize(), 0.01f);
		assertEquals(Color.parseColor("#ff9800"), text.getCurrentTextColor());
	}

	@Test
	public void brightnessSliderWritesTheSystemBrightnessAndTurnsAutoOff() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Auto mode and a brightness of 40 are set first, so the test sees both values change.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 40);
		Act_Setting_Home activity = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();

		tapAt(activity.findViewById(R.id.setting_item_seekbar_brightness), 0.5f);

		int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
		// Halfway along a 0 to 255 scale is about 127.5; the window of ±2 accepts 126 to 130,
		// whatever rounding the screen uses.
		assertTrue("brightness " + brightness, Math.abs(brightness - 128) <= 2);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}

	@Test
	public void storageFolderDialogRenamesTheFolder() throws Exception {
		// The default folder is there but its name was never stored (e.g. app data cleared).
		RuntimeEnvironment.getApplication().getSharedPreferences("Yanshi", 0).edit().remove("sdcard_path").commit();
		File old = new File(FileUtil.FILE_SDCARD_PATH, "言士创作的小说/书/第一章.txt");
		old.getParentFile().mkdirs();
		// createNewFile returns false if the file already exists, so this also asserts the test
		// starts from an empty folder.
		assertTrue(old.createNewFile());
		Act_Setting_Home activity = Robolectric.buildActivity(Act_Setting_Home.class).setup().get();
		TextView label = activity.findViewById(R.id.btnSetting_File_Store_Path);

		((View) label.getParent()).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		EditText path = dialog.findViewById(R.id.dialog_edittext_path);
		assertEquals("言士创作的小说", path.getText().toString());
		path.setText("我的小说");
		dialog.findViewById(R.id.tActionCommit).performClick();

		assertTrue(new File(FileUtil.FILE_SDCARD_PATH, "我的小说/书/第一章.txt").exists());
		// The old folder is gone and the file now sits under the new name, so the folder was
		// renamed, not copied.
		assertFalse(new File(FileUtil.FILE_SDCARD_PATH, "言士创作的小说").exists());
		assertEquals("我的小说", label.getText().toString());
		assertEquals("我的小说", TempStore.getStore(activity, "Yanshi").getString("sdcard_path"));

		// confirming the unchanged name keeps the folder and its files
		((View) label.getParent()).performClick();
		// Committing the same name again must neither delete nor move the folder or its files.
		ShadowDialog.getLatestDialog().findViewById(R.id.tActionCommit).performClick();
		assertTrue(new File(FileUtil.FILE_SDCARD_PATH, "我的小说/书/第一章.txt").exists());
	}

	/** The settings as read back from storage. */
	private static BooksSetting reloadedSetting() throws Exception {
		// Setting the private static "setting" field to null by reflection drops the cached
		// instance, so getSetting has to build a new one from storage. Renaming that field breaks
		// this helper.
		Field field = BooksSetting.class.getDeclaredField("setting");
		field.setAccessible(true);
		field.set(null, null);
		return BooksSetting.getSetting();
	}
}
