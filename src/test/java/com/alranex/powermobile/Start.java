/*
 * A runnable harness that opens the app through Host and records what each screen shows, with no
 * assertions. The Host subclass's opened hook runs for every activity as it opens: it advances 32
 * ms of frames, then calls show. After the run, show is called again for every activity not
 * finishing. show prints the view tree through print and draws the decor view into a PNG. The
 * shots counter numbers the files across both passes.
 */
package com.alranex.powermobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as Android does: the launcher activity, or the activity named by -Dactivity. Each
 * screen that opens is printed and saved as target/screens/N-Name.png, and again at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * shots is incremented before use, so the first file is 1-Name.png and later ones never
     * overwrite earlier ones.
     */
    private int shots;

    @Test
    public void start() throws IOException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = System.getProperty("activity");
        // A missing or empty property falls back to the launcher intent; otherwise the named class
        // is addressed inside the app's own package.
        Intent intent = name == null || name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(pkg, name);
        Host host = new Host() {
            @Override
            void opened(Activity activity) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32)); // its first frames
                show(activity, "opened");
            }
        };
        host.launch(intent);
        // Long.getLong reads the "millis" system property, defaulting to 4000 ms of run time.
        host.run(Long.getLong("millis", 4000));
        for (Activity activity : host.activities) {
            // Finishing activities are skipped because they are already closing and are no longer
            // on screen.
            if (!activity.isFinishing()) {
                show(activity, "shows");
            }
        }
    }

    private void show(Activity activity, String what) {
        View decor = activity.getWindow().getDecorView();
        System.out.println(activity.getClass().getName() + " " + what + ":");
        print(decor, "  ");
        File file = new File("target/screens/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Robolectric ends an Animation without the parent's drawing, which on a device drops a view removed mid-animation
        ((ViewGroup) activity.findViewById(android.R.id.content)).clearDisappearingChildren();
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The IOException is wrapped so the test fails at this screen instead of continuing
            // without the file.
            throw new IllegalStateException(e);
        }
        System.out.println("  saved " + file);
    }

    private void print(View view, String indent) {
        String id = "";
        try {
            // Only positive ids are looked up; an id with no entry name throws, and the catch
            // leaves id as the empty string.
            id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Resources.NotFoundException ignored) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // VISIBLE adds nothing; any other value is labelled gone or invisible.
        String state = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + state);
        // The recursion walks children depth-first in child order, indenting two more spaces per
        // level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
