/*
 * Looks up resource IDs by type and name at run time through Resources.getIdentifier, in the
 * package of the context passed to init. init must be called before any getter; every getter
 * shares one private lookup that differs only in the type string.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static int getStringId(String name) {
        return getValue("string", name);
    }

    public static int getLayoutId(String name) {
        return getValue("layout", name);
    }

    public static int getViewId(String name) {
        return getValue("id", name);
    }

    public static int getDrawableId(String name) {
        return getValue("drawable", name);
    }

    public static int getMipmapId(String name) {
        return getValue("mipmap", name);
    }

    public static int getStyleId(String name) {
        return getValue("style", name);
    }

    public static int getColorId(String name){return getValue("color",name);}

    public static int getDimenId(String name){return getValue("dimen",name);}

    public static int getRawId(String name){return getValue("raw",name);}

    public static int getAnimId(String name){return getValue("anim",name);}

    private static int getValue(String resType, String name) {
        Resources res = mContext.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists, so an unknown
        // name yields 0 instead of throwing.
        return res.getIdentifier(name, resType, mContext.getPackageName());
    }
}
