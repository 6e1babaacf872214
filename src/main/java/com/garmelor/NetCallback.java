/*
 * NetworkClient calls onResult from dispatchResults, and onSecurityError, onRetryFailed or
 * onOffline from its worker thread; the rest are UI and lifecycle hooks.
 */
package com.garmelor;

import javax.microedition.lcdui.Graphics;

public interface NetCallback
{
  void onResult(int resultCode, String resultData);
  void onFrame();
  void onPointerUp();
  void onStop();
  void onStart();
  void onHide();
  void onShow();
  void paint(Graphics g);
  void onOffline();
  void onSecurityError();
  void onRetryFailed();
  void onPointerDown(int x, int y);
}
