/*
 * Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push, not served by any
 * registry). Cloud push can't be reached here, so this service only records what the app gives it
 * (readable through the static getters, e.g. from tests) and answers success: register() with a
 * device id made for this process, bindAccount() with the account.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class LocalCloudPushService implements CloudPushService {
    static volatile Context initContext;
    private static volatile Context registeredContext;
    private static volatile String boundAccount;
    private static final String deviceId = UUID.randomUUID().toString().replace("-", "");

    @Override
    public void register(Context context, CommonCallback callback) {
        registeredContext = context;
        callback.onSuccess(deviceId);
    }

    @Override
    public void bindAccount(String account, CommonCallback callback) {
        boundAccount = account;
        callback.onSuccess(account);
    }

    public static Context getInitContext() {
        return initContext;
    }

    public static Context getRegisteredContext() {
        return registeredContext;
    }

    public static String getBoundAccount() {
        return boundAccount;
    }
}
