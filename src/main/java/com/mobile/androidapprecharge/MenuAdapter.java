/*
 * Feeds a grid with one tile per name, setting icons[position] and names[position] on the tile's
 * image and title. The item is the name and its id is the position. A view the grid passes back as
 * convertView is refilled instead of inflating a new one.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.onlinepay2.R;

/** The tiles of a home screen grid: an icon and its name each. */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final String[] names;
    /**
     * Read by the same index as names, so it needs at least as many entries as names; the count
     * comes from names alone.
     */
    private final int[] icons;

    public MenuAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(names[position]);
        return view;
    }
}
