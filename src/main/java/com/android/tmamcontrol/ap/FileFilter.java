/*
 * Filename filter that accepts an entry only when the joined path names a regular file.
 */
package com.android.tmamcontrol.ap;

import java.io.File;
import java.io.FilenameFilter;

class FileFilter implements FilenameFilter {
  @Override
  public boolean accept(File dir, String name) {
    return new File(dir.getAbsolutePath() + File.separator + name).isFile();
  }
}
