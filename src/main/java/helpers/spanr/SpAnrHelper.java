/*
 * On API 25 and below, finds the process's ActivityThread singleton by reflection, reads its mH
 * Handler, and sets that Handler's mCallback to one shared AnrCallback. Handler.dispatchMessage
 * offers each message to mCallback before its own handleMessage, so the callback sees the main
 * thread's messages first. The class and field names come from HookTarget. Any reflection failure
 * is logged and swallowed, so install never throws.
 */
package helpers.spanr;

import android.os.Build;

import com.zm.common.util.AppLogger;

import java.lang.reflect.Field;

/**
 * 在 7.1 及以下版本通过反射替换 ActivityThread.mH 的 mCallback
 */
public class SpAnrHelper {

    private static final String TAG = "spanr-SpAnrHelper";

    private static final AnrCallback callback = new AnrCallback();

    private static void replaceCallback(HookTarget hookTarget) throws Exception {
        Class activityThreadClass = Class.forName(hookTarget.className);
        Field sCurrentActivityThreadField = activityThreadClass.getDeclaredField(hookTarget.fieldName);
        sCurrentActivityThreadField.setAccessible(true);

        Object sCurrentActivityThread = sCurrentActivityThreadField.get(null);
        Field mHField = activityThreadClass.getDeclaredField(hookTarget.handlerFieldName);
        mHField.setAccessible(true);
        Object mHObject = mHField.get(sCurrentActivityThread);


        // mH is a subclass of Handler, and getDeclaredField does not search superclasses, so
        // mCallback has to be looked up on the parent class.
        Class<?> handlerClass = mHObject.getClass().getSuperclass();

        Field mCallbackField = handlerClass.getDeclaredField(hookTarget.callbackFieldName);
        mCallbackField.setAccessible(true);
        mCallbackField.get(mHObject);
        // This replaces whatever callback was already installed.
        mCallbackField.set(mHObject, callback);
    }

    /**
     * The private constructor means only this class can create one, with these default names.
     */
    public static class HookTarget {
        public String className = "android.app.ActivityThread";
        public String fieldName = "sCurrentActivityThread";
        public String handlerFieldName = "mH";

        public String callbackFieldName = "mCallback";

        private HookTarget() {}
    }

    public static void install() {
        // On newer versions install returns without changing anything.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            replaceCallback(new HookTarget());
        } catch (Exception e) {
            AppLogger.INSTANCE.tag(TAG).info(String.format("class=%s msg=%s", e.getClass().getName(), e.getMessage()));
        }
    }



}
