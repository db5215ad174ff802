/*
 * Hosts MapRenderer in a GL surface and turns touches into renderer calls. onTouchEvent records
 * the game state when a touch begins and drops later events of that gesture if the state has
 * changed. It then routes by state: state 1, and state 4 outside multiplayer, go to handleDrag;
 * states 0, 2, 3 and 6 to 12 go to handleTap; other states get no handler. handleDrag keeps one
 * gesture's state across calls: an unmoved press is a tap on release, movement past touchSlop
 * scrolls, a second finger starts pinch zoom, and a fast release flings.
 */
package com.evranex.view;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evranex.game.Game;

public final class GameView extends GLSurfaceView implements View.OnTouchListener {
    /**
     * Compared with each axis of the drag velocity, in event coordinate units per second, at
     * release. It is static, so every GameView shares it.
     */
    public static float flingThreshold = 250.0f;
    long currentTime;
    PointF currentPoint;
    /**
     * Where the current press went down; the first scroll after crossing the slop is measured from
     * here.
     */
    PointF downPoint = new PointF();
    /**
     * Position of the previous drag move, so each scroll applies only the movement since then.
     */
    PointF dragOrigin = new PointF();
    /**
     * Time between the last two drag moves, clamped to 0.001–1 s before it is divided by.
     */
    float elapsedSeconds = 0.0f;
    /**
     * Finger spread and renderer zoom captured when pinch mode begins; zoom is scaled from these,
     * not from the previous move.
     */
    float initialPinchDistance;
    float initialScale;
    private final MapRenderer renderer;
    /**
     * Set once movement passes touchSlop and cleared only by a new press in handleDrag.
     */
    boolean dragging = false;
    long lastTime;
    long tapTimeout = 200;
    /**
     * 1 for a one-finger drag after a press, 2 once a second finger starts a pinch; it stays 2
     * until the next press.
     */
    int touchMode;
    /**
     * How far a finger may move on either axis before the press turns into a drag.
     */
    int touchSlop = 23;
    float velocityX = 0.0f;
    float velocityY = 0.0f;
    /**
     * Game state seen at the last action 0; -1 before any press.
     */
    int gestureState = -1;

    GameView(Context context, DisplayMetrics metrics) {
        super(context);
        this.renderer = new MapRenderer(context, metrics);
        // GLSurfaceView accepts only one setRenderer call per view, so this renderer stays for the
        // view's whole life.
        setRenderer(this.renderer);
        setOnTouchListener(this);
        setFocusable(true);
        this.currentPoint = new PointF();
    }

    /**
     * Returning false leaves the event unconsumed, so Android then delivers it to onTouchEvent,
     * where all handling happens.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean ignoreEvent = false;
        // Masking with 255 keeps the action code and drops the pointer index bits carried by
        // multi-touch events.
        switch (event.getAction() & 255) {
            case 0:
                // A new gesture starts here, so its state is recorded before any handler runs.
                this.gestureState = Game.getInstance().getState();
                break;
            case 1:
            case 2:
            case 5:
                // drop the rest of a gesture that began on another screen
                if (this.gestureState != Game.getInstance().getState()) {
                    // Example: a press in state 0 whose tap switches the game to state 1 leaves
                    // gestureState at 0. The release and any moves then see state 1 and are
                    // dropped until the next press. Codes other than 1, 2 and 5 are never dropped.
                    ignoreEvent = true;
                    break;
                }
                break;
        }
        if (!ignoreEvent) {
            Game game = Game.getInstance();
            switch (game.getState()) {
                case 0:
                    handleTap(event);
                    break;
                case 1:
                    handleDrag(event);
                    break;
                case 2:
                    handleTap(event);
                    break;
                case 3:
                    handleTap(event);
                    break;
                // In multiplayer, state 4 takes no touch input; state 5 and any unlisted value
                // also reach no handler.
                case 4:
                    if (!game.isMultiplayer()) {
                        handleDrag(event);
                        break;
                    }
                    break;
                case 6:
                    handleTap(event);
                    break;
                case 7:
                    handleTap(event);
                    break;
                case 8:
                    handleTap(event);
                    break;
                case 9:
                    handleTap(event);
                    break;
                case 10:
                    handleTap(event);
                    break;
                case 11:
                    handleTap(event);
                    break;
                case 12:
                    handleTap(event);
                    break;
            }
            // throttle the flood of touch events
            try {
                Thread.sleep(16L);
            } catch (InterruptedException e) {
            }
        }
        // True for every event, dropped ones included, so the view keeps receiving the rest of
        // each gesture.
        return true;
    }

    /**
     * The press position goes to onTap and the release position to onDragMove. Moves and second
     * fingers are ignored, so these states never scroll or zoom.
     */
    private void handleTap(MotionEvent event) {
        switch (event.getAction() & 255) {
            case 0:
                this.renderer.onTap(event.getX(), event.getY());
                break;
            case 1:
                this.renderer.onDragMove(event.getX(), event.getY());
                break;
        }
    }

    private void handleDrag(MotionEvent event) {
        // Read once before the switch; the move branches add the finger's travel to this position.
        PointF currentScrollPosition = this.renderer.getScrollPosition();
        switch (event.getAction() & 255) {
            case 0:
                // Clearing velocity here matters when a drag is released right after crossing the
                // slop, before any velocity is measured; it then cannot fling with speed left from
                // an earlier gesture.
                this.velocityX = 0.0f;
                this.velocityY = 0.0f;
                this.renderer.startScroll(0.0f, 0.0f);
                this.downPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                this.dragging = false;
                MapRenderer.onDragStarted();
                return;
            case 1:
                // An unmoved one-finger press ends as a tap at the release point, with onDragMove
                // sent before onTap. After a pinch (touchMode 2) the release does nothing, and a
                // drag slower than flingThreshold on both axes ends without a fling.
                if (!this.dragging) {
                    if (this.touchMode == 1) {
                        this.renderer.onDragMove(event.getX(), event.getY());
                        this.renderer.onTap(event.getX(), event.getY());
                        return;
                    }
                    return;
                } else if (this.touchMode == 1 && (Math.abs(this.velocityX) >= flingThreshold || Math.abs(this.velocityY) >= flingThreshold)) {
                    // fling: keep scrolling with the last drag velocity
                    this.renderer.startScroll(this.velocityX, this.velocityY);
                    return;
                } else {
                    return;
                }
            case 2:
                if (this.touchMode != 1) {
                    if (this.touchMode == 2) {
                        try {
                            if (event.getPointerCount() >= 2) {
                                float newDist = pinchDistance(event);
                                // Spreads of 10 or less are skipped.
                                if (newDist > 10.0f) {
                                    // Zoom is proportional to finger spread: fingers starting 100
                                    // apart at scale 1.0 and spreading to 150 give 1.5.
                                    this.renderer.setZoom(this.initialScale * (newDist / this.initialPinchDistance));
                                    return;
                                }
                                return;
                            }
                            return;
                        } catch (IllegalArgumentException e) {
                            Log.d("TouchEvent", "Got ACTION_MOVE touch event while supposedly having at least 2 touch points on screen, but there was not enough touch points available in the event data, silently ignoring");
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (this.dragging) {
                    this.currentTime = System.currentTimeMillis();
                    // The new scroll is the current scroll plus the finger's travel since
                    // dragOrigin. Scroll (100, 50), origin (200, 300) and finger at (210, 295)
                    // give (110, 45).
                    this.renderer.scrollToPoint((currentScrollPosition.x - this.dragOrigin.x) + event.getX(), (currentScrollPosition.y - this.dragOrigin.y) + event.getY());
                    this.renderer.fitMapToView();
                    this.elapsedSeconds = (this.currentTime - this.lastTime) / 1000.0f;
                    // Two moves in the same millisecond give 0, which is raised to 0.001 so the
                    // division below is defined; gaps over a second count as one.
                    if (this.elapsedSeconds < 0.001f) {
                        this.elapsedSeconds = 0.001f;
                    }
                    if (this.elapsedSeconds > 1.0f) {
                        this.elapsedSeconds = 1.0f;
                    }
                    // Example: moving 10 in 20 ms gives 10 / 0.02 = 500 per second, above the 250
                    // fling threshold if the finger is released next.
                    this.velocityX = (event.getX() - this.dragOrigin.x) / this.elapsedSeconds;
                    this.velocityY = (event.getY() - this.dragOrigin.y) / this.elapsedSeconds;
                    this.lastTime = this.currentTime;
                    this.dragOrigin.set(event.getX(), event.getY());
                    return;
                } else {
                    this.currentPoint.set(event.getX(), event.getY());
                    // The slop is tested on each axis separately, not as a distance: a move of 20
                    // on both axes stays a press.
                    if (Math.abs(this.currentPoint.x - this.downPoint.x) > this.touchSlop || Math.abs(this.currentPoint.y - this.downPoint.y) > this.touchSlop) {
                        // The first scroll is measured from downPoint, so the travel across the
                        // slop is applied too: a press at (100, 100) moved to (130, 100) scrolls
                        // by 30 on x. No velocity is computed on this move; lastTime starts the
                        // timing for the next one.
                        this.renderer.scrollToPoint((currentScrollPosition.x - this.downPoint.x) + event.getX(), (currentScrollPosition.y - this.downPoint.y) + event.getY());
                        this.renderer.fitMapToView();
                        this.dragOrigin.set(event.getX(), event.getY());
                        this.lastTime = System.currentTimeMillis();
                        this.dragging = true;
                        return;
                    }
                    return;
                }
            case 5:
                try {
                    if (event.getPointerCount() >= 2) {
                        // A second finger enters pinch mode only when the two points are more than
                        // 10 apart; otherwise the gesture stays a one-finger drag, and dragging is
                        // not reset either way.
                        this.initialPinchDistance = pinchDistance(event);
                        if (this.initialPinchDistance > 10.0f) {
                            this.touchMode = 2;
                            this.initialScale = this.renderer.getZoomScale();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (IllegalArgumentException e2) {
                    Log.d("TouchEvent", "Got ACTION_POINTER_DOWN touch event but there was not enough touch points available in the event data, silently ignoring");
                    return;
                }
            default:
                return;
        }
    }

    private static float pinchDistance(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1 only: (0, 0) and (30, 40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * GameActivity uses this to pass on resume and pause and to save state along with the
     * renderer.
     */
    public final MapRenderer getRenderer() {
        return this.renderer;
    }
}
