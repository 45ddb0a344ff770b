package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.view.ViewGroup;

import com.zm.common.router.RouteNavigator;
import com.zm.module.clean.impl.CleanAppImpl;
import com.zm.module.clean.impl.CleanImpl;
import com.zm.module.clean.impl.CleanResultHolder;
import com.zm.module.clean.impl.CleanSelectionHolder;
import com.zm.module.clean.impl.ModeFiveCleanImpl;
import com.zm.module.clean.impl.ModeOneCleanImpl;
import com.zm.module.clean.impl.ModeTwoCleanImpl;

import layout.ScaledDimens;

/**
 * Wrapper that picks a CleanImpl by cleanMode and forwards every call to it.
 */
public class CleanPageLayout extends ScaledDimens {

    private CleanImpl delegate;

    public CleanPageLayout(Activity activity, RouteNavigator routeNavigator, int cleanMode) {
        super(activity);
        // Modes 1, 2 and 5 use the matching Mode*CleanImpl, mode 3 uses CleanResultHolder, and
        // mode 4 uses CleanSelectionHolder. Any other value leaves delegate null, and every later
        // call then throws NullPointerException.
        if (cleanMode == 2) {
            delegate = new ModeTwoCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 1) {
            delegate = new ModeOneCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 3) {
            delegate = new CleanResultHolder(activity, routeNavigator);
        } else if (cleanMode == 5) {
            delegate = new ModeFiveCleanImpl(activity, routeNavigator);
        } else if (cleanMode == 4) {
            delegate = new CleanSelectionHolder(activity, routeNavigator);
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

    public interface CleanCallback {
        void onProgress(long totalSize, long count);

        void onScanned(long scan);

        void onResult(long totalSize, long count, boolean checkAll);

        void onCleaned(long clean);
    }

    public void setCallback(CleanCallback callback) {
        delegate.setCallback(callback);
    }

    public void setActive(boolean active) {
        delegate.setActive(active);
    }
}
