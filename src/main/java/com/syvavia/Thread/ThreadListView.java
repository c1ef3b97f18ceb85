/*
 * Shows a thread's messages in a sticky-header list with an extra header and footer. After
 * inflation it adds a header, which holds a loading spinner and a text, and a footer, which holds
 * a spinner, a read count and a typing indicator. It turns taps, row clicks, scrolls and resizes
 * into ThreadActivityDelegate calls, each guarded by a null check. It listens to a
 * MessageCollection's itemsUpdated bus; onEventMainThread refreshes the adapter and keeps the
 * visible rows in place by shifting the selection by the change in item 0's thread segment.
 * setAdapter and setCollection must run before updates arrive, and cleanUp undoes the
 * registration.
 */
package com.syvavia.Thread;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.Collections.MessageCollection;
import com.syvavia.EventBus.QueryState;
import com.syvavia.eko.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * As ThreadOptionsListener it receives the adapter's avatar, edit and resend actions and relays
 * them to the delegate.
 */
public class ThreadListView extends StickyListHeadersListView
        implements ThreadViewAdapter.ThreadOptionsListener {

    public interface ThreadActivityDelegate {
        void didScrollToTop();
        void didStartScrolling();
        void didSingleTapUp();
        void didClickUserAvatar(String userId);
        void didResendMessage(String messageId);
        void didClickRow(int position);
        void didLongClickRow(int position);
    }

    protected static final String TAG = ThreadListView.class.getSimpleName();

    private TextView headerText;
    private ProgressBar headerSpinner;

    protected ProgressBar footerSpinner;
    protected ThreadViewAdapter adapter;
    private TextView readCount;
    private TextView typingIndicator;
    private View readFooter;

    protected MessageCollection collection;
    protected ThreadActivityDelegate delegate;

    /**
     * Becomes true after the first changed update triggers scrollToEnd, so only that first update
     * jumps to the end automatically.
     */
    private boolean scrolledBottom;
    /**
     * -1 means no segment recorded yet; otherwise it holds item 0's thread segment as of the last
     * changed update.
     */
    private long storedFirstThreadSegment = -1;
    /**
     * Stays false until scrollToEnd's posted runnable runs, which keeps didScrollToTop quiet while
     * the initial load still sits at the top.
     */
    protected volatile boolean completedFirstUpdate;
    /**
     * Follows keyboard visibility through setIsKeyboardVisible and is cleared after one
     * resize-driven scroll to the end.
     */
    private boolean shouldScrollToEnd = true;

    public ThreadListView(Context context) {
        super(context);
    }

    public ThreadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setThreadActivityDelegate(ThreadActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(R.layout.header_thread, null, false);

        headerText = (TextView) header.findViewById(R.id.headerText);
        headerSpinner = (ProgressBar) header.findViewById(R.id.progressBar);

        View footer = inflater.inflate(R.layout.footer_thread, null, false);
        footerSpinner = (ProgressBar) footer.findViewById(R.id.progressBar);

        readCount = (TextView) footer.findViewById(R.id.readCount);
        typingIndicator = (TextView) footer.findViewById(R.id.typingIndicator);
        readFooter = footer.findViewById(R.id.readFooter);

        // Passing false for isSelectable keeps the header and footer from acting as clickable
        // rows, though they still count in getCount().
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);

        final GestureDetector detector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (delegate != null) {
                            delegate.didSingleTapUp();
                        }
                        // Returns the superclass result instead of true, so the tap is not claimed
                        // here and row clicks still work.
                        return super.onSingleTapUp(e);
                    }
                });
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detector.onTouchEvent(motionEvent);
            }
        });

        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                           int position, long id) {
                if (delegate != null) {
                    delegate.didLongClickRow(position);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (delegate != null) {
                    delegate.didClickRow(position);
                }
            }
        });

        // The two true flags pause image loading during touch scrolls and flings; both overrides
        // call super first to keep that behaviour.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                super.onScrollStateChanged(absListView, scrollState);
                // Only a finger-driven scroll counts as starting to scroll; flings and idle
                // transitions are ignored.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (delegate != null) {
                        delegate.didStartScrolling();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                onScrollEvent(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        setOnResizeListener(new EkoListViewOnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // Zero heights are skipped. For example, oldh 1200 and h 700 give offsetY 500, a
                // shrink; if the margin-3 bottom check passes and the flag is set, the list
                // scrolls to the end once and the flag is cleared.
                if (h != 0 && oldh != 0) {
                    int offsetY = oldh - h;
                    if (offsetY > 0 && scrolledToBottomWithPositionMargin(3) && shouldScrollToEnd) {
                        shouldScrollToEnd = false;
                        scrollToEnd();
                    }
                }
            }
        });
    }

    public void setAdapter(ThreadViewAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // Routes the adapter's row actions through this view to the delegate.
        adapter.setAvatarClickListener(this);
    }

    protected void onScrollEvent(AbsListView absListView, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        // Fires while any of positions 0 to 3 is the first visible one and the first update is
        // done; it repeats on every scroll callback in that range.
        if (totalItemCount > 0 && firstVisibleItem <= 3 && delegate != null &&
                completedFirstUpdate) {
            delegate.didScrollToTop();
        }
    }

    public void displayReadCount(int count) {
        // Requires setCollection first; with no messages the footer is left as it was.
        if (collection.messageCount() == 0) {
            return;
        }

        // One is taken off a nonzero count: count 3 shows the read_by text with 2, while count 1
        // or 0 hides the footer but keeps its space.
        int readers = (count == 0) ? 0 : count - 1;
        if (readers > 0) {
            readCount.setText(String.format(getContext().getString(R.string.read_by), readers));
            readFooter.setVisibility(VISIBLE);
        } else {
            readFooter.setVisibility(INVISIBLE);
        }
    }

    public void displayTypeAlert(int pCount, String pFirstName) {
        if (pCount == 0 || TextUtils.isEmpty(pFirstName)) {
            typingIndicator.setText("");
            return;
        }

        // For example, pCount 3 with name "A" gives "A is typing (+2 more)".
        String text = pFirstName + " is typing";
        if (pCount > 1) {
            text += " (+" + (pCount - 1) + " more)";
        }

        typingIndicator.setText(text);
    }

    public void setIsKeyboardVisible(boolean visible) {
        shouldScrollToEnd = visible;
    }

    public void scrollToEnd() {
        // The selection runs after pending layout, at the last message shown then (the footer
        // below it can't be selected out of touch mode), and marks the first update done.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(getCount() - 2);
                completedFirstUpdate = true;
            }
        });
    }

    @Override
    public void onAvatarClick(String userId) {
        if (delegate != null) {
            delegate.didClickUserAvatar(userId);
        }
    }

    @Override
    public void onMessageEdit(int pos) {
        if (delegate != null) {
            delegate.didLongClickRow(pos);
        }
    }

    @Override
    public void onMessageResend(String messageId) {
        if (delegate != null) {
            delegate.didResendMessage(messageId);
        }
    }

    public void setHeader(QueryState state) {
        // Querying shows only the spinner and NoMoreOldItems only the text, each keeping the
        // other's space; NotQuerying and any other state hide both, which collapses the header.
        switch (state) {
            case Querying:
                headerText.setVisibility(View.INVISIBLE);
                headerSpinner.setVisibility(View.VISIBLE);
                break;

            case NoMoreOldItems:
                headerText.setVisibility(View.VISIBLE);
                headerSpinner.setVisibility(View.INVISIBLE);
                break;

            case NotQuerying:
                headerText.setVisibility(View.GONE);
                headerSpinner.setVisibility(View.GONE);
                break;

            default:
                headerText.setVisibility(View.GONE);
                headerSpinner.setVisibility(View.GONE);
                break;
        }
    }

    public void setCollection(MessageCollection pCollection) {
        this.collection = pCollection;
        // Registers this view on the collection's event bus, which delivers Boolean updates to
        // onEventMainThread; cleanUp must later unregister it.
        this.collection.itemsUpdated.register(this);
    }

    public void cleanUp() {
        this.collection.itemsUpdated.unregister(this);
    }

    /**
     * Only true events cause work, and those require the adapter to hold at least one item, since
     * item 0 is read.
     */
    public void onEventMainThread(Boolean pChanged) {
        if (pChanged) {
            // update the previous first message so we can figure out on how many new items we need to scroll.
            if (storedFirstThreadSegment == -1) {
                // On the first change the current segment is recorded, so the delta below comes
                // out 0.
                storedFirstThreadSegment = adapter.getItem(0).getThreadSegment();
            }

            // The delta is used directly as a row shift: first segment 10 before and 7 after gives
            // 3, so first visible index 5 becomes selection 8 at the same top offset.
            long segmentSizeDelta = storedFirstThreadSegment - adapter.getItem(0).getThreadSegment();

            // figure out the current scroll position so we can restore it afterwards.
            int index = getFirstVisiblePosition();
            View v = getChildAt(0);
            // Pixel offset of the first visible row, or 0 when nothing is laid out yet.
            int top = (v == null) ? 0 : v.getTop();

            adapter.notifyDataSetChanged();
            // scrollToEnd only posts its selection, so on the first update it runs after the
            // setSelectionFromTop below and the list ends at the bottom.
            if (!scrolledBottom) {
                scrollToEnd();
                scrolledBottom = true;
            }

            // A negative delta, meaning item 0's segment grew, skips restoring the position.
            if (segmentSizeDelta >= 0) {
                setSelectionFromTop((int) (index + segmentSizeDelta), top);
            }

            // Saved for the next update's comparison.
            storedFirstThreadSegment = adapter.getItem(0).getThreadSegment();
        }
    }
}
