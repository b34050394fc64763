/*
 * Measures the height in pixels of a top screen notch (display cutout) for the current Activity,
 * with one public entry per detection route. Routes are the platform WindowInsets cutout API or
 * vendor checks through reflection, system properties or system features. Each route also writes
 * the shared static m_isNotchScreen flag, which EventSubmit sends as "isnotchscreen", so the flag
 * reflects the last route called. Most entries cast their Context to Activity to reach the Window,
 * and vendor height lookups read resources through GDeviceInterface.m_context, so init must have
 * run first.
 */
package com.ralbelio.gdevice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * 刘海屏手机的适配方法，适配的厂商为 华为、小米、VIVO、OPPO
 */

public class ScreenFit {

  /**
   * m_isNotchScreen：是否是刘海屏
   */
  public static int m_isNotchScreen = 0;


  /********************android P 默认刘海屏 start ********************/

  /**
   * 有凹口的屏幕
   */
  @TargetApi(28)
  private static int isNotchScreen(Window window) {
    //获取WindowInsets
    WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
    // getRootWindowInsets gives null while the view is not attached to a window, so calling this
    // too early reports no notch.
    if (windowInsets == null) {
      m_isNotchScreen = 0;
      return 0;
    }
    //getDisplayCutout 不为空则表示为刘海屏
    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
    if (displayCutout == null) {
      m_isNotchScreen = 0;
      return 0;
    } else {
      //刘海屏区域
      displayCutout.getBoundingRects();
    }
    // The cutout was just found, but getNotchHeight repeats the lookup, and it is getNotchHeight
    // that sets the flag to 1.
    return getNotchHeight(window);

  }

  /**
   * 获取刘海屏尺寸（在顶端，surface范围内的范围）
   */
  @TargetApi(28)
  private static int getNotchHeight(Window window) {
    //获取 WindowInsets
    WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
    if (windowInsets == null) {
      m_isNotchScreen = 0;
      return 0;
    }
    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
    if (displayCutout == null) {
      m_isNotchScreen = 0;
      return 0;
    } else {
      //刘海屏区域
      displayCutout.getBoundingRects();
    }

    m_isNotchScreen = 1;
    // Top safe inset in pixels, e.g. a 32 px cutout band gives 32. A cutout away from the top can
    // give 0 here while the flag is still 1.
    return displayCutout.getSafeInsetTop();//这里注意下，如果是获取底部刘海屏距离就取“SafeInsetBottom”，四周同理

  }

  public static int getAndroidPScreenHeight(Context context) {
    // Throws ClassCastException when context is not an Activity, and needs API 28 for the cutout
    // calls.
    return isNotchScreen(((Activity) context).getWindow());
  }
  /*******************android P 默认刘海屏  end  ********************/

  /*******************huawei手机刘海屏 start*********************/
  public static int getHuaWeiAndroidOScreenHeight(Context context) {
    return isHuaWeiNotchScreen(((Activity) context).getWindow());
  }

  /**
   * Calls the vendor class's static hasNotchInScreen through reflection. A true result leads on to
   * the height lookup, and any lookup failure falls through to the flag reset and 0 below.
   */
  @TargetApi(26)
  private static int isHuaWeiNotchScreen(Window window) {

    try {
      //获取 ClassLoader
      Class HwNotchSizeUtil = window.getContext().getClassLoader()
          .loadClass("com.huawei.android.util.HwNotchSizeUtil");
      //获取 hasNotchInScreen 方法
      Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
      //执行 hasNotchInScreen 来判断是否有凹口屏幕
      if ((boolean) hasNotchInScreen.invoke(HwNotchSizeUtil)) {
        m_isNotchScreen = 1;
        // The flag set to 1 just above can be set back to 0 by the cutout check inside
        // getHuaWeiNotchHeight.
        return getHuaWeiNotchHeight(window);
      } else {
        m_isNotchScreen = 0;
        return 0;
      }

    } catch (ClassNotFoundException e) {
      Log.d("mobile info", "hasNotchInScreen ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      Log.d("mobile info", "hasNotchInScreen NoSuchMethodException");
    } catch (Exception e) {
      Log.d("mobile info", "hasNotchInScreen Exception");
    }
    // A failed lookup means no Huawei notch.
    m_isNotchScreen = 0;
    return 0;

  }

  @TargetApi(26)
  private static int getHuaWeiNotchHeight(Window window) {
    // The vendor size is read only when the platform cutout check also finds a cutout, and that
    // check calls API 28 methods.
    if (isNotchScreen(window) == 0) {
      return 0;
    }
    // The zero defaults give a result of 0 when the reflective call fails. The finally block
    // returns the second element in every case, e.g. {100, 80} gives 80.
    int ret[] = {0, 0};
    try {
      //获取 ClassLoader
      Class HwNotchSizeUtil = window.getContext().getClassLoader()
          .loadClass("com.huawei.android.util.HwNotchSizeUtil");
      //获取 getNotchSize 方法
      Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
      //执行 getNotchSize 获取尺寸
      ret = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
    } catch (ClassNotFoundException e) {
      return ret[1];
    } catch (NoSuchMethodException e) {
      return ret[1];
    } catch (Exception e) {
      return ret[1];
    } finally {
      return ret[1];
    }
  }


  /*********************huawei手机刘海屏 end *********************/

  /**
   * 小米刘海屏手机判断
   */
  public static int getMiAndroidOScreenHeight(Context context) {
    return getMiNotchHeight(((Activity) context).getWindow());
  }


  /**
   * Reads the property through SystemProperties.getInt by reflection, with 0 as the default. Only
   * a value of 1 counts as a notch, and any Throwable returns false.
   */
  @TargetApi(26)
  private static boolean isMiNotchScreen() {

    int result = 0;
    try {
      Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
      Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
      //参数：属性key名称 ，默认值
      result = (Integer) getInt.invoke(null, "ro.miui.notch", 0);
      m_isNotchScreen = 1;
      return result == 1;
    } catch (Throwable t) {
      m_isNotchScreen = 0;
      return false;
    }
  }

  @TargetApi(26)
  private static int getMiNotchHeight(Window window) {
    if (!isMiNotchScreen()) {
      Log.i("mobile info", "isMiNotchScreen 00000");
      return 0;
    }
    // The height comes from the platform's notch_height dimension; getIdentifier returns 0 when
    // that is absent, which makes this method return 0.
    int resourceId = GDeviceInterface.m_context.getResources()
        .getIdentifier("notch_height", "dimen", "android");
    if (resourceId > 0) {
      return GDeviceInterface.m_context.getResources().getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  /*****************************oppo手机刘海屏 start* *******************/
  public static int getOPPOAndroidOScreenHeight(Context context) {
    return getOPPONotchHeight(((Activity) context).getWindow());
  }

  private static boolean isOPPONotchScreen(Window window) {
    if (window == null) {
      m_isNotchScreen = 0;
      return false;
    }
    m_isNotchScreen = 1; //先当成刘海屏处理
    return window.getContext().getPackageManager()
        .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }

  private static int getOPPONotchHeight(Window window) {
    if (!isOPPONotchScreen(window)) {
      return 0;
    }
    int resourceId = GDeviceInterface.m_context.getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    // The status bar height is returned as the notch height.
    return GDeviceInterface.m_context.getResources().getDimensionPixelSize(resourceId);
  }
  /*****************************oppo手机刘海屏 end ***********************/

  /*****************************vivo手机刘海屏 start* *******************/


  public static int getVIVOAndroidOScreenHeight(Context context) {
    return getVIVONotchHeight(context);
  }

  /**
   * Calls FtFeature.isFeatureSupport with the notch bit through reflection. Any failure, including
   * a missing class, leaves ret false.
   */
  public static boolean isVIVONotchInScreen(Context context) {
    boolean ret = false;
    try {
      //获取 ClassLoader
      Class FtFeature = context.getClassLoader().loadClass("com.util.FtFeature");
      //获取 isFeatureSupport 方法
      Method hasNotch = FtFeature.getMethod("isFeatureSupport", int.class);

      //执行 isFeatureSupport 来判断是否有凹口屏幕
      ret = (boolean) hasNotch.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
    } catch (ClassNotFoundException e) {
      Log.e("test", "hasNotchInScreen ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      Log.e("test", "hasNotchInScreen NoSuchMethodException");
    } catch (Exception e) {
      Log.e("test", "hasNotchInScreen Exception");
    } catch (Throwable throwable) {
      ret = false;
    }
    return ret;
  }

  //是否有凹口 是刘海屏
  public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

  //是否有圆角
  public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

  private static int getVIVONotchHeight(Context context) {
    if (!isVIVONotchInScreen(context)) {
      m_isNotchScreen = 0;
      return 0;
    }
    // As in getOPPONotchHeight, the status bar height is returned as the notch height, and the
    // flag is set to 1 only after support is confirmed.
    int resourceId = GDeviceInterface.m_context.getResources()
        .getIdentifier("status_bar_height", "dimen", "android");
    m_isNotchScreen = 1;
    return GDeviceInterface.m_context.getResources().getDimensionPixelSize(resourceId);
  }
  /***************************vivo手机刘海屏 end ***********************/


}
