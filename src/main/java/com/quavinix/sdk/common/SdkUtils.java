/*
 * Static helpers for reading screen density, converting dp to pixels and posting a result string
 * to a Handler.
 */
package com.quavinix.sdk.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SdkUtils {

    public static float getDensity(Context ctx)
    {
        // A null context yields 0 rather than an exception.
        if (ctx==null)
            return 0;
        return ctx.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context ctx, float dp)
    {
        if (ctx==null)
            return 0;

        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5);
    }

    /**
     * Wraps strRet under key "ret" with what set to reqType; a null handler drops the result
     * silently.
     */
    public static void sendResult(Handler handler, String strRet, int reqType) {
        if (handler==null)
            return;

        Bundle bd = new Bundle();
        bd.putString("ret", strRet);

        Message msg = new Message();
        msg.what = reqType;
        msg.setData(bd);

        handler.sendMessage(msg);
    }
}
