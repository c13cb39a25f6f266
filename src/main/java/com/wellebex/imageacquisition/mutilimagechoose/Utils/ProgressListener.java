package com.wellebex.imageacquisition.mutilimagechoose.Utils;

/** Receives a download's progress as a percentage (0..100). */
public interface ProgressListener {
  /**
   * Called on the thread reading the body, once per read, so the same value can repeat.
   */
  void onProgress(int progress);
}
