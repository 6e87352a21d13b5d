/*
 * Robolectric tests for the main screen's buttons, the floating progress screen and the round
 * progress bar. The button test clicks each button in turn and reads what it left behind: a
 * started intent, posted notifications, the floating view and stored task state. The float tests
 * drive TestFloatActivity through its lifecycle. While its "thread" field's thread advances the
 * progress in real time, they advance the main looper by hand. The last test measures a bar built
 * in code with no layout parameters.
 */
package com.alranex.powermobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.alranex.powermobile.utils.SpUtils;
import com.alranex.powermobile.widget.FloatView;
import com.alranex.powermobile.widget.RoundProgressBar;
import com.gstar.android.GstarCadFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void mainScreenButtons() {
        // The permissions are granted before the activity is built, so any check made during setup
        // already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_open).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once; the null at tv_pop3 means that click started nothing new.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DCloudActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("moveTaskToBack", false));

        main.findViewById(R.id.tv_pop).performClick();
        Intent cad = shadowOf(main).getNextStartedActivity();
        assertEquals(GstarCadFilesActivity.class.getName(), cad.getComponent().getClassName());
        assertTrue(cad.getStringExtra("fileName").endsWith("/GstarCAD/Work/CH_GPS_Fire Pump.dwg"));

        main.findViewById(R.id.tv_pop2).performClick();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification is looked up by tag and id, so both posts must keep these exact pairs.
        assertNotNull(shadowOf(manager).getNotification("10000000000", 0));
        assertNotNull(shadowOf(manager).getNotification("1000000000000", 1));

        main.findViewById(R.id.tv_pop3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // tv_pop3 must leave the count at two, so it adds no third notification.
        assertEquals(2, shadowOf(manager).size());

        // its list has no URL: the upload fails to start, the stored tasks go and the view leaves
        main.findViewById(R.id.tv_shake).performClick();
        assertNotNull(main.findViewById(R.id.floatView));
        // Three seconds of looper time let the view's delayed steps run, ending with its removal
        // and the stored list cleared to the empty default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(main.findViewById(R.id.floatView));
        assertEquals("", SpUtils.Companion.getParam(main, "uploadTask", ""));
    }

    @Test
    public void floatScreenSlidesInCountsRoundsAndSlidesOut() throws Exception {
        ActivityController<TestFloatActivity> controller = Robolectric.buildActivity(TestFloatActivity.class).create();
        TestFloatActivity screen = controller.get();
        FloatView floatView = screen.findViewById(R.id.floatView);
        RoundProgressBar bar = screen.findViewById(R.id.roundProgressBarView);
        // Before start, the view sits translated away from its place, and it reaches 0 only after
        // resume plus 3 s of looper time.
        assertNotEquals(0f, floatView.getTranslationX(), 0f);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, floatView.getTranslationX(), 0f);

        Set<String> rounds = new HashSet<>();
        // The limit uses the wall clock because the progress thread runs in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 30000; // a round takes 6 s of the progress thread's time
        // Each pass sleeps 50 ms of real time, then runs 16 ms of frames, collecting every
        // progressStr shown until the slide-out animation begins.
        while (!floatView.isAnim() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            rounds.add(ReflectionHelpers.getField(bar, "progressStr"));
        }
        assertTrue(floatView.isAnim());
        assertTrue(rounds.contains("1/7") && rounds.contains("2/7"));
        // The stored offset must equal 320 - 165 = 155 after the view leaves.
        assertEquals(320 - 165, SpUtils.Companion.getParam(screen, "offsetX", -1));
        Thread progress = ReflectionHelpers.getField(screen, "thread");
        // The thread is expected to end by itself once the rounds finish, with one second of
        // grace.
        progress.join(1000);
        assertFalse(progress.isAlive());
    }

    @Test
    public void floatScreenStopsItsProgressWhenClosed() throws Exception {
        ActivityController<TestFloatActivity> controller = Robolectric.buildActivity(TestFloatActivity.class).setup();
        Thread progress = ReflectionHelpers.getField(controller.get(), "thread");
        // Destroying the activity must end the progress thread even though it never finished a
        // round.
        controller.destroy();
        progress.join(1000);
        assertFalse(progress.isAlive());
    }

    @Test
    public void progressBarMadeInCodeTakesItsOwnSizeAndPaints() {
        RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
        // AT_MOST 1000 lets the bar pick its own size, which must come out as 150 by 70.
        bar.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(150, bar.getMeasuredWidth());
        assertEquals(70, bar.getMeasuredHeight());
        assertEquals(Paint.Style.STROKE, ReflectionHelpers.<Paint>getField(bar, "progressPaint").getStyle());
    }
}
