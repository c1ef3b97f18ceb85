/*
 * Adapts a GroupCollection into list rows for the home screen, with one row layout for
 * announcement groups and one for all other groups. On construction it registers as the
 * collection's delegate, and refreshData turns the collection's updates into notifyDataSetChanged.
 * For each row it wraps the GroupDB in a Group model, using the Realm passed in through setRealm,
 * and reads the group's last thread, that thread's last message, its unread count and its last
 * activity time. It then writes those into views cached in a holder per row. Message previews are
 * styled spans whose text and font depend on the message type.
 */
package com.syvavia.Home;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavia.Collections.GroupCollection;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.GroupType;
import com.syvavia.Models.Message;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DefaultPlaceholder;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Font;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

public class HomeViewAdapter extends BaseAdapter implements GroupCollection.GroupCollectionDelegate {

    /**
     * The two view-type values must stay within 0 and getViewTypeCount() minus one, as ListView
     * requires.
     */
    private static final int GROUP_TYPE_PRIVATE = 0;
    private static final int GROUP_TYPE_ANNOUNCEMENT = 1;
    private static final String TAG = "HOMEVIEW_ADAPTER";

    private Context context;
    private GroupCollection collection;
    /**
     * Must be set through setRealm before rows are drawn, since every row builds a Group model
     * with it.
     */
    private Realm realm;

    public HomeViewAdapter(Context context, GroupCollection collection) {
        this.context = context;
        this.collection = collection;
        // Counts and rows come from this collection, and it calls refreshData on this adapter when
        // its data changes.
        collection.setDelegate(this);
    }

    @Override
    public int getCount() {
        return collection.groupCount();
    }

    @Override
    public GroupDB getItem(int position) {
        return collection.groupForIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow a group if the collection's order
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Announcement groups get their own layout; every other type shares the private layout.
        return getItem(position).getGroupType() == GroupType.Announcement ? GROUP_TYPE_ANNOUNCEMENT : GROUP_TYPE_PRIVATE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        int rowType = getItemViewType(position);

        // Because getViewTypeCount is 2, the ListView recycles convertView only within the same
        // type, so a reused row's tag holds the matching holder class.
        switch (rowType){
            case GROUP_TYPE_PRIVATE:
                GroupHolder holder = null;
                // A new row caches its child views and fonts in a holder, so later reuse of the
                // row skips findViewById and setTypeface.
                if (null == rowView) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.home_group,parent,false);
                    holder = new GroupHolder();
                    holder.picture = (RoundedImageView)rowView.findViewById(R.id.avatar);
                    holder.gradient = (ImageView)rowView.findViewById(R.id.gradient);
                    holder.title = (TextView)rowView.findViewById(R.id.title);
                    holder.title.setTypeface(Font.RobotoMedium(context));
                    holder.contentLabel = (TextView)rowView.findViewById(R.id.contentLabel);
                    holder.lastMessage = (TextView)rowView.findViewById(R.id.lastMessage);
                    holder.time = (TextView)rowView.findViewById(R.id.time);
                    holder.time.setTypeface(Font.RobotoLight(context));
                    holder.statusIndicator = (ImageView)rowView.findViewById(R.id.statusIndicator);
                    rowView.setTag(holder);
                } else {
                    holder = (GroupHolder)rowView.getTag();
                }

                final GroupDB db = getItem(position);
                // Built before the null check below; it gives access to the group's last thread
                // and unread count.
                final com.syvavia.Models.Group group = new com.syvavia.Models.Group(realm,db);

                // When the group or its id is null, none of the row's views are set.
                if (db != null && db.get_id() != null) {
                    if (TextUtils.isEmpty(db.getPicture())) {
                        // Set an empty placeholder so we can tell that it doesn't have a picture
                        holder.picture.setImageDrawable(DefaultPlaceholder.getCoverPhotoThumbnail(context));
                        // The gradient is shown only over the placeholder image and is hidden once
                        // a real picture is loaded.
                        holder.gradient.setVisibility(View.VISIBLE);
                    } else {
                        holder.gradient.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(db.getPicture(), holder.picture, DisplayOptions.groupRowOptions(context));
                    }

                    holder.title.setText(db.getName());

                    // This is the group's last thread. Its name, or the
                    // no_subject text, becomes the content label.
                    com.syvavia.Models.Thread lastThread = group.getLastThread();
                    holder.contentLabel.setText(lastThread != null && lastThread.db.getName() != null ? lastThread.db.getName() : context.getString(R.string.no_subject));

                    com.syvavia.Models.Message m = null;
                    if (lastThread != null){
                        m = lastThread.getLastMessage();
                    }

                    if (m != null) {
                        SpannableString str;
                        String user = m.getUser().shortName();
                        switch (m.getType()) {
                            case Message.MESSAGE_TYPE_TEXT:
                                str = new SpannableString(user + ": " + m.db.getData());
                                // The light span starts after the name, so only the rest of the
                                // text is light: for user "Ann" and data "hi", "Ann: hi" is light
                                // from index 3 to 7.
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                            case Message.MESSAGE_TYPE_IMAGE:
                                // The light span starts at user.length(), so the first that many
                                // characters of the formatted text keep the default font.
                                str = new SpannableString(String.format(context.getString(R.string.sent_a_picture), user));
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                            case Message.MESSAGE_TYPE_STICKER:
                                str = new SpannableString(String.format(context.getString(R.string.sent_a_sticker), user));
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                            case Message.MESSAGE_TYPE_ACK:
                                str = new SpannableString(user + ": " + context.getString(R.string.icon_check));
                                // Only the final character, the icon text, gets the icon-font
                                // span: for "Ann: " plus a one-character icon, the span covers
                                // index 5 to 6.
                                str.setSpan(Font.FontAwesomeSpan(context), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            default:
                                // Unknown message types fall back to a fixed English text after
                                // the user's short name.
                                str = new SpannableString(m.getUser().shortName() +": new message");
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                        }
                        holder.lastMessage.setText(str);
                    } else {
                        // A reused row would otherwise keep the previous group's preview, so it is
                        // cleared when there is no last thread or message.
                        holder.lastMessage.setText("");
                    }

                    // The dot shows for any unread count other than zero.
                    holder.statusIndicator.setVisibility(group.getUnreadCount() == 0 ? View.GONE : View.VISIBLE);
                    holder.time.setText(DateFormatter.HomeViewDateFormat(group.db.getLastActivity()));

                }

                break;
            case GROUP_TYPE_ANNOUNCEMENT:
                // Announcement rows have no title or content label; their holder only caches the
                // picture, gradient, preview, time and status views.
                AnnouncementHolder holderAnnouncement = null;
                if (null == rowView) {
                    rowView = LayoutInflater.from(context).inflate(R.layout.home_announcement,parent,false);
                    holderAnnouncement = new AnnouncementHolder();
                    holderAnnouncement.picture = (RoundedImageView)rowView.findViewById(R.id.avatar);
                    holderAnnouncement.gradient = (ImageView)rowView.findViewById(R.id.gradient);
                    holderAnnouncement.lastMessage = (TextView)rowView.findViewById(R.id.lastMessage);
                    holderAnnouncement.time = (TextView)rowView.findViewById(R.id.time);
                    holderAnnouncement.time.setTypeface(Font.RobotoLight(context));
                    holderAnnouncement.statusIndicator = (ImageView)rowView.findViewById(R.id.statusIndicator);
                    rowView.setTag(holderAnnouncement);
                } else {
                    holderAnnouncement = (AnnouncementHolder)rowView.getTag();
                }

                final GroupDB dbAnnounce = getItem(position);
                final com.syvavia.Models.Group groupAnnounce = new com.syvavia.Models.Group(realm, dbAnnounce);

                if (dbAnnounce != null && dbAnnounce.get_id() != null) {
                    if (TextUtils.isEmpty(dbAnnounce.getPicture())) {
                        // Set an empty placeholder so we can tell that it doesn't have a picture
                        holderAnnouncement.picture.setImageDrawable(DefaultPlaceholder.getCoverPhotoThumbnail(context));
                        holderAnnouncement.gradient.setVisibility(View.VISIBLE);
                    } else {
                        holderAnnouncement.gradient.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(dbAnnounce.getPicture(), holderAnnouncement.picture, DisplayOptions.groupRowOptions(context));
                    }

                    com.syvavia.Models.Thread lastThreadAnnouncement = groupAnnounce.getLastThread();

                    com.syvavia.Models.Message messageAnnouncement = null;
                    if (lastThreadAnnouncement != null){
                        messageAnnouncement = lastThreadAnnouncement.getLastMessage();
                    }

                    // Builds the same message preview spans as private rows, with the same span
                    // ranges for each message type.
                    if (messageAnnouncement != null) {
                        SpannableString str;
                        String user = messageAnnouncement.getUser().shortName();
                        switch (messageAnnouncement.getType()) {
                            case Message.MESSAGE_TYPE_TEXT:
                                str = new SpannableString(user + ": " + messageAnnouncement.db.getData());
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                            case Message.MESSAGE_TYPE_IMAGE:
                                str = new SpannableString(String.format(context.getString(R.string.sent_a_picture), user));
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                            case Message.MESSAGE_TYPE_STICKER:
                                str = new SpannableString(String.format(context.getString(R.string.sent_a_sticker), user));
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                            case Message.MESSAGE_TYPE_ACK:
                                str = new SpannableString(user + ": " + context.getString(R.string.icon_check));
                                str.setSpan(Font.FontAwesomeSpan(context), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            default:
                                str = new SpannableString(messageAnnouncement.getUser().shortName() +": new message");
                                str.setSpan(Font.RobotoLightSpan(context), user.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                break;
                        }
                        holderAnnouncement.lastMessage.setText(str);
                    } else {
                        holderAnnouncement.lastMessage.setText("");
                    }

                    holderAnnouncement.statusIndicator.setVisibility(groupAnnounce.getUnreadCount() == 0 ? View.GONE : View.VISIBLE);
                    holderAnnouncement.time.setText(DateFormatter.HomeViewDateFormat(groupAnnounce.db.getLastActivity()));

                }

                break;
            default:
                break;
        }

        return rowView;
    }
    /**
     * Inner class caching the private-group row's child views, stored as that row's tag.
     */
    private class GroupHolder{
        RoundedImageView picture;
        ImageView gradient;
        TextView title;
        TextView contentLabel;
        TextView lastMessage;
        TextView time;
        ImageView statusIndicator;
    }

    /**
     * Inner class caching the announcement row's child views, stored as that row's tag.
     */
    private class AnnouncementHolder{
        RoundedImageView picture;
        ImageView gradient;
        TextView lastMessage;
        TextView time;
        ImageView statusIndicator;
    }

    /**
     * HomeFragment calls this right after construction, before the collection's first load.
     */
    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void refreshData() {
        // Called by the collection when its groups change, so the list asks again for the count
        // and the rows.
        notifyDataSetChanged();
    }
}
