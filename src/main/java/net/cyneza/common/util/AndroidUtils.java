/*
 * Stateless static helpers for Android screens and devices. They convert sizes using display
 * metrics, build selected and checked state colors and drawables, and scale bitmaps proportionally
 * to fit a box. They also read network type and device, Wi-Fi and Android identifiers, falling
 * back to an empty string or a fixed default string when a value is null or reading it throws.
 * Other helpers change private bottom-navigation fields by reflection, enable or disable a view
 * tree recursively, and look for a running task rooted at MainActivity. The class cannot be
 * instantiated.
 */
package net.cyneza.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.List;

import net.cyneza.common.view.MainActivity;

public class AndroidUtils {

    /**
     * 获取屏幕宽度
     *
     * @return 单位: px
     */
    public static float screenWidth() {
        // Resources.getSystem() gives the system display metrics rather than an activity's, and
        // the int pixel count is widened to float.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return 单位: px
     */
    public static float screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * 将dip/dp值转换为px值, 以保证尺寸大小不变
     *
     * @param size dip/dp 的数值
     * @return 对应设备上的 px 值
     */
    public static float toPx(int size) {
        // Density times the dp value: density 2.0 and size 24 give 48 px. The overload below uses
        // the given context's resources instead of the system's.
        return Resources.getSystem().getDisplayMetrics().density * size;
    }

    public static float toPx(Context ctx, int size) {
        return ctx.getResources().getDisplayMetrics().density * size;
    }

    /**
     * 根据颜色代码创建ColorStateList
     *
     * @param color 当控件为"未选中"状态时使用的颜色
     * @param selected 当控件为"选中"状态时使用的颜色
     * @return 结果颜色数组
     */
    public static ColorStateList buildSelected(String color, String selected) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so bad
        // input fails here before any list is built.
        int nor = Color.parseColor(color);
        int sel = Color.parseColor(selected);
        return buildSelected(nor, sel);
    }

    public static ColorStateList buildSelected(@ColorInt int normal, @ColorInt int selected) {
        // ColorStateList takes the first state set that matches. The selected set comes first, and
        // the negated attribute matches every not-selected state.
        int[][] states = {{android.R.attr.state_selected}, {-android.R.attr.state_selected}};
        int[] colors = {selected, normal};
        return new ColorStateList(states, colors);
    }

    /**
     * 获取当前设备的网络连接状态
     *
     * @param ctx Context
     * @return "" -> 无连接或其他类型; 1 -> Wi-Fi; 2 -> 移动网络
     */
    public static String netType(Context ctx) {
        // Stays empty when there is no active network or its type is neither Wi-Fi nor mobile.
        String type = "";
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            int t = ni.getType();
            if (t == ConnectivityManager.TYPE_WIFI) {
                type = "1";
            } else if (t == ConnectivityManager.TYPE_MOBILE) {
                type = "2";
            }
        }
        return type;
    }

    /**
     * 获取当前设备的IMEI
     *
     * @param ctx Context
     * @return 当前设备设备的 IMEI, 获取失败时为空字符串
     */
    @SuppressLint("HardwareIds")
    public static String imei(Context ctx) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing permission, is logged, and the method then returns
            // an empty string.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            L.e(e);
        }
        imei = imei == null ? "" : imei;
        return imei;
    }

    /**
     * 获取当前设备的IMSI
     *
     * @param ctx Context
     * @return 当前设备的 IMSI, 获取失败时为空字符串
     */
    @SuppressLint("HardwareIds")
    public static String imsi(Context ctx) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null subscriber ID, or any exception, ends in an empty string.
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            L.e(e);
        }
        return imsi == null ? "" : imsi;
    }

    /**
     * 获取当前设备的wifi的MAC地址
     *
     * @param ctx Context
     * @return wifi MAC 地址
     */
    @SuppressLint("HardwareIds")
    public static String sdid(Context ctx) {
        String sdid = null;
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Both a null WifiInfo and a null MAC from it end in the same fixed default string,
            // the first directly and the second through the check after the try.
            if (info != null) {
                sdid = info.getMacAddress();
            } else {
                sdid = "02:00:00:00:00:00";
            }
        } catch (Exception e) {
            L.e(e);
        }
        sdid = sdid == null ? "02:00:00:00:00:00" : sdid;
        return sdid;
    }

    /**
     * 获取wifi的基本服务标识
     *
     * @param ctx Context
     * @return wifi BSSID 地址
     */
    @SuppressLint("HardwareIds")
    public static String bssid(Context ctx) {
        String bssid = null;
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // With no connection info, or a null BSSID, the result is an empty string; the SSID
            // method below follows the same pattern.
            if (info != null) {
                bssid = info.getBSSID();
            } else {
                bssid = "";
            }
        } catch (Exception e) {
            L.e(e);
        }
        bssid = bssid == null ? "" : bssid;
        return bssid;
    }


    /**
     * 获取wifi的用户标识
     *
     * @param ctx Context
     * @return wifi SSID 地址
     */
    @SuppressLint("HardwareIds")
    public static String ssid(Context ctx) {
        String ssid = null;
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                ssid = info.getSSID();
            } else {
                ssid = "";
            }
        } catch (Exception e) {
            L.e(e);
        }
        ssid = ssid == null ? "" : ssid;
        return ssid;
    }

    /**
     * 获取Android ID(Settings.Secure.ANDROID_ID)
     *
     * @param ctx Context
     * @return Android ID
     */
    @SuppressLint("HardwareIds")
    public static String androidId(Context ctx) {
        String devId = null;
        try {
            // Settings.Secure lookup through the application context's resolver; a null result or
            // an exception gives an empty string.
            devId = Settings.Secure.getString(ctx.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            L.e(e);
        }
        devId = devId == null ? "" : devId;
        return devId;
    }

    /**
     * 获取WLAN的MAC地址
     *
     * @return WLAN 的MAC地址
     */
    public static String macAddress() {
        String mac = null;
        try {
            // Reads the wlan0 address from sysfs through a shell command. The reader and the
            // process are closed only when no exception occurs.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            LineNumberReader lnr = new LineNumberReader(isr);
            String line = "";
            // The line starts as "", so the first pass just reads. The first non-empty line,
            // trimmed, becomes the result, and end of stream (null) stops the loop with mac still
            // null.
            while (line != null) {
                if (!Utils.isEmpty(line)) {
                    mac = line.trim();
                    break;
                }
                line = lnr.readLine();
            }
            lnr.close();
            process.destroy();
        } catch (Exception e) {
            L.e(e);
        }
        // No output or a failure falls back to the same default string used by sdid.
        mac = mac == null ? "02:00:00:00:00:00" : mac;
        return mac;
    }

    /**
     * 获取设备序列号
     *
     * @return Build.SERIAL
     */
    public static String cserial() {
        // Build fields are static constants, so these two methods read no system service and
        // cannot throw.
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /**
     * 获取设备制造商
     *
     * @return Build.MANUFACTURER
     */
    public static String vendor() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * 创建RadioButton选中状态图片,尺寸取自按钮顶部图片或按钮本身
     *
     * @param checked 选中状态的图片
     * @param normal 正常状态的图片
     * @return 对应的 Drawable
     */
    @Nullable
    public static Drawable createStatefulDrawable(Resources res, File checked, File normal, RadioButton button) {
        int width = 0;
        int height = 0;
        // Index 1 of getCompoundDrawables is the top drawable. Without one, the button's own size
        // is used, which is 0 before layout; uniformScaledBitmap then leaves the images at their
        // decoded size.
        Drawable drawable = button.getCompoundDrawables()[1];
        if (drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        } else {
            width = button.getWidth();
            height = button.getHeight();
        }
        Bitmap selectBitmap = AndroidUtils.uniformScaledBitmap(checked.getAbsolutePath(), width, height);
        Bitmap normalBitmap = AndroidUtils.uniformScaledBitmap(normal.getAbsolutePath(), width, height);

        StateListDrawable states = null;
        // The list is built if at least one file decodes; a file that fails leaves its state
        // without an image. The method returns null only when both fail.
        if (normalBitmap != null || selectBitmap != null) {
            if (res == null) {
                // A null res falls back to the system resources, so the BitmapDrawable density
                // comes from system metrics.
                res = Resources.getSystem();
            }
            states = new StateListDrawable();
            if (selectBitmap != null) {
                states.addState(new int[]{android.R.attr.state_checked},
                        new BitmapDrawable(res, selectBitmap));
            }
            if (normalBitmap != null) {
                states.addState(new int[]{-android.R.attr.state_checked},
                        new BitmapDrawable(res, normalBitmap));
            }
        }
        return states;
    }

    /**
     * 创建RadioButton选中状态图片,使用指定系列尺寸
     *
     * @param oldWidth 使用图片的原始宽
     * @param oldHeight 使用图片的原始高
     * @param checked 选中状态的图片
     * @param normal 正常状态的图片
     * @return 对应的 Drawable
     */
    public static Drawable createStatefulDrawable(Resources res, int oldWidth, int oldHeight, File checked, File normal) {
        Bitmap selected = AndroidUtils.uniformScaledBitmap(checked.getAbsolutePath(), oldWidth, oldHeight);
        Bitmap normals = AndroidUtils.uniformScaledBitmap(normal.getAbsolutePath(), oldWidth, oldHeight);

        StateListDrawable d = null;
        // Unlike the RadioButton overload above, this one needs both bitmaps, otherwise it returns
        // null. res is passed through unchecked.
        if (selected != null && normals != null) {
            d = new StateListDrawable();
            d.addState(new int[]{android.R.attr.state_checked},
                    new BitmapDrawable(res, selected));
            d.addState(new int[]{-android.R.attr.state_checked},
                    new BitmapDrawable(res, normals));
        }
        return d;
    }

    /**
     * 创建RadioButton使用的选中状态图片, 使用默认尺寸(24x24dip)
     *
     * @param checked 选中状态的图片
     * @param normal 正常状态的图片
     * @return 对应的 Drawable
     */
    public static Drawable createStatefulDrawable(Resources res, File checked, File normal) {
        // Hard-code the image's size to 24x24dip.
        int size = (int) (res.getDisplayMetrics().density * 24);
        // The size is 24 dp in pixels: density 3.0 gives 72 px for both sides. res must not be
        // null here.
        Bitmap selected = AndroidUtils.uniformScaledBitmap(checked.getAbsolutePath(), size, size);
        Bitmap normals = AndroidUtils.uniformScaledBitmap(normal.getAbsolutePath(), size, size);

        StateListDrawable d = null;
        if (selected != null && normals != null) {
            d = new StateListDrawable();
            d.addState(new int[]{android.R.attr.state_checked},
                    new BitmapDrawable(res, selected));
            d.addState(new int[]{-android.R.attr.state_checked},
                    new BitmapDrawable(res, normals));
        }
        return d;
    }

    /**
     * Uniform scale for the image at the given path
     *
     * @param imagePath the image path
     * @param width the required width
     * @param height the required height
     * @return the scaled image or null
     */
    public static Bitmap uniformScaledBitmap(String imagePath, int width, int height) {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and that null
        // is returned unchanged.
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // With no size to fit (a view not laid out yet), the image keeps its own.
        return bitmap == null || width <= 0 || height <= 0 ? bitmap : uniformScale(bitmap, width, height);
    }

    /**
     * 按比例缩放图片, 以保证图片比例不变(不变形)
     *
     * @param bitmap 原始图片
     * @param newWidth 新的宽
     * @param newHeight 新的高
     * @return 缩放后的 Bitmap
     */
    public static Bitmap uniformScale(Bitmap bitmap, int newWidth, int newHeight) {
        final int oldWidth = bitmap.getWidth();
        final int oldHeight = bitmap.getHeight();
        // Taking the smaller ratio makes the result fit inside the box without distortion. For
        // example, a 200x100 image into 48x48 gives ratios 0.24 and 0.48; 0.24 is used, producing
        // 48x24.
        final float scaleWidth = (float) newWidth / oldWidth;
        final float scaleHeight = (float) newHeight / oldHeight;
        final float scale = Math.min(scaleWidth, scaleHeight);
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Passing true as the last argument asks createBitmap to filter the pixels while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
    }

    /**
     * 移除BNV的shiftModel;
     *
     * @param navigationView BNV
     */
    public static void disableShiftMode(BottomNavigationView navigationView) {
        // Assumes the first child of the navigation view is its BottomNavigationMenuView.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            // Reads the private mShiftingMode field by name. If it is absent, the exception is
            // caught below, logged, and no item is changed.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Restores the accessibility flag once the value has been written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // Each item's checked state is reapplied from its menu item after its shifting
                // mode is turned off.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (ReflectiveOperationException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        }

    }

    /**
     * 设置指定控制及其所有子控件的可用性
     *
     * @param vg ViewGroup
     * @param enabled 是否可用
     */
    public static void setChildViewEnabled(@NonNull ViewGroup vg, boolean enabled) {
        // Depth-first over all descendants; vg itself is left unchanged.
        int size = vg.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                AndroidUtils.setChildViewEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * 判断是否有以MainActivity为根的任务在运行
     * @param context ctx
     * @return 应用是否在运行
     */
    public static boolean isAppOnRunning(Context context) {
        boolean isRun = false;
        // Looks at no more than 100 running tasks.
        List<ActivityManager.RunningTaskInfo> recentTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : recentTasks) {
            // True when any task's root activity class name equals MainActivity's fully qualified
            // name.
            if (MainActivity.class.getName().equals(runningTaskInfo.baseActivity.getClassName())) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }

    private AndroidUtils() {
        // Throws even when the private constructor is reached by reflection.
        throw new AssertionError("no instance");
    }
}
