/* Stand-in for the web-app engine (a host program, not rebuilt): the launch page's states
 * (-1 created, with the page; 0 loading; 1 loaded). */
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int type, Object options);
}
