package com.lorrevan.barcodeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.feature.uniapp.AbsSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The uni-app host's part for BarcodeModule: its page (an activity), the module with the page's
 * instance, the page's calls; events for the page are printed. Run: mvn -q test -Dtest=BarcodeExample
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeExample {
    @Test
    public void run() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BarcodeModule module = new BarcodeModule();
        module.setSDKInstance(new AbsSDKInstance(page) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                System.out.println("page event " + eventName + " " + params);
            }
        });
        module.initScan(data -> System.out.println("initScan -> " + data));
        scan(page);
        module.setMultiBarcodeNumber(5, data -> System.out.println("setMultiBarcodeNumber(5) -> " + data));
        module.setMultiBarcodeNumber(21, data -> System.out.println("setMultiBarcodeNumber(21) -> " + data));
        module.intervalSet("abc", data -> System.out.println("intervalSet(\"abc\") -> " + data));
        module.closeScan(data -> System.out.println("closeScan -> " + data));
        scan(page);
        System.out.println("(no event after closeScan)");
    }

    /** The scanner device's part: a scan's result. */
    private static void scan(Activity page) {
        System.out.println("scanner reads 6901234567892");
        page.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6901234567892"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
