/*
 * Lets one test play either front end through a shared set of operations. start builds the
 * activity with Robolectric, reads its engine by reflection and brings the surface up; frame draws
 * once and drains the main looper; tap sends a press; the menu-button methods give world points;
 * and drew checks the last frame. Gl records every GL10 call through a proxy and drives the
 * renderer by hand, while CanvasFront drives the fake surface holder and draws into a bitmap.
 * Engine state is read through reflective calls by method name, so renaming an engine method
 * breaks these helpers at run time, not at compile time.
 */
package org.valnolio.card.spite;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.valnolio.card.model.Board;
import org.valnolio.card.model.Card;
import org.valnolio.card.model.Player;
import org.valnolio.card.ui.CardUI;

/**
 * One front end, started from its activity, with the test playing the host's part: the surface
 * callbacks, the frames and the touches. Taps are given in the engine's own world coordinates.
 */
abstract class Front {
    ActivityController<? extends Activity> controller;
    Activity activity;
    Object engine;

    /**
     * Any name other than "GL" gives the Canvas front.
     */
    static Front of(String name) {
        return name.equals("GL") ? new Gl() : new CanvasFront();
    }

    Front start() {
        // setup runs the activity through create, start and resume. The engine field is read only
        // after that, so it has to be set by then, and the surface comes up last.
        controller = Robolectric.buildActivity(activityClass()).setup();
        activity = controller.get();
        engine = ReflectionHelpers.getField(activity, engineField());
        surfaceUp();
        return this;
    }

    abstract Class<? extends Activity> activityClass();

    abstract String engineField();

    abstract void surfaceUp();

    /** Ends the surface, as the host does when the activity goes away. */
    abstract void surfaceDown();

    /** Draws one frame, then runs what the engine posted to the main thread. */
    abstract void frame();

    /** A press at the engine's world point (x, y). */
    abstract void tap(int x, int y);

    abstract int[] mainMenuButton(int button);

    abstract int[] pauseMenuButton(int button);

    abstract int[] endMenuButton(int button);

    /** Whether the last frame drew the drawable with its corner at the world point (x, y). */
    abstract boolean drew(int drawable, int x, int y);

    abstract int cardType();

    abstract int bgType();

    <T> T call(String method) {
        // Calls a no-argument engine method by name. The result is cast to whatever type the
        // caller expects, so a wrong type fails only where the value is used.
        return ReflectionHelpers.callInstanceMethod(engine, method);
    }

    int state() {
        return this.<Integer>call("getGameState");
    }

    int currentPlayer() {
        return this.<Integer>call("getCurrentPlayer");
    }

    Player player(int index) {
        return this.<Player[]>call("getPlayers")[index];
    }

    Board board() {
        return call("getBoard");
    }

    Card inFlight() {
        // The transporter's card is the one moving between a tap and its landing; null means no
        // card is in flight.
        return ReflectionHelpers.callInstanceMethod(call("getGlTransporter"), "getCard");
    }

    View ad() {
        // The ad is taken to be the last child of the ad layout.
        ViewGroup layout = activity.findViewById(R.id.adLayout);
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Checks the condition before each frame and fails the test after 400 frames, so a stuck
     * animation cannot hang it.
     */
    void until(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            frame();
        }
        fail("never reached in 400 frames");
    }

    void tap(int[] point) {
        // Menu taps run one frame afterwards, so the engine has acted on the touch before the
        // caller checks.
        tap(point[0], point[1]);
        frame();
    }

    /** Taps the middle of a card slot or pile whose corner is at (x, y), and runs one frame. */
    void tapSlot(int x, int y) {
        // Uses integer halves: with a card 45 wide, the middle is at x + 22.
        tap(x + CardUI.WIDTH / 2, y + CardUI.HEIGHT / 2);
        frame();
    }

    void key(int keyCode) {
        // The key goes through the activity, and then the main looper is idled so that anything
        // the handler posted has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MotionEvent press(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the event is a single ACTION_DOWN
        // with no meta state.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /** OpenGL: the test's GL10 records every call, and the renderer is driven as the GL thread does. */
    static class Gl extends Front {
        /**
         * Each entry is the method name and its argument array. frame clears the list, so during a
         * frame it holds only that frame's calls.
         */
        final List<Object[]> calls = new ArrayList<>();
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    calls.add(new Object[] { method.getName(), args });
                    // Fills the caller's array from the given offset with names derived from the
                    // number of calls so far. For example, if glGenTextures is the first recorded
                    // call, it gives 1001, 1002 and so on. A batch holds far fewer than 1000
                    // names, so while calls is not cleared, names from different batches never
                    // overlap and none is 0.
                    if (method.getName().equals("glGenTextures")) {
                        int[] names = (int[]) args[1];
                        for (int i = 0; i < (int) args[0]; i++) {
                            names[(int) args[2] + i] = calls.size() * 1000 + i + 1;
                        }
                    }
                    // Methods that return int answer 0; all others answer null.
                    return method.getReturnType() == int.class ? 0 : null;
                });
        GLView view;
        GLSurfaceView.Renderer renderer;
        /**
         * The surface size in pixels; tap scales world points from a 320x480 world to this size.
         */
        int width = 320;
        int height = 480;

        Class<? extends Activity> activityClass() {
            return GLSpiteMalice.class;
        }

        String engineField() {
            return "engine";
        }

        void surfaceUp() {
            view = activity.findViewById(R.id.gameView);
            renderer = ReflectionHelpers.getField(view, "renderer");
            // Called as the GL thread would call them on a new surface: created first, then sized.
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, width, height);
        }

        void surfaceDown() {
            // Tells every callback of the fake holder that the surface is gone, as the host would.
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(view.getHolder());
            }
        }

        void frame() {
            calls.clear();
            renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The touch goes through the view to the GL thread; a second queued event marks it run. */
        void tap(int x, int y) {
            // World y is flipped against 480 before scaling. With the default 320x480 surface,
            // world point (100, 400) becomes screen point (100, 80).
            view.dispatchTouchEvent(press(x * width / 320f, (480 - y) * height / 480f));
            // The wait is at most five seconds, and a false result from await fails the test; an
            // interrupt is rethrown as an assertion error.
            CountDownLatch handled = new CountDownLatch(1);
            view.queueEvent(handled::countDown);
            try {
                assertTrue(handled.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        int[] mainMenuButton(int button) {
            // GL menu buttons are counted from the bottom of the world: button 6 is at 105 and
            // each lower number is 45 higher, plus 20 to reach inside. PLAY (1) is at y 105 + 225
            // + 20 = 350, so its corner is at the 330 that DrawingTest checks.
            return new int[] { 100, 105 + (6 - button) * 45 + 20 };
        }

        int[] pauseMenuButton(int button) {
            // Pause buttons start at 172, with button 3 lowest; button 1 gives 172 + 90 + 20 =
            // 282.
            return new int[] { 100, 172 + (3 - button) * 45 + 20 };
        }

        int[] endMenuButton(int button) {
            // Button 1 is at x 55 and any other at 160, both at height 150.
            return new int[] { button == 1 ? 55 : 160, 150 };
        }

        boolean drew(int drawable, int x, int y) {
            return drewTexture(TextureCache.getTexture(drawable), x, y);
        }

        /** Whether the last frame bound the texture and then moved to the world point (x, y). */
        boolean drewTexture(Object texture, int x, int y) {
            // Remembers the texture bound last. A glTranslatef to exactly (x, y) while that
            // texture is bound counts as drawing it, and the float comparison is exact, so only
            // whole-number translations can match.
            Object bound = null;
            for (Object[] call : calls) {
                Object[] args = (Object[]) call[1];
                if (call[0].equals("glBindTexture")) {
                    bound = args[1];
                } else if (call[0].equals("glTranslatef") && texture.equals(bound)
                        && args[0].equals((float) x) && args[1].equals((float) y)) {
                    return true;
                }
            }
            return false;
        }

        int cardType() {
            return TextureCache.CARD_TYPE;
        }

        int bgType() {
            return TextureCache.BG_TYPE;
        }
    }

    /** Canvas: the fake surface holder's callbacks are called, and frames are drawn into a bitmap. */
    static class CanvasFront extends Front {
        /**
         * The bitmap matches the 320x470 size given to surfaceChanged, so world and screen points
         * coincide and tap passes them on unscaled.
         */
        final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        CanvasView view;

        Class<? extends Activity> activityClass() {
            return CanvasSpiteMalice.class;
        }

        String engineField() {
            return "m_engine";
        }

        void surfaceUp() {
            view = activity.findViewById(R.id.gameView);
            // Each callback sees created and then changed before the next callback is told, always
            // at the fixed 320x470.
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
                callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 320, 470);
            }
        }

        void surfaceDown() {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(view.getHolder());
            }
        }

        void frame() {
            view.draw(new Canvas(screen));
            shadowOf(Looper.getMainLooper()).idle();
        }

        void tap(int x, int y) {
            view.dispatchTouchEvent(press(x, y));
        }

        int[] mainMenuButton(int button) {
            // Canvas buttons count down from the top: button 1 is at 100 and each next one 45
            // lower, plus 20 to reach inside. PLAY is at y 120, matching the 100 corner that
            // DrawingTest checks.
            return new int[] { 100, 100 + (button - 1) * 45 + 20 };
        }

        int[] pauseMenuButton(int button) {
            // Button 1 is at 187 and each further button 45 lower.
            return new int[] { 100, 167 + (button - 1) * 45 + 20 };
        }

        int[] endMenuButton(int button) {
            // Button 1 is at x 80 and any other at 235, both at height 275.
            return new int[] { button == 1 ? 80 : 235, 275 };
        }

        /** The pixel just inside the corner has the colour of the drawable's placeholder. */
        boolean drew(int drawable, int x, int y) {
            return drewBitmap(BitmapCache.getTexture(drawable), x, y);
        }

        boolean drewBitmap(Bitmap image, int x, int y) {
            // Compares one screen pixel, two in from the corner, with the image's centre pixel;
            // the drawable counts as drawn when the two colours agree.
            return screen.getPixel(x + 2, y + 2) == image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        }

        int cardType() {
            return BitmapCache.CARD_TYPE;
        }

        int bgType() {
            return BitmapCache.BG_TYPE;
        }
    }
}
