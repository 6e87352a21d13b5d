/*
 * Connects a uni-app JavaScript page to a barcode scanner. JS calls the annotated methods. Most of
 * them create a shared ScannerInterface or iScanInterface helper on first use, apply one setting,
 * and reply through the callback with {"code":"success"} or {"code":"fail"}. Scan results arrive
 * as broadcasts with action RES_ACTION, and MyReceiver forwards each one to JS as the global event
 * "iDataBarcodeEvent". All state is kept in static fields, so every module object shares one
 * helper of each kind, one receiver and one event target. initScan must run before scans reach JS,
 * and closeScan undoes its registration.
 */
package com.lorrevan.barcodeplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.iscandemo.iScanInterface;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class BarcodeModule extends UniModule {

    /**
     * Event target used by MyReceiver. initScan sets it and closeScan clears it, and broadcasts
     * that arrive while it is null are dropped.
     */
    private static AbsSDKInstance instance;
    /**
     * Shared helper for output mode, continuous scan, interval and start/stop. Whichever method
     * needs it first creates it from the current context.
     */
    public static ScannerInterface scanner;
    private static final String RES_ACTION = "android.intent.action.SCANRESULT";
    /**
     * Receiver registered by initScan. closeScan treats a non-null value as proof that there is a
     * registration to undo.
     */
    public static MyReceiver myReceiver;
    private static final String TAG = "BarcodeTAG";
    /**
     * Helper for center mode and the multi-barcode settings. It is set back to null when its
     * constructor throws, so a later call tries to build it again.
     */
    private static iScanInterface iScanInterface;

    /**
     * js调用原生方法 init
     * @param callback js传递过来的回调方法，可以用来在原生方法执行完成后回调给js
     */
    @UniJSMethod(uiThread = true)
    public void initScan(UniJSCallback callback){
        // Runs only when the context is an Activity. Otherwise nothing happens and the callback is
        // never invoked.
        if(mUniSDKInstance!=null && mUniSDKInstance.getContext() instanceof Activity){
            instance = mWXSDKInstance;

            if (scanner == null){
                scanner = new ScannerInterface(mUniSDKInstance.getContext());
            }

            // Output mode 1 is applied on every init, and closeScan sets it back to 0.
            scanner.setOutputMode(1);

            if (myReceiver == null){
                myReceiver = new MyReceiver();
            }

            // The broadcast registration happens on every initScan call, even when the existing
            // myReceiver is reused.
            IntentFilter filter = new IntentFilter(RES_ACTION);
            mUniSDKInstance.getContext().registerReceiver(myReceiver,filter);

            // Success is reported before iScanInterface is built, so a failure in that constructor
            // below is only logged and does not change the reply.
            if (callback!=null){
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("code","success");
                callback.invoke(mJSONObject);
            }


            // A failure here is tolerated. The multi-barcode setters retry construction and answer
            // "fail" if it throws again.
            try {
                if (iScanInterface == null){
                    iScanInterface = new iScanInterface(mUniSDKInstance.getContext());
                }
            }catch (Exception e){
                Log.e("error",e.getMessage());
                iScanInterface = null;
            }

        }

    }

    /**
     * Static nested class, so it holds no module reference and reaches JS only through the static
     * instance field.
     */
    static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RES_ACTION.equals(action)) {
                String value = intent.getStringExtra("value");
                Log.e(TAG,"recvBarcode--"+value);

                // An empty or missing value, or a cleared instance, drops the scan silently. For
                // example, value "6901234567892" with instance set fires {barcode:
                // "6901234567892"}.
                if (!TextUtils.isEmpty(value) && instance!=null){
                    Map<String,Object> params = new HashMap<>();
                    params.put("barcode",value);
                    instance.fireGlobalEventCallback("iDataBarcodeEvent",params);
                }

            }
        }
    }

    /**
     * 设置中心显示
     * @param centV
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setCenterMode(int centV,UniJSCallback callback){

        Log.e(TAG,"setCenterMode--"+centV);

        // The setting is applied only when a callback is given, so a call without a callback
        // changes nothing. The same holds for the other setters below, except setScanKeyEnable.
        if (callback!=null){
            // Lazy creation that also covers a failed attempt in initScan. If the constructor
            // throws again, the reply is "fail" and the setting is skipped.
            if (iScanInterface == null){
                try {
                    iScanInterface = new iScanInterface(mUniSDKInstance.getContext());
                }catch (Exception e){
                    Log.e("error",e.getMessage());
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("code","fail");
                    callback.invoke(mJSONObject);
                    return;
                }
            }
            iScanInterface.setCenterMode(centV);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("code","success");
            callback.invoke(mJSONObject);
        }
    }

    /**
     * 设置多条码使能
     * @param enable
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setMultiBarcodeEnable(boolean enable,UniJSCallback callback){

        Log.e(TAG,"setMultiBarcodeEnable--"+enable);

        if (callback!=null){

            // Same lazy creation and fail reply as in setCenterMode.
            if (iScanInterface == null){
                try {
                    iScanInterface = new iScanInterface(mUniSDKInstance.getContext());
                }catch (Exception e){
                    Log.e("error",e.getMessage());
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("code","fail");
                    callback.invoke(mJSONObject);
                    return;
                }
            }
            iScanInterface.setMultiBarEnable(enable);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("code","success");
            callback.invoke(mJSONObject);
        }
    }

    /**
     * 设置多条码状态
     * @param enable
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setMultiBarcodePreciseStatus(boolean enable,UniJSCallback callback){

        Log.e(TAG,"setMultiBarcodePreciseStatus--"+enable);

        if (callback!=null){
            // Same lazy creation and fail reply as in setCenterMode.
            if (iScanInterface == null){
                try {
                    iScanInterface = new iScanInterface(mUniSDKInstance.getContext());
                }catch (Exception e){
                    Log.e("error",e.getMessage());
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("code","fail");
                    callback.invoke(mJSONObject);
                    return;
                }
            }
            iScanInterface.setMultiBarPreciseStatus(enable);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("code","success");
            callback.invoke(mJSONObject);
        }
    }

    /**
     * 设置多条码数量
     * @param num
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setMultiBarcodeNumber(int num,UniJSCallback callback){
        Log.e(TAG,"setMultiBarcodeNumber--"+num);

        if (callback!=null){
            // The helper is created before the range check, so an out-of-range count still
            // triggers construction.
            if (iScanInterface == null){
                try {
                    iScanInterface = new iScanInterface(mUniSDKInstance.getContext());
                }catch (Exception e){
                    Log.e("error",e.getMessage());
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("code","fail");
                    callback.invoke(mJSONObject);
                    return;
                }
            }
            // Only counts from 1 to 20 are forwarded. For example, 0 or 21 leaves the setting
            // unchanged and replies "fail", while 5 calls setMultiBarNumber(5).
            if (num >= 1 && num <= 20){
                iScanInterface.setMultiBarNumber(num);
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("code","success");
                callback.invoke(mJSONObject);
            }else {
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("code","fail");
                callback.invoke(mJSONObject);
            }



        }
    }

    /**
     * 设置扫描模式
     * @param mode
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void setOutputMode(int mode,UniJSCallback callback){

        Log.e(TAG,"setOutputMode--"+mode);

        if (callback!=null){
            // These scanner methods create the helper without try/catch, so an exception from the
            // ScannerInterface constructor propagates to the bridge instead of producing "fail".
            if (scanner == null){
                scanner = new ScannerInterface(mUniSDKInstance.getContext());
            }
            scanner.setOutputMode(mode);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("code","success");
            callback.invoke(mJSONObject);
        }
    }

    /**
     * 设置连续扫描
     * @param mode
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void continueScan(boolean mode,UniJSCallback callback){

        Log.e(TAG,"continueScan--"+mode);

        if (callback!=null){
            if (scanner == null){
                scanner = new ScannerInterface(mUniSDKInstance.getContext());
            }
            // The boolean is passed straight through, so true and false select the two
            // continuous-scan states on the helper.
            scanner.continceScan(mode);
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("code","success");
            callback.invoke(mJSONObject);
        }
    }

    /**
     * 设置扫描间隔时间
     * @param interval
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void intervalSet(String interval,UniJSCallback callback){
        Log.e(TAG,"intervalSet--"+interval);

        if (callback != null){
            if (scanner == null){
                scanner = new ScannerInterface(mUniSDKInstance.getContext());
            }
            JSONObject mJSONObject = new JSONObject();

            try {
                // parseInt throws NumberFormatException for non-numeric text such as "abc" or "",
                // and the catch turns that into "fail". For example, "500" is passed on as 500.
                scanner.intervalSet(Integer.parseInt(interval));
                mJSONObject.put("code","success");
            }catch (Exception e){
                mJSONObject.put("code","fail");
            }
            callback.invoke(mJSONObject);
        }
    }

    /**
     * 开启扫描，等同于扫描键
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void scanStart(UniJSCallback callback){
        Log.e(TAG,"scanStart--");

        if (callback != null){
            if (scanner == null){
                scanner = new ScannerInterface(mUniSDKInstance.getContext());
            }
            JSONObject mJSONObject = new JSONObject();

            try {
                // Any exception from scan_start becomes "fail" instead of reaching the JS bridge.
                scanner.scan_start();
                mJSONObject.put("code","success");
            }catch (Exception e){
                mJSONObject.put("code","fail");
            }
            callback.invoke(mJSONObject);
        }
    }

    /**
     * stop scan
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void scanStop(UniJSCallback callback){
        Log.e(TAG,"scanStop--");

        if (callback != null){
            if (scanner == null){
                scanner = new ScannerInterface(mUniSDKInstance.getContext());
            }
            JSONObject mJSONObject = new JSONObject();

            try {
                // Same error mapping as scanStart, so a failed stop is reported as "fail".
                scanner.scan_stop();
                mJSONObject.put("code","success");
            }catch (Exception e){
                mJSONObject.put("code","fail");
            }
            callback.invoke(mJSONObject);
        }
    }


    @UniJSMethod(uiThread = true)
    public void setScanKeyEnable(boolean enable,UniJSCallback callback){

        Log.e(TAG,"setScanKeyEnable--"+enable);

        // Without the SDK instance there is no context, so the reply is "fail" and no key state is
        // touched.
        if (mWXSDKInstance == null){
            if (callback!=null){
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("code","fail");
                callback.invoke(mJSONObject);
            }
            return;
        }

        // A new ScannerInterface is built on every call instead of reusing the shared scanner
        // field.
        ScannerInterface si = new ScannerInterface(mWXSDKInstance.getContext());
        if (enable){
            si.unlockScanKey();
        }else {
            si.lockScanKey();
        }
        // Unlike the setters above, the key lock or unlock still takes effect when no callback is
        // given.
        if (callback!=null){
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("code","success");
            callback.invoke(mJSONObject);
        }
    }


    @UniJSMethod(uiThread = true)
    public void closeScan(UniJSCallback callback){
        // Needs a registered receiver and an Activity context. If either is missing, nothing
        // happens and no reply is sent, so only the first of two calls answers.
        if (myReceiver != null && mUniSDKInstance!=null && mUniSDKInstance.getContext() instanceof Activity){
            if (scanner!=null){
                // Output mode is reset only if the scanner helper was ever created.
                scanner.setOutputMode(0);
            }
            // Unregistering comes before the fields are cleared. Clearing instance stops any later
            // broadcast from firing an event, and clearing myReceiver lets the next initScan
            // create a new one. scanner and iScanInterface are kept for reuse.
            mUniSDKInstance.getContext().unregisterReceiver(myReceiver);
            instance = null;
            myReceiver = null;
            if (callback!=null){
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("code","success");
                callback.invoke(mJSONObject);
            }
        }
    }
}
