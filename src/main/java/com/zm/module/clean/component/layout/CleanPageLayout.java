/*
 * Chooses one CleanImpl implementation from the mode passed to the constructor and forwards every
 * call to it. getContainer returns its content view, setCallback and setActive pass straight
 * through, and release tears it down. The layout holds no other state, so all scan and clean
 * behaviour lives in the delegate.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.view.ViewGroup;

import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.impl.CleanAppImpl;
import com.zm.module.clean.impl.CleanImpl;
import com.zm.module.clean.impl.PictureCleanImpl;
import com.zm.module.clean.impl.QQCleanImpl;
import com.zm.module.clean.impl.ShortVideoCleanImpl;
import com.zm.module.clean.impl.UninstallRemainCleanImpl;
import com.zm.module.clean.impl.WeChatCleanImpl;

import layout.ScaledDimens;

public class CleanPageLayout extends ScaledDimens {

    /**
     * Set once in the constructor and never replaced.
     */
    private CleanImpl delegate;

    public CleanPageLayout(Activity activity, RouteNavigator routeNavigator, int cleanMode) {
        super(activity);
        // Mode 1 uses PictureCleanImpl, 2 ShortVideoCleanImpl, 3 QQCleanImpl, 4 WeChatCleanImpl and
        // 5 UninstallRemainCleanImpl. Any other value leaves delegate null, and every later
        // call then throws NullPointerException.
        if (cleanMode == 2) {
            delegate = new ShortVideoCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 1) {
            delegate = new PictureCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 3) {
            delegate = new QQCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 5) {
            delegate = new UninstallRemainCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 4) {
            delegate = new WeChatCleanImpl(activity, routeNavigator);
        }
    }

    @Override
    public ViewGroup getContainer() {
        return delegate.getContentView();
    }

    public void release() {
        // A CleanAppImpl delegate has stopScan() called before release().
        if (delegate instanceof CleanAppImpl) {
            ((CleanAppImpl) delegate).stopScan();
        }
        delegate.release();
    }

    /**
     * Event sink for the delegate's scan and clean progress; the layout never calls it itself and
     * only hands it to the delegate through setCallback.
     */
    public interface CleanCallback {
        void onProgress(long totalSize, long count);

        void onScanned(long scan);

        void onResult(long totalSize, long count, boolean checkAll);

        void onCleaned(long clean);
    }

    public void setCallback(CleanCallback callback) {
        delegate.setCallback(callback);
    }

    /**
     * Passed through unchanged; what being active means is decided by the delegate.
     */
    public void setActive(boolean active) {
        delegate.setActive(active);
    }
}
