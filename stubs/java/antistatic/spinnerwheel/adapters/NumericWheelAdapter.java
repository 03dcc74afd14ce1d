// Stand-in for the android-spinnerwheel library (not served): the numbers min..max as wheel items.
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, range(minValue, maxValue));
    }

    private static Integer[] range(int min, int max) {
        Integer[] values = new Integer[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i;
        }
        return values;
    }
}
