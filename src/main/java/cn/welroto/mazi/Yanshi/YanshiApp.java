/*
 * Runs once at process start, before any activity. It keeps the application Context in a static
 * field for getContext(), gives FileUtil its storage paths and fills DensityUtils from the display
 * metrics.
 */
package cn.welroto.mazi.Yanshi;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import cn.welroto.mazi.Utils.DensityUtils;
import cn.welroto.mazi.Utils.FileUtil;

/**
 * 应用入口：保存全局Context，初始化内部路径、SD卡根目录和屏幕尺寸.
 */
public class YanshiApp extends Application {

	private static Context context;

	/**
	 * 标题栏高度(dp)
	 */
	private static final int TITLEBAR_HEIGHT_DP = 48;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		// FileUtil adds the "/" itself, so the path is stored without a trailing slash.
		FileUtil.FILE_INTERNAL_PATH = getFilesDir().getAbsolutePath();
		FileUtil.initRootFilePath(this);

		// Set here, before any activity loads, because Act_Mazi_Home, Frag_Mazi_BookList and
		// Adapter_BookList read these values in their static initialisers.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DensityUtils.mScreenWidth = dm.widthPixels;
		DensityUtils.mScreenHeight = dm.heightPixels;
		DensityUtils.mDensity = dm.density;
		// Example: at density 3.0 the 48dp title bar is stored as 144 px; the cast drops any
		// fraction.
		DensityUtils.mYanshiTitlebarHeight = (int) (TITLEBAR_HEIGHT_DP * dm.density);
	}

	public static Context getContext() {
		// Null until onCreate has run.
		return context;
	}
}
