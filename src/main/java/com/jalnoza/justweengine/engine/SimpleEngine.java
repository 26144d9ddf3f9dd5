package com.jalnoza.justweengine.engine;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.jalnoza.justweengine.drawable.Sprite.BaseSub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity running a 2D game on a SurfaceView.
 * <p>
 * onCreate shows the surface (its own SurfaceView, or the one named by setEngineSurfaceViewId) and
 * calls init(). When the surface is created, onEngineStart() is called and the game loop thread
 * starts: it calls load() once, then on each frame updateFrame() (update(), then the sprites'
 * animations, the recycling of dead sprites and the collisions) and drawFrame() on the surface's
 * canvas (background, draw(), the sprites in group order, drawAfterSprite()). Touch events on the
 * surface reach touch() on the UI thread. updateFrame and drawFrame never run at the same time.
 */
public abstract class SimpleEngine extends Activity implements SurfaceHolder.Callback, Runnable {

    private static final String LOG_TAG = "SimpleEngine";

    /**
     * An uncapped or not yet measured frame rate counts as this many frames per second.
     */
    private static final int SCREEN_FRAME_RATE = 60;

    public enum ScreenMode {
        PORTRAIT
    }

    protected boolean e_fullscreen_mode;
    /**
     * While true the loop neither updates nor draws.
     */
    protected volatile boolean e_paused = false;

    private final Object frameLock = new Object();
    private final CopyOnWriteArrayList<BaseSub> spriteGroup = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<BaseSub>> recycleGroup = new ConcurrentHashMap<>();
    private final EnginePerfs enginePerfs = new EnginePerfs();
    private final Paint framerateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int surfaceLayoutId = 0;
    private int surfaceViewId = 0;
    private SurfaceHolder surfaceHolder;
    private Thread loopThread;
    private volatile boolean loopRunning = false;
    private boolean loaded = false;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    private Canvas canvas;
    private int backgroundColor = Color.BLACK;
    private boolean displayFramerate = false;
    private int preferedFrameRate = 30;
    private volatile int currentFrameRate = 30;
    private boolean frameRateMeasured = false;
    private int measuredFrames = 0;
    private long measureStartNs = 0;

    /**
     * @param fullscreenMode whether the game hides the system bars; subclasses may change
     *                       e_fullscreen_mode before calling super.onCreate
     */
    protected SimpleEngine(boolean fullscreenMode) {
        this.e_fullscreen_mode = fullscreenMode;
        framerateTextPaint.setColor(Color.WHITE);
        framerateTextPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    // ---------------------------------------------------------------- game hooks

    /**
     * Called from onCreate, on the UI thread, once the surface is shown.
     */
    public abstract void init();

    /**
     * Called once on the loop thread before the first frame.
     */
    public abstract void load();

    /**
     * Called on each frame before the sprites are animated.
     */
    public abstract void update();

    /**
     * Called on each frame before the sprites are drawn.
     */
    public void draw() {
    }

    /**
     * Called on each frame after the sprites are drawn.
     */
    protected void drawAfterSprite() {
    }

    /**
     * Called on each frame after drawAfterSprite() with the collision box of each collidable sprite
     * drawn, so that a game can outline them while debugging.
     */
    public void debugDraw(RectF rectF) {
    }

    /**
     * Called on the UI thread for each touch event on the screen.
     */
    public void touch(MotionEvent event) {
    }

    /**
     * Called for a collidable sprite whose box meets another's; getOffender() gives the other one.
     * Each pair is reported both ways on each frame they overlap, as long as both stay collidable.
     */
    public void collision(BaseSub sub) {
    }

    /**
     * Called on the UI thread just before the loop thread starts.
     */
    protected void onEngineStart() {
    }

    // ---------------------------------------------------------------- settings

    public void setScreenOrientation(ScreenMode screenMode) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Colour the canvas is cleared with before each frame.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * @param fps frames per second the loop aims at; Integer.MAX_VALUE for no limit
     */
    public void setFrameRate(int fps) {
        this.preferedFrameRate = fps;
        if (!frameRateMeasured) {
            currentFrameRate = Math.min(fps, SCREEN_FRAME_RATE);
        }
    }

    public int getPreferedFrameRate() {
        return preferedFrameRate;
    }

    /**
     * @return frames per second measured over the last second of the loop (until then, the aimed
     * rate, at most 60)
     */
    public int getE_current_framerate() {
        return currentFrameRate;
    }

    /**
     * Writes the measured frame rate at the top left of each frame.
     */
    public void setDisplayFramerate(boolean displayFramerate) {
        this.displayFramerate = displayFramerate;
    }

    /**
     * Shows this layout instead of a bare SurfaceView, and draws on its SurfaceView surfaceViewId.
     * To be called before super.onCreate.
     */
    public void setEngineSurfaceViewId(int layoutId, int surfaceViewId) {
        this.surfaceLayoutId = layoutId;
        this.surfaceViewId = surfaceViewId;
    }

    /**
     * Handler for what the loop thread throws.
     */
    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        this.uncaughtExceptionHandler = handler;
        Thread thread = loopThread;
        if (thread != null) {
            thread.setUncaughtExceptionHandler(handler);
        }
    }

    public EnginePerfs getEnginePerfs() {
        return enginePerfs;
    }

    /**
     * The canvas of the frame being drawn, or of the last one; null before the first frame.
     */
    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * Logs the error, stops the loop and closes the screen. The caller goes on.
     */
    public void fatalError(String message) {
        Log.e(LOG_TAG, "Fatal error: " + message);
        e_paused = true;
        finish();
    }

    /**
     * In full screen mode, hides the status and navigation bars again (they come back on touch).
     */
    protected void hideSystemBarsIfNeeded() {
        if (e_fullscreen_mode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // ---------------------------------------------------------------- sprite group

    /**
     * Adds a sprite at the end of the drawing order, unless it is already in the group.
     */
    public void addToSpriteGroup(BaseSub sub) {
        spriteGroup.addIfAbsent(sub);
    }

    /**
     * The sprites in drawing order.
     */
    public List<BaseSub> getSpriteGroup() {
        return spriteGroup;
    }

    /**
     * Sorts the group by BaseSub.compare; sprites that compare equal keep their order.
     */
    public void orderSpriteGroup() {
        spriteGroup.sort(BaseSub::compare);
    }

    /**
     * @return how many dead sprites of this identifier wait in the recycle group
     */
    public int getTypeSizeFromRecycleGroup(int identifier) {
        List<BaseSub> list = recycleGroup.get(identifier);
        return list == null ? 0 : list.size();
    }

    /**
     * @return the oldest dead sprite of this identifier, left in the recycle group; null if none
     */
    public BaseSub recycleSubFromGroup(int identifier) {
        List<BaseSub> list = recycleGroup.get(identifier);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public void removeFromRecycleGroup(BaseSub sub) {
        List<BaseSub> list = recycleGroup.get(sub.getIdentifier());
        if (list != null) {
            list.remove(sub);
        }
    }

    // ---------------------------------------------------------------- activity and surface

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (e_fullscreen_mode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        SurfaceView surfaceView;
        if (surfaceLayoutId != 0) {
            setContentView(surfaceLayoutId);
            surfaceView = findViewById(surfaceViewId);
        } else {
            surfaceView = new SurfaceView(this);
            setContentView(surfaceView);
        }
        surfaceView.setOnTouchListener((view, event) -> {
            touch(event);
            return true;
        });
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        hideSystemBarsIfNeeded();
        init();
    }

    @Override
    protected void onDestroy() {
        stopLoop();
        super.onDestroy();
    }

    /**
     * Starts the loop thread, unless it runs already.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (loopThread != null) {
            return;
        }
        onEngineStart();
        loopRunning = true;
        loopThread = new Thread(this, LOG_TAG);
        if (uncaughtExceptionHandler != null) {
            loopThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
        loopThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Stops the loop thread and waits for its end.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopLoop();
    }

    private void stopLoop() {
        loopRunning = false;
        Thread thread = loopThread;
        loopThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---------------------------------------------------------------- game loop

    /**
     * The loop thread: load() once, then one frame per period of the aimed frame rate. The frame is
     * drawn only when the surface gives a canvas.
     */
    @Override
    public void run() {
        synchronized (frameLock) {
            if (!loaded) {
                loaded = true;
                load();
            }
        }
        while (loopRunning) {
            long start = System.nanoTime();
            if (!e_paused) {
                updateFrame();
                Canvas surfaceCanvas = surfaceHolder.lockCanvas();
                if (surfaceCanvas != null) {
                    try {
                        drawFrame(surfaceCanvas);
                    } finally {
                        surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
                    }
                }
            }
            long periodNs = 1_000_000_000L / Math.max(1, preferedFrameRate);
            long waitMs = (periodNs - (System.nanoTime() - start)) / 1_000_000;
            if (waitMs > 0) {
                try {
                    Thread.sleep(waitMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * One update of the game: update(), then each sprite of the group is animated, or moved to the
     * recycle group if it is dead, then collisions are reported.
     */
    public void updateFrame() {
        synchronized (frameLock) {
            update();
            for (BaseSub sub : spriteGroup) {
                if (!sub.getAlive()) {
                    spriteGroup.remove(sub);
                    recycleGroup.computeIfAbsent(sub.getIdentifier(), id -> new CopyOnWriteArrayList<>()).add(sub);
                } else {
                    sub.animate();
                }
            }
            reportCollisions();
            measureFrameRate();
        }
    }

    /**
     * Draws one frame onto canvas: background colour, draw(), each alive and displayed sprite in
     * group order, drawAfterSprite(), debugDraw() per collision box, then the frame rate if asked.
     */
    public void drawFrame(Canvas canvas) {
        synchronized (frameLock) {
            long start = System.nanoTime();
            this.canvas = canvas;
            canvas.drawColor(backgroundColor);
            draw();
            for (BaseSub sub : spriteGroup) {
                if (sub.getAlive() && sub.getDisplayed()) {
                    sub.draw();
                }
            }
            drawAfterSprite();
            for (BaseSub sub : spriteGroup) {
                if (sub.getAlive() && sub.getDisplayed() && sub.getCollidable()) {
                    debugDraw(sub.getBounds());
                }
            }
            if (displayFramerate) {
                framerateTextPaint.setTextSize(canvas.getWidth() / 25f);
                canvas.drawText(currentFrameRate + " FPS", 10, framerateTextPaint.getTextSize() + 10, framerateTextPaint);
            }
            enginePerfs.addFrame((System.nanoTime() - start) / 1_000_000f);
        }
    }

    private void reportCollisions() {
        List<BaseSub> collidables = new ArrayList<>();
        for (BaseSub sub : spriteGroup) {
            if (sub.getAlive() && sub.getDisplayed() && sub.getCollidable()) {
                collidables.add(sub);
            }
        }
        for (int i = 0; i < collidables.size(); i++) {
            BaseSub a = collidables.get(i);
            for (int j = i + 1; j < collidables.size(); j++) {
                BaseSub b = collidables.get(j);
                if (a.getCollidable() && b.getCollidable() && RectF.intersects(a.getBounds(), b.getBounds())) {
                    a.setOffender(b);
                    collision(a);
                    if (a.getCollidable() && b.getCollidable()) {
                        b.setOffender(a);
                        collision(b);
                    }
                }
            }
        }
    }

    private void measureFrameRate() {
        long now = System.nanoTime();
        if (measureStartNs == 0) {
            measureStartNs = now;
            return;
        }
        measuredFrames++;
        long duration = now - measureStartNs;
        if (duration >= 1_000_000_000L) {
            currentFrameRate = Math.round(measuredFrames * 1_000_000_000f / duration);
            frameRateMeasured = true;
            measuredFrames = 0;
            measureStartNs = now;
        }
    }
}
