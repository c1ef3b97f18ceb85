/*
 * Backs a list with sticky section headers: the account's contacts come first, then the users of a
 * UserCollection. While a filter is active, only the filtered users show, with no visible headers.
 * Position p maps to the contacts list when p is below the contact count, and to collection index
 * p minus that count otherwise. The same boundary drives view type, header id and header text. The
 * constructor subscribes to the collection's itemsUpdated, which calls onEventMainThread, and
 * cleanUp must be called to unsubscribe.
 */
package com.syvavia.People;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvavia.App.Eko;
import com.syvavia.Models.Account;
import com.syvavia.Models.AccountDB;
import com.syvavia.Models.NetworkDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Font;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.CommendBorderImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PeopleAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Section ids, also returned as view types and header ids.
     */
    private static final int CONTACT = 0;
    private static final int NETWORK_CONTACT = 1;

    private Context context;

    private UserCollection collection;

    /**
     * Kept after filtering ends; it is read only while showingFilteredResults is true.
     */
    private List<UserDB> filteredResults;

    private Realm realm; // Needed to call getAccount()

    private volatile boolean showingFilteredResults = false;

    public interface IconClickListener {
        void onIconClick(String userId);
    }

    private IconClickListener delegate;

    /**
     * Fetched once in the constructor and used by getItem to read contacts.
     */
    private AccountDB accountDB;

    public PeopleAdapter(Context context, Realm realm, UserCollection collection) {
        filteredResults = null;
        this.context = context;
        this.realm = realm;
        this.collection = collection;
        accountDB = Account.getAccount(realm).db;
        collection.itemsUpdated.register(this);
    }


    /**
     * Refreshes only on a true event; false is ignored.
     */
    public void onEventMainThread(Boolean event) {
        if (event) {
            notifyDataSetChanged();
        }
    }

    public void cleanUp() {
        collection.itemsUpdated.unregister(this);
    }

    public void setIconClickListener(IconClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        // Example: 3 contacts and 10 collection users give 13 rows. Filtered mode counts only the
        // filtered list.
        return showingFilteredResults ? filteredResults.size() : ContactsManager.contactsCount(realm) + collection.userCount();
    }

    @Override
    public UserDB getItem(int position) {
        UserDB userDB;

        if (showingFilteredResults) {
            userDB = filteredResults.get(position);
        } else {
            // With 3 contacts, position 5 maps to collection index 2.
            if (position < ContactsManager.contactsCount(realm)) {
                userDB = accountDB.getContacts().get(position);
            } else {
                userDB = collection.userForIndex(position - ContactsManager.contactsCount(realm));
            }
        }
        return userDB;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    // This is called constantly.
    // Don't do expensive stuff in this or other methods called in this method.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View view;

        final NetworkUserHolder networkUserHolder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.people_user_item, parent, false);

            networkUserHolder = new NetworkUserHolder();
            networkUserHolder.icon = (ImageView) view.findViewById(R.id.icon);
            networkUserHolder.iconImageContainer = view.findViewById(R.id.iconImageContainer);

            networkUserHolder.progressBarContainer = view.findViewById(R.id.progressBarContainer);
            networkUserHolder.iconImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        // The id is read from the row's tag at click time, so a recycled row
                        // reports the user it currently shows, not the one it was inflated for.
                        // The spinner stays until the row is bound again.
                        delegate.onIconClick((String) view.getTag(R.integer.people_view_user_id));
                        networkUserHolder.progressBarContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            networkUserHolder.name = (TextView) view.findViewById(R.id.name);
            networkUserHolder.title = (TextView) view.findViewById(R.id.title);
            networkUserHolder.avatar = (CommendBorderImageView) view.findViewById(R.id.avatar);
            view.setTag(networkUserHolder);
        } else {
            view = convertView;
            networkUserHolder = (NetworkUserHolder) view.getTag();
        }


        UserDB user = getItem(position);
        // The row keeps its user id for the favorite icon click handler.
        view.setTag(R.integer.people_view_user_id, user.get_id());
        String name;
        String firstname = user.getFirstname();
        String lastname = user.getLastname();
        name = new User(realm, user).fullName();
        // With no first or last name, the email is shown instead.
        if (TextUtils.isEmpty(firstname) && TextUtils.isEmpty(lastname)) {
            name = user.getEmail();
        }

        String title = user.getPosition();
        String avatar = user.getAvatar();

        // In filtered mode the view type is IGNORE_ITEM_VIEW_TYPE, so isContact is false and every
        // row shows the icon.
        boolean isContact = getItemViewType(position) == CONTACT;

        networkUserHolder.name.setText(name);
        networkUserHolder.title.setText(title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)networkUserHolder.name.getLayoutParams();
        if (TextUtils.isEmpty(title)) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            networkUserHolder.name.setPadding(0,0,0,0);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            networkUserHolder.name.setPadding(0, Utilities.dp(5, context), 0, 0);
        }
        networkUserHolder.avatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(avatar, networkUserHolder.avatar, DisplayOptions.userChatRow());

        if (Eko.COMMEND) {
            boolean showBorder = user.getLevel() > 0;
            networkUserHolder.avatar.setDrawBorder(showBorder);
        }

        // Contact rows hide the favorite icon; all other rows show it.
        networkUserHolder.iconImageContainer.setVisibility(isContact ? View.GONE : View.VISIBLE);

        // The icon color comes from each user's contact state, so a network or filtered row that
        // is already a contact shows yellow.
        int icon = new User(realm, user).isContact() ? R.drawable.ic_fav_yellow : R.drawable.ic_fav_gray;
        networkUserHolder.icon.setImageResource(icon);

        // Reset on every bind, so a recycled row does not keep a spinner from an earlier tap.
        networkUserHolder.progressBarContainer.setVisibility(View.GONE);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps filtered rows out of view conversion in getView.
        return showingFilteredResults ? IGNORE_ITEM_VIEW_TYPE : position < ContactsManager.contactsCount(realm) ? CONTACT : NETWORK_CONTACT;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        // Filtered rows share header id -1 and get an empty FrameLayout, so no header text shows.
        if (showingFilteredResults) {
            view = new FrameLayout(context);
        } else {
            HeaderViewHolder holder;
            Context parentContext = parent.getContext();
            // The untagged FrameLayout of filtered mode may come back here, so it is not reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new HeaderViewHolder();
                convertView = LayoutInflater.from(parentContext).inflate(R.layout.header_row_contact, parent, false);
                holder.headerText = (TextView) convertView.findViewById(R.id.headerRowText);
                holder.headerText.setTypeface(Font.RobotoMedium(parentContext));

                holder.hintHeader = (TextView) convertView.findViewById(R.id.hintHeader);
                holder.hintHeader.setTypeface(Font.RobotoMedium(parentContext));
                holder.hint = convertView.findViewById(R.id.hint);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            String text;
            NetworkDB network = Account.getAccount(realm).db.getNetwork();
            // The contacts section uses the my_favorites string. The network section fills the
            // contacts string with the network name, or "Network" when the account has none.
            if (getItemViewType(position) == CONTACT) {
                text = parentContext.getString(R.string.my_favorites);
            } else {
                text = String.format(parentContext.getString(R.string.contacts), network != null ? network.getName() : "Network");
            }
            holder.headerText.setText(text);

            // The hint appears only on the network header when the account has no contacts. With 0
            // contacts every position is a network row, so the hint sits at the top of the list.
            if (ContactsManager.contactsCount(realm) == 0 && (getHeaderId(position) == NETWORK_CONTACT)) {
                holder.hint.setVisibility(View.VISIBLE);
                holder.hintHeader.setVisibility(View.VISIBLE);
                holder.hintHeader.setText(parentContext.getString(R.string.my_favorites));
            } else {
                holder.hint.setVisibility(View.GONE);
                holder.hintHeader.setVisibility(View.GONE);
            }


            view = convertView;
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Header ids change only at the contacts boundary, which starts a new sticky header; -1 in
        // filtered mode keeps all rows under one header.
        return showingFilteredResults ? -1 : position < ContactsManager.contactsCount(realm) ? CONTACT : NETWORK_CONTACT;
    }

    /**
     * Null leaves filtered mode and shows the sections again. Any non-null list, even an empty
     * one, enters filtered mode and shows exactly that list.
     */
    public void showFilteredResults(List<UserDB> filteredResults) {
        if (filteredResults == null) {
            showingFilteredResults = false;
            notifyDataSetChanged();
        } else {
            showingFilteredResults = true;
            this.filteredResults = filteredResults;
            notifyDataSetChanged();
        }
    }

    private class NetworkUserHolder {
        TextView name;
        TextView title;
        CommendBorderImageView avatar;
        View progressBarContainer;
        View iconImageContainer;
        ImageView icon;
    }

    private class HeaderViewHolder {
        TextView headerText;
        TextView hintHeader;
        View hint;
    }
}
