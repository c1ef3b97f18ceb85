/*
 * A list adapter that reads rows directly from a GroupCollection. The constructor registers it as
 * the collection's delegate, so the collection's refreshData calls turn into notifyDataSetChanged.
 * getView recycles rows through a GroupHolder stored in the row tag. It then fills in the group
 * icon, the name, the last thread's name, a styled line for the last message, an unread dot and
 * the time of last activity. Each row wraps its GroupDB in a Group using the Realm given by
 * setRealm, so setRealm must be called before rows are drawn.
 */
package com.syvavia.PublicGroups;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavia.Collections.GroupCollection;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.Message;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DefaultPlaceholder;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Font;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

public class PublicGroupViewAdapter extends BaseAdapter implements GroupCollection.GroupCollectionDelegate {

    private final Context context;
    private GroupCollection collection;
    private Realm realm;
    private final static String TAG = "GROUPVIEW_ADAPTER";

    public PublicGroupViewAdapter(Context context, GroupCollection collection) {
        super();
        this.context = context;
        this.collection = collection;
        // Registering here lets the collection's data changes reach refreshData.
        collection.setDelegate(this);
    }

    @Override
    public int getCount() {
        return collection.groupCount();
    }

    @Override
    public GroupDB getItem(int i) {
        return collection.groupForIndex(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow list order rather than group identity.
        return i;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    @Override
    public int getViewTypeCount() {
        // Only one row layout exists, so any convertView is a public_group row carrying a
        // GroupHolder tag.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        GroupHolder holder;
        // reuse views
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.public_group, parent, false);

            // configure view holder
            holder = new GroupHolder();
            holder.picture = (RoundedImageView) rowView.findViewById(R.id.avatar);
            holder.gradient = (ImageView) rowView.findViewById(R.id.gradient);
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.title.setTypeface(Font.RobotoMedium(context));
            holder.contentLabel = (TextView) rowView.findViewById(R.id.contentLabel);
            holder.lastMessage = (TextView) rowView.findViewById(R.id.lastMessage);
            holder.time = (TextView) rowView.findViewById(R.id.time);
            holder.time.setTypeface(Font.RobotoLight(context));
            holder.statusIndicator = (ImageView) rowView.findViewById(R.id.statusIndicator);
            rowView.setTag(holder);
        }
        else {
            holder = (GroupHolder) rowView.getTag();
        }

        GroupDB groupDB = getItem(position);
        Group group = new Group(realm, groupDB);
        // A missing group or id returns the row without filling it in.
        if (groupDB == null || groupDB.get_id() == null)
            return rowView;
        // group icon
        if (TextUtils.isEmpty(groupDB.getPicture())) {
            holder.picture.setImageDrawable(DefaultPlaceholder.getCoverPhotoThumbnail(context));
            holder.gradient.setVisibility(View.VISIBLE);
        }
        else {
            holder.gradient.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(groupDB.getPicture(),
                    holder.picture,
                    DisplayOptions.groupRowOptions(context));
        }
        // title
        holder.title.setText(groupDB.getName());
        // last thread name
        com.syvavia.Models.Thread thread = group.getLastThread();
        // Falls back to the no_subject string when there is no thread or it has no name.
        String threadName = thread != null ? thread.db.getName() : null;
        holder.contentLabel.setText(threadName != null ? threadName : context.getString(R.string.no_subject));
        // last message
        Message lastMessage = null;
        if (thread != null) {
            lastMessage = thread.getLastMessage();
        }
        if (lastMessage != null) {
            String displayName = lastMessage.getUser().shortName();
            SpannableString nameString;
            switch (lastMessage.getType()) {
                case Message.MESSAGE_TYPE_TEXT:
                    nameString = new SpannableString(displayName + ": " + lastMessage.db.getData());
                    // The light-font span runs from the end of the name to the end of the string.
                    // Example: name "Ann" and text "hi" give "Ann: hi", styled from index 3 to 7,
                    // so only "Ann" keeps the default font.
                    nameString.setSpan(Font.RobotoLightSpan(context), displayName.length(), nameString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case Message.MESSAGE_TYPE_IMAGE:
                    // The name is inserted into the sent_a_picture resource, and the light span
                    // starts displayName.length() characters in.
                    nameString = new SpannableString(String.format(context.getString(R.string.sent_a_picture), displayName));
                    nameString.setSpan(Font.RobotoLightSpan(context), displayName.length(), nameString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case Message.MESSAGE_TYPE_ACK:
                    nameString = new SpannableString(displayName + ": "+context.getString(R.string.icon_check));
                    // Only the final character, the check icon from icon_check, gets the
                    // FontAwesome span.
                    nameString.setSpan(Font.FontAwesomeSpan(context), nameString.length()-1, nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case Message.MESSAGE_TYPE_STICKER:
                    nameString = new SpannableString(String.format(context.getString(R.string.sent_a_sticker), displayName));
                    nameString.setSpan(Font.RobotoLightSpan(context), displayName.length(), nameString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                default:
                    // Unknown message types show the literal text "new message" after the sender's
                    // name.
                    nameString = new SpannableString(lastMessage.getUser().shortName() + ": new message");
                    nameString.setSpan(Font.RobotoLightSpan(context), displayName.length(), nameString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
            }
            holder.lastMessage.setText(nameString);
        }
        else {
            // Cleared so a recycled row does not keep an earlier group's message.
            holder.lastMessage.setText("");
        }
        // status indicator
        holder.statusIndicator.setVisibility(group.getUnreadCount() == 0 ? View.GONE : View.VISIBLE);
        //timestamp
        holder.time.setText(DateFormatter.HomeViewDateFormat(group.db.getLastActivity()));
        return rowView;
    }

    @Override
    public void refreshData() {
        // Called by the collection through the delegate interface so the list redraws from its
        // current groups.
        notifyDataSetChanged();
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById and font setup.
     */
    class GroupHolder {
        RoundedImageView picture;
        ImageView gradient;
        TextView title;
        TextView contentLabel;
        TextView lastMessage;
        TextView time;
        ImageView statusIndicator;
    }

}
