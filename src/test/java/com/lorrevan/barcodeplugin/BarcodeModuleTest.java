/*
 * Runs BarcodeModule under Robolectric with a page instance that logs each global event as "name
 * params" into page, where the test callbacks also log their answers, so each test checks one
 * ordered list. scan plays the device: it broadcasts a SCANRESULT with a barcode, then idles the
 * main looper so the receiver has run before the next call.
 */
package com.lorrevan.barcodeplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.dcloud.feature.uniapp.AbsSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BarcodeModuleTest {
    /**
     * Starts empty in every test, since JUnit makes a new test object for each test method.
     */
    private final List<String> page = new ArrayList<>();
    private Activity activity;
    private BarcodeModule module;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new BarcodeModule();
        module.setSDKInstance(new AbsSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                page.add(eventName + " " + params);
            }
        });
    }

    private void scan() {
        activity.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6901234567892"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scansReachThePageUntilClosed() {
        module.initScan(data -> page.add("init " + data));
        scan();
        module.closeScan(data -> page.add("close " + data));
        // The expected list holds only one barcode event, so this scan after closeScan must no
        // longer reach the page.
        scan();
        assertEquals(List.of("init {\"code\":\"success\"}", "iDataBarcodeEvent {barcode=6901234567892}",
                "close {\"code\":\"success\"}"), page);
    }

    @Test
    public void settersAnswerAsCoded() {
        module.setMultiBarcodeNumber(20, data -> page.add("20 " + data));
        module.setMultiBarcodeNumber(21, data -> page.add("21 " + data));
        module.intervalSet("100", data -> page.add("100 " + data));
        module.intervalSet("abc", data -> page.add("abc " + data));
        // Its callback must not be called at all: no close entry is expected.
        module.closeScan(data -> page.add("close " + data)); // nothing to close
        module.setScanKeyEnable(false, data -> page.add("key off " + data));
        // The lock is a static field of ScannerInterface, so reflection reads it off the class.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(ScannerInterface.class, "scanKeyLocked"));
        module.setScanKeyEnable(true, data -> page.add("key on " + data));
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(ScannerInterface.class, "scanKeyLocked"));
        // Without a page instance the module must answer fail, the last expected entry.
        module.setSDKInstance(null);
        module.setScanKeyEnable(true, data -> page.add("key " + data));
        assertEquals(List.of("20 {\"code\":\"success\"}", "21 {\"code\":\"fail\"}", "100 {\"code\":\"success\"}",
                "abc {\"code\":\"fail\"}", "key off {\"code\":\"success\"}",
                "key on {\"code\":\"success\"}", "key {\"code\":\"fail\"}"), page);
    }
}
