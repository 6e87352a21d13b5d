/* Stand-in for the uni-app host (a host program, not rebuilt): a page's callback. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
