/*
 * Reads a dimension resource's number with complexToFloat, which drops its unit, sharing one
 * TypedValue that synchronization keeps from concurrent overwrites.
 */
package com.quavinix.sdk.common;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtil {
    private static TypedValue typedValue = new TypedValue();

    public static float getDimension(Context context, int resourceId) {
        synchronized (typedValue) {
            context.getResources().getValue(resourceId, typedValue, true);
            return TypedValue.complexToFloat(typedValue.data);
        }
    }
}
