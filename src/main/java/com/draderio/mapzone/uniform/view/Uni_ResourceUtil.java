/*
 * Looks up Android resource ids by name at runtime, with one helper per resource type, each
 * searching only the package named by the context's getPackageName.
 */
package com.draderio.mapzone.uniform.view;

import android.content.Context;

public class Uni_ResourceUtil {
    /**
     * @param context
     * @param resName layout名称
     * @return
     */
    public static int getLayoutId(Context context, String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0 before inflating or reading the result.
        return context.getResources().getIdentifier(resName, "layout",
                context.getPackageName());
    }

    public static int getStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }

    /**
     * The "id" type covers view ids declared with @+id in layouts as well as id resources.
     */
    public static int getId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color",
                context.getPackageName());
    }

    public static int getDimenId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
    }
}
