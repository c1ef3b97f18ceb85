/*
 * Shows a group's thread list under a header with a cover photo and tappable member and media
 * counters, above a footer that reports loading state. Clicks on threads, counters, avatars and
 * images, reaching the end of the list, and the cover photo's palette color are forwarded to a
 * single delegate, and each forward is skipped while no delegate is set. How far the header has
 * scrolled goes to a separate scroll callback. The header and footer are built in onFinishInflate,
 * so setters that touch their views work only after inflation, and setTeamId must come before
 * setCoverPhoto for a color to be reported.
 */
package com.syvavia.Group;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.ThreadDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DefaultPlaceholder;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.PaletteCache;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.ObservableScrollable;
import com.syvavia.eko.Views.OnScrollChangedCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class GroupListView extends ListView implements GroupViewAdapter.AvatarClickListener, ObservableScrollable {

    private static final String TAG = GroupListView.class.getSimpleName();

    public GroupListView(Context context) {
        super(context);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Views inside the footer and header layouts; they stay null until onFinishInflate has run.
     */
    TextView footerText;
    ProgressBar spinner;
    ImageView coverPhoto;
    View teamMemberContainer;
    TextView teamMemberCount;
    View teamMediaContainer;
    TextView teamMediaCount;

    View footer;
    View header;

    public interface GroupActivityDelegate {
        void didClickThread(String threadId);
        void didClickImage(String messageId);
        void didScrollListToBottom();
        void didClickTeamMembers();
        void didClickTeamMedia();
        void didClickAvatar(String userId);
        void didLoadCoverPhoto(int rgb);
    }
    /**
     * Receiver of every user action and of the cover color; it may stay null, in which case those
     * events are dropped.
     */
    GroupActivityDelegate delegate;

    /**
     * Team id used as the key for cached cover colors; without it no color is ever reported.
     */
    private String id;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        footer = inflater.inflate(R.layout.footer_group, this, false);
        footerText = (TextView) footer.findViewById(R.id.footerText);
        spinner =  (ProgressBar) footer.findViewById(R.id.progressBar);

        header = inflater.inflate(R.layout.header_group, this, false);
        coverPhoto = (ImageView) header.findViewById(R.id.coverPhoto);
        teamMemberContainer = header.findViewById(R.id.teamMemberContainer);
        teamMemberContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null)
                    delegate.didClickTeamMembers();
            }
        });
        teamMemberCount = (TextView) header.findViewById(R.id.teamMemberCount);
        teamMediaContainer = header.findViewById(R.id.teamMediaContainer);
        teamMediaContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null)
                    delegate.didClickTeamMedia();
            }
        });
        teamMediaCount = (TextView) header.findViewById(R.id.teamMediaCount);

        // Both extra views are added as non-selectable, so taps on them never reach the item click
        // listener; adding them here, before any adapter is set, also suits older platform
        // versions that require header views to be added before setAdapter.
        this.addFooterView(footer, null, false);
        this.addHeaderView(header, null, false);

        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (delegate != null) {
                    // The parent's adapter wraps the group adapter together with the header and
                    // footer, so the raw position, which counts the header, still maps to the
                    // right thread; a null item or a null id sends nothing.
                    ThreadDB thread = (ThreadDB) parent.getAdapter().getItem(position);
                    if (thread != null) {
                        String threadId = thread.get_id();
                        if (threadId != null) {
                            delegate.didClickThread(threadId);
                        }
                    }
                }
            }
        });

        // The image loader is paused while the list is dragged or flung, so thumbnails load once
        // scrolling stops; every scroll state change also hides the keyboard.
        this.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                Utilities.hideKeyboard(GroupListView.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (onScrollChangedListener != null) {
                    // The scroll callback gets how far the header has moved up: 0 when there are
                    // no children, the header's full height once the first child is no longer the
                    // header, otherwise the negated top, so a header whose top sits at -120
                    // reports 120.
                    View header = view.getChildAt(0);
                    if (header == null)
                        onScrollChangedListener.onScroll(0);
                    else if (header != GroupListView.this.header)  {
                        onScrollChangedListener.onScroll(GroupListView.this.header.getHeight());
                    }
                    else
                        onScrollChangedListener.onScroll(-header.getTop());
                }
                // The end is reached when the first visible position plus the visible count equals
                // the total, which includes header and footer, e.g. 10 plus 5 equals 15; this
                // fires on every scroll callback while the end stays visible, not just once.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (delegate != null)
                        delegate.didScrollListToBottom();
                }
            }
        });
    }

    @Override
    public void onAvatarClick(String userId) {
        if (delegate != null) delegate.didClickAvatar(userId);
    }

    @Override
    public void onImageClick(String id) {
        if (delegate != null) delegate.didClickImage(id);
    }

    /**
     * Changes the header image height in place and requests a new layout so the list measures the
     * header again.
     */
    public void setCoverPhotoHeight(int height) {
        coverPhoto.getLayoutParams().height = height;
        this.requestLayout();
    }

    public View getHeader() {
        return header;
    }

    /**
     * An empty or null url shows the placeholder stretched to fit, and any other url is loaded by
     * the image loader. Either way a color is reported only when a team id is set: a cached value
     * is used when present, otherwise a palette is generated from the shown bitmap, stored under
     * the team id, and the stored value is sent. The placeholder branch treats a cached -1 or 0 as
     * absent, the loaded branch only -1.
     */
    public void setCoverPhoto(String url) {
        if (TextUtils.isEmpty(url)) {
            coverPhoto.setImageDrawable(DefaultPlaceholder.getCoverPhoto(getContext()));
            coverPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            if (id != null) {
                int rgb = PaletteCache.getInstance(getContext()).getRgbForTeamId(id);
                if (rgb != -1 && rgb != 0) {
                    if (delegate != null) delegate.didLoadCoverPhoto(rgb);
                }
                else {
                    Palette.from(DefaultPlaceholder.getCoverPhoto(getContext()).getBitmap()).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            int rgb = PaletteCache.getInstance(getContext()).storePaletteColorForTeamId(id, palette);
                            if (delegate != null) delegate.didLoadCoverPhoto(rgb);
                        }
                    });
                }
            }
        }
        else {
            // Only a finished load reports a color; the start, failure and cancel callbacks do
            // nothing, so after a failed load the delegate hears nothing.
            ImageLoader.getInstance().displayImage(url, this.coverPhoto, DisplayOptions.coverPhotoOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (id != null) {
                        final int rgb = PaletteCache.getInstance(getContext()).getRgbForTeamId(id);
                        if (rgb != -1) {
                            if (delegate != null) delegate.didLoadCoverPhoto(rgb);
                        } else {
                            Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    int rgb = PaletteCache.getInstance(getContext()).storePaletteColorForTeamId(id, palette);
                                    if (delegate != null) delegate.didLoadCoverPhoto(rgb);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * A count of exactly 1 uses the singular string resource and every other count, 0 included,
     * uses the plural one, placed after the number and a space.
     */
    public void setTeamMemberCount(int count) {
        String text = String.valueOf(count);
        text += " " + ((count != 1) ? this.getResources().getString(R.string.members) : this.getResources().getString(R.string.member));
        teamMemberCount.setText(text);
    }

    public void setTeamMemberVisibility(int visibility) {
        teamMemberContainer.setVisibility(visibility);
    }

    /**
     * Same wording rule as setTeamMemberCount, using the photo strings.
     */
    public void setTeamMediaCount(int count) {
        String text = String.valueOf(count);
        text += " " + ((count != 1) ? this.getResources().getString(R.string.photos) : this.getResources().getString(R.string.photo));
        teamMediaCount.setText(text);
    }

    /**
     * Querying shows only the spinner and NoMoreOldItems only the end-of-topics text. NoItems has
     * no break and falls into NotQuerying, so both hide the text and the spinner. A null state
     * throws NullPointerException at the switch.
     */
    public void setFooter(QueryState state) {
        switch (state) {
            case Querying:
                footerText.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                break;
            case NoMoreOldItems:
                footerText.setText(R.string.group_end_of_topics_footer);
                footerText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                break;
            case NoItems:
                spinner.setVisibility(View.GONE);
            case NotQuerying:
                footerText.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Position 0 is the header, so both ways return to the very top: animated scrolling glides
     * there, otherwise the selection jumps there at once.
     */
    public void scrollToBeginning(boolean animated) {
        if (animated)
            smoothScrollToPosition(0);
        else
            setSelection(0);
    }

    /**
     * Registers this view as the adapter's click listener before the adapter is attached, so
     * avatar and image clicks from the first bound rows can reach the delegate.
     */
    public void setGroupViewAdapter(GroupViewAdapter adapter) {
        adapter.setAvatarClickListener(this);
        this.setAdapter(adapter);
    }

    public void setDelegate(GroupActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Receives header scroll offsets from onScroll; it is set apart from the delegate and may be
     * null.
     */
    private OnScrollChangedCallback onScrollChangedListener;

    @Override
    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public void setTeamId(String id) {
        this.id = id;
    }
}
