/* Stand-in for the web-app engine (a host program, not rebuilt): the activity that hosts it. */
package io.dcloud.common.DHInterface;

import android.widget.FrameLayout;

public interface IActivityDelegate {
    FrameLayout obtainActivityContentView();
}
