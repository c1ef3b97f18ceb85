/*
 * Shows a list of users with an optional add or remove icon on each row and a two-step tap to act
 * on it. The option provider picks each row's icon, which also serves as its view type. Tapping
 * the icon slides in a confirmation label, and tapping that label hands the row's user to the
 * IconClickListener. Only one row's confirmation is open at a time; currentConfirmingIcon tracks
 * it, and hideConfirmingIcon and setProgressBarVisible act on it. Callers set the Realm and the
 * user list before rows are drawn, and neither setter refreshes the list.
 */
package com.syvavia.People;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvavia.App.Eko;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.CommendBorderImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.util.List;

public class GroupUserSearchViewAdapter extends BaseAdapter {

    /**
     * onIconClick fires from the confirmation label of an add or remove row;
     * onUnactionableIconClick fires from an icon tagged as not actionable.
     */
    public interface IconClickListener {
        void onIconClick(UserDB user);
        void onUnactionableIconClick(UserDB user);
    }

    public static final String TAG = GroupUserSearchViewAdapter.class.getSimpleName();

    public static final int DELETE_USER_ICON = 1;

    public static final int ADD_USER_ICON = 2;

    public static final int DEFAULT_NO_ICON = 0;

    /**
     * Matches the three icon values 0 to 2. Every value returned by getItemViewType must be below
     * it, as BaseAdapter requires.
     */
    public static final int TYPE_COUNT = 3;

    private List<UserDB> users;

    protected Realm realm;

    protected Context context;

    private IconClickListener delegate;

    /**
     * Decides each row's icon. Its return value is used directly as the view type, so it must be
     * one of the three icon constants.
     */
    private UserSearchFragment.OnSearchUserSelectListener optProvider;

    /**
     * The row view (the parent of the icon container) whose confirmation label is showing, or null
     * when none is open.
     */
    private View currentConfirmingIcon;

    public GroupUserSearchViewAdapter(Context context) {
        this.context = context;
    }

    public void setIconClickListener(IconClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a provider, every row gets no icon.
        if (optProvider != null) {
            return optProvider.optForSearchUser(getItem(position));
        } else {
            return DEFAULT_NO_ICON;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows before setUsers.
        return users == null ? 0 : users.size();
    }

    @Override
    public UserDB getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, not the user, so they change whenever the list changes.
        return position;
    }

    // This is called constantly.
    // Don't do expensive stuff in this or other methods called in this method.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final NetworkUserHolder networkUserHolder;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.network_user_item, parent, false);
            networkUserHolder = new NetworkUserHolder();
            networkUserHolder.name = (TextView) view.findViewById(R.id.name);
            networkUserHolder.title = (TextView) view.findViewById(R.id.title);
            networkUserHolder.avatar = (CommendBorderImageView) view.findViewById(R.id.avatar);

            networkUserHolder.progressBarContainer = view.findViewById(R.id.progressBarContainer);
            networkUserHolder.iconImageContainer = view.findViewById(R.id.iconImageContainer);
            networkUserHolder.iconImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing tag counts as actionable. Any open confirmation, on this row or
                    // another, is closed first without a spinner, so that only one stays open.
                    if (v.getTag(R.string.KEY_ACTIONABLE_ICON) == null || (Boolean) (v.getTag(R.string.KEY_ACTIONABLE_ICON))) {
                        hideConfirmingIcon(false);
                        // The click target is the icon container, so its parent is the whole row
                        // that showConfirmingIcon searches.
                        showConfirmingIcon((View) v.getParent());
                    } else {
                        if (delegate != null) {
                            delegate.onUnactionableIconClick((UserDB) v.getTag(R.string.KEY_USER_ID));
                        }
                    }
                }
            });

            // The confirmation label carries the user in its tag, which is set for add and remove
            // rows during binding.
            networkUserHolder.iconTextContainer = view.findViewById(R.id.iconTextContainer);
            networkUserHolder.iconTextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onIconClick((UserDB) v.getTag(R.string.KEY_USER_ID));
                    }
                }
            });
            networkUserHolder.icon = (ImageView) view.findViewById(R.id.icon);
            networkUserHolder.iconText = (TextView) view.findViewById(R.id.iconText);

            // The holder caches child views found once at inflation, so recycled rows skip
            // findViewById.
            view.setTag(networkUserHolder);
        } else {
            view = convertView;
            networkUserHolder = (NetworkUserHolder) view.getTag();
        }

        UserDB user = getItem(position);

        String name = new User(realm, user).fullName();
        String title = user.getPosition();

        networkUserHolder.name.setText(name);
        networkUserHolder.title.setText(title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)networkUserHolder.name.getLayoutParams();
        // Both branches are needed because rows are recycled. A row without a position centers the
        // name with no padding; a row with one removes the centering (0 clears the rule) and pads
        // the top by 5 dp.
        if (TextUtils.isEmpty(user.getPosition())) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            networkUserHolder.name.setPadding(0,0,0,0);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            networkUserHolder.name.setPadding(0, Utilities.dp(5, context), 0, 0);
        }

        // Clearing first stops a recycled row from showing the previous user's avatar while the
        // new one loads.
        networkUserHolder.avatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(user.getAvatar(), networkUserHolder.avatar, DisplayOptions.userChatRow());


        if (Eko.COMMEND) {
            // Only users with a level above 0 get a border, and only when the COMMEND flag is on.
            boolean showBorder = user.getLevel() > 0;
            networkUserHolder.avatar.setDrawBorder(showBorder);
        }

        // A recycled row may still show the spinner from an earlier request, or be the row whose
        // confirmation was open, which no longer belongs to that user.
        networkUserHolder.progressBarContainer.setVisibility(View.GONE);
        if (networkUserHolder.iconImageContainer.getParent() == currentConfirmingIcon)
            currentConfirmingIcon = null;

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {

            // Add and remove rows show only the icon and store the user on the hidden label for
            // the later confirming tap.
            case DELETE_USER_ICON:
                networkUserHolder.iconImageContainer.setVisibility(View.VISIBLE);
                networkUserHolder.iconTextContainer.setVisibility(View.GONE);
                networkUserHolder.icon.setImageResource(R.drawable.ic_circle_minus);
                networkUserHolder.iconTextContainer.setTag(R.string.KEY_USER_ID, user);
                networkUserHolder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, true);
                break;
            case ADD_USER_ICON:
                networkUserHolder.iconImageContainer.setVisibility(View.VISIBLE);
                networkUserHolder.iconTextContainer.setVisibility(View.GONE);
                networkUserHolder.icon.setImageResource(R.drawable.ic_circle_plus);
                networkUserHolder.iconTextContainer.setTag(R.string.KEY_USER_ID, user);
                networkUserHolder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, true);
                break;
            // Rows with no icon, or any unknown type, hide both controls and mark the icon as not
            // actionable. The user is stored on the icon for the unactionable callback.
            case DEFAULT_NO_ICON:
            default:
                networkUserHolder.iconImageContainer.setVisibility(View.GONE);
                networkUserHolder.iconTextContainer.setVisibility(View.GONE);
                networkUserHolder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, false);
                networkUserHolder.iconImageContainer.setTag(R.string.KEY_USER_ID, user);
                break;

        }

        return view;
    }

    public void setRealm(Realm realm) {
        this.realm = realm;
    }

    public void setUsers(List<UserDB> users) {
        // Stores the reference as given; call notifyDataSetChanged afterwards to redraw.
        this.users = users;
    }

    /**
     * Shows the label with its parts shifted 40 dp to the right, then slides them to 0 over 200 ms
     * while the text fades in. The offset is converted to pixels, e.g. 80 px at density 2.0. From
     * API 16, withLayer runs the animation on a hardware layer; older versions run the same
     * animation without it.
     */
    private void showConfirmingIcon(View convertView) {
        currentConfirmingIcon = convertView;
        View iconImageContainer = convertView.findViewById(R.id.iconImageContainer);
        iconImageContainer.setVisibility(View.GONE);

        View iconTextContainer = convertView.findViewById(R.id.iconTextContainer);
        iconTextContainer.setVisibility(View.VISIBLE);
        View iconTextBackground = convertView.findViewById(R.id.iconTextBackground);
        View leftCircle = convertView.findViewById(R.id.leftCircle);
        TextView iconText = (TextView) convertView.findViewById(R.id.iconText);
        iconText.setText(context.getString(R.string.add));

        iconText.setAlpha(0.0f);
        int startingPoint = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        iconText.setTranslationX(startingPoint);
        iconTextBackground.setTranslationX(startingPoint);
        leftCircle.setTranslationX(startingPoint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iconText.animate().translationX(0).alpha(1.0f).setDuration(200).withLayer();
            iconTextBackground.animate().translationX(0).setDuration(200).withLayer();
            leftCircle.animate().translationX(0).setDuration(200).withLayer();
        } else {
            iconText.animate().translationX(0).alpha(1.0f).setDuration(200);
            iconTextBackground.animate().translationX(0).setDuration(200);
            leftCircle.animate().translationX(0).setDuration(200);
        }
    }

    /**
     * Restores the icon on the open row and returns true only if a confirmation was open. Passing
     * true leaves a spinner showing on that row. The row is no longer tracked afterwards, so
     * setProgressBarVisible no longer reaches it.
     */
    public boolean hideConfirmingIcon(boolean showProgressBar) {
        boolean hidden = false;
        if (currentConfirmingIcon != null) {
            currentConfirmingIcon.findViewById(R.id.iconTextContainer).setVisibility(View.GONE);
            currentConfirmingIcon.findViewById(R.id.iconImageContainer).setVisibility(View.VISIBLE);
            View progressBar = currentConfirmingIcon.findViewById(R.id.progressBarContainer);
            progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
            currentConfirmingIcon = null;
            hidden = true;
        }
        return hidden;
    }

    /**
     * Acts only on the row whose confirmation is open and does nothing when none is.
     */
    public void setProgressBarVisible(boolean visible) {
        if (currentConfirmingIcon != null) {
            currentConfirmingIcon.findViewById(R.id.progressBarContainer).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOptProvider(UserSearchFragment.OnSearchUserSelectListener optProvider) {
        this.optProvider = optProvider;
    }

    private class NetworkUserHolder {
        TextView name;
        TextView title;
        CommendBorderImageView avatar;

        View progressBarContainer;

        View iconImageContainer;
        ImageView icon;

        View iconTextContainer;
        TextView iconText;
    }
}
