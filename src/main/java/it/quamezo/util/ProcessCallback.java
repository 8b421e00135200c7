package it.quamezo.util;

/**
 * Callback invoked when a processing is complete.
 */
public interface ProcessCallback {

  /**
   * No result or error is passed, so implementations obtain any outcome by other means.
   */
  void onProcessingComplete();

}
