package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe library's layout (not served here). Its last child is the surface; a
 * leftward swipe moves the surface aside to show the edge view given to addDrag(), a rightward
 * one covers it again.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        PullOut
    }

    public enum DragEdge {
        Right
    }

    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private View edgeView;
    private OnOpenListener onOpenListener;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
    }

    public void addDrag(DragEdge dragEdge, View edgeView) {
        this.edgeView = edgeView;
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void open() {
        edgeView.setVisibility(VISIBLE);
        getSurfaceView().setTranslationX(-edgeView.getWidth());
        if (onOpenListener != null) {
            onOpenListener.onOpen(this);
        }
    }

    public void close() {
        getSurfaceView().setTranslationX(0);
        if (edgeView != null) {
            edgeView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /**
     * Returns true once the finger has moved sideways past the touch slop, so the swipe is taken
     * from the surface's click and from the list's scroll.
     */
    private boolean track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && edgeView != null) {
                    if (event.getX() < downX) {
                        open();
                    } else {
                        close();
                    }
                }
                break;
        }
        return dragging;
    }
}
