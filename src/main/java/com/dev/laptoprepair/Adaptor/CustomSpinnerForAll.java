/*
 * Feeds a list of string maps to a Spinner or other AdapterView. getCount and getItem read the
 * caller's list as it stands, and the item id is simply the position. getView inflates the given
 * layout only when no recycled row is passed in. It then finds the first TextView in that row by a
 * depth-first walk and fills it with the map's "value" entry in one fixed color.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

// Spinner adapter showing each item's "value" in the given layout's TextView.
public class CustomSpinnerForAll extends BaseAdapter {
    private final Context context;
    private final int layout;
    /**
     * Stored as given rather than copied, so later changes to the caller's list change what the
     * adapter reports.
     */
    private final List<HashMap<String, String>> list;
    /**
     * A resolved color int handed straight to setTextColor.
     */
    private final int textColor;

    public CustomSpinnerForAll(Context context, int layout, List<HashMap<String, String>> list, int textColor) {
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a fresh row. attachToRoot is false because the AdapterView
        // adds the returned row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // The search runs on every call, even for recycled rows.
        TextView textView = findTextView(convertView);
        // If the layout holds no TextView, the row is returned untouched.
        if (textView != null) {
            // A map with no "value" key passes null to setText.
            textView.setText(list.get(position).get("value"));
            textView.setTextColor(textColor);
        }
        return convertView;
    }

    /**
     * The walk is pre-order and follows child order. For LinearLayout[ImageView, TextView A,
     * FrameLayout[TextView B]] it returns A. Subclasses such as Button also match, because
     * instanceof is used.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView child = findTextView(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
