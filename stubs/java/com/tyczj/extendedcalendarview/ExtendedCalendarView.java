// Stand-in for the ExtendedCalendarView library (not served): a month header with previous/next arrows over a
// seven-column grid of the month's days; a click on a day hands its Day to the listener.
package com.tyczj.extendedcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class ExtendedCalendarView extends LinearLayout {
    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final MonthAdapter monthAdapter = new MonthAdapter();
    private OnDayClickListener dayClickListener;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(context);
        TextView prev = headerText("<");
        title = headerText("");
        TextView next = headerText(">");
        header.addView(prev);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header);
        prev.setOnClickListener(v -> changeMonth(-1));
        next.setOnClickListener(v -> changeMonth(1));
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(monthAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int day = position - monthAdapter.offset() + 1;
            if (dayClickListener != null && day >= 1 && day <= monthAdapter.days()) {
                dayClickListener.onDayClicked(parent, view, position, id,
                        new Day(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day));
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        changeMonth(0);
    }

    private TextView headerText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 16, 24, 16);
        return view;
    }

    private void changeMonth(int by) {
        month.add(Calendar.MONTH, by);
        title.setText(month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " "
                + month.get(Calendar.YEAR));
        monthAdapter.notifyDataSetChanged();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    private class MonthAdapter extends BaseAdapter {
        int offset() {
            return (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        }

        int days() {
            return month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        public int getCount() {
            return offset() + days();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
            int day = position - offset() + 1;
            cell.setText(day >= 1 ? String.valueOf(day) : "");
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            return cell;
        }
    }
}
