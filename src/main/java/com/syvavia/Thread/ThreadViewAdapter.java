/*
 * Renders a chat thread as list rows grouped under sticky day headers. Rows come from a
 * MessageCollection through getCount and getItem. getItemViewType sorts each message into one of
 * ten row kinds: text, image, ack or sticker, each from the current user or from someone else,
 * plus deleted and commendation rows. getView then inflates or reuses the matching layout and
 * fills it. Spacing, tails, names and avatars depend on messageStackPositions, which
 * calculateMessageStackPosition rebuilds on every notifyDataSetChanged. Taps on edit areas,
 * failed-send icons and avatars go to the ThreadOptionsListener, and avatar taps also send
 * Analytics events.
 */
package com.syvavia.Thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvavia.App.Analytics;
import com.syvavia.Collections.MessageCollection;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Sticker.StickerUtils;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.CommendBorderImageView;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ThreadViewAdapter extends ArrayAdapter<MessageDB> implements View.OnClickListener, StickyListHeadersAdapter {

    final private static String TAG = "THREADVIEW_ADAPTER";

    /**
     * Row kinds shared by getItemViewType and getView. Kinds 0 to 7 come in pairs, computed as
     * twice the message type plus 0 for the current user or 1 for someone else. Each own-sender
     * constant must therefore stay even, with its other-sender partner directly after it. Kinds 8
     * and 9 are returned directly rather than computed.
     */
    final private static int TEXT_MESSAGE_ME = 0;
    final private static int TEXT_MESSAGE_NOT_ME = 1;
    final private static int IMAGE_MESSAGE_ME = 2;
    final private static int IMAGE_MESSAGE_NOT_ME = 3;
    final private static int ACK_MESSAGE_ME = 4;
    final private static int ACK_MESSAGE_NOT_ME = 5;
    final private static int STICKER_MESSAGE_ME = 6;
    final private static int STICKER_MESSAGE_NOT_ME = 7;
    final private static int DELETED_MESSAGE = 8;
    final private static int COMMENDATION = 9;

    /**
     * Number of row kinds reported to the list. Android requires every value from getItemViewType
     * to be below this count, so it must stay one above the largest constant, COMMENDATION = 9.
     */
    final private static int TYPE_COUNT = 10;

    /**
     * Values stored in messageStackPositions. A row is top when it starts a run of one sender's
     * messages on one day. It is bottom when it ends a run of the current user's messages, and
     * bottom wins over top for a one-message run. Any other row keeps the default of 0.
     */
    final private static int MESSAGE_DEFAULT = 0;
    final private static int MESSAGE_TOP_STACK = 1;
    final private static int MESSAGE_BOTTOM_STACK = 2;

    /**
     * Alpha given to the current user's rows while their sync state is pending or failed. Rows in
     * the synced state are set back to fully opaque.
     */
    final private static float PENDING_STATE_ALPHA = 0.75F;

    /**
     * Callbacks the host registers through setAvatarClickListener. onMessageEdit receives the
     * adapter position plus one. onMessageResend receives the failed message's id, read from the
     * failed icon's tag. onAvatarClick receives the id stored on the tapped avatar.
     */
    public interface ThreadOptionsListener {
        void onMessageEdit(int position);
        void onMessageResend(String messageId);
        void onAvatarClick(String uid);
    }

    /**
     * Source of all rows: getCount and getItem read this collection rather than the list
     * ArrayAdapter keeps internally.
     */
    private MessageCollection collection;


    // position source:
    // 0: default
    // 1: top of stack
    // 2: bottom of stack
    private int[] messageStackPositions = null;

    /**
     * May be null; every call site in this adapter checks it before calling back.
     */
    private ThreadOptionsListener delegate;

    /**
     * Passed to every Message wrapper built here and to the user lookup in onClick; supplied
     * through setRealm.
     */
    private Realm realm;

    /**
     * Scratch calendar shared by all getHeaderId calls, each of which overwrites its time and
     * clears its time-of-day fields.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Built once in the constructor and set as-is on matching rows, so all those rows share the
     * same instance. Deleted rows take a copy of deletedMessageParams before changing its gravity.
     */
    private final FrameLayout.LayoutParams messageSomeoneParams;
    private final FrameLayout.LayoutParams messageSomeoneAvatarParams;
    private final FrameLayout.LayoutParams deletedMessageParams;
    private final FrameLayout.LayoutParams deletedMessageAvatarParams;

    /**
     * Height in pixels for a commendation row's sticker and avatar area. It is read only when such
     * a row is first inflated, so set it before those rows appear.
     */
    private int commendationHeight;

    /**
     * Precomputes the layout params used for other people's bubbles and for deleted-message text.
     * The layout id passed to super is not what rows show, because getView picks a layout for each
     * row kind.
     */
    public
    ThreadViewAdapter(Context applicationContext, MessageCollection coll) {
        super(applicationContext, R.layout.message_text_me);
        collection = coll;
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_one_dp);
        int messageHorizontalMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.message_horizontal_margin);
        // Other people's bubbles are inset 66dp on the left and 50dp on the right. The
        // top-of-stack variant swaps the small top margin for 24dp to leave room for the sender's
        // name.
        int messageSomeoneMarginLeft = Utilities.dp(66, getContext());
        int messageSomeoneMarginRight = Utilities.dp(50, getContext());

        messageSomeoneParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        messageSomeoneParams.setMargins(messageSomeoneMarginLeft, padding, messageSomeoneMarginRight, padding);

        messageSomeoneAvatarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        messageSomeoneAvatarParams.setMargins(messageSomeoneMarginLeft, Utilities.dp(24, getContext()), messageSomeoneMarginRight, padding);

        // Deleted text uses the same 66dp left inset and the standard message margin on the right,
        // with padding_normal above and below.
        int deletedMessageMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        deletedMessageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        deletedMessageParams.setMargins(messageSomeoneMarginLeft,deletedMessageMargin,messageHorizontalMargin, deletedMessageMargin);

        // Only the avatar variant fixes left gravity here; the plain variant gets its gravity on
        // each row from a copy.
        deletedMessageAvatarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        deletedMessageAvatarParams.setMargins(messageSomeoneMarginLeft,Utilities.dp(24, getContext()),messageHorizontalMargin, deletedMessageMargin);

        // Day boundaries for headers are computed in the device's default time zone.
        calendar.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Affects only commendation rows inflated after this call.
     */
    public void setCommendationHeight(int commendationHeight) {
        this.commendationHeight = commendationHeight;
    }

    /**
     * Counts come from the collection, so calculateMessageStackPosition sizes its array from the
     * same number.
     */
    @Override
    public int getCount() {
        return collection.messageCount();
    }

    @Override
    public MessageDB getItem(int position) {
        return collection.messageForIndex(position);
    }


    /**
     * Inflates or reuses a header row and labels it with the day that getHeaderId returns. Every
     * row of one local day therefore shares a single header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderRowHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.header_messages_time_block, parent, false);
            holder = new HeaderRowHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (HeaderRowHolder) convertView.getTag();
        }

        // header shows the day the messages were sent
        holder.time.setText(DateFormatter.formatDateChat(getHeaderId(position)));
        return convertView;
    }

    /**
     * The header id is the local-midnight timestamp of the day the message was created. For
     * example, messages sent at 09:05 and at 22:40 on the same day both give that day's
     * 00:00:00.000, so the list draws one header above both.
     */
    @Override
    public long getHeaderId(int position) {

        // An empty collection returns 0 instead of reading a message.
        if(collection.messageCount() == 0){
            return 0;
        }

        // A position past the end is mapped to the last message's day rather than read out of
        // range.
        if (position >= collection.messageCount()) {
            calendar.setTimeInMillis(getItem(collection.messageCount()-1).getCreated());
        } else {
            calendar.setTimeInMillis(getItem(position).getCreated());
        }

        return getDayMillis(calendar);
    }

    /**
     * Holds the header's time label and is stored as the header view's tag.
     */
    private class HeaderRowHolder {
        TextView time;
    }

    /**
     * Sets the delegate for all three callbacks, not only avatar taps.
     */
    public void setAvatarClickListener(ThreadOptionsListener listener) {
        delegate = listener;
    }

    /**
     * Each call builds a Message wrapper, except for deleted rows. Deleted messages are checked
     * first, so a deleted commendation still gets the deleted row. Any other message maps to twice
     * its type plus the sender side. A message whose type value is 1 gives 2 when it is the
     * current user's and 3 when it is someone else's.
     */
    @Override
    public int getItemViewType(int position) {
        MessageDB dbMessage = getItem(position);

        if(dbMessage.isDeleted()){
            return  DELETED_MESSAGE;
        }

        Message message = new Message(realm, dbMessage);

        if (message.getType() == Message.MESSAGE_TYPE_COMMENDATION) {
            return COMMENDATION;
        }

        // With no user, the sender side adds nothing, so the message is drawn as the current
        // user's kind of that type.
        if(message.getUser() == null) {
            return message.getType() * 2;
        } else {
            return message.getType() * 2 + (message.getUser().isSelf() ? TEXT_MESSAGE_ME : TEXT_MESSAGE_NOT_ME);
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Other people's acks and stickers and all deleted messages cannot be selected. This calls
     * getItemViewType again, so it builds another Message wrapper for the position.
     */
    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return type != ACK_MESSAGE_NOT_ME && type != STICKER_MESSAGE_NOT_ME && type != DELETED_MESSAGE;
    }

    /**
     * Binds one row. Each case reuses convertView only when its tag holds that case's holder;
     * otherwise it inflates the layout and caches the child views in a new holder. It then fills
     * the text, sizes, stack-dependent spacing and sync indicators. This reads
     * messageStackPositions[position], so the array must already be rebuilt for the current count.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        int type = getItemViewType(position);

        // sync states: 0 synced, 1 and 2 pending, 3 failed
        switch (type) {
            case TEXT_MESSAGE_ME: {
                final TextMeHolder holder;

                // The instanceof test stops a view of another kind from being cast to the wrong
                // holder; such a view is ignored and a fresh layout is inflated.
                if (v != null && v.getTag() instanceof TextMeHolder) {
                    holder = (TextMeHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_text_me, parent, false);

                    holder = new TextMeHolder();
                    holder.text = (TextView) v.findViewById(R.id.message);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.status = (ImageView) v.findViewById(R.id.status);
                    holder.failedIcon = (ImageView) v.findViewById(R.id.failedIcon);
                    holder.bubble = (MessageRelativeLayout) v.findViewById(R.id.bubble);
                    holder.progressBarStatus = (ProgressBar) v.findViewById(R.id.progressBarStatus);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);

                // Null or empty data shows blank text, so a recycled row never keeps the previous
                // message's text.
                if(TextUtils.isEmpty(dbMessage.getData())){
                    holder.text.setText("");
                }else {
                    holder.text.setText(dbMessage.getData());
                }

                // A creation time of 0 leaves the time label empty.
                if(dbMessage.getCreated() != 0) {
                    String mineTimeDate = DateFormatter.formatDay(dbMessage.getCreated());
                    if(dbMessage.getLastEdited() == 0){
                        holder.time.setText(mineTimeDate);
                    }else {
                        // An edited message shows the send time, then the edit date in
                        // parentheses, with only the added part in italics. If the send time reads
                        // "10:15", the italic span runs from index 5 to the end of the whole
                        // string.
                        SpannableString spann = new SpannableString(mineTimeDate +" ("+ getContext().getString(R.string.edited_on) + DateFormatter.HomeViewDateFormat(dbMessage.getLastEdited()) + ")");
                        spann.setSpan(new StyleSpan(Typeface.ITALIC), mineTimeDate.length(), spann.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spann.setSpan(Typeface.DEFAULT, 0, mineTimeDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.time.setText(spann);
                    }
                }else{
                    holder.time.setText("");
                }

                // A bottom-of-stack row gets the tailed bubble background; every other row gets
                // the plain one.
                holder.bubble.setIsBottomStack(messageStackPositions[position] == MESSAGE_BOTTOM_STACK);
                holder.bubble.setBackgroundResource(messageStackPositions[position] == MESSAGE_BOTTOM_STACK ? R.drawable.message_bubble_mine_tail : R.drawable.message_bubble_mine);

                int messageHorizontalMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.message_horizontal_margin);
                int paddingTop;

                // The first bubble of a stack gets the larger top margin, which separates it from
                // the run before it.
                if (messageStackPositions[position] == MESSAGE_TOP_STACK) {
                    paddingTop = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal);
                } else {
                    paddingTop = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_one_dp);
                }

                RelativeLayout.LayoutParams messageMeParams = (RelativeLayout.LayoutParams) holder.bubble.getLayoutParams();
                // At the bottom of a stack the right margin shrinks by padding_one_dp. The bottom
                // margin is padding_one_dp in every case.
                int messageHorizontalMarginRight = messageHorizontalMargin - ((messageStackPositions[position] == MESSAGE_BOTTOM_STACK) ? getContext().getResources().getDimensionPixelOffset(R.dimen.padding_one_dp) : 0);
                messageMeParams.setMargins(0,paddingTop, messageHorizontalMarginRight, getContext().getResources().getDimensionPixelOffset(R.dimen.padding_one_dp));

                // Synced: the status icon is shown, the spinner and failed icon are hidden, and
                // the row is fully opaque.
                if(dbMessage.getSyncState() == 0) {
                    holder.failedIcon.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.progressBarStatus.setVisibility(View.INVISIBLE);
                    v.setAlpha(1f);
                }

                // Pending: the spinner replaces the status icon and the row is dimmed.
                if(dbMessage.getSyncState() == 2 || dbMessage.getSyncState() == 1) {
                    holder.failedIcon.setVisibility(View.INVISIBLE);
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.progressBarStatus.setVisibility(View.VISIBLE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                // Failed: the message id goes on the failed icon's tag so its click handler knows
                // what to resend. A state outside 0 to 3 matches none of these blocks and leaves
                // the recycled row's indicators as they were.
                if(dbMessage.getSyncState() == 3){
                    holder.failedIcon.setVisibility(View.VISIBLE);
                    holder.failedIcon.setTag(dbMessage.get_id());
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.progressBarStatus.setVisibility(View.INVISIBLE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                // A new listener is attached on every bind. It reads the id from the view's tag at
                // click time and does nothing when the tag is null.
                holder.failedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null && delegate != null){
                            delegate.onMessageResend((String) view.getTag());
                        }
                    }
                });

                // The edit callback receives position + 1, one past this adapter's position, and
                // the receiver has to allow for that offset.
                holder.bubble.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        if(delegate != null) {
                            delegate.onMessageEdit(position + 1);
                        }
                    }
                });

                break;
            }

            case TEXT_MESSAGE_NOT_ME: {
                final TextSomeoneHolder holder;

                if (v != null && v.getTag() instanceof TextSomeoneHolder) {
                    holder = (TextSomeoneHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_text_someone, parent, false);

                    holder = new TextSomeoneHolder();
                    holder.text = (TextView) v.findViewById(R.id.message);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.avatar = (CommendBorderImageView) v.findViewById(R.id.avatar);
                    holder.avatar.setOnClickListener(this);
                    holder.bubble = (RelativeLayout) v.findViewById(R.id.bubble);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);
                // The wrapper is needed here for the sender's User, which holds name, position,
                // avatar and level.
                Message message = new Message(realm, dbMessage);

                if(TextUtils.isEmpty(dbMessage.getData())){
                    holder.text.setText("");
                }else {
                    holder.text.setText(dbMessage.getData());
                }

                if(dbMessage.getCreated() != 0) {
                    String theirTimeDate = DateFormatter.formatDay(dbMessage.getCreated());

                    if(dbMessage.getLastEdited() == 0){
                        holder.time.setText(theirTimeDate);
                    }else {
                        SpannableString spann = new SpannableString(theirTimeDate +" ("+ getContext().getString(R.string.edited_on) + DateFormatter.HomeViewDateFormat(dbMessage.getLastEdited()) + ")");
                        spann.setSpan(new StyleSpan(Typeface.ITALIC), theirTimeDate.length(), spann.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spann.setSpan(Typeface.DEFAULT, 0, theirTimeDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.time.setText(spann);
                    }
                }else{
                    holder.time.setText("");
                }

                // Name and avatar appear only on the first message of a stack. Later messages in
                // the run hide them and switch to the params without the 24dp top inset.
                User user = message.getUser();
                if (messageStackPositions[position] == MESSAGE_TOP_STACK) {
                    // The label is the short name, followed by ", " and the user's position when
                    // that field is non-empty.
                    holder.name.setText(TextUtils.isEmpty(user.db.getPosition()) ? user.shortName() : user.shortName() + ", " + user.db.getPosition());
                    holder.name.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(user.db.getAvatar(), holder.avatar, DisplayOptions.userChatRow());
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.bubble.setLayoutParams(messageSomeoneAvatarParams);
                    View avatarParent = (View) holder.avatar.getParent();
                    // Both branches set the avatar parent's padding, so a recycled row never keeps
                    // the top padding from an earlier binding.
                    avatarParent.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal), 0, 0);

                } else {
                    holder.name.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                    holder.bubble.setLayoutParams(messageSomeoneParams);
                    View avatarParent = (View) holder.avatar.getParent();
                    avatarParent.setPadding(0, 0, 0, 0);

                }

                // The sender's uid on the avatar is what onClick passes to onAvatarClick and looks
                // up for analytics.
                holder.avatar.setTag(dbMessage.getUid());
                // A border is drawn only for users whose level is above 0.
                holder.avatar.setDrawBorder(user.db.getLevel() > 0);
                break;
            }

            case IMAGE_MESSAGE_ME: {
                final ImageMeHolder holder;

                if (v != null && v.getTag() instanceof ImageMeHolder) {
                    holder = (ImageMeHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_image_me, parent, false);

                    holder = new ImageMeHolder();
                    holder.image = (RoundedImageView) v.findViewById(R.id.image);
                    holder.image.setCornerRadiusDimen(R.dimen.padding_large);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.status = (ImageView) v.findViewById(R.id.status);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    holder.progressBarStatus = (ProgressBar) v.findViewById(R.id.progressBarStatus);
                    holder.imageContainer = (FrameLayout) v.findViewById(R.id.imageContainer);
                    holder.options = (MessageRelativeLayout) v.findViewById(R.id.options);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);

                // A stored ratio of 0 is treated as square.
                double ratio = 1;
                if(dbMessage.getRatio() != 0){
                    ratio = dbMessage.getRatio();
                }

                // clampRatio turns the ratio into pixels, which are written straight into the
                // image's existing params.
                WidthHeight wh = clampRatio(ratio);

                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
                imageParams.height = wh.height;
                imageParams.width = wh.width;

                // A bitmap cached under the message id is shown at once, with no animation and no
                // progress bar. A recycled bitmap counts as absent.
                Bitmap bmp = ImageLoader.getInstance().getMemoryCache().get("" + dbMessage.get_id());
                boolean hasBmp = bmp != null && !bmp.isRecycled();

                if (hasBmp) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.image.setShouldAnimate(false);
                    holder.image.setImageBitmap(bmp);
                }

                // Otherwise the image loads from the message data with animation. The progress bar
                // shows while it loads, and the options overlay gets its gradient background only
                // once the image arrives.
                if (!hasBmp) {
                    holder.image.setShouldAnimate(true);
                    ImageLoader.getInstance().displayImage(dbMessage.getData(), holder.image, DisplayOptions.pictureRoundedOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.options.setBackgroundResource(0);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.options.setBackgroundResource(R.drawable.gradient_picture);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }

                holder.time.setText(DateFormatter.formatDay(dbMessage.getCreated()));

                if(dbMessage.getSyncState() == 0) {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.progressBarStatus.setVisibility(View.INVISIBLE);
                    v.setAlpha(1f);
                }

                // Unlike text and sticker rows, pending here leaves the row's alpha as it was.
                if(dbMessage.getSyncState() == 2 || dbMessage.getSyncState() == 1) {
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.progressBarStatus.setVisibility(View.VISIBLE);
                }

                if(dbMessage.getSyncState() == 3){
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.progressBarStatus.setVisibility(View.INVISIBLE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                // Top padding on the container's parent marks the start of a new stack.
                final View imageContainerParent = (View) holder.imageContainer.getParent();
                imageContainerParent.setPadding(0,messageStackPositions[position] == MESSAGE_TOP_STACK ? getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal) : 0, 0, 0);

                // As in own text rows, the edit callback gets position + 1.
                holder.options.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        if(delegate != null) {
                            delegate.onMessageEdit(position + 1);
                        }
                    }
                });

                break;
            }

            case IMAGE_MESSAGE_NOT_ME: {
                final ImageSomeoneHolder holder;

                if (v != null && v.getTag() instanceof ImageSomeoneHolder) {
                    holder = (ImageSomeoneHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_image_someone, parent, false);

                    holder = new ImageSomeoneHolder();
                    holder.image = (RoundedImageView) v.findViewById(R.id.image);
                    holder.image.setCornerRadiusDimen(R.dimen.padding_large);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.avatar = (CommendBorderImageView) v.findViewById(R.id.avatar);
                    holder.avatar.setOnClickListener(this);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    holder.imageContainer = v.findViewById(R.id.imageContainer);
                    holder.gradient = (FrameLayout) v.findViewById(R.id.gradient);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);
                Message message = new Message(realm, dbMessage);
                // The raw ratio goes straight to clampRatio, which turns 0 or a negative ratio
                // into 1 itself.
                WidthHeight wh = clampRatio(dbMessage.getRatio());

                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
                imageParams.height = wh.height;
                imageParams.width = wh.width;

                // The gradient overlay is kept exactly as wide as the image.
                holder.gradient.getLayoutParams().width = wh.width;

                // Without an image URI a rounded grey placeholder is shown and the row's earlier
                // load is cancelled. The progress bar and gradient keep their last state.
                if (TextUtils.isEmpty(dbMessage.getData())) {
                    ImageLoader.getInstance().cancelDisplayTask(holder.image);
                    holder.image.setImageResource(R.drawable.bg_very_light_gray_rounded);
                } else {
                    ImageLoader.getInstance().displayImage(dbMessage.getData(), holder.image, DisplayOptions.pictureRoundedOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.gradient.setBackgroundResource(0);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.gradient.setBackgroundResource(R.drawable.gradient_picture);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }

                holder.time.setText(DateFormatter.formatDay(dbMessage.getCreated()));

                // Margins are written into the container's existing params: 66dp on both sides and
                // 4dp below. The top margin is 24dp at the start of a stack and 4dp otherwise.
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageContainer.getLayoutParams();
                final int margin66 = Utilities.dp(66, getContext());
                int margin4 = Utilities.dp(4, getContext());
                params.setMargins(margin66, messageStackPositions[position] == MESSAGE_TOP_STACK ? Utilities.dp(24, getContext()) : margin4, margin66, margin4);

                User user = message.getUser();
                // Same stack rule as for other people's text rows: name and avatar only at the
                // top, with the avatar parent's padding reset in both branches.
                if (messageStackPositions[position] == MESSAGE_TOP_STACK) {
                    holder.name.setText(TextUtils.isEmpty(user.db.getPosition()) ? user.shortName() : user.shortName() + ", " + user.db.getPosition());
                    holder.name.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(user.db.getAvatar(), holder.avatar, DisplayOptions.userChatRow());
                    holder.avatar.setVisibility(View.VISIBLE);
                    View avatarParent = (View) holder.avatar.getParent();
                    avatarParent.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal), 0, 0);
                } else {
                    holder.name.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                    View avatarParent = (View) holder.avatar.getParent();
                    avatarParent.setPadding(0, 0, 0, 0);
                }

                holder.avatar.setTag(dbMessage.getUid());
                holder.avatar.setDrawBorder(user.db.getLevel() > 0);
                break;
            }

            case ACK_MESSAGE_ME: {
                final AckMeHolder holder;

                if (v != null && v.getTag() instanceof AckMeHolder) {
                    holder = (AckMeHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_ack_me, parent, false);

                    holder = new AckMeHolder();
                    holder.ack = (ImageView) v.findViewById(R.id.ack);
                    holder.progressBarStatus = (ProgressBar) v.findViewById(R.id.progressBarStatus);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.container = (MessageRelativeLayout) v.findViewById(R.id.container);
                    holder.failedIcon = (ImageView) v.findViewById(R.id.failedIcon);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);

                // Own ack rows show their time only when synced. While pending or failed, the time
                // is hidden in favour of the spinner or the failed icon.
                holder.time.setText(DateFormatter.formatDay(dbMessage.getCreated()));

                if(dbMessage.getSyncState() == 0) {
                    holder.failedIcon.setVisibility(View.GONE);
                    holder.progressBarStatus.setVisibility(View.GONE);
                    holder.time.setVisibility(View.VISIBLE);
                    v.setAlpha(1f);
                }

                if(dbMessage.getSyncState() == 2 || dbMessage.getSyncState() == 1) {
                    holder.failedIcon.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                    holder.progressBarStatus.setVisibility(View.VISIBLE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                if(dbMessage.getSyncState() == 3){
                    holder.failedIcon.setVisibility(View.VISIBLE);
                    holder.failedIcon.setTag(dbMessage.get_id());
                    holder.time.setVisibility(View.GONE);
                    holder.progressBarStatus.setVisibility(View.GONE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                // The plain and tailed ack images share a base size. At the bottom of a stack,
                // both dimensions grow by padding_one_dp and the right margin is 6dp instead of
                // 7dp. With a 30px height and a 1px padding_one_dp, for example, the tailed icon
                // is 31px tall.
                int ackSize = getContext().getResources().getDimensionPixelOffset(R.dimen.ack_in_thread_height);
                int width = getContext().getResources().getDimensionPixelOffset(R.dimen.ack_in_thread_width);
                int marginLeft = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_one_dp);
                RelativeLayout.LayoutParams ackParams = (RelativeLayout.LayoutParams) holder.ack.getLayoutParams();
                if (messageStackPositions[position] == MESSAGE_BOTTOM_STACK) {
                    ackParams.height = ackSize + marginLeft;
                    ackParams.width = width + marginLeft;
                    // Inside this branch the position is bottom-of-stack, so this always evaluates
                    // to 0.
                    int marginTop = (messageStackPositions[position] == MESSAGE_TOP_STACK) ? getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal) : 0;
                    ackParams.setMargins(marginLeft, marginTop, Utilities.dp(6, getContext()), marginLeft);
                    holder.ack.setImageResource(R.drawable.ic_ack_tail);
                } else {
                    ackParams.height = ackSize;
                    ackParams.width = width;
                    // The larger top margin applies here only to an ack that starts a stack.
                    int marginTop = (messageStackPositions[position] == MESSAGE_TOP_STACK) ? getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal) : 0;
                    ackParams.setMargins(marginLeft, marginTop, Utilities.dp(7, getContext()), marginLeft);
                    holder.ack.setImageResource(R.drawable.ic_ack);
                }

                // Resend and edit callbacks behave as in own text rows, including the position + 1
                // offset.
                holder.failedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null && delegate != null){
                            delegate.onMessageResend((String) view.getTag());
                        }
                    }
                });

                holder.container.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        if(delegate != null) {
                            delegate.onMessageEdit(position + 1);
                        }
                    }
                });

                break;
            }

            case ACK_MESSAGE_NOT_ME: {
                final AckSomeoneHolder holder;

                if (v != null && v.getTag() instanceof AckSomeoneHolder) {
                    holder = (AckSomeoneHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_ack_someone, parent, false);

                    holder = new AckSomeoneHolder();
                    holder.avatar = (CommendBorderImageView) v.findViewById(R.id.avatar);
                    holder.avatar.setOnClickListener(this);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.ack = (ImageView) v.findViewById(R.id.ack);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);
                Message message = new Message(realm, dbMessage);

                holder.time.setText(DateFormatter.formatDay(dbMessage.getCreated()));
                User user = message.getUser();
                // Name and avatar appear only on an ack that starts a stack.
                if (messageStackPositions[position] == MESSAGE_TOP_STACK) {
                    holder.name.setText(TextUtils.isEmpty(user.db.getPosition()) ? user.shortName() : user.shortName() + ", " + user.db.getPosition());
                    ImageLoader.getInstance().displayImage(user.db.getAvatar(), holder.avatar, DisplayOptions.userChatRow());
                    holder.name.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    View avatarParent = (View) holder.avatar.getParent();
                    avatarParent.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal), 0, 0);
                } else {
                    holder.name.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                    View avatarParent = (View) holder.avatar.getParent();
                    avatarParent.setPadding(0, 0, 0, 0);
                }

                holder.avatar.setTag(dbMessage.getUid());
                holder.avatar.setDrawBorder(user.db.getLevel() > 0);
                break;
            }

            case STICKER_MESSAGE_ME: {
                final StickerMeHolder holder;

                if (v != null && v.getTag() instanceof StickerMeHolder) {
                    holder = (StickerMeHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_sticker_me, parent, false);

                    holder = new StickerMeHolder();
                    holder.sticker = (ImageView) v.findViewById(R.id.sticker);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    holder.status = (ImageView) v.findViewById(R.id.status);
                    holder.progressBarStatus = (ProgressBar) v.findViewById(R.id.progressBarStatus);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.failedIcon = (ImageView) v.findViewById(R.id.failedIcon);
                    holder.container = (MessageRelativeLayout) v.findViewById(R.id.container);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);
                Message message = new Message(realm, dbMessage);
                // Unlike own text rows, the time is set even when the creation time is 0.
                holder.time.setText(DateFormatter.formatDay(dbMessage.getCreated()));

                // The base sticker side is scaled by the message's size, and only the width is
                // then scaled by its ratio. With a 100px base, size 1.5 and ratio 0.8, the sticker
                // is 120px wide and 150px tall.
                double ratio = message.getStickerRatio();
                double size = message.getStickerSize();

                double w = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_in_thread_width_height) * size;
                double h = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_in_thread_width_height) * size;

                w *= ratio;

                // The container's right offset is the sticker width plus 12dp.
                holder.container.setRightOffset((int) (Utilities.dp(12, getContext()) + w));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.sticker.getLayoutParams();
                params.height = (int) h;
                params.width = (int) w;

                // The progress bar gets the sticker's own params object, so both occupy the same
                // box. Scaling by 0.3 only shrinks how the spinner is drawn inside that box.
                holder.progressBar.setLayoutParams(params);
                holder.progressBar.setScaleX(0.3f);
                holder.progressBar.setScaleY(0.3f);

                final String stickerPath = dbMessage.getData();
                // The sticker first loads from the bundled asset URI, and the remote URL for the
                // same path is tried only when that fails.
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(stickerPath), holder.sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        //try remote path
                        ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(stickerPath), holder.sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The progress bar shows only during the remote attempt and is
                                // hidden when it completes. A failed remote load leaves it
                                // visible.
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {}
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });


                // Sync indicators follow the same four-state rules as own text rows.
                if(dbMessage.getSyncState() == 0) {
                    holder.failedIcon.setVisibility(View.GONE);
                    holder.status.setVisibility(View.VISIBLE);
                    holder.progressBarStatus.setVisibility(View.INVISIBLE);
                    v.setAlpha(1f);
                }

                if(dbMessage.getSyncState() == 2 || dbMessage.getSyncState() == 1) {
                    holder.failedIcon.setVisibility(View.GONE);
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.progressBarStatus.setVisibility(View.VISIBLE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                if(dbMessage.getSyncState() == 3){
                    holder.failedIcon.setVisibility(View.VISIBLE);
                    holder.failedIcon.setTag(dbMessage.get_id());
                    holder.status.setVisibility(View.INVISIBLE);
                    holder.progressBarStatus.setVisibility(View.INVISIBLE);
                    v.setAlpha(PENDING_STATE_ALPHA);
                }

                holder.failedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() != null && delegate != null){
                            delegate.onMessageResend((String) view.getTag());
                        }
                    }
                });

                holder.container.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        if(delegate != null) {
                            delegate.onMessageEdit(position + 1);
                        }
                    }
                });

                break;
            }

            case STICKER_MESSAGE_NOT_ME: {
                final StickerSomeoneHolder holder;

                if (v != null && v.getTag() instanceof StickerSomeoneHolder) {
                    holder = (StickerSomeoneHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_sticker_someone, parent, false);


                    holder = new StickerSomeoneHolder();
                    holder.sticker = (ImageView) v.findViewById(R.id.sticker);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    holder.avatar = (CommendBorderImageView) v.findViewById(R.id.avatar);
                    holder.avatar.setOnClickListener(this);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.time = (TextView) v.findViewById(R.id.time);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);
                Message message = new Message(realm, dbMessage);
                User user = message.getUser();

                holder.time.setText(DateFormatter.formatDay(dbMessage.getCreated()));

                double ratio = message.getStickerRatio();
                double size = message.getStickerSize();

                double w = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_in_thread_width_height) * size;
                double h = getContext().getResources().getDimensionPixelSize(R.dimen.sticker_in_thread_width_height) * size;

                // The ratio's sign decides which side it scales: the height when it is below zero,
                // the width otherwise. The own-sticker case always scales the width.
                if (ratio < 0) {
                    h *= ratio;
                } else {
                    w *= ratio;
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.sticker.getLayoutParams();
                params.height = (int) h;
                params.width = (int) w;

                // Same shared params and asset-then-remote loading as for own stickers.
                holder.progressBar.setLayoutParams(params);
                holder.progressBar.setScaleX(0.3f);
                holder.progressBar.setScaleY(0.3f);

                final String stickerPathSomeone = dbMessage.getData();
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(stickerPathSomeone), holder.sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        //try remote path
                        ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(stickerPathSomeone), holder.sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {}
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });

                // Name and avatar appear only on a sticker that starts a stack. Unlike other
                // kinds, this one sets no padding on the avatar's parent.
                if (messageStackPositions[position] == MESSAGE_TOP_STACK) {
                    holder.name.setText(TextUtils.isEmpty(user.db.getPosition()) ? user.shortName() : user.shortName() + ", " + user.db.getPosition());
                    ImageLoader.getInstance().displayImage(user.db.getAvatar(), holder.avatar, DisplayOptions.userChatRow());
                    holder.name.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);
                } else {
                    holder.name.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                }

                holder.avatar.setTag(dbMessage.getUid());
                holder.avatar.setDrawBorder(user.db.getLevel() > 0);
                break;
            }

            case DELETED_MESSAGE: {
                final DeletedMessageHolder holder;

                if (v != null && v.getTag() instanceof DeletedMessageHolder) {
                    holder = (DeletedMessageHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.deleted_text_view, parent, false);

                    holder = new DeletedMessageHolder();
                    holder.deletedText = (TextView) v.findViewById(R.id.deletedText);
                    holder.avatar = (CommendBorderImageView) v.findViewById(R.id.avatar);
                    holder.avatar.setOnClickListener(this);
                    holder.name = (TextView) v.findViewById(R.id.name);

                    v.setTag(holder);
                }

                MessageDB dbMessage = getItem(position);
                Message message = new Message(realm, dbMessage);


                User user = message.getUser();

                // The text is the localised label for the original message type, followed by one
                // of two strings. If a last-edited time is stored, it is the deleted-on string
                // plus that date; otherwise it is the plain deleted string.
                String contentPlaceholder = getTypeAsText(message.getType()) + (dbMessage.getLastEdited() != 0 ? getContext().getString(R.string.deleted_on) + DateFormatter.HomeViewDateFormat(dbMessage.getLastEdited()) : getContext().getString(R.string.deleted));

                holder.deletedText.setText(contentPlaceholder);

                // The avatar's parent gets the larger top padding at the start of a stack, for
                // every sender.
                View avatarParent = (View) holder.avatar.getParent();
                avatarParent.setPadding(0, messageStackPositions[position] == MESSAGE_TOP_STACK ? getContext().getResources().getDimensionPixelOffset(R.dimen.padding_normal) : 0, 0, 0);

                // Name, avatar and the avatar-inset params are used only for someone else's
                // message that starts a stack. The current user's deleted messages never show
                // them.
                if (messageStackPositions[position] == MESSAGE_TOP_STACK && !message.getUser().isSelf()) {
                    holder.name.setText(TextUtils.isEmpty(user.db.getPosition()) ? user.shortName() : user.shortName() + ", " + user.db.getPosition());
                    ImageLoader.getInstance().displayImage(user.db.getAvatar(), holder.avatar, DisplayOptions.userChatRow());
                    holder.name.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);

                    holder.deletedText.setLayoutParams(deletedMessageAvatarParams);
                } else {
                    holder.name.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                    // Each row gets its own copy of the shared params, with its gravity: right for
                    // the current user's messages, left for others.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(deletedMessageParams);
                    params.gravity = user.isSelf() ? Gravity.RIGHT : Gravity.LEFT;
                    holder.deletedText.setLayoutParams(params);
                }

                holder.avatar.setTag(dbMessage.getUid());
                holder.avatar.setDrawBorder(user.db.getLevel() > 0);
            }

            break;

            case COMMENDATION: {
                final CommendationHolder holder;

                if (v != null && v.getTag() instanceof CommendationHolder) {
                    holder = (CommendationHolder) v.getTag();
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.message_commendation, parent, false);
                    holder = new CommendationHolder();
                    holder.root = v.findViewById(R.id.root);
                    holder.stickerAvatarContainer = v.findViewById(R.id.stickerAvatarContainer);
                    // The commendation height is applied only here, on inflation, so a reused row
                    // keeps the height it was created with.
                    holder.stickerAvatarContainer.getLayoutParams().height = commendationHeight;
                    holder.senderAvatar = (CommendBorderImageView) v.findViewById(R.id.senderAvatar);
                    holder.senderAvatar.setOnClickListener(this);
                    holder.senderName = (TextView) v.findViewById(R.id.senderName);
                    holder.receiverAvatar = (CommendBorderImageView) v.findViewById(R.id.receiverAvatar);
                    holder.receiverAvatar.setOnClickListener(this);
                    holder.receiverName = (TextView) v.findViewById(R.id.receiverName);
                    holder.sticker = (ImageView) v.findViewById(R.id.sticker);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                    holder.time = (TextView) v.findViewById(R.id.time);
                    holder.readCommendation = (TextView) v.findViewById(R.id.readCommendation);

                    v.setTag(holder);
                }

                // Nothing is bound when the row has no message or no commendation record, so a
                // reused view keeps its old content.
                Commendation commendation = null;
                MessageDB dbMessage = getItem(position);

                if(dbMessage != null){
                    Message message = new Message(realm, dbMessage);
                    commendation = message.getCommendation();
                }

                if(commendation != null && commendation.db != null) {
                    User sender = commendation.sender();
                    User receiver = commendation.receiver();

                    // Unlike message avatars, which carry the message uid, these tags hold the
                    // sender's and receiver's user ids, which onClick forwards.
                    holder.senderAvatar.setTag(sender.db.get_id());
                    holder.receiverAvatar.setTag(receiver.db.get_id());

                    ImageLoader.getInstance().displayImage(sender.db.getAvatar(), holder.senderAvatar, DisplayOptions.userChatRow());
                    holder.senderAvatar.setDrawBorder(sender.db.getLevel() > 0);
                    holder.senderName.setText(sender.shortName());

                    ImageLoader.getInstance().displayImage(receiver.db.getAvatar(), holder.receiverAvatar, DisplayOptions.userChatRow());
                    holder.receiverAvatar.setDrawBorder(receiver.db.getLevel() > 0);
                    holder.receiverName.setText(receiver.shortName());

                    // The card background is tinted by multiplying it with a colour resource
                    // chosen from the commendation type.
                    int colorId = Commendation.ColorForCommendationType(commendation.db.getType());
                    holder.root.getBackground().setColorFilter(getContext().getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY );

                    StringBuilder typeLabel = new StringBuilder(commendation.db.getType());
                    typeLabel.setCharAt(0, Character.toUpperCase(typeLabel.charAt(0)));
                    // The date shown is the commendation's own creation time, in the home-view
                    // format.
                    holder.time.setText(DateFormatter.HomeViewDateFormat(commendation.db.getCreated()));

                    // The read link is hidden when the commendation has no message text.
                    holder.readCommendation.setVisibility(TextUtils.isEmpty(commendation.db.getMessage()) ? View.GONE : View.VISIBLE);

                    final String stickerPathCommendation = commendation.db.getSticker();
                    // Loads the sticker through the same asset-first, remote-fallback chain as
                    // sticker messages.
                    ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(stickerPathCommendation), holder.sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            //try remote path
                            ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(stickerPathCommendation), holder.sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {}
                            });
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    });
                }

                break;
            }
        }
        return v;
    }

    /**
     * Gives the localised label for a type on deleted rows. Text, image and ack types have their
     * own strings, and any other type falls back to the sticker label.
     */
    private String getTypeAsText(int type){
        if(type == Message.MESSAGE_TYPE_TEXT){
            return getContext().getString(R.string.message);
        }
        else if(type == Message.MESSAGE_TYPE_IMAGE){
            return getContext().getString(R.string.image);
        }
        else if(type == Message.MESSAGE_TYPE_ACK){
            return getContext().getString(R.string.ack);
        }

        return getContext().getString(R.string.sticker);
    }

    /**
     * Pixel size returned by clampRatio and applied to image params.
     */
    private static final class WidthHeight {
        public int width, height;

        public WidthHeight(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Each holder below caches the child views found when its layout is inflated and is stored as
     * that row view's tag. getView's instanceof checks read the tag to decide whether a recycled
     * view can be reused.
     */
    private class TextMeHolder {
        TextView text;
        TextView time;
        ImageView status;
        ImageView failedIcon;
        ProgressBar progressBarStatus;
        MessageRelativeLayout bubble;
    }

    private class TextSomeoneHolder {
        TextView text;
        TextView name;
        TextView time;
        CommendBorderImageView avatar;
        RelativeLayout bubble;
    }

    private class ImageMeHolder {
        RoundedImageView image;
        TextView time;
        ImageView status;
        ProgressBar progressBar;
        ProgressBar progressBarStatus;
        FrameLayout imageContainer;
        MessageRelativeLayout options;
    }

    private class ImageSomeoneHolder {
        RoundedImageView image;
        TextView time;
        TextView name;
        CommendBorderImageView avatar;
        ProgressBar progressBar;
        View imageContainer;
        FrameLayout gradient;
    }

    private class AckMeHolder {
        ImageView ack;
        MessageRelativeLayout container;
        TextView time;
        ImageView failedIcon;
        ProgressBar progressBarStatus;

    }

    private class AckSomeoneHolder {
        CommendBorderImageView avatar;
        TextView name;
        TextView time;
        ImageView ack;
    }
    private class StickerMeHolder {
        ImageView sticker;
        ProgressBar progressBar;
        ImageView status;
        ProgressBar progressBarStatus;
        TextView time;
        ImageView failedIcon;
        MessageRelativeLayout container;
    }

    private class StickerSomeoneHolder {
        ImageView sticker;
        ProgressBar progressBar;
        CommendBorderImageView avatar;
        TextView name;
        TextView time;
    }

    private class DeletedMessageHolder {
        TextView deletedText;
        CommendBorderImageView avatar;
        TextView name;
    }

    /**
     * Also keeps the root view, whose background is tinted per commendation type.
     */
    private class CommendationHolder {
        View root;
        View stickerAvatarContainer;
        CommendBorderImageView senderAvatar;
        TextView senderName;
        CommendBorderImageView receiverAvatar;
        TextView receiverName;
        ImageView sticker;
        ProgressBar progressBar;
        TextView time;
        TextView readCommendation;
    }

    /**
     * The Realm used for Message wrappers and user lookups; set it before the list binds rows.
     */
    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    /**
     * Rebuilds messageStackPositions for the current count. A stack is a run of consecutive
     * messages with the same uid on the same local day. For example, on one day, the sequence
     * other A, A, self, self, B gives top, default, top, bottom, top.
     */
    public void calculateMessageStackPosition() {

        // recalculate positions in stack
        messageStackPositions = new int[collection.messageCount()];

        // An empty collection leaves a zero-length array.
        if(collection.messageCount() != 0) {     // default stack position = 0
            // A single message is bottom when it is the current user's and top otherwise. This
            // branch checks for null and uses isMine; the multi-message branch uses the user's
            // isSelf.
            if (collection.messageCount() == 1) {
                if (collection.messageForIndex(0) != null && new Message(realm, collection.messageForIndex(0)).isMine()) {
                    messageStackPositions[0] = MESSAGE_BOTTOM_STACK; // set last array holder to bottom stack
                } else {
                    messageStackPositions[0] = MESSAGE_TOP_STACK;      // set last array holder to top stack
                }
            } else {
                // c1 holds the previous message's time and c2 the current one's, so compareDates
                // compares neighbouring days.
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                MessageDB prev = getItem(0);
                MessageDB current;
                c1.setTimeInMillis(prev.getCreated());
                Message firstMessage = new Message(realm, prev);
                // The first message is marked top only when someone else sent it. An own first
                // message stays default unless it is marked bottom when its run closes.
                if (!firstMessage.getUser().isSelf()) {
                    messageStackPositions[0] = MESSAGE_TOP_STACK;
                }

                // Each index either continues the run of the message before it or starts a new
                // one.
                for (int i = 1; i < collection.messageCount(); i++) {
                    current = getItem(i);
                    c2.setTimeInMillis(current.getCreated());
                    // By operator precedence, a run breaks when the current uid is non-null and
                    // differs from the previous one, or when the local day differs. A null current
                    // uid alone never breaks a run.
                    if (current.getUid() != null && !current.getUid().equals(prev.getUid()) || compareDates(c2, c1) != 0) {
                        // Every run start is marked top, including the current user's; closing a
                        // one-message own run later replaces that with bottom.
                        messageStackPositions[i] = MESSAGE_TOP_STACK;               // set this array holder to top stack
                        Message previousMessage = new Message(realm, prev);
                        // Closing a run of the current user's messages marks its last row bottom.
                        if (previousMessage.getUser().isSelf()) {
                            messageStackPositions[i - 1] = MESSAGE_BOTTOM_STACK;    // set last array holder to bottom stack
                        }
                    }

                    // prev and c1 always describe the message just before the next index.
                    prev = current;
                    c1.setTimeInMillis(current.getCreated());
                }

                // The final run has no successor to close it, so it is closed here by the same
                // rule.
                Message lastMessage = new Message(realm, prev);
                if (lastMessage.getUser().isSelf()) {
                        messageStackPositions[collection.messageCount()-1] = MESSAGE_BOTTOM_STACK;    // set last array holder to bottom stack
                }
            }
        }
    }

    /**
     * Positions are recalculated before the list is told to redraw, so getView indexes an array
     * sized for the new count.
     */
    @Override
    public void notifyDataSetChanged() {
        calculateMessageStackPosition();
        super.notifyDataSetChanged();
    }

    /**
     * Handles taps on every avatar view. The tag, an id, is passed to the delegate, and then an
     * analytics event is sent whether or not a delegate is set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.avatar || id == R.id.senderAvatar || id == R.id.receiverAvatar) {
            if(delegate != null) {
                delegate.onAvatarClick((String) view.getTag());
            }

            // Message avatars send an event that carries the user's level when the user is found,
            // and an empty property object otherwise. Commendation avatars send their own events
            // with no properties.
            switch (id){
                case R.id.avatar:
                    UserDB dbUser = User.findById(realm, (String) view.getTag());
                    JSONObject props = new JSONObject();

                    if(dbUser != null){
                        // If the put fails, the error is printed and the event is still sent.
                        try {
                            props.put("level", dbUser.getLevel());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Analytics.getInstance().sendEvent(getContext().getString(R.string.thread_message_sender_selected), props);
                    break;
                case R.id.senderAvatar:
                    Analytics.getInstance().sendEvent(getContext().getString(R.string.commendation_message_sender_selected));
                    break;
                case R.id.receiverAvatar:
                    Analytics.getInstance().sendEvent(getContext().getString(R.string.commendation_message_receiver_selected));
                    break;
            }
        }
    }

    /**
     * Converts a width-over-height ratio into pixel dimensions that keep the area of the default
     * square, then caps the longer side. With a 200px default and a 240px max, ratio 2 gives a
     * height of about 141.4 and a width of about 282.8. The width is over the max, so both sides
     * scale by 240/282.8, giving 240 by about 120. Ratio 0.5 is raised to 0.7 and gives about 167
     * by 239, under the cap.
     */
    private WidthHeight clampRatio(double ratio) {
        // A ratio of zero or below is treated as square.
        if (ratio <= 0) {
            ratio = 1;
        }

        // The ratio is held within 0.7 to 2.75.
        if (ratio < 0.7) {
            ratio = 0.7;
        } else if (ratio > 2.75) {
            ratio = 2.75;
        }

        double defaultDimen = getContext().getResources().getDimensionPixelOffset(R.dimen.image_in_thread_default_dimen), maxImageDimen = getContext().getResources().getDimensionPixelOffset(R.dimen.image_in_thread_max_dimen);
        // Height and width are chosen so that their product equals the default square's area and
        // their quotient equals the ratio.
        double targetArea = defaultDimen * defaultDimen;
        double height = Math.sqrt(targetArea / ratio), width = ratio * height;

        // Both sides shrink by the same factor, so the ratio is kept. The larger side is the first
        // to pass the cap, so one adjustment brings both within it.
        if (width > maxImageDimen) {
            double heightScale = maxImageDimen / width;
            width = maxImageDimen;
            height *= heightScale;
        } else if (height > maxImageDimen) {
            double widthScale = maxImageDimen / height;
            height = maxImageDimen;
            width *= widthScale;
        }

        // Flooring can only lower a value, so a side at the cap never rounds above it.
        width = Math.floor(width);
        height = Math.floor(height);

        return new WidthHeight((int) width, (int) height);
    }

    /**
     * calculateMessageStackPosition only tests the result against zero, so the sign or size of a
     * nonzero result does not matter there.
     */
    private int compareDates(Calendar cal1, Calendar cal2) {
        // Returns zero only when cal1's year and month are cal2's and the day of month is equal.
        // Otherwise it returns the day difference, or -1 when the year or month differs.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) ? cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) : -1;
    }

    /**
     * Clears the time of day on the given calendar in place and returns that midnight in
     * milliseconds. getHeaderId passes the shared calendar, so its state changes with every call.
     */
    private long getDayMillis(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
