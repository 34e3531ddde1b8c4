/*
 * Resets the app's static state before each test and gives tests helpers to drive the app. waitFor
 * and latestToast run the main looper; nextStarted and startHome follow screens; findByText and
 * tapAt reach views. internal reads saved files, and allowFileManager lets GET_CONTENT resolve.
 * Reflection reaches private static fields by name, so a renamed field fails every test at setup.
 */
package cn.welroto.mazi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Book.BookList;
import cn.welroto.mazi.Book.BooksLibrary;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Book.BooksSettingLibrary;
import cn.welroto.mazi.Book.ChaptersLibrary;
import cn.welroto.mazi.Data.UserBasicInfo;
import cn.welroto.mazi.Data.UserCoreInfo;
import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.Setting.BasicSetting;
import cn.welroto.mazi.Utils.FileUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Each test gets fresh storage from Robolectric, but the app's singletons
 * live in static fields for the whole JVM: they are emptied before each test. Secure keeps its one
 * instance (APILibs holds it from its first load) and only forgets its login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetSingletons() throws Exception {
		setStatic(BookList.class, "bookList", null);
		setStatic(BooksSetting.class, "setting", null);
		setStatic(BasicSetting.class, "setting", null);
		setStatic(UserBasicInfo.class, "basicInfo", null);
		setStatic(UserCoreInfo.class, "coreInfo", null);
		// The library maps are emptied in place rather than replaced, so each class keeps its own
		// map object.
		for (Class<?> library : new Class<?>[]{BooksLibrary.class, ChaptersLibrary.class, BooksSettingLibrary.class}) {
			((Map<?, ?>) getStatic(library, "map")).clear();
		}
		Secure.getSecure().abandonInstance();
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds; worker threads of the app go on meanwhile. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// The limit is five seconds; the assertion fails the test with "timed out" instead of
			// letting it hang.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs the tasks posted to the main thread, and the sleep gives worker threads
			// time to post more.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A final idle runs whatever the step that met the condition posted; when the condition
		// already holds this is the only step, as in startHome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String latestToast() {
		// Idling first lets toasts still queued on the main looper appear before the latest one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity activity) {
		// Each call takes the next recorded intent off Robolectric's list, so a second call
		// returns a later start, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Act_Yanshi_Home startHome() throws Exception {
		Act_Yanshi_Home home = Robolectric.buildActivity(Act_Yanshi_Home.class).setup().get();
		waitFor(() -> true);
		return home;
	}

	/** The text of a file in the app's internal storage. */
	protected static String internal(String name) {
		return FileUtil.fnReadFileWithoutException(new File(FileUtil.FILE_INTERNAL_PATH, name));
	}

	protected static View findByText(View view, String text) {
		// Matches the whole text exactly and searches depth-first in child order, returning the
		// first hit. Unlike AppStart's collectTexts, it does not check visibility.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger down and up on the view at the given fraction of its width inside its padding. */
	protected static void tapAt(View view, float fraction) {
		assertTrue("view laid out", view.getWidth() > 0);
		// Example: fraction 0.5 on a 300px view with 10px padding on each side taps x = 10 + 0.5 *
		// 280 = 150, at half the view's height.
		float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down at the same point, which completes the tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Installs a file manager: an activity that answers the app's GET_CONTENT intent. */
	protected static void allowFileManager(Activity home) {
		Intent getContent = new Intent(Intent.ACTION_GET_CONTENT).setType("file/*");
		ResolveInfo explorer = new ResolveInfo();
		explorer.activityInfo = new ActivityInfo();
		explorer.activityInfo.packageName = "com.example.files";
		explorer.activityInfo.name = "Picker";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(getContent, explorer);
	}
}
