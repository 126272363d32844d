/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push, not served by any
 * registry): hands out the one push service, a LocalCloudPushService (cloud push can't be reached
 * here).
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final LocalCloudPushService service = new LocalCloudPushService();

    public static void init(Context context) {
        LocalCloudPushService.initContext = context;
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
