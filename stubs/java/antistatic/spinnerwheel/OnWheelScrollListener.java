// Stand-in for the android-spinnerwheel library (not served): told when a drag or fling on a wheel starts and ends.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
