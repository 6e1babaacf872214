package com.garmelor;

import javax.microedition.lcdui.Graphics;

public interface NetCallback
{
  void onResult(int resultCode, String resultData);
  void onPause();
  void onResume();
  void onStop();
  void onStart();
  void onReset();
  void onClose();
  void paint(Graphics g);
  void onOffline();
  void onSecurityError();
  void onRetryFailed();
  void onProgress(int seconds, int totalSeconds);
}
