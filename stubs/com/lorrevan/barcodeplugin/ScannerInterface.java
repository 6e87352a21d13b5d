/* Stand-in for the scanner service's control interface (a device, not rebuilt): it keeps the
 * state it is given; the scan key's lock is the device's, whichever interface set it. The scan
 * itself, the SCANRESULT broadcast with "value", is the device's part. */
package com.lorrevan.barcodeplugin;

import android.content.Context;

public class ScannerInterface {
    private int outputMode;
    private boolean continuous;
    private int interval;
    private boolean scanning;
    private static boolean scanKeyLocked;

    public ScannerInterface(Context context) {
    }

    public void setOutputMode(int mode) {
        outputMode = mode;
    }

    public void continceScan(boolean enable) {
        continuous = enable;
    }

    public void intervalSet(int milliseconds) {
        interval = milliseconds;
    }

    public void scan_start() {
        scanning = true;
    }

    public void scan_stop() {
        scanning = false;
    }

    public void lockScanKey() {
        scanKeyLocked = true;
    }

    public void unlockScanKey() {
        scanKeyLocked = false;
    }
}
