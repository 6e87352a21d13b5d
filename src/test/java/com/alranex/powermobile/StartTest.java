/*
 * Tests of the launch path: the launcher intent opens WelcomeActivity, which hands over to
 * DCloudActivity and its web page. Host advances time across the activities it starts. One test
 * feeds deep-link intents to DCloudActivity and checks the static SDK_WebApp.extras and the
 * scripts evaluated in each page. The last test times the splash image and the handler messages
 * DCloudActivity schedules.
 */
package com.alranex.powermobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.feature.internal.sdk.SDK;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensWebAppShowsPageAndCloses() {
        Host host = new Host();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = host.launch(launcher);
        // a key or the menu on the splash, which has no engine of its own
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // All four calls must return false, so the splash consumes no key and shows no menu.
        assertFalse(welcome.onKeyDown(key.getKeyCode(), key) || welcome.onKeyLongPress(key.getKeyCode(), key)
                || welcome.onKeyUp(key.getKeyCode(), key) || welcome.onCreateOptionsMenu(new RoboMenu(welcome)));
        host.run(3000);

        DCloudActivity web = host.find(DCloudActivity.class);
        assertNotNull(web);
        assertTrue(welcome.isFinishing()); // its listener, DCloudActivity's, was told first
        // The welcome screen must close with the fade_out exit animation.
        assertEquals(R.anim.fade_out, shadowOf(welcome).getPendingTransitionExitAnimationResourceId());
        ViewGroup root = web.obtainActivityContentView();
        // After the handover, the content view holds exactly one child: the main view of the first
        // web view's app.
        assertEquals(1, root.getChildCount());
        View page = root.getChildAt(0);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertSame(SDK.obtainAllIWebview().get(0).obtainApp().obtainWebAppRootView().obtainMainView(), page);
        assertTrue(SDK_WebApp.isInitialization);
    }

    @Test
    public void launchDataReachesMainPagesAndPushIntentsAreDropped() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("powermobile://open?extras=first"));
        // setup runs create, start and resume, so the launch intent is read during creation.
        ActivityController<DCloudActivity> controller = Robolectric.buildActivity(DCloudActivity.class, launch).setup();
        // other apps can send it launch data
        assertTrue(controller.get().getPackageManager().getActivityInfo(controller.get().getComponentName(), 0).exported);
        // read before the engine starts, told to no page
        assertEquals("first", SDK_WebApp.extras);
        SDK.Page main = SDK.openWebview(controller.get(), "mainAPP");
        SDK.Page other = SDK.openWebview(controller.get(), "other");
        assertNull(shadowOf(main.webView).getLastEvaluatedJavascript());

        // A new deep link with extras X makes DCloudActivity evaluate openMessage("X") in the
        // mainAPP page only.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("powermobile://open?extras=X")));
        assertEquals("javascript:openMessage(\"X\")", shadowOf(main.webView).getLastEvaluatedJavascript());
        assertNull(shadowOf(other.webView).getLastEvaluatedJavascript());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("powermobile://open?extras=Y")).putExtra("openType", "pushType"));
        // A push-type intent is dropped before extras are read, so the earlier X stays.
        assertEquals("X", SDK_WebApp.extras);
        // no data: the string extra is kept, the page is not told
        controller.newIntent(new Intent().putExtra("extras", "Z"));
        assertEquals("Z", SDK_WebApp.extras);
        // data without the parameter: no extras, nothing told
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("powermobile://open")).putExtra("extras", "W"));
        assertNull(SDK_WebApp.extras);
        // Neither of the two later intents reached the page: its last script is still the X
        // message.
        assertEquals("javascript:openMessage(\"X\")", shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void splashImageShowsUntilWelcomeClosesThenUploadCheckIsScheduled() {
        Host host = new Host();
        host.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        host.run(100);
        DCloudActivity web = host.find(DCloudActivity.class);
        ViewGroup content = web.findViewById(android.R.id.content);
        // At 100 ms the content holds two children: the web content view and, at index 1, the
        // splash image.
        assertEquals(2, content.getChildCount());
        ImageView image = (ImageView) content.getChildAt(1);
        assertEquals(R.drawable.welcome, shadowOf(image.getDrawable()).getCreatedFromResId());

        host.run(2400); // the welcome animation has ended: message 0 closed the splash
        assertEquals(1, content.getChildCount());
        assertSame(web.obtainActivityContentView(), content.getChildAt(0));
        // The calls to host.run add up: 100 + 2400 + 4000 ms puts the clock at 6.5 s, before the
        // 7.5 s check that closeSplash scheduled at 2.5 s.
        Handler handler = ReflectionHelpers.getField(web, "handler");
        host.run(4000); // past onCreate's own check at 6 s, the one closeSplash set 5 s later waits
        assertTrue(handler.hasMessages(1));
        // A second close must leave the single web child in place.
        web.closeSplash(); // nothing left to close
        assertEquals(1, content.getChildCount());
    }
}
