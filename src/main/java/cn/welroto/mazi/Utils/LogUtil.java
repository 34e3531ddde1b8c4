/*
 * Appends text to log files under external storage and mirrors messages to Android's log. Each
 * instance opens its own appending writer in the constructor, and log and logLine write through
 * it. If opening fails, the writer stays null and writes return false instead of throwing. The
 * static logLineWithTime creates one shared instance on first call, then adds a timestamp to the
 * front of each line. close releases an instance's writer.
 */
package cn.welroto.mazi.Utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	/**
	 * 默认采用的正常显示TIME的格式
	 */
	public final static String NORMAL_FORMAT="EEE, MMM dd, yyyy hh:mm:ss a";
	/**
	 * 默认采用的编码格式
	 */
	public static String charset = "utf-8";
	//采用: 外部存储根目录名
	public static String sdSDCard = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	//采用: <外部存储>/Fisher/App目录名
	public static String sdAPP = sdSDCard + "/Fisher/App";
	//采用: <外部存储>/Fisher/App/Log目录名
	public static String sdAPPLog = sdAPP + "/Log";
	private static LogUtil logUtil;
	/**
	 * Null whenever opening the file failed; log and close both check it before use.
	 */
	private OutputStreamWriter osw = null;
	private final SimpleDateFormat format = new SimpleDateFormat(NORMAL_FORMAT);

	private LogUtil(String logFileName) {
		try {
			// Names without a leading '/' are relative, so "a.log" becomes sdAPPLog + "/a.log".
			if (!logFileName.startsWith("/"))
				logFileName = LogUtil.sdAPPLog + "/" + logFileName;
			// 建立父目录文件
			if (new File(logFileName).getParentFile().exists()
					|| new File(logFileName).getParentFile().mkdirs()) {
				// Append mode (true) keeps the file's existing content and adds new text at its
				// end.
				osw = new OutputStreamWriter(new FileOutputStream(logFileName,
						true), charset);
			}
		} catch (Exception ex) {
			// Failures are swallowed here; osw then stays null, so later writes return false.
			ex.printStackTrace();
		}
	}

	public static LogUtil getLog(String logFileName) {
		return new LogUtil(logFileName);
	}

	public static boolean logLineWithTime(String output) {
		console(output);
		// The shared instance is built on first use and reused afterwards, so timestamped lines
		// from one run go to one file named with that first call's millisecond time.
		if (logUtil == null)
			logUtil = new LogUtil("Log-" + System.currentTimeMillis() + ".log"); // 如果没有初始化就初始化一个
		return logUtil.log(logUtil.format.format(new Date()) + " -> " + output
				+ "\r\n");
	}

	/**
	 * @param output
	 *           需要写入的正文信息.
	 * @return 标记该写入是否成功.
	 */
	public boolean logLine(String output) {
		return log(output + "\r\n");
	}

	public boolean log(String output) {
		boolean saved = false;
		if (osw != null) {
			try {
				osw.write(output);
				// Flushing after each write puts the text in the file without waiting for close.
				osw.flush();
				saved = true;
			} catch (java.io.IOException ex) {
				ex.printStackTrace();
			}
		}
		return saved;
	}

	public boolean close() {
		boolean closed = false;
		try {
			if (osw != null)
				osw.close();
			// Also returns true when no writer was ever opened.
			closed = true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return closed;
	}

	public static String console(String output) {
		// Appending "" turns a null message into the text "null".
		Log.i("LogUtil -->> ", output + "");
		return output;
	}

	public static String fnWarning(String output) {
		Log.w("Warning ->> ", output);
		return output;
	}

}
