/*
 * Checks the personal homepage end to end. Profile fields written through UserBasicInfo are shown,
 * and a click on the avatar starts a pick-then-crop chain of results. The cropped bitmap is saved
 * as a PNG in internal storage and shown, and both the homepage and the home screen load it when
 * opened again. The chain is simulated by feeding answers to the ShadowActivity in the order the
 * screen asks for them.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import cn.welroto.mazi.Data.UserBasicInfo;
import cn.welroto.mazi.Feedback.Act_Edit_Info;
import cn.welroto.mazi.Personal.Act_Personal_Home;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends AppTestBase {

	@Test
	public void homepageShowsTheProfileSavesACroppedAvatarAndOpensTheEditor() throws Exception {
		UserBasicInfo info = UserBasicInfo.getBasicInfo();
		info.setNick("小明");
		info.setAge("20");
		info.setSex(UserBasicInfo.SEX_GIRL);
		// flush comes before the activity is built, so the screen's setup reads the saved values.
		info.flush();
		Act_Personal_Home activity = Robolectric.buildActivity(Act_Personal_Home.class).setup().get();
		assertEquals("小明", ((TextView) activity.findViewById(R.id.tNickname)).getText().toString());
		// The age is shown with a suffix and a trailing separator, so "20" appears as "20岁·".
		assertEquals("20岁·", ((TextView) activity.findViewById(R.id.tDetailAge)).getText().toString());
		assertEquals("女", ((TextView) activity.findViewById(R.id.tDetailSex)).getText().toString());

		// Before a pick, the homepage and home show the layout's default.
		ImageView avatar = activity.findViewById(R.id.iHeadPhoto);
		int avatarDefault = activity.getResources().getColor(R.color.avatar_default);
		assertEquals(avatarDefault, ((ColorDrawable) avatar.getDrawable()).getColor());
		// The home screen's avatar must show the same default colour before any pick.
		assertEquals(avatarDefault, ((ColorDrawable) ((ImageView) startHome().findViewById(R.id.iHeadPhoto)).getDrawable()).getColor());

		// The picker, then the crop screen, answer as Android would.
		avatar.performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Each receiveResult answers the intent just taken from the started-for-result queue. The
		// pick's answer must therefore come first, because it is what makes the screen ask for the
		// crop.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// a crop answer without a picture leaves the avatar as it was
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", picked));
		assertEquals(avatarDefault, ((ColorDrawable) avatar.getDrawable()).getColor());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF2196F3);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		File saved = new File(FileUtil.FILE_INTERNAL_PATH, "user/headphoto.png");
		assertTrue(saved.length() > 0);
		Bitmap read = BitmapFactory.decodeFile(saved.getAbsolutePath());
		assertNotNull(read);
		assertEquals(150, read.getWidth());
		// A 150×150 bitmap read back at its centre (75,75) with the same colour shows the PNG file
		// kept both the size and the pixels.
		assertEquals(0xFF2196F3, read.getPixel(75, 75));
		// assertSame proves the view shows the very bitmap object from the crop answer, not one
		// decoded from the file.
		assertSame(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		// Opened again, the homepage and home show the saved picture.
		Act_Personal_Home again = Robolectric.buildActivity(Act_Personal_Home.class).setup().get();
		// centre reads the middle pixel, so this check holds whatever size the reloaded bitmap
		// has.
		assertEquals(0xFF2196F3, centre(again.findViewById(R.id.iHeadPhoto)));
		assertEquals(0xFF2196F3, centre(startHome().findViewById(R.id.iHeadPhoto)));

		activity.findViewById(R.id.tTitleBarIconNewMessage).performClick();
		assertEquals(Act_Edit_Info.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	private static int centre(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// For a 150×150 bitmap this reads pixel (75,75).
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}
}
