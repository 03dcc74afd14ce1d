// Stand-in for the android-spinnerwheel library (not served): makes one item view per array element, from the
// item layout and text view id the caller sets, with its typeface and text colour.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int itemResource;
    private int itemTextResource;
    private Typeface typeface;
    private Integer textColor;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * An index outside the array throws here, while the library's text adapter returns null for
     * it.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : itemResource != 0
                ? LayoutInflater.from(context).inflate(itemResource, parent, false) : new TextView(context);
        TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        text.setText(String.valueOf(items[index]));
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        if (textColor != null) {
            text.setTextColor(textColor);
        }
        return view;
    }
}
