/*
 * Looks up Android resource ids by name through reflection on the generated R inner classes under
 * the context's package name, so callers can name resources without compile-time R references;
 * every lookup failure is logged and yields 0, or null for styleable arrays.
 */
package com.quavivik.common.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * Loads packageName.R$resType, reads the named public static field (the object passed to get
     * is ignored for static fields) and parses its string form as the id.
     */
    private static int getResId(Context ctx, String resType, String idString) {
        int resId = 0;

        try {
            Class<?> clazz = Class.forName(ctx.getPackageName() + ".R$" + resType);
            Field field = clazz.getField(idString);
            resId = Integer.parseInt(field.get(field.getName()).toString());
        } catch (Exception e) {
            Log.e("getIdByReflection error", e.getMessage());
        }
        return resId;
    }

    public static int getId(Context ctx, final String idString) {
        return getResId(ctx, "id", idString);
    }

    public static int getLayoutId(Context ctx, final String idString) {
        return getResId(ctx, "layout", idString);
    }

    public static int getStringId(Context ctx, final String idString) {
        return getResId(ctx, "string", idString);
    }

    public static int getStyleId(Context ctx, final String idString) {
        // Style names containing dots appear in R as fields with underscores, so "Theme.App" is
        // looked up as Theme_App.
        return getResId(ctx, "style", idString.replaceAll("\\.", "_"));
    }

    public static int[] getStyleableArr(Context ctx, String styleable) {
        int[] result = null;

        try {
            Class<?> clazz = Class.forName(ctx.getPackageName() + ".R$styleable");
            Field field = clazz.getField(styleable);
            result = (int[]) field.get(field.getName());
        } catch (Exception e) {
            Log.e("getIdByReflection error", e.getMessage());
        }

        return result;
    }

    public static int getStyleableAttrIndex(Context ctx, final String styleable, final String idString) {
        // R$styleable holds one int field per attribute, named styleable_attr, whose value is that
        // attribute's index in the array returned by getStyleableArr.
        return getResId(ctx, "styleable", styleable + "_" + idString);
    }

    public static int getDrawableId(Context ctx, final String idString) {
        return getResId(ctx, "drawable", idString);
    }

    public static int getDimenId(Context ctx, final String idString) {
        return getResId(ctx, "dimen", idString);
    }

    public static int getAttrId(Context ctx, final String idString) {
        return getResId(ctx, "attr", idString);
    }

}
