/*
 * Builds the settings page for reading options, the account and the storage folder. init copies
 * the current BooksSetting values and the system brightness into the controls, then attaches
 * listeners that write each change back to BooksSetting and flush it. Dialogs report back through
 * the fnActionCommit overloads, keyed by a target that is either an ACTION_ constant or a button's
 * view id. Logout is asynchronous and takes two steps: the logout reply triggers a hello call, and
 * the hello outcome is judged by Secure's login state. The storage folder name lives in the
 * "Yanshi" TempStore under "sdcard_path".
 */
package cn.welroto.mazi.Setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welroto.mazi.APIs.APIAsyncCaller;
import cn.welroto.mazi.APIs.APICallback;
import cn.welroto.mazi.APIs.Secure;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Feedback.Act_About_Us;
import cn.welroto.mazi.Feedback.Act_Feedback_Home;
import cn.welroto.mazi.Home.Act_Home_Login;
import cn.welroto.mazi.Home.Act_Launcher;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Surface.DialogConfirmation;
import cn.welroto.mazi.Surface.DialogListView;
import cn.welroto.mazi.Surface.DialogModifyPassword;
import cn.welroto.mazi.Surface.DialogModifyPath;
import cn.welroto.mazi.Utils.BrightnessUtil;
import cn.welroto.mazi.Utils.BugsUtil;
import cn.welroto.mazi.Utils.FileUtil;
import cn.welroto.mazi.Utils.LogUtil;
import cn.welroto.mazi.Utils.RegexUtil;
import cn.welroto.mazi.Utils.TempStore;
import cn.welroto.mazi.Utils.ToastUtil;
import cn.welroto.mazi.View.LineColorPicker;
import cn.welroto.mazi.Yanshi.AlphaActivity;

import java.io.File;

import org.json.JSONException;

public class Act_Setting_Home extends AlphaActivity implements View.OnClickListener,
        APICallback, DialogConfirmation.OnActionResultListener, DialogListView.OnActionResultListener,
        DialogModifyPassword.OnActionResultListener, DialogModifyPath.OnActionResultListener {

    /**
     * Targets passed to the dialogs and matched again in the fnActionCommit overloads to tell
     * which dialog answered.
     */
    private static final int ACTION_LOGOUT = 1;
    private static final int ACTION_SET_TEXTSIZE = 2;
    private static final int ACTION_SET_PASSWORD = 3;

    //设置页面是否在后台
    public static boolean isAct_Setting_HomeInBack =true;

    /**
     * One palette shared by the text-color and background pickers. A color's position in this
     * array is what gets passed to the picker as its selected position.
     */
    private String[] Colors = {"#f44336", "#ff9800", "#ffeb3b", "#4caf50", "#000000", "#DAECFB", "#2196f3", "#9c27b0"};
    private ToggleButton nightModeToggle;
    private ToggleButton sensitiveToggle;
    private SeekBar seekBarTextSize;
    private SeekBar seekBarBrightness;
    private LineColorPicker seekBarBackground;
    private LineColorPicker seekBarTextColor;
    private RelativeLayout about_us;
    private ToggleButton lineIndent;
    private ToggleButton Rotate_Screen_Toggle;
    private ToggleButton UnderLineToggle;
    private TextView tvRootFilePath;

    /**
     * Font Text size.
     */
    private int[] textSizes = {12, 14, 16, 18, 20};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_home);
        init();
    }

    /**
     * The stored values are written into the controls before any listener is attached. That way
     * restoring setChecked and setProgress does not fire the listeners and write the same values
     * back.
     */
    private void init() {
        isAct_Setting_HomeInBack =true;

        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        seekBarTextSize = (SeekBar) findViewById(R.id.setting_item_seekbar_textsize);
        seekBarBrightness = (SeekBar) findViewById(R.id.setting_item_seekbar_brightness);
        seekBarBackground = (LineColorPicker) findViewById(R.id.setting_item_seekbar_background);
        seekBarTextColor = (LineColorPicker) findViewById(R.id.setting_item_seekbar_textcolor);
        about_us = (RelativeLayout) findViewById(R.id.setting_item_about_us);
        findViewById(R.id.setting_item_feedback).setOnClickListener(this);
        tvRootFilePath = (TextView) findViewById(R.id.btnSetting_File_Store_Path);
        sensitiveToggle = (ToggleButton) findViewById(R.id.setting_item_option_toggle_sensitive);
        Rotate_Screen_Toggle = (ToggleButton) findViewById(R.id.btnSetting_Reading_Rotate_Screen);
        nightModeToggle = (ToggleButton) findViewById(R.id.btnSetting_Reading_Night_Theme);
        UnderLineToggle = (ToggleButton) findViewById(R.id.btnSetting_Mazi_Text_Underline);
        lineIndent = (ToggleButton) findViewById(R.id.btnSetting_Mazi_line_indent);
        this.about_us.setOnClickListener(this);

        BooksSetting booksSetting = BooksSetting.getSetting();
        int textColor = booksSetting.getTextColor();
        // Yields -1 when the stored color is not in the palette.
        int index_textColor = getTextColorIndex(textColor);

        seekBarTextColor.setSelectedColorPosition(index_textColor);

        int textSize = booksSetting.getTextSize();
        // Converts a size to a seek bar position, for example 16 gives progress 40.
        int index_textSize = getTextSizeIndex(textSize);
        this.seekBarTextSize.setProgress(index_textSize);

        int background = booksSetting.getBackground();
        int index_background = getTextBgIndex(background);
        seekBarBackground.setSelectedColorPosition(index_background);

        int brightnessValue = BrightnessUtil.getSystemBrightness(this.getApplicationContext());
        // The bar covers the system's 0..255 brightness.
        this.seekBarBrightness.setMax(255);
        this.seekBarBrightness.setProgress(brightnessValue);

        sensitiveToggle.setChecked(booksSetting.isCheckSensitiveWord());

        nightModeToggle.setChecked(booksSetting.isNightMode());

        Rotate_Screen_Toggle.setChecked(booksSetting.isHorizontalScreen());

        // When no folder has been chosen yet, the default folder name is shown.
        String sdcardPath = TempStore.getStore(this, "Yanshi")
                .getString("sdcard_path", "言士创作的小说");
        this.tvRootFilePath.setText(sdcardPath);

        UnderLineToggle.setChecked(booksSetting.isOpenEditTextUnderLine());

        lineIndent.setChecked(booksSetting.isLineIndent());

        this.seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // If the system is in automatic brightness, it is switched off before the manual
                // value is written, and "isAutoBrightness" is recorded as true in TempStore. This
                // check repeats on every progress change.
                if (BrightnessUtil.isAutoBrightness(getContentResolver())) {
                    TempStore tempStore;
                    tempStore = TempStore.getStore(Act_Setting_Home.this, "Yanshi");
                    BrightnessUtil.closeAutoBrightness(Act_Setting_Home.this);
                    tempStore.setBoolean("isAutoBrightness", true);
                }
                BrightnessUtil.saveBrightness(getContentResolver(), progress);
            }
        });
        this.seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is saved only when the drag ends, bucketed by getTextSizeValue, so
                // progress 47 stores 16.
                int textSize = getTextSizeValue(seekBar.getProgress());
                BooksSetting booksSetting = BooksSetting.getSetting();
                booksSetting.setTextSize(textSize);
                booksSetting.flush();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        this.seekBarBackground.setOnColorChangedListener(new LineColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                BooksSetting booksSetting = BooksSetting.getSetting();
                booksSetting.setBackground(color);
                booksSetting.flush();
            }
        });

        this.seekBarTextColor.setOnColorChangedListener(new LineColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                BooksSetting booksSetting = BooksSetting.getSetting();
                booksSetting.setTextColor(color);
                booksSetting.flush();
            }
        });

        this.sensitiveToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BooksSetting booksSetting = BooksSetting.getSetting();
                booksSetting.setCheckSensitiveWord(isChecked);
                booksSetting.flush();
            }
        });

        this.Rotate_Screen_Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rotate_screen();
            }
        });

        this.nightModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingNightMode();
            }
        });

        this.UnderLineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BooksSetting booksSetting = BooksSetting.getSetting();
                booksSetting.setOpenEditTextUnderLine(isChecked);
                booksSetting.flush();
            }
        });

        this.lineIndent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLineIndent();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_item_feedback:
                startActivity(new Intent(this, Act_Feedback_Home.class));
                break;
            case R.id.setting_item_about_us:
                Intent i = new Intent();
                i.setClass(this, Act_About_Us.class);
                startActivity(i);
                break;
            case R.id.tTitleBarIconLeft:
                finish();
                break;
        }
    }

    /**
     * 点击了"修改密码..."按钮
     *
     * @param view onClick-View
     */
    public void btnSettingAccountAlterPassword(View view) {
        // When logged in, this opens the password dialog. Otherwise a confirmation opens whose
        // target is this button's id, and on commit fnActionCommit(int) sends the user to the
        // login page.
        if (Secure.getSecure().isLoggedIn()) {
            DialogModifyPassword.newDialog(this, ACTION_SET_PASSWORD).init("修改密码")
                    .setOnActionResultListener(this).show();
        } else {
            DialogConfirmation.newDialog(this, R.id.btnSettingAccountAlterPassword).init("您还没有登录，现在登录吗？")
                    .setOnActionResultListener(this).show();
        }
    }

    /**
     * The list dialog's chosen index is used directly as an index into textSizes. The string
     * array's entries must therefore follow the same order as textSizes.
     */
    public void btnSettingMaziSetTextSize(View view) {
        DialogListView dialog = DialogListView.newDialog(this, ACTION_SET_TEXTSIZE);
        dialog.init(getResources().getStringArray(R.array.dialog_setting_textsize))
                .setOnActionResultListener(this).show();
    }

    /**
     * 点击了"注销"按钮
     *
     * @param view onClick-View
     */
    public void btnSettingAccountLogout(View view) {
        // Same split as for the password: a logged-in user confirms the logout, anyone else is
        // offered the login page.
        if (Secure.getSecure().isLoggedIn()) {
            DialogConfirmation.newDialog(this, ACTION_LOGOUT).init("确定注销吗？")
                    .setOnActionResultListener(this).show();
        } else {
            DialogConfirmation.newDialog(this, R.id.btnSettingAccountLogout).init("您还没有登录，现在登录吗？")
                    .setOnActionResultListener(this).show();
        }
    }

    public void btnSettingFileStorePath(View view) {
        DialogModifyPath dialog = DialogModifyPath.fnNewDialog(view.getContext());
        dialog.setOnActionResultListener(this);
        dialog.show();
    }

    /**
     * Handles replies from APIAsyncCaller. "logout" leads to a "hello" call, "hello" decides
     * success from the local login state, and any other method name is ignored.
     */
    @Override
    public void onResponse(String method, String data) {
        switch (method) {
            case "logout":
                //注销返回后，用hello确认登录状态
                APIAsyncCaller.hello(this);
                break;
            case "hello":
                //如果hello回调确认注销成功
                if (!Secure.getSecure().isLoggedIn()) {
                    ToastUtil.fnToast(this, getString(R.string.toast_setting_logging_out_succeeded));
                    finish();
                    // The page finishes and the launcher is started, so the user restarts from
                    // Act_Launcher once logged out.
                    startActivity(new Intent(this,Act_Launcher.class));
                } else {
                    ToastUtil.fnToast(this, getString(R.string.toast_setting_logging_out_failed));
                    BugsUtil.fnLogBug("Act_Setting_Home.onResponse()-> logout failed!");
                }
                break;
            case "upd_cinfo":
                break;
        }
    }

    /**
     * A failed logout request only shows a toast. A failed hello is judged just like a successful
     * one, by Secure's login state.
     */
    @Override
    public void onError(String method, String errInfo) {
        switch (method) {
            case "logout":
                ToastUtil.fnToast(this, getString(R.string.toast_setting_logging_out_failed));
                break;
            case "hello":
                if (!Secure.getSecure().isLoggedIn()) {
                    ToastUtil.fnToast(this, getString(R.string.toast_setting_logging_out_succeeded));
                    finish();
                    startActivity(new Intent(this,Act_Launcher.class));
                } else {
                    ToastUtil.fnToast(this, getString(R.string.toast_setting_logging_out_failed));
                    BugsUtil.fnLogBug("Act_Setting_Home.onError()-> should not happen!");
                }
                break;
        }
    }

    /**
     * Linear search of the palette, parsing each hex string; returns -1 when no entry matches.
     */
    private int getTextColorIndex(int textColor) {
        for (int i = 0; i < Colors.length; i++) {
            if (textColor == Color.parseColor(Colors[i])) {
                return i;
            }
        }
        return -1;
    }

    private int getTextBgIndex(int bgColor) {
        for (int i = 0; i < Colors.length; i++) {
            if (bgColor == Color.parseColor(Colors[i])) {
                return i;
            }
        }
        // White is checked only after the palette and maps to position 5, the same position as
        // "#DAECFB".
        if (bgColor == Color.WHITE){
            return 5;
        }
        return -1;
    }

    /**
     * Maps each size to its progress, for example 18 gives 60; a size outside textSizes gives 100.
     */
    private int getTextSizeIndex(int textSize) {
        return textSize == textSizes[0] ?
                0 : textSize == textSizes[1] ?
                20 : textSize == textSizes[2] ?
                40 : textSize == textSizes[3] ?
                60 : textSize == textSizes[4] ?
                80 : 100;
    }

    /**
     * The inverse bucketing: 0 to 19 gives 12, 20 to 39 gives 14, and so on, with 80 or more
     * giving 20. For example getTextSizeIndex(14) is 20 and getTextSizeValue(20) is 14 again; an
     * unknown size, placed at 100, reads back as 20.
     */
    private int getTextSizeValue(int value) {
        return value >= 0 && value < 20 ?
                textSizes[0] : value >= 20 && value < 40 ?
                textSizes[1] : value >= 40 && value < 60 ?
                textSizes[2] : value >= 60 && value < 80 ?
                textSizes[3] : textSizes[4];
    }



    @Override
    public void fnActionCommit(int target) {
        switch (target) {
            case ACTION_LOGOUT:
                //开始执行注销
                APIAsyncCaller.logout(this);
                break;
            case R.id.btnSettingAccountAlterPassword:
                startActivity(new Intent(this, Act_Home_Login.class));
                finish();
                break;
            case R.id.btnSettingAccountLogout:
                startActivity(new Intent(this, Act_Home_Login.class));
                finish();
                break;
        }
    }

    @Override
    public void fnActionCommit(int target, int index) {
        switch (target) {
            case ACTION_SET_TEXTSIZE:
                LogUtil.console("Index: " + index);
                BooksSetting booksSetting = BooksSetting.getSetting();
                booksSetting.setTextSize(textSizes[index]);
                booksSetting.flush();
                // Keeps the bar in step with the chosen size, for example index 3 stores 18 and
                // moves the bar to 60.
                seekBarTextSize.setProgress(getTextSizeIndex(textSizes[index]));
                break;
        }
    }

    @Override
    public void fnActionCancel(int target) {

    }

    @Override
    public void fnActionCommit(int target, String input, String confirmInput) {
        switch (target) {
            case ACTION_SET_PASSWORD:
                if (!RegexUtil.isPasswordOK(input)) {
                    ToastUtil.fnToast(this, getResources().getString(R.string.toast_secure_please_check_your_password));
                    break;
                }
                if (!input.equals(confirmInput)) {
                    ToastUtil.fnToast(this, "Index: 密码不相同相同，请重新输入");
                    break;
                }
                try {
                    APIAsyncCaller.updPassword(this, input, confirmInput);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.fnToast(this, "服务器异常");
                }
                break;
        }
    }

    /**
     * Reads the toggle's current state and stores it as the horizontal-screen flag.
     */
    private void rotate_screen() {
        if (this.Rotate_Screen_Toggle.isChecked()) {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setHorizontalScreen(true);
            booksSetting.flush();
        } else {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setHorizontalScreen(false);
            booksSetting.flush();
        }
    }

    /**
     * Stores the night-mode flag and flushes it, then calls updateTheme.
     */
    private void settingNightMode() {
        if (this.nightModeToggle.isChecked()) {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setNightMode(true);
            booksSetting.flush();
        } else {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setNightMode(false);
            booksSetting.flush();
        }
        updateTheme();
    }


    @Override
    protected void updateTheme() {
        super.updateTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Moves the root folder under FILE_SDCARD_PATH to the new name. The result of renameTo is not
     * checked, and mkdirs makes sure the new folder exists either way. The old folder is never
     * deleted: when the rename fails, or the name is unchanged, it still holds the backups. The
     * stored key and the label change only after the files have been handled.
     */
    @Override
    public void fnActionCommit(String filePath) {
        // The old folder name is read before "sdcard_path" is overwritten at the end, so that read
        // must stay first. For example, with "a" stored and "b" chosen, FILE_SDCARD_PATH/a is
        // renamed to FILE_SDCARD_PATH/b.
        TempStore tempStore = TempStore.getStore(this, "Yanshi");
        String sourceFileName = FileUtil.FILE_SDCARD_PATH + "/" + tempStore.getString("sdcard_path", "言士创作的小说");
        String newPath = FileUtil.FILE_SDCARD_PATH + "/" + filePath;
        File sourceFile = new File(sourceFileName);
        File newFile = new File(newPath);
        sourceFile.renameTo(newFile);
        newFile.mkdirs();
        tempStore.setString("sdcard_path", filePath);
        this.tvRootFilePath.setText(filePath);
    }

    @Override
    public void fnActionCancel() {

    }

    /**
     * Reads the toggle's current state and stores it as the line-indent flag.
     */
    private void setLineIndent() {
        if (this.lineIndent.isChecked()) {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setLineIndent(true);
            booksSetting.flush();
        } else {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setLineIndent(false);
            booksSetting.flush();
        }
    }
}
