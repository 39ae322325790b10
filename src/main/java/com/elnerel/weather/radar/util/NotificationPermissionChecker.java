/*
 * Reports whether the app may post notifications. It reads the hidden OP_POST_NOTIFICATION op code
 * and the checkOpNoThrow method from AppOpsManager through reflection. It then asks for that op's
 * mode for the app's uid and package name. Below API 19 no check is made and the answer is true.
 * If any of the caught reflective steps fails, the answer is false.
 */
package com.elnerel.weather.radar.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {

    private Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        // API 19 and later only; earlier versions skip the check and return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass;
            try {
                // The notification op check is not public API, so it is looked up by reflection
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(
                        "checkOpNoThrow",
                        Integer.TYPE,
                        Integer.TYPE,
                        String.class
                );
                Field opPostNotificationField = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to get is ignored and the field's
                // value is read directly.
                int value = (Integer) opPostNotificationField.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode returns false.
                return (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached only after one of the caught reflection failures above has been printed.
            return false;
        }

        return true;
    }
}
