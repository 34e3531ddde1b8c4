/*
 * Builds a per-book writing settings screen and applies each change as it is made. init reads the
 * book's own BookSetting, or the shelf-wide BooksSetting while the book has never been changed,
 * and turns each value into a picker index or seek-bar position before any listener is attached.
 * The color, text-size, sensitive-word and underline listeners call informChanged first, which
 * seeds the book's setting from the shelf and marks it changed, then save their one value through
 * BooksSettingLibrary under the book id. Rotation, night mode and line indent always read and
 * write the shared BooksSetting instead. Brightness goes to the system setting, and the header
 * shows the date and word counts from TimeUtil.
 */
package cn.welroto.mazi.Mazi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.welroto.mazi.Book.BookSetting;
import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Book.BooksSettingLibrary;
import cn.welroto.mazi.R;
import cn.welroto.mazi.Utils.BrightnessUtil;
import cn.welroto.mazi.Utils.TempStore;
import cn.welroto.mazi.Utils.TimeUtil;
import cn.welroto.mazi.View.LineColorPicker;
import cn.welroto.mazi.Yanshi.AlphaActivity;

public class Act_Mazi_Setting extends AlphaActivity implements View.OnClickListener {

    //文字颜色与背景颜色选择器
    private LineColorPicker textColorPicker, bgColorPicker;
    private SeekBar textSizeSeekBar;
    private SeekBar brightnessSeekBar;
    private ToggleButton sensitiveToggle;
    private ToggleButton nightModeToggle;                       //夜间模式
    private ToggleButton Rotate_Screen_Toggle;                  //屏幕旋转开关
    private ToggleButton lineIndent;                            //换行缩进
    /**
     * The position in this array is what getTextColorIndex and getTextBgIndex return and what is
     * passed to setSelectedColorPosition, so reordering it changes which picker entry a stored
     * color selects.
     */
    private String colors[] = {"#f44336", "#ff9800", "#ffeb3b", "#4caf50", "#000000", "#DAECFB", "#2196f3", "#9c27b0"};
    /**
     * Each size owns a seek-bar band of 20: size i is shown at progress 20*i, and any progress
     * from 20*i up to 20*i+19 maps back to it (80 to 100 gives 20).
     */
    private int[] textSizes = {12, 14, 16, 18, 20};
    private ToggleButton UnderLineToggle;
    private BookSetting bookSetting;
    /**
     * Book id from the "bookId" extra, -1 when the extra is absent; it is passed unchanged to
     * BooksSettingLibrary.get and to every save below.
     */
    private long bid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mazi_setting);
        init();

    }


    //初始化控件、显示当前设置并注册监听
    private void init() {
        bid = getIntent().getLongExtra("bookId", -1);
        findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        bgColorPicker = (LineColorPicker) findViewById(R.id.setting_item_seekbar_background);
        textColorPicker = (LineColorPicker) findViewById(R.id.setting_item_seekbar_textcolor);
        textSizeSeekBar = (SeekBar) findViewById(R.id.setting_item_seekbar_textsize);
        brightnessSeekBar = (SeekBar) findViewById(R.id.setting_item_seekbar_brightness);
        sensitiveToggle = (ToggleButton) findViewById(R.id.setting_item_option_toggle_sensitive);
        Rotate_Screen_Toggle = (ToggleButton) findViewById(R.id.btnSetting_Reading_Rotate_Screen);
        nightModeToggle = (ToggleButton) findViewById(R.id.btnSetting_Reading_Night_Theme);
        UnderLineToggle = (ToggleButton) findViewById(R.id.btnSetting_Mazi_Text_Underline);
        lineIndent = (ToggleButton) findViewById(R.id.btnSetting_Mazi_line_indent);
        // These four TextViews are declared near the end of the class; initMaziTextNum depends on
        // them being found here first.
        todayDate = (TextView) findViewById(R.id.setting_item_toady_date);
        totalDate = (TextView) findViewById(R.id.setting_item_total_date);
        todayMaziNum = (TextView) findViewById(R.id.setting_item_today_mazi_num);
        totalMaziNum = (TextView) findViewById(R.id.setting_item_total_mazi_num);

        initMaziTextNum();

        //获取本书的设置
        bookSetting = BooksSettingLibrary.get(bid);
        //若没有设置，则使用书架的设置
        if (!bookSetting.isChanged()) {
            BooksSetting booksSetting = BooksSetting.getSetting();

            //BookTextColor
            int textColor = booksSetting.getTextColor();
            // A color that is not in colors gives -1, which is passed straight to the picker.
            int textColorIndex = getTextColorIndex(textColor);
            textColorPicker.setSelectedColorPosition(textColorIndex);

            //text size
            int textSize = booksSetting.getTextSize();
            int textSizeIndex = getTextSizeIndex(textSize);

            // The size becomes a position, not a value: 16 is textSizes[2], so the bar is set to
            // 40.
            textSizeSeekBar.setProgress(textSizeIndex);

            //BookTextBg
            int textBg = booksSetting.getBackground();
            int textBgIndex = getTextBgIndex(textBg);
            bgColorPicker.setSelectedColorPosition(textBgIndex);
            //亮度调节
            int brightnessValue = BrightnessUtil.getSystemBrightness(getApplicationContext());
            // The max is raised to the system's 255 before setProgress, so no brightness value is
            // clamped.
            brightnessSeekBar.setMax(255);
            brightnessSeekBar.setProgress(brightnessValue);
            //敏感词检测
            sensitiveToggle.setChecked(booksSetting.isCheckSensitiveWord());
            UnderLineToggle.setChecked(booksSetting.isOpenEditTextUnderLine());
        } else {
            //BookTextColor
            int textColor = bookSetting.getTextColor();
            int textColorIndex = getTextColorIndex(textColor);
            textColorPicker.setSelectedColorPosition(textColorIndex);

            //text size
            int textSize = bookSetting.getTextSize();
            int textSizeIndex = getTextSizeIndex(textSize);

            textSizeSeekBar.setProgress(textSizeIndex);

            //BookTextBg
            int textBg = bookSetting.getBackground();
            int textBgIndex = getTextBgIndex(textBg);
            bgColorPicker.setSelectedColorPosition(textBgIndex);
            // Brightness is read from the system in both branches, because it is never stored per
            // book.
            int brightnessValue = BrightnessUtil.getSystemBrightness(getApplicationContext());
            brightnessSeekBar.setMax(255);
            brightnessSeekBar.setProgress(brightnessValue);
            //敏感词检测
            sensitiveToggle.setChecked(bookSetting.isCheckSensitiveWord());
            UnderLineToggle.setChecked(bookSetting.isOpenEditTextUnderLine());
        }
        // These three toggles are shelf-wide, so they are set the same way whichever branch ran
        // above.
        BooksSetting booksSetting = BooksSetting.getSetting();
        Rotate_Screen_Toggle.setChecked(booksSetting.isHorizontalScreen());
        nightModeToggle.setChecked(booksSetting.isNightMode());
        lineIndent.setChecked(booksSetting.isLineIndent());

        //颜色选择后保存到本书设置
        bgColorPicker.setOnColorChangedListener(new LineColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                informChanged();
                BooksSettingLibrary.fnSaveBookTextBg(bid, color);

            }
        });
        textColorPicker.setOnColorChangedListener(new LineColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                informChanged();
                BooksSettingLibrary.fnSaveBookTextColor(bid, color);
            }
        });

        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The size is saved only when the finger lifts, not on every step. For example,
            // progress 47 falls in the 40 to 59 band and saves 16.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                informChanged();
                int textSize = getTextSizeValue(seekBar.getProgress());
                BooksSettingLibrary.fnSaveBookTextSize(bid, textSize);
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike text size, brightness is saved on every progress step, and each step also
                // marks the book as changed.
                informChanged();
                // If the system is in automatic mode it is switched off first, and the "Yanshi"
                // TempStore records that it had been on.
                if (BrightnessUtil.isAutoBrightness(getContentResolver())) {
                    TempStore tempStore = TempStore.getStore(Act_Mazi_Setting.this, "Yanshi");
                    BrightnessUtil.closeAutoBrightness(Act_Mazi_Setting.this);
                    tempStore.setBoolean("isAutoBrightness", true);
                }
                // The progress, from 0 to 255 because of the max set in init, is written as the
                // system brightness.
                BrightnessUtil.saveBrightness(getContentResolver(), progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        sensitiveToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                informChanged();
                BooksSettingLibrary.fnSaveBookCheckSensitiveWord(bid, isChecked);
            }

        });
        // Rotation, night mode and line indent write only to the shelf-wide setting, so they never
        // call informChanged.
        Rotate_Screen_Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rotate_screen();
            }
        });
        nightModeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingNightMode();
            }
        });

        UnderLineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                informChanged();
                BooksSettingLibrary.fnSaveBookOpenUnderLine(bid, isChecked);
            }
        });

        lineIndent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLineIndent();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left icon is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.tTitleBarIconLeft:
                finish();
                break;

        }
    }

    /**
     * Linear search that parses each hex string on every call and compares it with the packed
     * color int; returns the first match or -1.
     */
    private int getTextColorIndex(int textColor) {
        for (int i = 0; i < colors.length; i++) {
            if (textColor == Color.parseColor(colors[i])) {
                return i;
            }
        }
        return -1;
    }

    private int getTextBgIndex(int bgColor) {
        for (int i = 0; i < colors.length; i++) {
            if (bgColor == Color.parseColor(colors[i])) {
                return i;
            }
        }
        // White has no entry of its own, so a stored white background selects position 5, the
        // "#DAECFB" entry.
        if (bgColor == Color.WHITE) {
            return 5;
        } else {
            return -1;
        }
    }

    /**
     * Returns a seek-bar position, not an array index. A size outside textSizes, such as 15, gives
     * 100, which getTextSizeValue reads back as 20 if the bar is later released there.
     */
    private int getTextSizeIndex(int textSize) {
        if (textSize == textSizes[0]) {
            return 0;
        } else if (textSize == textSizes[1]) {
            return 20;
        } else if (textSize == textSizes[2]) {
            return 40;
        } else if (textSize == textSizes[3]) {
            return 60;
        } else if (textSize == textSizes[4]) {
            return 80;
        } else {
            return 100;
        }
    }

    /**
     * The inverse of getTextSizeIndex, using 20-wide bands. Anything at or above 80, including
     * 100, gives the largest size.
     */
    private int getTextSizeValue(int index) {
        if (index >= 0 && index < 20) {
            return textSizes[0];
        } else if (index >= 20 && index < 40) {
            return textSizes[1];
        } else if (index >= 40 && index < 60) {
            return textSizes[2];
        } else if (index >= 60 && index < 80) {
            return textSizes[3];
        } else {
            return textSizes[4];
        }
    }

    /**
     * Marks the book as having its own settings and writes that flag out. Without it, init would
     * keep showing the shelf defaults. The first time, the book starts from the shelf values that
     * the screen showed; each listener then saves its one change over them.
     */
    private void informChanged() {
        if (!bookSetting.isChanged()) {
            BooksSetting booksSetting = BooksSetting.getSetting();
            bookSetting.setTextColor(booksSetting.getTextColor());
            bookSetting.setBackground(booksSetting.getBackground());
            bookSetting.setTextSize(booksSetting.getTextSize());
            bookSetting.setCheckSensitiveWord(booksSetting.isCheckSensitiveWord());
            bookSetting.setOpenEditTextUnderLine(booksSetting.isOpenEditTextUnderLine());
        }
        bookSetting.setChanged(true);
        // Flushed on every call, even when the book was already changed, so each listener persists
        // the flag before its own save.
        bookSetting.flush();
    }

    /**
     * Reads the toggle's current state rather than the listener's argument, then stores it
     * shelf-wide and flushes.
     */
    private void rotate_screen() {
        if (Rotate_Screen_Toggle.isChecked()) {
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
     * The flag is flushed before updateTheme runs.
     */
    private void settingNightMode() {
        if (nightModeToggle.isChecked()) {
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

    /**
     * Stores the toggle state as the shelf-wide line-indent flag.
     */
    private void setLineIndent() {
        if (lineIndent.isChecked()) {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setLineIndent(true);
            booksSetting.flush();
        } else {
            BooksSetting booksSetting = BooksSetting.getSetting();
            booksSetting.setLineIndent(false);
            booksSetting.flush();
        }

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

    private TextView todayDate, totalDate, todayMaziNum, totalMaziNum;

    /**
     * Today's date in "yyyy.MM.dd" form, the count of consecutive writing days, and today's and
     * total word counts, all from TimeUtil.
     */
    private void initMaziTextNum() {
        todayDate.setText(TimeUtil.fnFormatTime("yyyy.MM.dd") + " | 今天");
        totalDate.setText("已经连续码字" + TimeUtil.getAppThoughTime(this) + "天");
        todayMaziNum.setText(TimeUtil.getTodayMaziNum(this) + "字");
        totalMaziNum.setText(TimeUtil.getTotalMaziNum(this) + "字");
    }
}
