/*
 * Binds a list of climb maps to rows of the history list, one row per map, and reuses recycled row
 * views. The keys are the InclineHistory tag names, so the maps must be built with those same
 * keys.
 */
package com.galviza.inclineappforandroid;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This adapter shows one row per climb. Each map supplies the "date", "time", "start_time" and
 * "end_time" strings.
 */
public class LazyAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes to the list appear on the next redraw once the
     * adapter is notified.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so getItem gives no access to the
        // climb.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only a null convertView is inflated. A recycled row has all three texts overwritten
        // below, so no stale text is left.
        if (convertView == null)
            vi = inflater.inflate(R.layout.history_row, null);
        TextView date_textView = (TextView) vi.findViewById(R.id.climb_date_textView);
        TextView time_textView = (TextView) vi.findViewById(R.id.climb_time_textView);
        TextView start_end_textView = (TextView) vi.findViewById(R.id.climb_start_end_textView);
        HashMap<String, String> climb = data.get(position);
        date_textView.setText(climb.get(InclineHistory.climb_date));
        time_textView.setText("Climb time: " + climb.get(InclineHistory.climb_time));
        // A missing key prints as the text "null", since HashMap.get returns null and string
        // concatenation turns it into that word.
        start_end_textView.setText(climb.get(InclineHistory.start_time) + " - " + climb.get(InclineHistory.end_time));
        return vi;
    }
}
