/*
 * Reads and writes the system screen brightness and its auto mode through Settings.System, and
 * uses them to enter and leave night reading. settingNightMode turns auto mode off, saves the
 * current brightness and auto flag in the "Yanshi" TempStore unless night mode is already on, and
 * then applies the night brightness. recoverScreenBrightness reads those saved values back and
 * restores them, so it relies on an earlier settingNightMode call.
 */
package cn.welroto.mazi.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import cn.welroto.mazi.Book.BooksSetting;
import cn.welroto.mazi.Setting.BasicSetting;

public class BrightnessUtil {

    //获取系统的当前屏幕亮度
    public static int getSystemBrightness(Context context) {

        // -1 is returned when the setting cannot be read.
        int systemBrightness = -1;
        try {
            systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    //判断系统的是否是自动调节屏幕亮度模式
    public static boolean isAutoBrightness(ContentResolver aContentResolver) {
        boolean automaticBrightness = false;
        try {
            // A missing or unreadable mode setting counts as manual, so false is returned.
            automaticBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return automaticBrightness;
    }

    //关闭亮度自动调节
    public static void closeAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    //开启亮度自动调节
    public static void openAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    // 保存当前的屏幕亮度值，并使之生效
    public static void saveBrightness(ContentResolver resolver, int brightness) {
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        // Notifying the brightness URI lets observers of that setting pick up the new value.
        resolver.notifyChange(uri, null);
    }

    //进入夜间阅读设置亮度
    public static void settingNightMode(Context context,ContentResolver contentResolver){

        boolean isAutoBrightness = false;

        // Auto mode is switched off first so that the fixed night brightness set below is used,
        // and the flag records that it must be switched back on later.
        if (isAutoBrightness(contentResolver)) {
            closeAutoBrightness(context);
            isAutoBrightness = true;
        }

        int brightness = getSystemBrightness(context);

        //若当前不是夜间模式则保存
        if (!BooksSetting.getSetting().isNightMode()){
            TempStore tempStore = TempStore.getStore(context,"Yanshi");
            tempStore.setInt(Settings.System.SCREEN_BRIGHTNESS,brightness);
            tempStore.setBoolean("isAutoBrightness",isAutoBrightness);
        }

        saveBrightness(contentResolver,BasicSetting.NIGHT_Brightness);

    }

    //离开夜间阅读设置亮度
    public static int recoverScreenBrightness(Context context,ContentResolver contentResolver){

        TempStore tempStore = TempStore.getStore(context,"Yanshi");

        int brightness = tempStore.getInt(Settings.System.SCREEN_BRIGHTNESS);
        boolean isAutoBrightness = tempStore.getBoolean("isAutoBrightness");

        saveBrightness(contentResolver, brightness);
        // Auto mode is turned back on only if it was on when night mode began.
        if (isAutoBrightness)
            openAutoBrightness(context);

        return brightness;
    }


}
