/*
 * Backs a list of status strings and paints the background of the row at the selected position
 * with a highlight colour. Every other row is painted transparent.
 */
package com.syvavia.Settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.syvavia.eko.R;

/**
 * Status rows, the selected one highlighted.
 */
public class StatusViewAdapter extends ArrayAdapter<String> {

    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until a position is
     * set.
     */
    private int selectedPosition = -1;

    public StatusViewAdapter(Context context, int resource, int textViewResourceId, String[] items) {
        super(context, resource, textViewResourceId, items);
    }

    /**
     * Only stores the new position; rows already on screen keep their old colour until the list
     * redraws them, for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Both colours are set on every call, because a recycled convertView may still carry the
        // highlight from another row.
        view.setBackgroundColor(getContext().getResources().getColor(
                position == selectedPosition ? R.color.VeryLightGray : R.color.Transparent));
        return view;
    }
}
