/*
 * Runs a one-second polling loop on the main thread that decides whether the float ball shown by
 * FloatBallManager is visible. onCreate sets up the manager and its config, then sends message 0.
 * Each handling of that message reads the foreground package, two stored switches and permission
 * code 0, sets visibility, and schedules itself again. onDestroy removes pending messages, which
 * ends the loop, and hides the ball. The show event is reported once per service instance, the
 * first time the ball is enabled.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zm.clean.datareport.BigDataReportKey;
import com.zm.clean.datareport.BigDataReportV2;
import com.zm.common.Kue;

import configs.Constants;
import configs.MyKueConfigsKt;

import helpers.EventTracker;

import java.util.ArrayList;
import java.util.List;

import manager.FloatBallManager;
import utils.AppScanner;
import utils.permission.PermissionUtil;

public class StartFloatBallService extends Service {

    private FloatBallManager floatBallManager;

    /**
     * True until the first tick where permission 0 is granted and the suspend-ball switch is on;
     * the show event is then sent and the flag stays false.
     */
    private boolean reportPending = true;

    /**
     * Last non-empty foreground package seen; kept across ticks so an empty reading can fall back
     * to it.
     */
    private String currentPackage = "";

    // Polls the foreground package every second and shows or hides the float ball
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    boolean hasUsagePermission = PermissionUtil.isGranted(getApplicationContext(), 1);

                    String packageName = AppScanner.INSTANCE.getTopPackage(StartFloatBallService.this.getApplicationContext());

                    // With permission 1 granted, an empty reading while a package is already known
                    // leaves visibility unchanged for this tick; the loop is still rescheduled
                    // below.
                    if (hasUsagePermission && packageName.isEmpty() && !currentPackage.isEmpty()) {
                    } else {
                        if (!packageName.isEmpty()) {
                            currentPackage = packageName;
                        }


                        // Empty here only when nothing has been read yet; the fixed package name
                        // is used so the checks below always have a value.
                        if (currentPackage.isEmpty()) {
                            currentPackage = "com.zm.clean";
                        }

                        boolean isAllowPackage = AppScanner.INSTANCE.isHomePackage(getApplicationContext(), currentPackage);
                        boolean isCleanProcess = false;
                        // isCleanProcess is true only for that fixed package name, so it also
                        // covers the fallback case.
                        if (currentPackage.equals("com.zm.clean")) {
                            isCleanProcess = true;
                        }


                        // Both switches default to true when they have never been stored.
                        boolean isOpenSuspendBall = MyKueConfigsKt.kuePreferences(Kue.Companion.getKue()).getBoolean("is_open_suspend_ball", true);
                        boolean onlyShowDesktop = MyKueConfigsKt.kuePreferences(Kue.Companion.getKue()).getBoolean("is_only_show_desktop", true);

                        boolean isOpenFloatBallPermission = PermissionUtil.isGranted(getApplicationContext(), 0);
                        // Without permission 0 the ball is hidden, whatever the switches say.
                        if (!isOpenFloatBallPermission) {
                            floatBallManager.setVisible(false);
                        } else {
                            if (isOpenSuspendBall) {
                                if (reportPending) {
                                    List<String> params = new ArrayList<>();
                                    params.add("xuanfuchuang");
                                    params.add("ql_xuanfuchuang_show");
                                    params.add("null");
                                    params.add("null");

                                    EventTracker.track("user_action", params);
                                    BigDataReportV2.report(BigDataReportKey.SUSPEND_WINDOW_EN.getValue(), "xf_s");
                                    reportPending = false;
                                }
                                // With onlyShowDesktop on, the ball shows only on a home package;
                                // otherwise it shows everywhere except when the fixed package is
                                // in front and is not a home package. Example: onlyShowDesktop
                                // false and a non-home app in front gives visible.
                                if (onlyShowDesktop) {
                                    floatBallManager.setVisible(isAllowPackage);
                                } else {
                                    if (isAllowPackage) {
                                        floatBallManager.setVisible(true);
                                    } else {
                                        if (isCleanProcess) {
                                            floatBallManager.setVisible(false);
                                        } else {
                                            floatBallManager.setVisible(true);
                                        }
                                    }
                                }
                            } else {
                                floatBallManager.setVisible(false);
                            }

                        }
                    }

                    // Rescheduled on every tick, including the unchanged case, so the loop runs
                    // until onDestroy clears the queue.
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service can only be used through start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is initialised and configured before the first message, because the handler
        // calls setVisible on it.
        floatBallManager = FloatBallManager.getInstance(this);
        floatBallManager.init();
        floatBallManager.setConfig(Constants.Companion.getFloatBallConfig());

        // Starts the loop at once; later ticks come 1000 ms apart.
        messageHandler.sendEmptyMessage(0);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, stopping the polling loop
        // before the ball is hidden.
        messageHandler.removeCallbacksAndMessages(null);
        floatBallManager.setVisible(false);
    }
}
