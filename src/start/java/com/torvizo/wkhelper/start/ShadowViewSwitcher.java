package com.torvizo.wkhelper.start;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * ViewSwitcher.getNextView as a device has it: Robolectric's ShadowViewAnimator keeps the displayed
 * child in a field of its own, so the real getNextView (which reads ViewAnimator's) would always
 * give the second child; this gives the child that is not displayed.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {
    @RealObject
    private ViewSwitcher realSwitcher;

    @Implementation
    protected View getNextView() {
        return realSwitcher.getChildAt(getDisplayedChild() == 0 ? 1 : 0);
    }
}
