/*
 * Placeholder page whose getContainer returns null, so callers receive no view and must handle
 * that case.
 */
package com.zm.module.clean.component.layout;

import android.app.Activity;
import android.view.ViewGroup;

import layout.ScaledDimens;

public class EmptyPageLayout extends ScaledDimens {
    public EmptyPageLayout(Activity activity) {
        super(activity);
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }
}
