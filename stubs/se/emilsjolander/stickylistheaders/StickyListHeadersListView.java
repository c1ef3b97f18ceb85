// Stand-in for the app's modified StickyListHeaders: a ListView in a FrameLayout that shows each run's header.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Each row of the inner list holds the adapter's item view, with the header view above it when the
 * row starts a run of one header id. Positions, counts and the views given to listeners are the inner
 * ListView's (header and footer views counted, item views as the adapter made them), and
 * getChildCount/getChildAt are the list's visible rows.
 */
public class StickyListHeadersListView extends FrameLayout {

    public interface EkoListViewOnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    private final ListView list;
    private EkoListViewOnResizeListener resizeListener;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        list.setAdapter(adapter == null ? null : new HeaderRowAdapter(adapter));
    }

    // Nothing to act on: headers scroll with their rows here; no pinned copy is drawn.
    public void setAreHeadersSticky(boolean areHeadersSticky) {
    }

    public void setOnResizeListener(EkoListViewOnResizeListener listener) {
        resizeListener = listener;
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        list.addHeaderView(v, data, isSelectable);
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        list.addFooterView(v, data, isSelectable);
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, itemView(view), position, id);
            }
        });
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(parent, itemView(view), position, id);
            }
        });
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        list.setOnScrollListener(listener);
    }

    /** Touches reach the list, not this frame, so the listener goes there. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        list.setOnTouchListener(listener);
    }

    public Object getItemAtPosition(int position) {
        return list.getItemAtPosition(position);
    }

    public int getCount() {
        return list.getCount();
    }

    public int getFirstVisiblePosition() {
        return list.getFirstVisiblePosition();
    }

    public void setSelection(int position) {
        list.setSelection(position);
    }

    public void setSelectionFromTop(int position, int y) {
        list.setSelectionFromTop(position, y);
    }

    /** True when the last visible row is within margin rows of the last one. */
    public boolean scrolledToBottomWithPositionMargin(int margin) {
        return list.getLastVisiblePosition() >= list.getCount() - 1 - margin;
    }

    public void smoothScrollToPosition(int position) {
        list.smoothScrollToPosition(position);
    }

    // list is null while FrameLayout's constructor runs.
    @Override
    public int getChildCount() {
        return list == null ? 0 : list.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return list == null ? null : list.getChildAt(index);
    }

    // The frame's own child is the list; it's measured and laid out here, as FrameLayout would go
    // through getChildAt.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(list, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSize(list.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(list.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        list.layout(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top - getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    private static View itemView(View view) {
        return view instanceof HeaderRow ? ((HeaderRow) view).item : view;
    }

    /** A row: the header (shown when the row starts a run) above the item. */
    private static class HeaderRow extends LinearLayout {
        View header;
        View item;

        HeaderRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    /** The adapter's rows, each wrapped in a HeaderRow; everything else is the adapter's. */
    private static class HeaderRowAdapter implements ListAdapter {
        private final StickyListHeadersAdapter adapter;

        HeaderRowAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(parent.getContext());
            boolean startsRun = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
            View header = startsRun ? adapter.getHeaderView(position, row.header, parent) : row.header;
            if (header != row.header) {
                if (row.header != null) {
                    row.removeView(row.header);
                }
                row.header = header;
                row.addView(header, 0);
            }
            if (header != null) {
                header.setVisibility(startsRun ? View.VISIBLE : View.GONE);
            }
            View item = adapter.getView(position, row.item, parent);
            if (item != row.item) {
                if (row.item != null) {
                    row.removeView(row.item);
                }
                row.item = item;
                row.addView(item);
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
