/*
 * Robolectric tests of DCloudActivity's device features: camera capture, camera permission
 * answers, APK install, opening other apps, the CAD viewer, and navigation bar and keyboard
 * handling. Before each test, the FileProvider's cached roots are cleared and external storage is
 * placed around the app's external files folder. Then a new activity is set up. Permission
 * requests are answered by driving the fragment tagged XXPermissions directly, not through a
 * system dialog.
 */
package com.alranex.powermobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.gstar.android.GstarCadFilesActivity;

import io.dcloud.feature.internal.sdk.SDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private DCloudActivity web;

    @Before
    public void launch() {
        // FileProvider keeps its roots from the first test, whose storage folders were others
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // as on a device, the app's external files (…/Android/data/<package>) lie in external storage
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(files.getParentFile().getParentFile().getParentFile().toPath());
        web = Robolectric.buildActivity(DCloudActivity.class).setup().get();
    }

    /** Android's answer to the permission request: all denied. Returns what was started meanwhile. */
    private List<String> deny() {
        // The permission fragment is added through a pending transaction, so it must be committed
        // before findFragmentByTag can return it.
        web.getFragmentManager().executePendingTransactions();
        Fragment asking = web.getFragmentManager().findFragmentByTag("XXPermissions");
        // Empty permission and result arrays leave every permission ungranted. Activities started
        // in reaction to the denial are then drained from the shadow.
        asking.onRequestPermissionsResult(1, new String[0], new int[0]);
        List<String> started = new ArrayList<>();
        // Each started intent is consumed and recorded as its action and data string, so callers
        // can look for a settings screen by exact text.
        for (Intent intent; (intent = shadowOf(web).getNextStartedActivity()) != null; ) {
            started.add(intent.getAction() + " " + intent.getDataString());
        }
        return started;
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndTellsEachPage() {
        SDK.Page page = SDK.openWebview(web, "any");
        // "ok" and "err" name the page functions that receive success and failure; the first
        // argument is not checked by this test.
        web.openCamera("x", "ok", "err");
        Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNull(camera.getPackage()); // no camera app here
        // The output URI comes from the app's FileProvider authority and ends with the camera
        // file's name. The file itself lies under the web app's doc/camera folder.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.alranex.powermobile.fileProvider", output.getAuthority());
        assertTrue(web.getCameraFile().getPath().contains("/apps/H5FE055B2/doc/camera/"));
        assertTrue(output.getPath().endsWith(web.getCameraFile().getName()));

        // A RESULT_OK for the camera request makes the activity call the success function with the
        // photo as a _doc-relative path.
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("javascript:ok('_doc/camera/" + web.getCameraFile().getName() + "')", page.scripts.get(0));

        // With no camera file, the result handler for request 1001 catches the
        // NullPointerException and passes its text to the error function instead of crashing.
        web.setCameraFile(null);
        web.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(page.scripts.get(1).startsWith("javascript:err('java.lang.NullPointerException"));
    }

    @Test
    public void cameraGoesToTheSystemCameraApp() {
        // A capture activity whose application carries FLAG_SYSTEM is the kind CameraUtils picks
        // as the system camera.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.maker.camera";
        info.activityInfo.name = "com.maker.camera.Capture";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
        installLauncher("com.maker.camera", "com.maker.camera.Main");
        web.openCamera("x", "ok", "err");
        // The capture intent is pinned to that system camera's package instead of being left
        // unresolved.
        assertEquals("com.maker.camera", shadowOf(web).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void cameraPermissionAnswersBarcodePages() {
        SDK.Page scan = SDK.openWebview(web, "_www/barcode_scan.html");
        SDK.Page other = SDK.openWebview(web, "mainAPP");
        web.requestCameraPermission("cb");
        deny();
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA already granted, this request is answered without going through the
        // permission fragment.
        web.requestCameraPermission("cb");
        // Only the page at the barcode scan URL receives answers: false after the denial, then
        // true after the grant. The mainAPP page gets none.
        assertEquals(Arrays.asList("javascript:cb('false')", "javascript:cb('true')"), scan.scripts);
        assertTrue(other.scripts.isEmpty());
    }

    @Test
    public void installApkViewsItThroughTheFileProvider() {
        // The path lies under external storage, so it falls inside the FileProvider's external
        // root.
        String apk = new File(Environment.getExternalStorageDirectory(), "Download/app.apk").getPath();
        web.installApk(apk);
        // Denying the storage permissions sends the user to this app's details page in system
        // settings.
        assertTrue(deny().contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.alranex.powermobile"));

        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the storage permissions and the right to install packages both granted, the second
        // call views the APK directly.
        shadowOf(web.getPackageManager()).setCanRequestPackageInstalls(true);
        web.installApk(apk);
        Intent install = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The external storage root maps to the provider's "external" path, so Download/app.apk
        // keeps its relative path inside the content URI.
        assertEquals("content://com.alranex.powermobile.fileProvider/external/Download/app.apk", install.getDataString());
    }

    /**
     * Registers an activity with a main/launcher filter for the package, which is what a
     * launch-intent lookup resolves.
     */
    private void installLauncher(String pkg, String cls) {
        ComponentName main = new ComponentName(pkg, cls);
        shadowOf(web.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(web.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void openOtherAppStartsItOrSaysItIsMissing() throws Exception {
        installLauncher("com.other", "com.other.Main");
        web.openOtherApp("com.other");
        assertEquals("com.other.Main", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The three-argument form starts the named activity of the other app and passes the JSON
        // string as its "extras" extra.
        web.openOtherApp("com.other", "com.other.Detail", "{\"id\":1}");
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals("com.other.Detail", detail.getComponent().getClassName());
        assertEquals("{\"id\":1}", detail.getStringExtra("extras"));

        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = "com.service";
        shadowOf(web.getPackageManager()).installPackage(noLauncher);
        // An installed package with no launcher activity cannot be started, so a failure toast
        // naming the package is shown.
        web.openOtherApp("com.service");
        assertEquals("打开应用失败：com.service", ShadowToast.getTextOfLatestToast());

        // A package that is not installed starts nothing and gets a different toast naming it.
        web.openOtherApp("com.missing");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("应用不存在：com.missing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cadDrawingOpensTheViewer() {
        web.openCadDrawing("/sdcard/a.dwg");
        Intent cad = shadowOf(web).getNextStartedActivity();
        assertEquals(GstarCadFilesActivity.class.getName(), cad.getComponent().getClassName());
        // The viewer is built from the very intent the activity started. Its first content child
        // is a TextView whose text begins with the drawing path.
        Activity viewer = Robolectric.buildActivity(GstarCadFilesActivity.class, cad).setup().get();
        View shown = viewer.findViewById(android.R.id.content);
        assertTrue(((TextView) ((android.view.ViewGroup) shown).getChildAt(0)).getText().toString().startsWith("/sdcard/a.dwg"));
    }

    @Test
    public void navigationBarAndKeyboard() {
        View decor = web.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Navigation starts hidden, with both the hide-navigation and immersive-sticky bits set.
        // showNavigationBar clears both bits, and hideNavigationBar sets them again.
        assertEquals(flags, decor.getSystemUiVisibility() & flags);
        web.showNavigationBar();
        assertEquals(0, decor.getSystemUiVisibility() & flags);
        web.hideNavigationBar();
        assertEquals(flags, decor.getSystemUiVisibility() & flags);

        View content = web.obtainActivityContentView();
        // At launch, the content view's height already equals the window's visible height under
        // this test display.
        assertEquals(470, content.getLayoutParams().height);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(270); // the keyboard takes the rest
        // A global layout pass makes the keyboard listener read the smaller visible frame and give
        // the content view that height.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(270, content.getLayoutParams().height);
    }
}
