/*
 * Keeps a shared static list of clearable notifications from non-system apps, other than this app
 * itself, that other code can read. When the listener connects, the list is rebuilt from the
 * currently active notifications. After that, each posted notification is filtered the same way
 * and stored under its key, replacing an earlier entry with that key, and each removal drops the
 * matching entry. Posts are ignored until the connection callback has run, and also while
 * PermissionUtil.isGranted with code 2 returns false.
 */
package service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zm.common.BaseApplication;
import com.zm.common.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

import utils.AppScanner;
import utils.permission.PermissionUtil;

@SuppressLint("OverrideAbstract")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotifiListenerService extends NotificationListenerService {


    /**
     * Set on connection and never reset in this class; onNotificationPosted ignores posts until it
     * is true.
     */
    private boolean listenerConnected = false;
    public static NotifiListenerService instance;
    /**
     * Static and shared with other code, and changed from the listener callbacks below.
     */
    public static List<StatusBarNotification> notifications = new ArrayList<>();


    @Override
    public void onListenerConnected() {
        super.onListenerConnected();

        // Only the first connected instance is stored; a later connection keeps the earlier
        // object.
        if(instance == null){
            instance = NotifiListenerService.this;
        }

        listenerConnected = true;

        Log.i("NotifiListenerService", "onListenerConnected");

        // Cleared before the rescan so the list mirrors the notifications active at connection
        // time instead of piling up duplicates.
        notifications.clear();
        try{
            for (int i = 0; i < getActiveNotifications().length; i++) {
                StatusBarNotification mStatusBarNotification = getActiveNotifications()[i];

                // Keeps a notification only when its flags value is below FLAG_NO_CLEAR (0x20):
                // flags 0x10 passes, while 0x22, which includes the no-clear bit, is skipped.
                if (mStatusBarNotification.getNotification().flags < Notification.FLAG_NO_CLEAR) {
                    String packageName = mStatusBarNotification.getPackageName();

                    // An empty package name ends the whole scan, so notifications after it are not
                    // added.
                    if (packageName.isEmpty()) {
                        return;
                    }
                    // System apps are skipped, except the two named push packages, which are kept.
                    if ((AppScanner.INSTANCE.isSystemApp(packageName) && !"com.huawei.android.pushagent".equals(packageName) && !"com.xiaomi.xmsf".equals(packageName))) {
                        continue;
                    }
                    if(packageName.equals(BaseApplication.Companion.getApp().getPackageName())){
                        continue;
                    }
                    notifications.add(mStatusBarNotification);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onListenerHintsChanged(int hints) {
        super.onListenerHintsChanged(hints);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (!PermissionUtil.isGranted(getApplicationContext(), 2)) {
            return;
        }

        try {
            AppLogger.INSTANCE.tag("NotifiListenerService").info("获取通知信息：" + sbn.getNotification().toString());
            if (!listenerConnected) {
                return;
            }

            // Same filter as the connection scan, but here a rejected case only drops this one
            // post.
            if (sbn.getNotification().flags < Notification.FLAG_NO_CLEAR) {

                String packageName = sbn.getPackageName();
                if (packageName.isEmpty()) {
                    return;
                }

                if ((AppScanner.INSTANCE.isSystemApp(packageName) && !"com.huawei.android.pushagent".equals(packageName) && !"com.xiaomi.xmsf".equals(packageName))) {
                    return;
                }

                if(packageName.equals(BaseApplication.Companion.getApp().getPackageName())){
                    return;
                }

                // A notification posted again under its key (an update) replaces the kept copy.
                for (int i = 0; i < notifications.size(); i++) {
                    if (sbn.getKey().equals(notifications.get(i).getKey())) {
                        notifications.remove(i);
                        break;
                    }
                }
                notifications.add(sbn);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRankingUpdate(RankingMap rankingMap) {
        super.onNotificationRankingUpdate(rankingMap);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // Each key is kept once (an update replaces its entry), so the first match is the only one.
        for (int i = 0; i < notifications.size(); i++) {
            if (sbn.getKey().equals(notifications.get(i).getKey())) {
                notifications.remove(i);
                return;
            }
        }
    }

    /**
     * The RankingMap overloads only delegate to the superclass; the list is maintained in the
     * single-argument callbacks.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationRemoved(sbn, rankingMap);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        super.onNotificationPosted(sbn, rankingMap);
    }
}
