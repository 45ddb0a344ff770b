/*
 * Intercepts the main thread's lifecycle messages that would block on pending preference writes,
 * and clears those writes just before each message is handled.
 */
package helpers.spanr;

import android.os.Handler;
import android.os.Message;

/**
 * The callback that SpAnrHelper puts on ActivityThread's handler (API 25 and below). Before the
 * framework pauses or stops an activity, runs or stops a service, or goes to sleep, it waits for the
 * SharedPreferences writes queued by apply(); clearing those waits first (QueuedWorkHelper) keeps
 * them from holding the main thread into an ANR. The message is then handled as usual.
 */
class AnrCallback implements Handler.Callback {
    // ActivityThread.H's messages that wait for QueuedWork
    private static final int PAUSE_ACTIVITY = 101;
    private static final int PAUSE_ACTIVITY_FINISHING = 102;
    private static final int STOP_ACTIVITY_SHOW = 103;
    private static final int STOP_ACTIVITY_HIDE = 104;
    private static final int SERVICE_ARGS = 115;
    private static final int STOP_SERVICE = 116;
    private static final int SLEEPING = 137;

    @Override
    public boolean handleMessage(Message msg) {
        // Messages not listed here fall through with nothing cleared.
        switch (msg.what) {
            case PAUSE_ACTIVITY:
            case PAUSE_ACTIVITY_FINISHING:
            case STOP_ACTIVITY_SHOW:
            case STOP_ACTIVITY_HIDE:
            case SERVICE_ARGS:
            case STOP_SERVICE:
            case SLEEPING:
                QueuedWorkHelper.clearPendingWork(String.valueOf(msg.what));
                break;
        }
        // Returning false hands the message on to the handler's own handleMessage, so the
        // framework still pauses, stops or sleeps as usual; returning true would swallow the
        // message.
        return false;
    }
}
