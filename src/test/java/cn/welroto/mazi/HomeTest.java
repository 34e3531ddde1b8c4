/*
 * Walks through the main screen: the two tabs that swap the fragment in the main container, the
 * add panel, and the drawer entries. The drawer entries toggle night mode or start other screens,
 * including the rate-us entry with and without an app market installed.
 */
package cn.welroto.mazi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Feedback.Act_About_Us;
import cn.welroto.mazi.Feedback.Act_Feedback_Home;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Mazi.Act_Mazi_NewBook;
import cn.welroto.mazi.Mazi.Frag_Mazi_BookList;
import cn.welroto.mazi.Personal.Act_Personal_Home;
import cn.welroto.mazi.Setting.Act_Setting_Home;
import cn.welroto.mazi.Shequ.Frag_Shequ_Home;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

	@Test
	public void tabsAddPanelAndDrawer() throws Exception {
		Act_Yanshi_Home home = Robolectric.buildActivity(Act_Yanshi_Home.class).setup().get();
		waitFor(() -> true);
		// The book list is the fragment shown at start, and tapping the Shequ tab swaps in
		// Frag_Shequ_Home.
		assertTrue(home.getFragmentManager().findFragmentById(R.id.main_fragment) instanceof Frag_Mazi_BookList);

		home.findViewById(R.id.tShequ).performClick();
		waitFor(() -> true);
		assertTrue(home.getFragmentManager().findFragmentById(R.id.main_fragment) instanceof Frag_Shequ_Home);

		// add panel: new book, then new post
		View holder = home.findViewById(R.id.layoutActionAddHolder);
		home.findViewById(R.id.tAdd).performClick();
		assertEquals(View.VISIBLE, holder.getVisibility());
		holder.findViewById(R.id.layoutActionNewBook).performClick();
		assertStarted(home, Act_Mazi_NewBook.class);
		// Choosing an action starts its screen and hides the panel again, so the panel must be
		// reopened before the next choice.
		assertEquals(View.GONE, holder.getVisibility());
		home.findViewById(R.id.tAdd).performClick();
		holder.findViewById(R.id.layoutActionNewTiezi).performClick();
		assertEquals("工程师正在施工中。。", latestToast());

		// drawer: night mode flips the saved setting and the label
		View nightItem = (View) home.findViewById(R.id.txt_menu_theme_text).getParent();
		// The clickable row is the parent of the theme label, not the label itself.
		nightItem.performClick();
		// Each toggle is written straight to booksSetting.json, checked here as raw JSON text, and
		// the label switches too.
		assertTrue(savedSettings().contains("\"nightMode\":true"));
		assertEquals("普通模式", ((TextView) home.findViewById(R.id.txt_menu_theme_text)).getText().toString());
		nightItem.performClick();
		assertTrue(savedSettings().contains("\"nightMode\":false"));
		assertEquals(false, BooksSetting.getSetting().isNightMode());

		((View) home.findViewById(R.id.tUserName).getParent()).performClick();
		assertStarted(home, Act_Personal_Home.class);
		View menu = home.findViewById(R.id.menu);
		findByText(menu, "设置").performClick();
		assertStarted(home, Act_Setting_Home.class);
		findByText(menu, "意见反馈").performClick();
		assertStarted(home, Act_Feedback_Home.class);
		findByText(menu, "关于我们").performClick();
		assertStarted(home, Act_About_Us.class);

		// comment us: no market toasts, a market gets the intent
		findByText(menu, "给我们评分").performClick();
		assertEquals("您的系统中没有安装应用市场", latestToast());
		Intent market = new Intent(Intent.ACTION_VIEW);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "market.app";
		info.activityInfo.name = "market.app.Details";
		// Registering an activity for the market view intent makes it resolvable, so the second
		// tap starts it instead of showing the toast.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(market.setData(android.net.Uri.parse("market://details?id=" + home.getPackageName())), info);
		findByText(menu, "给我们评分").performClick();
		assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getDataString());
	}

	private static String savedSettings() {
		// Reads the settings file in internal storage that the night-mode toggle writes.
		return FileUtil.fnReadFileWithoutException(new File(FileUtil.FILE_INTERNAL_PATH, "Yanshi/booksSetting.json"));
	}

	private static void assertStarted(Act_Yanshi_Home home, Class<?> type) {
		// Fails when no activity was started, then checks the target class name.
		Intent intent = nextStarted(home);
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
