/*
 * Pairs a File with a lasttime timestamp and two UI flags, checked and show-margin, and orders
 * instances newest first.
 */
package com.bokecc.dance.models;

import java.io.File;

public class FileMode implements Comparable<FileMode> {
  public File file;
  public long lasttime;
  private boolean mIsChecked;
  private boolean mIsShowMargin;

  public boolean isChecked() {
    return mIsChecked;
  }

  public void setChecked(boolean isChecked) {
    this.mIsChecked = isChecked;
  }

  public boolean isShowMargin() {
    return mIsShowMargin;
  }

  public void setShowMargin(boolean isShowMargin) {
    this.mIsShowMargin = isShowMargin;
  }

  @Override public int compareTo(FileMode another) {
    // Returns -1 when this has the larger lasttime, so sorting puts the latest first: 200 against
    // 100 gives -1, and 100 against 200 gives 1. Comparing values avoids the overflow that
    // subtracting longs could cause.
    return lasttime > another.lasttime ? -1 : (lasttime == another.lasttime ? 0 : 1);
  }
}
