/* Stand-in for the web-app engine (a host program, not rebuilt): the system events it is handed. */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType { onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult }
}
