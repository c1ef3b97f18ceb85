/*
 * Renders each message search result as a row with a title of group name, a separator string and
 * thread name, then an optional message before the match, the matching message with its content
 * highlighted, and an optional message after it. Each MessageDB record is wrapped in a Message
 * built from a Realm instance that the constructor opens and cleanUp closes. The owner must call
 * cleanUp when it is done with the adapter. Rows reuse inflated views through a holder kept in the
 * view tag. Every branch resets visibility or text, so a recycled row keeps nothing from the row
 * it showed before.
 */
package com.syvavia.Home;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.MessageSearchResults;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Font;

import io.realm.Realm;

public class UniversalSearchViewAdapter extends ArrayAdapter<MessageSearchResults.SearchResult> {

    private static final String TAG = "UNIVERSAL_SEARCH_ADAPTER";

    /**
     * One Realm instance is shared by every getView call; it must stay open while rows are drawn.
     */
    private Realm realm;

    public UniversalSearchViewAdapter(Context context) {
        // The layout id given to super is not used for drawing, since getView inflates
        // search_result_thread itself.
        super(context, R.layout.search_result_thread);

        this.realm = RealmLogger.getRealmInstance();
    }

    public void cleanUp(){
        RealmLogger.closeRealm(realm);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResultThreadHolder holder;

        // findViewById and typeface setup run only when a new row is inflated; a recycled row
        // reuses the views cached in its tag.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_thread, parent, false);

            holder = new SearchResultThreadHolder();

            // get various subviews
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title.setTypeface(Font.RobotoMedium(getContext()));

            holder.previousMessageName = (TextView) convertView.findViewById(R.id.previousMessageName);
            holder.previousMessageName.setTypeface(Font.RobotoMedium(getContext()));

            holder.previousMessage = (TextView) convertView.findViewById(R.id.previousMessage);

            holder.primaryResult = (TextView) convertView.findViewById(R.id.primaryResult);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time.setTypeface(Font.RobotoLight(getContext()));

            holder.nextMessageName = (TextView) convertView.findViewById(R.id.nextMessageName);
            holder.nextMessageName.setTypeface(Font.RobotoMedium(getContext()));

            holder.nextMessage = (TextView) convertView.findViewById(R.id.nextMessage);

            convertView.setTag(holder);

        } else {
            holder = (SearchResultThreadHolder) convertView.getTag();
        }

        // Get object
        MessageSearchResults.SearchResult result = getItem(position);

        // Set title
        holder.title.setText(result.group.getName() + " " +
                getContext().getString(R.string.double_chevron_right) +
                " " +
                result.thread.getName());

        // Previous message
        MessageDB previous = result.messageBefore;
        boolean hasPrevious = previous != null;

        // Visibility is set on both paths because a recycled row may still show the previous row's
        // before-message.
        holder.previousMessageName.setVisibility(hasPrevious ? View.VISIBLE : View.GONE);
        holder.previousMessage.setVisibility(hasPrevious ? View.VISIBLE : View.GONE);

        if(hasPrevious){

            // Get message object
            Message messagePrevious = new Message(realm, previous);

            // Set message content(s)
            holder.previousMessageName.setText(messagePrevious.getUser().shortName() + ": ");

            // Types: 0 text, 1 picture, 2 acknowledge (check icon), 3 sticker
            if (messagePrevious.getType() == Message.MESSAGE_TYPE_TEXT) {
                holder.previousMessage.setText(previous.getData());

            } else if (messagePrevious.getType() == Message.MESSAGE_TYPE_ACK) {
                // The name loses its trailing space here because the icon string below starts with
                // one; the FontAwesome span covers from index 1 to the end, so only the icon text
                // uses that font.
                holder.previousMessageName.setText(messagePrevious.getUser().shortName() + ":");
                SpannableString string = new SpannableString(" " + getContext().getString(R.string.icon_check));
                string.setSpan(Font.FontAwesomeSpan(getContext()), 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(Typeface.DEFAULT, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.previousMessage.setText(string);

            } else if (messagePrevious.getType() == Message.MESSAGE_TYPE_IMAGE) {
                holder.previousMessage.setText(getContext().getString(R.string.sent_a_picture_no_format));

            } else if (messagePrevious.getType() == Message.MESSAGE_TYPE_STICKER) {
                holder.previousMessage.setText(getContext().getString(R.string.sent_a_sticker_no_format));

            } else {
                // Unknown types show blank text rather than raw data.
                holder.previousMessage.setText("");
            }
        }

        // Primary result
        MessageDB primaryResult = result.message;
        if(primaryResult != null){
            Message messagePrimaryResult = new Message(realm, primaryResult);

            // Stays empty for an unknown type, so the row shows only the name and the separator.
            String formattedMessage = "";
            // The ACK text already starts with a space, so the separator is ":" for it and ": "
            // otherwise; either way the content starts at name length + 2. For the name "Ann":
            // "Ann: hello" has 'h' at index 5, and "Ann:" plus " " plus the icon puts the icon at
            // index 5.
            boolean iconPresent = messagePrimaryResult.getType() == Message.MESSAGE_TYPE_ACK;

            if (messagePrimaryResult.getType() == Message.MESSAGE_TYPE_TEXT) {
                formattedMessage = primaryResult.getData();

            } else if (iconPresent) {
                formattedMessage = " " + getContext().getString(R.string.icon_check);

            } else if (messagePrimaryResult.getType() == Message.MESSAGE_TYPE_IMAGE) {
                formattedMessage = getContext().getString(R.string.sent_a_picture_no_format);

            } else if (messagePrimaryResult.getType() == Message.MESSAGE_TYPE_STICKER) {
                formattedMessage = getContext().getString(R.string.sent_a_sticker_no_format);
            }

            SpannableString primaryResultString = new SpannableString(
                    messagePrimaryResult.getUser().shortName() +
                    (iconPresent ?  ":" : ": ") +
                    formattedMessage);

            // The medium font covers the name and its colon, indexes 0 to 3 for "Ann".
            primaryResultString.setSpan(Font.RobotoMediumSpan(getContext()), 0, messagePrimaryResult.getUser().shortName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (iconPresent) {
                primaryResultString.setSpan(Font.FontAwesomeSpan(getContext()), messagePrimaryResult.getUser().shortName().length() + 2, primaryResultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The highlight starts at name length + 2, so it covers only the message content and
            // never the name or separator.
            primaryResultString.setSpan(
                    new BackgroundColorSpan(0xFFF5AF00),
                    messagePrimaryResult.getUser().shortName().length() + 2,
                    primaryResultString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.primaryResult.setText(primaryResultString);
        } else {
            // Clears the text left over from a recycled row when the result has no matching
            // message.
            holder.primaryResult.setText("");
        }

        // Next message
        MessageDB next = result.messageAfter;
        boolean hasNext = next != null;

        holder.nextMessageName.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        holder.nextMessage.setVisibility(hasNext ? View.VISIBLE : View.GONE);

        if(hasNext){

            // Get message object
            Message nextMessage = new Message(realm, next);

            // Set message content(s)
            holder.nextMessageName.setText(nextMessage.getUser().shortName() + ": ");
            holder.nextMessage.setText(next.getData());

            // The next message uses the same type mapping as the previous message: text data, a
            // check icon with a tighter separator for ACK, fixed strings for pictures and
            // stickers, blank text for anything else.
            if (nextMessage.getType() == Message.MESSAGE_TYPE_TEXT) {
                holder.nextMessage.setText(next.getData());

            } else if (nextMessage.getType() == Message.MESSAGE_TYPE_ACK) {
                holder.nextMessageName.setText(nextMessage.getUser().shortName() + ":");
                SpannableString string = new SpannableString(" " + getContext().getString(R.string.icon_check));
                string.setSpan(Font.FontAwesomeSpan(getContext()), 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(Typeface.DEFAULT, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.nextMessage.setText(string);

            } else if (nextMessage.getType() == Message.MESSAGE_TYPE_IMAGE) {
                holder.nextMessage.setText(getContext().getString(R.string.sent_a_picture_no_format));

            } else if (nextMessage.getType() == Message.MESSAGE_TYPE_STICKER) {
                holder.nextMessage.setText(getContext().getString(R.string.sent_a_sticker_no_format));

            } else {
                holder.nextMessage.setText("");
            }

        }
        return convertView;
    }

    /**
     * Caches one row's subviews in the row's tag so recycled rows skip the lookups.
     */
    private class SearchResultThreadHolder{
        TextView title;

        TextView previousMessageName;
        TextView previousMessage;

        TextView primaryResult;
        TextView time;

        TextView nextMessageName;
        TextView nextMessage;

    }
}
