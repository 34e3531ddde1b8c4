/*
 * Drives the profile edit screen under Robolectric: it fills the name, motto and age fields, picks
 * a sex from the list dialog and taps save, then checks the stored profile and that incomplete
 * input is rejected. Saved values are read back through a fresh load of UserBasicInfo, so the
 * assertions cover what reached storage rather than the screen's in-memory copy.
 */
package cn.welroto.mazi;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import cn.welroto.mazi.Data.UserBasicInfo;
import cn.welroto.mazi.Feedback.Act_Edit_Info;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditInfoTest extends AppTestBase {

	@Test
	public void savingWritesTheProfileWithTheChosenSex() throws Exception {
		Act_Edit_Info activity = Robolectric.buildActivity(Act_Edit_Info.class).setup().get();
		type(activity, R.id.edit_info_name, "小红");
		type(activity, R.id.edit_info_introduce, "写小说的人");
		type(activity, R.id.edit_info_age, "18");
		activity.findViewById(R.id.btnSettingSex).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.lvDialogList);
		// Position 1 of the dialog list is the entry that the final assertion expects to be stored
		// as SEX_GIRL, and choosing it must also close the dialog.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertFalse(dialog.isShowing());

		activity.findViewById(R.id.btnSave).performClick();

		// A successful save finishes the activity, which is why the failing case below asserts the
		// opposite.
		assertTrue(activity.isFinishing());
		UserBasicInfo saved = reloadedInfo();
		assertEquals("小红", saved.getNick());
		assertEquals("写小说的人", saved.getMoto());
		assertEquals("18", saved.getAge());
		assertEquals(UserBasicInfo.SEX_GIRL, saved.getSex());
	}

	@Test
	public void missingNameOrAgeToastsAndSavesNothing() throws Exception {
		// This is where the profile is stored, and the test ends by checking that it was never
		// created.
		File file = new File(FileUtil.FILE_INTERNAL_PATH, "Yanshi/basic-info.json");
		Act_Edit_Info activity = Robolectric.buildActivity(Act_Edit_Info.class).setup().get();
		type(activity, R.id.edit_info_name, "小红");
		type(activity, R.id.edit_info_age, "");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("请把信息补全", latestToast());

		type(activity, R.id.edit_info_name, "");
		type(activity, R.id.edit_info_age, "18");
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals("请把信息补全", latestToast());

		assertFalse(activity.isFinishing());
		assertFalse(file.exists());
	}

	private static void type(Act_Edit_Info activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The profile as read back from storage. */
	private static UserBasicInfo reloadedInfo() throws Exception {
		// Clearing the static basicInfo cache forces getBasicInfo to load the profile again. The
		// target is null because the field is static.
		Field field = UserBasicInfo.class.getDeclaredField("basicInfo");
		field.setAccessible(true);
		field.set(null, null);
		return UserBasicInfo.getBasicInfo();
	}
}
