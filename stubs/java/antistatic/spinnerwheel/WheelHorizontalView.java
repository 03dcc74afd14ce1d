// Stand-in for the android-spinnerwheel library (not served): a horizontal row of the adapter's items around
// the current one; dragging or flinging sideways moves the current item.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class WheelHorizontalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;
    private final GestureDetector gestures;
    private final int flingUnit;
    private boolean scrolling;
    private float dragged;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        flingUnit = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragged = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                dragged += dx;
                int steps = (int) (dragged / itemWidth());
                if (steps != 0) {
                    dragged -= steps * itemWidth();
                    moveBy(steps);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startScrolling();
                // The library animates a fling and lets it coast. This stub instead jumps at once
                // by the speed divided by four times the minimum fling speed, and drags move only
                // in whole items.
                moveBy((int) (-vx / flingUnit));
                return true;
            }
        });
    }

    private float itemWidth() {
        return getWidth() > 0 ? (float) getWidth() / VISIBLE_ITEMS : 50f;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            notifyScrollingStarted();
        }
    }

    private void moveBy(int steps) {
        if (adapter == null || steps == 0) {
            return;
        }
        setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            scrolling = false;
            notifyScrollingFinished();
        }
        return true;
    }

    @Override
    protected void rebuildItems() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int side = allItemsVisible ? VISIBLE_ITEMS / 2 : 0;
        for (int i = currentItem - side; i <= currentItem + side; i++) {
            View item = i >= 0 && i < adapter.getItemsCount() ? adapter.getItem(i, null, this) : new View(getContext());
            item.setSelected(i == currentItem);
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
