/*
 * Drives activity launching under Robolectric for tests. run advances the main looper in 16 ms
 * steps. After each step it launches intents started by the application or by any launched
 * activity, if they name a component in this app's package. Launched activities are kept in launch
 * order, so find returns the first of a type. opened is an empty hook that subclasses override to
 * act on each launch.
 */
package com.alranex.powermobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Android's part under Robolectric: it launches each activity that is started and runs the main looper. */
class Host {
    final List<Activity> activities = new ArrayList<>();

    Host() {
        // frames come as time passes, so a splash animation takes its time
        ShadowChoreographer.setPaused(true);
    }

    <T extends Activity> T launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            activities.add(activity);
            opened(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, launching what is started meanwhile. */
    void run(long millis) {
        // A time that is not a multiple of 16 is rounded up: 40 ms runs three steps, 48 ms of
        // looper time in all.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Application app = RuntimeEnvironment.getApplication();
            launchStarted(shadowOf(app).getNextStartedActivity());
            // Iterates a copy because launching from inside the loop adds to activities.
            for (Activity activity : new ArrayList<>(activities)) {
                launchStarted(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    <T extends Activity> T find(Class<T> type) {
        for (Activity activity : activities) {
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        return null;
    }

    private void launchStarted(Intent intent) {
        if (intent != null && intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            launch(intent);
        }
    }

    void opened(Activity activity) {
    }
}
