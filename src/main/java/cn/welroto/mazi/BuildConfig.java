package cn.welroto.mazi;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
