// Stand-in for the android-spinnerwheel library (not served): a wheel's adapter, current item and listeners;
// subclasses lay out and scroll the items.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
    protected ArrayWheelAdapter<?> adapter;
    protected int currentItem;
    protected boolean allItemsVisible;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rebuildItems();
    }

    public void setAllItemsVisible(boolean visible) {
        allItemsVisible = visible;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item at index; an index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        // Unlike the library, where a cyclic wheel wraps an out-of-range index around, this stub
        // has no cyclic mode, so such an index is always dropped.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            l.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }

    protected abstract void rebuildItems();
}
