/*
 * Feeds a list of a group's topics from a ThreadCollection and redraws whenever the collection's
 * itemsUpdated posts true. Each row is built from a Thread made over the stored record with the
 * Realm given to setRealm, so setRealm must run before the first row is drawn. Avatar and picture
 * taps go to the AvatarClickListener with the id held in the tapped view's tag. The owner calls
 * cleanUp when the list goes away.
 */
package com.syvavia.Group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavia.Collections.ThreadCollection;
import com.syvavia.Models.Message;
import com.syvavia.Models.Thread;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Models.User;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

/**
 * The topics of a group: each row shows the topic's author, name, last activity and its latest
 * message, with the picture when that message is one.
 */
public class GroupViewAdapter extends BaseAdapter {

    public interface AvatarClickListener {
        void onAvatarClick(String userId);
        void onImageClick(String messageId);
    }

    private Context context;
    private ThreadCollection collection;
    private Realm realm;
    private AvatarClickListener avatarClickListener;

    public GroupViewAdapter(Context context, ThreadCollection collection) {
        this.context = context;
        this.collection = collection;
        // cleanUp must be called to unregister, or the collection keeps this adapter.
        collection.itemsUpdated.register(this);
    }

    /**
     * Receives the Boolean posts of itemsUpdated. Only true redraws the list; false leaves it as
     * it is.
     */
    public void onEventMainThread(Boolean updated) {
        if (updated) notifyDataSetChanged();
    }

    public void cleanUp() {
        collection.itemsUpdated.unregister(this);
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    public int getCount() {
        return collection.threadCount();
    }

    @Override
    public ThreadDB getItem(int position) {
        return collection.threadForIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the row's place in the list and not the topic.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled. Inflation, view lookups and click listeners happen once for each
        // row view, and later calls reuse the holder kept in its tag.
        TopicHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_topic, parent, false);
            holder = new TopicHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.lastMessage);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            // The ids are read from the tags, because a recycled row shows another topic.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarClickListener != null) avatarClickListener.onAvatarClick((String) v.getTag());
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarClickListener != null) avatarClickListener.onImageClick((String) v.getTag());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (TopicHolder) convertView.getTag();
        }

        // Wraps the stored record so the author and the last message can be looked up in the
        // shared Realm.
        Thread thread = new Thread(realm, getItem(position));
        holder.title.setText(thread.db.getName());
        holder.time.setText(DateFormatter.HomeViewDateFormat(thread.db.getLastActivity()));

        User author = thread.getUser();
        // The topic's uid is stored on the avatar on every bind, so the click listener set at
        // inflation reports the topic now shown, not the one the row was made for.
        holder.avatar.setTag(thread.db.getUid());
        // With no stored author record, null is passed as the address, which the image loader
        // treats as an empty address under the row options.
        ImageLoader.getInstance().displayImage(author.db == null ? null : author.db.getAvatar(), holder.avatar, DisplayOptions.userChatRow());

        Message last = thread.getLastMessage();
        holder.lastMessage.setText(last == null ? "" : preview(last));
        // Only a picture message shows the thumbnail. Every other case sets GONE, so a recycled
        // row never keeps an older picture, and the tag carries the message id for onImageClick.
        if (last != null && last.getType() == Message.MESSAGE_TYPE_IMAGE) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setTag(last.db.get_id());
            ImageLoader.getInstance().displayImage(last.db.getData(), holder.image, DisplayOptions.getImageGalleryThumbnailOptions());
        } else {
            holder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds the one-line summary under the title. Pictures and stickers fill the sender's short
     * name into a localized template, acks and commendations put a fixed label after the name, and
     * other types show the raw data. A sender with no stored record gives an empty name, so a text
     * message "hello" shows as ": hello".
     */
    private String preview(Message message) {
        User sender = message.getUser();
        String user = sender.db == null ? "" : sender.shortName();
        switch (message.getType()) {
            case Message.MESSAGE_TYPE_IMAGE:
                return String.format(context.getString(R.string.sent_a_picture), user);
            case Message.MESSAGE_TYPE_STICKER:
                return String.format(context.getString(R.string.sent_a_sticker), user);
            case Message.MESSAGE_TYPE_ACK:
                return user + ": " + context.getString(R.string.ack);
            case Message.MESSAGE_TYPE_COMMENDATION:
                return user + ": " + context.getString(R.string.new_commendation);
            default:
                return user + ": " + message.db.getData();
        }
    }

    /**
     * Keeps a row's child views so findViewById runs only when the row view is first inflated.
     */
    private class TopicHolder {
        ImageView avatar;
        TextView title;
        TextView time;
        TextView lastMessage;
        ImageView image;
    }
}
