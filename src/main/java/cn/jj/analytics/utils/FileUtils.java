/*
 * Static java.io.File helpers for local data files. They create a file after its parent
 * directories, write or append text, read the first line, list plain files, and check size,
 * existence and deletion. Failures come back as boolean or sentinel return values rather than
 * exceptions, with IOException stack traces printed.
 */
package cn.jj.analytics.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	public static boolean createFile(String path) {
		boolean result = false;

    // The file is created only when its parent directory already exists or has just been made. The
    // result is false if the file already exists, because createNewFile returns false in that
    // case.
    if (createParentDir(path)) {
      File f = new File(path);
      try {
        result = f.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

		return result;
	}

  public static boolean writeFile(String path, String data, boolean append) {
    boolean result = false;

    // An empty path or empty data writes nothing and returns false. The file must already exist,
    // so callers create it first with createFile.
    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(data)) {
      File f = new File(path);
      if (f.exists()) {
        BufferedWriter writer = null;
        try {
          writer = new BufferedWriter(new FileWriter(f, append));
          writer.write(data);
          writer.flush();
          writer.close();

          result = true;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }

  public static boolean makeDir(String dirName) {
    boolean result = false;

    File f = new File(dirName);

    if (!f.exists()) {
      result = f.mkdirs();
    } else {
      result = true;
    }

    return result;
  }

  public static boolean createParentDir(String path) {
    boolean result = false;

    File f = new File(path);
    File d = f.getParentFile();

    if (!d.exists()) {
      result = d.mkdirs();
    } else {
      result = true;
    }

    return result;
  }

  public static boolean deleteFile(String path) {
    boolean result = false;

    File f = new File(path);

    // A missing path counts as deleted and returns true. A directory is never deleted and yields
    // false.
    if (f.exists()) {
      if (f.isFile()) {
        result = f.delete();
      }
    } else {
      result = true;
    }

    return result;
  }

  public static long getFileSize(String path) {
    // -1 marks a missing file, which keeps it distinct from 0 for an empty file.
    long result = -1;

    File f = new File(path);
    if (f.exists()) {
      result = f.length();
    }

    return result;
  }

  public static boolean exists(String path) {
    File f = new File(path);
    return f.exists();
  }

  public static String readFirstLine(String path) {
    // Returns null when the path is missing or is not a regular file, and "" if reading throws.
    // Otherwise it returns the first line, which is null for an empty file.
    String line = null;

    File f = new File(path);

    if (f.exists() && f.isFile()) {
      BufferedReader reader = null;
      line = "";
      try {
        reader = new BufferedReader(new FileReader(f));
        line = reader.readLine();
        reader.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return line;
  }

  /**
   * 列出目录下的所有文件名
   */
  public static List<String> listFileNames(String path) {
    List<String> fileNames = new ArrayList<String>();

    File dir = new File(path);

    File[] files = dir.listFiles();

    // listFiles returns null when the path is not a readable directory, which gives an empty list.
    // Subdirectories are skipped.
    if (files != null) {
      for(File f : files) {
        if (f.isFile()) {
          fileNames.add(f.getName());
        }
      }
    }

    return fileNames;
  }

}
