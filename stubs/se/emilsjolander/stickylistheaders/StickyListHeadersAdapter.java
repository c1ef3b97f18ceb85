// Stand-in for the app's modified StickyListHeaders: an adapter whose rows fall into runs under one header each.
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
    /** The header shown above the run of rows that position starts. */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Consecutive rows with the same id share one header. */
    long getHeaderId(int position);
}
