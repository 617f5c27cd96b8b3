/*
 * Offers a Flipper initialization entry point whose body is empty, so calling it has no effect.
 */
package com.calrodor.chapmanXpressApp;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Flipper disabled
    // 调试助手关闭
  }
}
