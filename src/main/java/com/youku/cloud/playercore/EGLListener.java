/*
 * Callbacks for an EGL render lifecycle: init, resize, frame update, error, release.
 */
package com.youku.cloud.playercore;

public interface EGLListener {
  public void onInit();
  public void onRelease();
  public void onUpdateSize(int videoWidth, int videoHeight);
  public void onUpdate();
  public void onError();
}
