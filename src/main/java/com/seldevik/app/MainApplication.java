/*
 * Sets up the application process: it keeps a list of tracked activities and starts the cloud push
 * service, registering it and binding it to the stored user's phone number. On Android 8 and above
 * it also creates a high-importance notification channel with id "1". The add, remove and
 * remove-all methods maintain the list: adding skips duplicates, removing also finishes the
 * activity, and remove-all finishes every tracked one.
 */
package com.seldevik.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.seldevik.app.data.Constant;
import com.seldevik.app.data.User;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
    /**
     * Created in onCreate, so the add and remove methods must not run before the application's
     * onCreate has.
     */
    private List<Activity> oList;// 用来管理activity

    @Override
    public void onCreate() {
        super.onCreate();
        oList = new ArrayList<Activity>();

        /**
         * 初始化云推送的通道
         */
        initCloudChannel(this);
    }

    private static MainActivity mainActivity;

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext) {
        // init must come before getCloudPushService; the outcome of register arrives later in its
        // callback and is only logged.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();

        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.d("---aliyun---", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("---aliyun---", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        // Uses the phone number of the user stored under uid, or an empty string when no such user
        // exists. Binding starts without waiting for the register callback above.
        final User user = Constant.getUserInfo(applicationContext,Constant.readData(applicationContext,"uid"));
        String phone = "";
        if (user != null){
            phone = user.getShouji();
        }
        Log.i("MainApplication","-----aliyun------"+phone);
        pushService.bindAccount(phone, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.i("MainApplication","---aliyun----bind account success");
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.i("MainApplication","---aliyun----bind account failed");
            }
        });
        // Notification channels exist only from API 26 (O); creating a channel with an id that
        // already exists updates its name and description instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // 通知渠道的id
            String id = "1";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "notification channel";
            // 用户可以看到的通知渠道的描述
            String description = "notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel);
        }

    }

    // 添加
    public void addActivity_(Activity activity) {
        // Duplicates are skipped, so an activity added twice is still held and finished only once.
        if (!oList.contains(activity)) {
            oList.add(activity);
        }
    }

    // 移除
    public void removeActivity_(Activity activity) {
        // Only tracked activities are finished here; an unknown one is left running.
        if (oList.contains(activity)) {
            oList.remove(activity);
            activity.finish();
        }
    }

    // 退出
    public void removeALLActivity_() {
        // Finishes every tracked activity but leaves them in the list.
        for (Activity activity : oList) {
            activity.finish();
        }
    }

}
