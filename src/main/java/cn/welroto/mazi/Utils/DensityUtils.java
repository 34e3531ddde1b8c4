package cn.welroto.mazi.Utils;

/**
 * 屏幕尺寸，由YanshiApp.onCreate()根据DisplayMetrics填写.
 */
public class DensityUtils {
    /**
     * 屏幕宽度(px)
     */
    public static int mScreenWidth;
    /**
     * 屏幕高度(px)
     */
    public static int mScreenHeight;
    /**
     * 屏幕密度(px/dp)
     */
    public static float mDensity;
    /**
     * 标题栏高度(px)
     */
    public static int mYanshiTitlebarHeight;
}
