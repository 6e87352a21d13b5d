/* Stand-in for the uni-app host (a host program, not rebuilt): the base of a native module; the
 * host gives it its page instance. */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    protected AbsSDKInstance mUniSDKInstance;
    protected AbsSDKInstance mWXSDKInstance;

    public void setSDKInstance(AbsSDKInstance instance) {
        mUniSDKInstance = instance;
        mWXSDKInstance = instance;
    }
}
