/*
 * Writes leveled log lines to an optional file and to the Android log. initLog opens one
 * append-mode file named for the current day and sets the level. Every log call then drops
 * messages above logLevel and formats the rest with level name, timestamp and tag. It writes and
 * flushes them to the file if one is open, and echoes them to the console when LOG_TO_CONSOLE is
 * set. clearExpiredLogs prunes older dated files that share the base name.
 */
package cn.jj.sdkcomtools.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import cn.jj.analytics.utils.FileUtils;

public class LogUtils {
	// 日志级别
	public static final int Error = 0;
	public static final int Warnning = 1;
	public static final int Info = 2;
	public static final int Detail = 3;		// 详细 info
	public static final int MoreDetail = 4;
		
	public static boolean LOG_TO_CONSOLE = true;		
	/**
	 * Messages whose level number is above this are dropped. At the default Info, logII and logIII
	 * calls are discarded while logE, logW and logI pass.
	 */
	public static int logLevel = Info;
	
	public static boolean initLog(String logFileName, int level) {
		// A second call keeps the first file and level and still reports success.
		if (mainLog != null) {
			return true;
		}
		
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The date suffix is fixed when the file opens, so a process running past midnight keeps
		// writing to the file named for the day it started.
		logPath = logFileName + "-" + dateFormat.format(new Date());
		logLevel = level;
		
		try {
			File file = new File(logPath);		
			FileUtils.createParentDir(logPath);
			FileOutputStream fos = new FileOutputStream(file, true);
			mainLog = new PrintWriter(fos);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} 		
		return false;
	}
	
	public static void uninit() {
		if (mainLog != null) {
			mainLog.flush();
			mainLog.close();
			mainLog = null;
		}
	}
		
	public static void logE(String tag, String... args) {
		log(Error, tag, args);
	}
	
	public static void logW(String tag, String... args) {
		log(Warnning, tag, args);
	}

	public static void logI(String tag, String... args) {
		log(Info, tag, args);
	}
	
	public static void logII(String tag, String... args) {
		log(Detail, tag, args);
	}
	
	public static void logIII(String tag, String... args) {
		log(MoreDetail, tag, args);
	}
	
	private static void log(int level, String tag, String... args) {	
		if (level > logLevel) {
			return;
		}
		
		String time;
		synchronized (dateFormat) {
			time = dateFormat.format(new Date());
		}
		String content = "";
		
		if (args != null) {
			for (int i=0;i<args.length;i++) {
				// Arguments are joined with a comma and a space, so logE(tag, "a", "b") logs "a,
				// b".
				content += args[i];
				if (i != args.length -1) {
					content += ", ";
				}
			}
		}
		String logContent = StringUtils.format("[%s] [%s] [%s] %s", 
				levelToString(level), time, tag, content);
		if (mainLog != null) {
			mainLog.println(logContent);
			// Flushing after every line keeps the file complete if the process dies.
			mainLog.flush();
		}
		
		if (LOG_TO_CONSOLE) {
			logToConsole(level, tag, content);
		}
	}
	
	private static void logToConsole(int level, String tag, String content) {
		switch (level) {
		case Error:
			android.util.Log.e(tag, content);
			break;
		case Warnning:
			android.util.Log.w(tag, content);
			break;
		case Info:
			android.util.Log.i(tag, content);
			break;
		case Detail:
			android.util.Log.i(tag, content);
			break;
        case MoreDetail:
            android.util.Log.i(tag, content);
            break;
		default:
			android.util.Log.w(tag, content);
		}
	}
	
	private static String levelToString(int level) {
		String retValue = "";
        switch (level) {
        case Error:
            retValue = "ERROR";
            break;
        case Warnning:
            retValue = "WARN ";
            break;
        case Info:
            retValue = "INFO ";
            break;
        case Detail:
            retValue = "INFO2";
            break;
        case MoreDetail:
            retValue = "INFO3";
            break;
        default:
            retValue = " N/A ";
        }
        return retValue;
	}
	
	/**
	 * Frame 1 of a fresh stack trace is the method that called autoTag, so the tag reads file
	 * name, method name and source line joined by dots. defaultTag is used only if building the
	 * tag throws.
	 */
	public static String autoTag(String defaultTag) {
		String result;
		try {
			final Exception exp = new Exception();
			final StackTraceElement traceElement = exp.getStackTrace()[1];
			StringBuffer toStringBuffer = new StringBuffer( traceElement.getFileName() )
					.append(".").append( traceElement.getMethodName() )
					.append(".").append( traceElement.getLineNumber() );
			result = toStringBuffer.toString();
		} catch(Exception ex) {
			if (StringUtils.isEmpty(defaultTag)) {
				result = "Unknown";
			} else {
				result = defaultTag;
			}
		}
		return result;
	}
	
	/**
	 * Files in the log's folder whose names contain the base name are sorted by last-modified
	 * time, and the oldest are deleted until only keep remain. With five matches and keep 3, the
	 * loop deletes two and stops when count reaches zero.
	 */
	public static void clearExpiredLogs(String logName, int keep) {
	    String path = new File(logName).getParent();
	    String fileName = new File(logName).getName();
	    Map<Long, String> timeFiles = new TreeMap<Long, String>();
	    // read file list
	    File dir = new File(path);
	    File[] subs = dir.listFiles();
	    if (subs == null || subs.length == 0) return;
	    for (File file : subs) {
	        if (file.getName().contains(fileName)) {
                timeFiles.put(file.lastModified(), file.getAbsolutePath());
	        }
	    }
	    if (timeFiles.size() > keep) {
	        int count = timeFiles.size() - keep;
	        Set<Long> keys = timeFiles.keySet();
	        Iterator<Long> iterator = keys.iterator();
	        while (iterator.hasNext()) {
	            Long time = iterator.next();
	            String file = timeFiles.get(time);
	            FileUtils.deleteFile(file);
	            if (--count <= 0) break;
	        }
	    }
	}
		
	private static PrintWriter mainLog = null;
	private static String logPath = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
}
