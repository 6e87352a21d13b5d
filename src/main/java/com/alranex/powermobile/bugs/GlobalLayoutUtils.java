package com.alranex.powermobile.bugs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keyboard fix for a full-screen window: the content's child takes the height of the window's
 * visible frame whenever that changes, so it stays above the keyboard.
 */
public class GlobalLayoutUtils {
    private final View child;
    private int usableHeightPrevious;

    public GlobalLayoutUtils(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        int usableHeight = frame.height();
        if (usableHeight != usableHeightPrevious) {
            child.getLayoutParams().height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
