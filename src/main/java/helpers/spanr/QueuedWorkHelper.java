/*
 * Uses reflection to empty the finisher list held by android.app.QueuedWork, so nothing is left in
 * it to wait for. The handles are looked up on the first clearPendingWork call and cached in
 * static fields. API 25 and below use the lock-free sPendingWorkFinishers queue, API 26 to 30 use
 * the sFinishers list guarded by sLock, and later versions cache nothing, so clears do nothing
 * there. A lookup failure is logged and leaves the fields null, which also turns clears into
 * no-ops.
 */
package helpers.spanr;

import android.os.Build;

import com.zm.common.util.AppLogger;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 通过反射清空 QueuedWork 中待执行的 finisher 队列
 */
public class QueuedWorkHelper {

    private static final String TAG = "spanr-SpBlockHelper";

    private static final String queuedWorkClassName = "android.app.QueuedWork";

    private static String pendingFinishersFieldName = "sPendingWorkFinishers";

    private static String finishersFieldName = "sFinishers";

    private static LinkedList<Runnable> finishers;

    // The framework's lock that guards finishers (API 26 through 30).
    private static Object finishersLock;

    private static ConcurrentLinkedQueue<Runnable> pendingFinishers;

    /**
     * This is set true even when caching failed, so the reflection lookup is never retried.
     */
    private static boolean initialized = false;

    private static void cacheFinishers() {
        try {
            Class queuedWork = Class.forName(queuedWorkClassName);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Field sPendingWorkFinishers = queuedWork.getDeclaredField(pendingFinishersFieldName);
                sPendingWorkFinishers.setAccessible(true);
                pendingFinishers = (ConcurrentLinkedQueue<Runnable>) sPendingWorkFinishers.get(null);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                Field sLock = queuedWork.getDeclaredField("sLock");
                sLock.setAccessible(true);
                finishersLock = sLock.get(null);
                Field sFinishers = queuedWork.getDeclaredField(finishersFieldName);
                sFinishers.setAccessible(true);
                finishers = (LinkedList<Runnable>) sFinishers.get(null);
            }
        } catch (Exception e) {
            AppLogger.INSTANCE.tag(TAG).info(String.format("class=%s msg=%s", e.getClass().getName(), e.getMessage()));
        }
    }

    public static void clearPendingWork(String component) {
        if (!initialized) {
            cacheFinishers();
            initialized = true;
        }
        if (finishers != null) {
            // Holding the framework's own lock keeps this clear from interleaving with
            // QueuedWork's own use of the list.
            synchronized (finishersLock) {
                finishers.clear();
            }
        }
        if (pendingFinishers != null) {
            // This queue is a ConcurrentLinkedQueue, so clearing it needs no lock.
            pendingFinishers.clear();
        }
    }

}
