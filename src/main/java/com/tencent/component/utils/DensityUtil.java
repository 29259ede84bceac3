package com.tencent.component.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for the screen density.
 */
public class DensityUtil {
    /**
     * @return dp converted to pixels for the context's display metrics
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
