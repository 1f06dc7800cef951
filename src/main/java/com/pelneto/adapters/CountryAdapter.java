/*
 * Feeds a list of GeoCategories to an ArrayAdapter and replaces each row's text with the item's
 * display name.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelneto.data.GeoCategories;

import java.util.List;

/**
 * Rows of the country list (CountryActivity): one line with the country's display name.
 */
public class CountryAdapter extends ArrayAdapter<GeoCategories> {

    public CountryAdapter(Context context, List<GeoCategories> countries) {
        // android.R.layout.simple_list_item_1 has a TextView as its root, which is what lets
        // getView cast the row directly.
        super(context, android.R.layout.simple_list_item_1, countries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Overrides the text ArrayAdapter set from toString, so the row shows getDisplayName
        // instead.
        row.setText(getItem(position).getDisplayName());
        return row;
    }
}
