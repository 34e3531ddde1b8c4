/*
 * Base activity that lays a full-screen colored view over the window in night mode. onStart
 * re-checks BooksSetting each time the activity becomes visible. It then adds or recolors the
 * overlay in night mode, or removes it in day mode, and onDestroy removes it. The overlay is
 * unfocusable and untouchable, so input still reaches the views beneath it.
 */
package cn.welroto.mazi.Yanshi;

import android.graphics.PixelFormat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Setting.BasicSetting;

/**
 * Activity基类，夜间模式下在窗口上覆盖一层夜间主题颜色.
 */
public abstract class AlphaActivity extends AppCompatActivity {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams layoutParams;
	private TextView mTextCoverView;

	/**
	 * Activity显示是后首先更新当前主题
	 */
	@Override
	protected void onStart() {
		super.onStart();
		updateTheme();
	}

	/**
	 * The night overlay goes with the activity, so no window is left behind.
	 */
	@Override
	protected void onDestroy() {
		setDayTheme();
		super.onDestroy();
	}

	protected void updateTheme() {
		BooksSetting booksSetting = BooksSetting.getSetting();
		if (!booksSetting.isNightMode()) {
			setDayTheme();
		} else {
			// The overlay is created once and kept; later calls only recolor it, so a changed
			// night theme shows on the next onStart.
			if (mWindowManager == null || mTextCoverView == null) {
				mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
				layoutParams.gravity = Gravity.BOTTOM;
				mTextCoverView = new TextView(this);
				mTextCoverView.setBackgroundColor(BasicSetting.NightThemeColors[BasicSetting.getSetting().getDefaultNightTheme()]);
				mWindowManager.addView(mTextCoverView, layoutParams);
			}
			mTextCoverView.setBackgroundColor(BasicSetting.NightThemeColors[BasicSetting.getSetting().getDefaultNightTheme()]);
		}
	}

	protected void setDayTheme() {
		if (mWindowManager != null && mTextCoverView != null) {
			mWindowManager.removeView(mTextCoverView);
			// Clearing both fields lets the next updateTheme add a new overlay and keeps
			// removeView from running twice.
			mWindowManager = null;
			mTextCoverView = null;
		}
	}

	/**
	 * Sets the title.
	 * 设置标题栏(titleBarTitle)上的文字
	 */
	protected void setTitle(String title) {
		TextView pageTitle = (TextView) findViewById(R.id.titleBarTitle);
		// Layouts without a titleBarTitle view are left unchanged.
		if (pageTitle != null) {
			pageTitle.setText(title);
		}
	}


}
