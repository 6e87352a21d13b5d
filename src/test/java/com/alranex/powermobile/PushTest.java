/*
 * Robolectric tests of DCloudActivity's push features: alias and tag operations, opened
 * notifications, custom messages posted as notifications, clearing notifications, and launcher
 * badges. Each test opens a mainAPP page and idles the main looper so queued work has run. Results
 * are read from the page's script list, the reply broadcasts of the push service, and the captured
 * log.
 */
package com.alranex.powermobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.alranex.powermobile.jpush.OpenClickActivity;
import com.alranex.powermobile.jpush.manage.AliasLogicBean;
import com.alranex.powermobile.jpush.manage.JpushAliasManager;
import com.alranex.powermobile.jpush.receiver.MyJPushMessageReceiver;
import com.alranex.powermobile.utils.SpUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import io.dcloud.feature.internal.sdk.SDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private DCloudActivity web;
    private SDK.Page main;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        web = Robolectric.buildActivity(DCloudActivity.class).setup().get();
        main = SDK.openWebview(web, "mainAPP");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pageScript() {
        return main.scripts.isEmpty() ? null : main.scripts.get(main.scripts.size() - 1);
    }

    /** What the push service answered, as operation:errorCode:alias-or-tags. */
    private List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only reply broadcasts carrying a sequence are counted. Tag replies show their tag
            // list and alias replies their alias, which prints as null after a delete.
            if ("cn.jpush.android.intent.RECEIVE_MESSAGE".equals(intent.getAction()) && intent.hasExtra("sequence")) {
                answers.add(intent.getStringExtra("operation") + ":" + intent.getIntExtra("errorCode", -1) + ":"
                        + (intent.hasExtra("tags") ? intent.getStringArrayListExtra("tags") : intent.getStringExtra("alias")));
            }
        }
        return answers;
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setAliasCallsOkOnEachPage() {
        web.setAlias("alice", "ok", "err");
        idle();
        // Success passes the result bean as JSON to the named function: code 200, operation
        // setAlias, and the alias as data.
        assertEquals(Arrays.asList("javascript:ok('{\"code\":200,\"msg\":\"操作成功\",\"operate\":\"setAlias\",\"data\":\"alice\"}')"), main.scripts);
        assertEquals(Arrays.asList("alias:0:alice"), answers());
    }

    @Test
    public void aliasSetBeforeTheConnectionGoesOnConnect() {
        // Marks the push library as not initialized, so the alias is held back; init then sends
        // it, and the page still gets ok.
        ReflectionHelpers.setStaticField(JPushInterface.class, "initialized", false);
        web.setAlias("carol", "ok", "err");
        idle();
        assertTrue(answers().isEmpty());
        JPushInterface.init(app);
        idle();
        assertEquals(Arrays.asList("alias:0:carol"), answers());
        assertTrue(pageScript().startsWith("javascript:ok('{\"code\":200"));
    }

    @Test
    public void failingAliasIsTriedThreeTimesThenErr() {
        // Each try of this 41-byte alias is answered with error code 6004.
        String alias = "a2345678901234567890123456789012345678901"; // 41 bytes
        web.setAlias(alias, "ok", "err");
        idle();
        // Three identical failures show two retries after the first attempt before the manager
        // gives up.
        assertEquals(Arrays.asList("alias:6004:" + alias, "alias:6004:" + alias, "alias:6004:" + alias), answers());
        // Only then is err called, once, with code 401 and the message for that error code, and
        // the manager's queued data is emptied.
        assertEquals(Arrays.asList("javascript:err('{\"code\":401,\"msg\":\"alias 超长。最多 40 个字节\",\"operate\":\"setAlias\",\"data\":\"" + alias + "\"}')"), main.scripts);
        assertTrue(JpushAliasManager.getInstance().getData().isEmpty());
    }

    @Test
    public void deleteAliasAndLogOut() {
        web.deleteAlias("ok", "err");
        idle();
        // A delete reports operation clearAlias, and no data field appears in the JSON.
        assertEquals("javascript:ok('{\"code\":200,\"msg\":\"操作成功\",\"operate\":\"clearAlias\"}')", pageScript());

        SpUtils.Companion.setParam(web, "uploadTask", "[{}]");
        // logOut clears the stored uploadTask value and deletes the alias again, which gives the
        // second null-alias reply.
        web.logOut();
        idle();
        assertEquals("", SpUtils.Companion.getParam(web, "uploadTask", ""));
        assertEquals(Arrays.asList("alias:0:null", "alias:0:null"), answers());
    }

    @Test
    public void tagsChangeTheServiceTagSet() {
        web.setTags(new HashSet<>(Arrays.asList("a")));
        web.addTags(new HashSet<>(Arrays.asList("b", "c")));
        web.deleteTags(new HashSet<>(Arrays.asList("b")));
        web.addTags(new HashSet<>(Arrays.asList("")));
        web.deleteAllTags();
        idle();
        // The five calls give five replies in order, each listing the tags the service then holds.
        // The exception is the empty tag, which is answered with 6005 and an empty list. That
        // failure is also logged in TagAliasOperatorHelper's format.
        assertEquals(Arrays.asList("tags:0:[a]", "tags:0:[a, b, c]", "tags:0:[a, c]", "tags:6005:[]", "tags:0:[]"), answers());
        assertTrue(logged("tags 失败：某一个 tag 字符串不合法"));
    }

    @Test
    public void queuedAliasIsSentOnConnectAndVendorTokenLogged() {
        // An alias queued under sequence 1 waits for onConnected, and two connect callbacks still
        // send it only once.
        AliasLogicBean bean = new AliasLogicBean(1);
        bean.setAlias("bob");
        bean.setSuccessFunction("ok");
        JpushAliasManager.getInstance().setData(bean);
        MyJPushMessageReceiver receiver = new MyJPushMessageReceiver();
        receiver.onConnected(app, true);
        receiver.onConnected(app, true);
        idle();
        assertEquals(Arrays.asList("alias:0:bob"), answers());
        assertTrue(pageScript().contains("\"data\":\"bob\""));

        Bundle extra = new Bundle();
        extra.putString("token", "T1");
        extra.putInt("platform", 2);
        receiver.onCommandResult(app, new CmdMessage(10000, extra));
        // A command-10000 result with a token bundle logs the token with the name mapped to
        // platform 2; the unmapped platform 7 logs a fallback label.
        assertTrue(logged("获取到 华为 的token:T1"));
        extra.putInt("platform", 7);
        receiver.onCommandResult(app, new CmdMessage(10000, extra));
        assertTrue(logged("获取到 unkown 的token:T1"));
    }

    @Test
    public void unknownSequenceIsIgnored() {
        // A result whose sequence matches no queued alias is ignored: no page callback runs and no
        // request goes to the service.
        new MyJPushMessageReceiver().onAliasOperatorResult(app, new JPushMessage(12345, 6002, "x", null));
        idle();
        assertNull(pageScript());
        assertTrue(answers().isEmpty());
        // Codes JPushCodeToMessage does not know fall back to a generic message that carries the
        // code.
        assertEquals("未知错误，错误码: 1234", JpushAliasManager.JPushCodeToMessage(1234));
        assertEquals("用户设备时间轴异常", JpushAliasManager.JPushCodeToMessage(6013));
    }

    private Intent openNotification() {
        NotificationMessage message = new NotificationMessage();
        message.msgId = "m1";
        message.notificationExtras = "{\"id\":1}";
        // Opening a notification starts OpenClickActivity, and the helper returns that started
        // intent for the tests below.
        new MyJPushMessageReceiver().onNotifyMessageOpened(app, message);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenClickActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void openedNotificationTellsThePageAndBringsUpTheApp() {
        // isInitialization is a static flag shared between tests, so each test that depends on it
        // sets it first.
        SDK_WebApp.isInitialization = true;
        OpenClickActivity click = Robolectric.buildActivity(OpenClickActivity.class, openNotification()).setup().get();
        // The notification's extras JSON reaches the page's openMessage as an escaped JavaScript
        // string. DCloudActivity is then started with openType pushType, and the click activity
        // finishes itself.
        assertEquals("javascript:openMessage(\"{\\\"id\\\":1}\")", pageScript());
        Intent up = shadowOf(click).getNextStartedActivity();
        assertEquals(DCloudActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("pushType", up.getStringExtra("openType"));
        assertTrue(click.isFinishing());
    }

    @Test
    public void openedNotificationWaitsForTheSplashToClose() {
        SDK_WebApp.isInitialization = false;
        Robolectric.buildActivity(OpenClickActivity.class, openNotification()).setup();
        // Before the web app is initialized, the extras are parked in tempPushData and nothing
        // reaches the page.
        assertEquals("{\"id\":1}", OpenClickActivity.tempPushData);
        assertNull(pageScript());

        SDK_WebApp.isInitialization = true;
        // Closing the splash delivers the parked extras to the page and clears tempPushData, so
        // they are sent only once.
        new WebappModeListener(web, web.obtainActivityContentView()).onCloseSplash();
        assertEquals("javascript:openMessage(\"{\\\"id\\\":1}\")", pageScript());
        assertNull(OpenClickActivity.tempPushData);
    }

    private void customMessage(String groupId) {
        // The broadcast reaches the app's receiver. It posts a notification under the groupId from
        // the EXTRA JSON as tag, with id 0, as the lookups below expect.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "title " + groupId)
                .putExtra("cn.jpush.android.MESSAGE", "message")
                .putExtra("cn.jpush.android.EXTRA", "{\"groupId\":\"" + groupId + "\"}"));
        idle();
    }

    @Test
    public void customMessageIsPostedAndItsTapTellsThePage() throws Exception {
        SDK_WebApp.isInitialization = true;
        customMessage("g1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification("g1", 0);
        assertEquals("title g1", posted.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent plays the tap. The receiver then hands the EXTRA JSON to the
        // page's openMessage.
        posted.contentIntent.send();
        idle();
        assertEquals("javascript:openMessage(\"{\\\"groupId\\\":\\\"g1\\\"}\")", pageScript());
    }

    @Test
    public void clearNotifications() {
        customMessage("g1");
        customMessage("g2");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // clearNotification cancels only the notification with that tag; clearAllNotification
        // removes every notification.
        web.clearNotification("g1");
        assertNull(shadowOf(manager).getNotification("g1", 0));
        assertNotNull(shadowOf(manager).getNotification("g2", 0));
        web.clearAllNotification();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationReceiverLogsOnlyExtras() {
        // NotificationReceiver logs the extras string, and when the extra is missing it writes no
        // log at all.
        app.sendBroadcast(new Intent(app, NotificationReceiver.class).putExtra("extras", "hello"));
        idle();
        assertTrue(logged("hello"));
        int logs = ShadowLog.getLogs().size();
        app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        idle();
        assertEquals(logs, ShadowLog.getLogs().size());
    }

    /**
     * Records the extras of the last change_badge call made on this provider; every other
     * operation returns null or 0.
     */
    public static class BadgeProvider extends ContentProvider {
        static Bundle badge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) {
                badge = extras;
            }
            return null;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void badgeGoesToTheHuaweiLauncherOnly() {
        Robolectric.setupContentProvider(BadgeProvider.class, "com.huawei.android.launcher.settings");
        BadgeProvider.badge = null;
        // With the default manufacturer, setBadgeNum never calls the registered provider.
        web.setBadgeNum(3);
        assertNull(BadgeProvider.badge);

        // Once Build.MANUFACTURER is overridden, setBadgeNum calls the provider with the count and
        // WelcomeActivity as the class to badge.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        web.setBadgeNum(5);
        assertEquals(5, BadgeProvider.badge.getInt("badgenumber"));
        assertEquals(WelcomeActivity.class.getName(), BadgeProvider.badge.getString("class"));
    }
}
