/* Stand-in for the scanner device's SDK (a device, not rebuilt): it keeps the multi-barcode settings. */
package com.example.iscandemo;

import android.content.Context;

public class iScanInterface {
    private int centerMode;
    private boolean multiBarEnable;
    private boolean multiBarPrecise;
    private int multiBarNumber;

    public iScanInterface(Context context) {
    }

    public void setCenterMode(int mode) {
        centerMode = mode;
    }

    public void setMultiBarEnable(boolean enable) {
        multiBarEnable = enable;
    }

    public void setMultiBarPreciseStatus(boolean precise) {
        multiBarPrecise = precise;
    }

    public void setMultiBarNumber(int number) {
        multiBarNumber = number;
    }
}
