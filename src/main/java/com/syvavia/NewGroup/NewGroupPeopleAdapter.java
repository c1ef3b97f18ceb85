/*
 * Supplies rows for the new-group people list in two modes. Normally positions below the contact
 * count come from the account's contacts and the rest from the UserCollection, each range under
 * its own sticky header. After showFilteredResults receives a list, rows come from that list and
 * headers are empty. The owning activity supplies PeopleAdapterOptionProvider to mark selected
 * rows and IconClickListener for taps on a row's icon container. The collection's itemsUpdated bus
 * triggers redraws from construction until cleanUp.
 */
package com.syvavia.NewGroup;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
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
import com.syvavia.People.ContactsManager;
import com.syvavia.People.UserCollection;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CustomNetworkAssetCreator;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Font;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.CommendBorderImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NewGroupPeopleAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private Realm realm;
    /**
     * Drawable set on the icon of each selected row; built once and shared by all rows.
     */
    private LayerDrawable selectedCircle;
    private AccountDB accountDB;
    private UserCollection collection;

    private IconClickListener delegate;
    private PeopleAdapterOptionProvider optProvider;

    /**
     * These values serve both as view types and as header ids, one per range.
     */
    private static final int CONTACT = 0;
    private static final int NETWORK_CONTACT = 1;

    private List<UserDB> filteredResults = null;
    private boolean showingFilteredResults = false;

    public NewGroupPeopleAdapter(Context context, Realm realm, UserCollection collection) {
        this.context = context;
        selectedCircle = CustomNetworkAssetCreator.GenerateSelectedCircle(context);
        this.realm = realm;
        this.collection = collection;
        this.accountDB = Account.getAccount(realm).db;
        collection.itemsUpdated.register(this);
    }

    public void cleanUp() {
        collection.itemsUpdated.unregister(this);
    }

    /**
     * A true event from itemsUpdated redraws the list; false is ignored.
     */
    public void onEventMainThread(Boolean updated) {
        if (updated) {
            notifyDataSetChanged();
        }
    }

    public void setIconClickListener(IconClickListener listener) {
        this.delegate = listener;
    }

    // Provides logic specific to the activity
    public void setOptionProvider(PeopleAdapterOptionProvider optProvider) {
        this.optProvider = optProvider;
    }

    @Override
    public int getCount() {
        // Unfiltered count adds both ranges, e.g. 3 contacts and 20 users give 23; filtered mode
        // needs a list, which showFilteredResults always sets with the flag.
        return showingFilteredResults ? filteredResults.size() : ContactsManager.contactsCount(realm) + collection.userCount();
    }

    @Override
    public UserDB getItem(int position) {
        // With 3 contacts, position 2 is the third contact and position 5 is collection user 5 - 3
        // = 2.
        return showingFilteredResults ? filteredResults.get(position) : (position < ContactsManager.contactsCount(realm) ? accountDB.getContacts().get(position) : collection.userForIndex(position - ContactsManager.contactsCount(realm)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final NetworkUserHolder networkUserHolder;
        // A new row is inflated and its holder cached in the plain tag; a recycled row reuses that
        // holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.people_user_item, parent, false);
            networkUserHolder = new NetworkUserHolder();
            networkUserHolder.icon = (ImageView) view.findViewById(R.id.icon);
            networkUserHolder.iconImageContainer = view.findViewById(R.id.iconImageContainer);
            final View finalView = view;
            networkUserHolder.iconImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        // The user id is read from the row at click time, so a recycled row
                        // reports the user it currently shows.
                        delegate.onIconClick((String) finalView.getTag(R.integer.people_view_user_id));
                    }
                }
            });
            networkUserHolder.name = (TextView) view.findViewById(R.id.name);
            networkUserHolder.title = (TextView) view.findViewById(R.id.title);
            networkUserHolder.avatar = (CommendBorderImageView) view.findViewById(R.id.avatar);
            view.setTag(networkUserHolder);
        } else {
            networkUserHolder = (NetworkUserHolder) view.getTag();
        }

        final UserDB user = getItem(position);
        // Stored under its own key because the plain tag holds the holder.
        view.setTag(R.integer.people_view_user_id, user.get_id());
        final String title = user.getPosition();
        final String avatar = user.getAvatar();

        networkUserHolder.name.setText(new User(realm, user).fullName());
        networkUserHolder.title.setText(title);
        RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) networkUserHolder.name.getLayoutParams();
        // No title: the name is centered with no padding; with a title the rule is cleared (0) and
        // 5dp top padding added. Both branches set values so a recycled row keeps none of the
        // other layout.
        if (TextUtils.isEmpty(title)) {
            nameLP.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            networkUserHolder.name.setPadding(0, 0, 0, 0);
        } else {
            nameLP.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            networkUserHolder.name.setPadding(0, Utilities.dp(5, context), 0, 0);
        }

        // Cleared before loading so a recycled row does not show the previous user's picture while
        // the new one loads.
        networkUserHolder.avatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(avatar, networkUserHolder.avatar, DisplayOptions.userChatRow());
        if (Eko.COMMEND) {
            networkUserHolder.avatar.setDrawBorder(user.getLevel() > 0);
        }
        // Null clears the mark left on a recycled row.
        networkUserHolder.icon.setImageDrawable(optProvider.isUserSelected(user) ? selectedCircle : null);

        return view;
    }

    private class NetworkUserHolder {
        View iconImageContainer;
        CommendBorderImageView avatar;
        ImageView icon;
        TextView name;
        TextView title;
    }

    private class HeaderViewHolder {
        TextView headerText;
        TextView hint;
        TextView hintHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // getHeaderView uses this split to pick the header title.
        return showingFilteredResults ? IGNORE_ITEM_VIEW_TYPE : (position < ContactsManager.contactsCount(realm) ? CONTACT : NETWORK_CONTACT);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Filtered mode gets an empty, untagged header view.
        if (showingFilteredResults) {
            return new FrameLayout(context);
        }
        HeaderViewHolder viewHolder;
        final Context context = parent.getContext();
        // The untagged empty header of filtered mode may come back here, so it is not reused.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.header_row_contact, parent, false);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.headerRowText);
            viewHolder.headerText.setTypeface(Font.RobotoMedium(context));
            viewHolder.hintHeader = (TextView) convertView.findViewById(R.id.hintHeader);
            viewHolder.hintHeader.setTypeface(Font.RobotoMedium(context));
            viewHolder.hint = (TextView) convertView.findViewById(R.id.hint);
            viewHolder.hint.setText(R.string.hint_no_favorites);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        NetworkDB network = Account.getAccount(realm).db.getNetwork();
        String text;
        if (getItemViewType(position) == CONTACT) {
            text = context.getString(R.string.my_favorites);
        } else {
            // Falls back to the text "Network" when the account has no network.
            String networkName = network != null ? network.getName() : "Network";
            text = String.format(context.getString(R.string.contacts), networkName);
        }
        viewHolder.headerText.setText(text);

        // With no contacts, every row is in the network range, so its header also shows the
        // favorites heading and the no-favorites hint.
        if (ContactsManager.contactsCount(realm) == 0 && getHeaderId(position) == NETWORK_CONTACT) {
            viewHolder.hint.setVisibility(View.VISIBLE);
            viewHolder.hintHeader.setVisibility(View.VISIBLE);
            viewHolder.hintHeader.setText(context.getString(R.string.my_favorites));
        } else {
            viewHolder.hint.setVisibility(View.GONE);
            viewHolder.hintHeader.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Ids follow the same range split; -1 in filtered mode puts every row under one header.
        return showingFilteredResults ? -1 : (position < ContactsManager.contactsCount(realm) ? CONTACT : NETWORK_CONTACT);
    }

    public void showFilteredResults(List<UserDB> results) {
        // null returns to the full list and keeps the old results; a list switches to it. Both
        // redraw.
        if (results == null) {
            showingFilteredResults = false;
            notifyDataSetChanged();
        } else {
            showingFilteredResults = true;
            filteredResults = results;
            notifyDataSetChanged();
        }
    }

    public interface IconClickListener {
        public void onIconClick(String userId);
    }

    public interface PeopleAdapterOptionProvider {
        public boolean isUserSelected(UserDB userDB);
    }


}
