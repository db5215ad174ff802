// Stand-in for the Android device and its user: the app's start, its GL surface and the finger.
package com.evranex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evranex.game.Game;
import com.evranex.view.GameActivity;
import com.evranex.view.GameView;
import com.evranex.view.MapRenderer;
import com.evranex.view.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * Does the device's part under Robolectric: launches Splash, follows its intent to GameActivity,
 * creates the renderer's surface on a RecordingGL10 at 1280x720 (landscape, xhdpi), draws frames
 * and replays touch input from a file. Input lines, y in Android pixels from the top:
 * <pre>
 * tap X Y                down, one frame, up, one frame
 * drag X1 Y1 X2 Y2       down, ten moves with a frame after each, up, one frame
 * frames N               draw N frames
 * pause / resume         the activity's onPause / onResume
 * </pre>
 * Blank lines and lines starting with '#' are skipped. After each line it prints the game state
 * and the app's new log lines. While the state is 13 (loading), 5 or 4 (other nations moving) it
 * keeps drawing frames until the worker thread changes the state, for at most two minutes, then
 * draws one more so that the next line finds the screen of the new state.
 * <p>
 * Run it with {@link #main}, which runs this class under Robolectric through JUnitCore:
 * {@code mvn -q test-compile exec:java -Dinput=stubs/start.txt}. The name keeps Surefire
 * from taking it for a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Device {
    /** System property holding the input file; main sets it from its first argument. */
    static final String INPUT = "device.input";
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;
    static final long WAIT_MS = 120000;

    private final RecordingGL10 gl = new RecordingGL10();
    private ActivityController<GameActivity> controller;
    private GameView view;
    private MapRenderer renderer;
    private int seenLogs = 0;

    public ActivityController<GameActivity> getController() {
        return controller;
    }

    public MapRenderer getRenderer() {
        return renderer;
    }

    public RecordingGL10 getGL() {
        return gl;
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(INPUT, args[0]);
        }
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.flush();
        // The GL view's render thread waits for a surface that never comes, so leave explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        System.out.println("> surface " + WIDTH + "x" + HEIGHT + ", " + gl.getTextureCount() + " textures");
        report();

        String path = System.getProperty(INPUT, "stubs/start.txt");
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                perform(line.split("\\s+"));
                settle();
                report();
            }
        } finally {
            in.close();
        }
        System.out.println("gl calls " + gl.getCalls());
    }

    /** Launches Splash, follows it to GameActivity and creates the renderer's surface. */
    public void start() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("> Splash started " + next.getComponent().getClassName());
        controller = Robolectric.buildActivity(GameActivity.class, next).setup();
        view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        renderer = view.getRenderer();
        // The surface is created with a null EGLConfig, and this call and onDrawFrame run on the
        // test's own thread. On a device, GLSurfaceView passes the config it chose and calls the
        // renderer on its render thread.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
        frame();
    }

    /** Carries out one input line, split into words; see the class comment. */
    public void perform(String... w) throws InterruptedException {
        if (w[0].equals("tap")) {
            float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, x, y);
            frame();
            touch(down, MotionEvent.ACTION_UP, x, y);
            frame();
        } else if (w[0].equals("drag")) {
            float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]);
            float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, x1, y1);
            for (int i = 1; i <= 10; i++) {
                touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                frame();
            }
            touch(down, MotionEvent.ACTION_UP, x2, y2);
            frame();
        } else if (w[0].equals("frames")) {
            int n = Integer.parseInt(w[1]);
            for (int i = 0; i < n; i++) {
                frame();
            }
        } else if (w[0].equals("pause")) {
            controller.pause();
        } else if (w[0].equals("resume")) {
            controller.resume();
        } else {
            System.out.println("? unknown input line");
        }
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The event goes straight to the view's onTouchEvent. On a device it comes through
        // dispatchTouchEvent, which would call any View.OnTouchListener first.
        view.onTouchEvent(event);
        event.recycle();
        idle();
    }

    /** One frame at about 60 per second, then the main looper's pending work. */
    public void frame() throws InterruptedException {
        renderer.onDrawFrame(gl);
        idle();
        Thread.sleep(16);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws frames while a worker thread owns the state (loading, other nations moving), then one
     * frame, which builds the screen of the state that the worker left.
     */
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        int state = Game.getInstance().getState();
        while ((state == 13 || state == 5 || state == 4) && System.currentTimeMillis() < end) {
            frame();
            state = Game.getInstance().getState();
        }
        if (state == 13 || state == 5 || state == 4) {
            System.out.println("! still in state " + state + " after " + WAIT_MS / 1000 + " s");
        }
        frame();
    }

    /**
     * Prints the state, then the log lines written since the last report, leaving out
     * androidx.test's lifecycle lines.
     */
    private void report() {
        System.out.println("state " + Game.getInstance().getState());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = seenLogs; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            if ("LifecycleMonitor".equals(item.tag)) {
                continue;
            }
            System.out.println("  " + "??VDIWEA".charAt(item.type) + "/" + item.tag + ": " + item.msg);
            if (item.throwable != null) {
                System.out.println("  " + item.throwable);
            }
        }
        seenLogs = logs.size();
    }
}
