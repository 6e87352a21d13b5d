/* Stand-in for the web-app engine (a host program, not rebuilt): one page of the web app. */
package io.dcloud.common.DHInterface;

public interface IWebview {
    String obtainFrameId();

    IApp obtainApp();

    void evalJS(String script);

    void evalJS(String script, ReceiveJSValueCallback callback);

    interface ReceiveJSValueCallback {
        Object callback(String value);
    }
}
