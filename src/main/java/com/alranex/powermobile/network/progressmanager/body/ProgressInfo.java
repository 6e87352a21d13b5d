/*
 * A snapshot of one upload: bytes written, total length and elapsed time, turned into a whole
 * percent and a readable speed.
 */
package com.alranex.powermobile.network.progressmanager.body;

import java.util.Locale;

/**
 * How far one request body has been written, and how fast.
 */
public class ProgressInfo {
    private final long currentBytes;
    private final long contentLength;
    private final long elapsedMillis;

    public ProgressInfo(long currentBytes, long contentLength, long elapsedMillis) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.elapsedMillis = elapsedMillis;
    }

    /**
     * 0–100; 0 while the length is unknown.
     */
    public int getPercent() {
        return contentLength <= 0 ? 0 : (int) (currentBytes * 100 / contentLength);
    }

    public String getSpeedString() {
        // Bytes per second, with elapsed time floored at 1 ms so the division never uses zero. The
        // value is then divided by 1024 until it is under 1024 or the unit reaches GB/s. Example:
        // 3,145,728 bytes in 2,000 ms gives 1,572,864 B/s, which prints as "1.5 MB/s".
        double speed = currentBytes * 1000.0 / Math.max(elapsedMillis, 1);
        String[] units = {"B/s", "KB/s", "MB/s", "GB/s"};
        int unit = 0;
        while (speed >= 1024 && unit < units.length - 1) {
            speed /= 1024;
            unit++;
        }
        return String.format(Locale.US, unit == 0 ? "%.0f %s" : "%.1f %s", speed, units[unit]);
    }
}
