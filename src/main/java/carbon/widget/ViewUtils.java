/*
 * Two static helpers read colors, one from a ColorDrawable and one from the application theme;
 * each prints the stack trace and returns 0 when its lookup fails.
 */
package carbon.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import carbon.R;

import java.lang.reflect.Field;

public class ViewUtils {

    public static int getColor(ColorDrawable drawable) {
        try {
            // Reflection reads the private mState object and then its mBaseColor int; if either
            // field is missing, the catch below makes the method return 0.
            Field mState = drawable.getClass().getDeclaredField("mState");
            mState.setAccessible(true);
            Object stateSt = mState.get(drawable);

            //get mBaseColor from the ColorState
            Field mBaseColor = stateSt.getClass().getDeclaredField("mBaseColor");
            mBaseColor.setAccessible(true);
            return mBaseColor.getInt(stateSt);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getPrimaryColor(Context context) {
        int color = 0;
        try {
            String pkgName = context.getPackageName();
            // The theme is the one declared for the application in its package info, not the
            // context's current theme; a theme without colorPrimary yields the default 0.
            int themeId = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA).applicationInfo.theme;
            TypedArray array = context.getTheme().obtainStyledAttributes(themeId, R.styleable.carbon);
            color = array.getColor(R.styleable.carbon_carbon_colorPrimary, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }
}
