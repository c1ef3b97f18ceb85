/*
 * Lists group members from a GroupUserCollection. Each row shows a name, a position, an avatar
 * and, when the row allows it, a trailing remove icon, and taps on that icon are reported to an
 * IconClickListener. The collection is given after construction and calls refreshData when its
 * data changes. Until it is set, the list is empty. With showConfirmText set, removal takes two
 * taps: the first swaps the minus icon for a sliding "remove" label and remembers that row in
 * currentConfirmingIcon, and the second, on the label, reports onIconClick. The Realm opened in
 * the constructor backs the User wrappers and is released by cleanUp.
 */
package com.syvavia.Group.Users;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvavia.App.Eko;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.CommendBorderImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

public class GroupUserViewAdapter extends BaseAdapter implements GroupUserCollection.GroupUserCollectionDelegate {
    public static final String TAG = "NETWORKUSER_ADAPTER";

    /**
     * These are row view types. getViewTypeCount returns TYPE_COUNT, so every value that
     * getItemViewType returns has to lie between 0 and 2.
     */
    public static final int DEFAULT_NO_ICON = 0;
    public static final int DELETE_USER_ICON = 1;
    public static final int ADD_USER_ICON = 2;

    public static final int TYPE_COUNT = 3;

    private GroupUserCollection collection;
    private Context context;
    private IconClickListener delegate;
    /**
     * When true, a tap on the icon first shows a confirming label. When false, the tap is reported
     * at once.
     */
    private boolean showConfirmText = true;
    /**
     * When true, rows get a 24dp gray outline around the spinner, and a direct icon tap shows that
     * row's spinner.
     */
    private boolean animateProgressBar = false;
    private boolean onlyDisplay = false;
    private Realm realm;

    /**
     * This is the parent of the icon containers in the row that is showing the label or the
     * spinner, so at most one row does so at a time. It is cleared by hideConfirmingIcon or when
     * that row is bound again.
     */
    private View currentConfirmingIcon;

    public GroupUserViewAdapter(Context context) {
        this.context = context;
        // The Realm stays open for the adapter's whole life, because getItemViewType and getView
        // build User wrappers on it.
        realm = RealmLogger.getRealmInstance();
    }

    public void cleanUp() {
        RealmLogger.closeRealm(realm);
    }

    public void setOnlyDisplay(boolean onlyDisplay) {
        this.onlyDisplay = onlyDisplay;
    }

    /**
     * Registering as the collection's delegate routes later changes to refreshData. The notify
     * call shows the new collection's rows right away.
     */
    public void setCollection(GroupUserCollection collection) {
        this.collection = collection;
        collection.setDelegate(this);
        notifyDataSetChanged();
    }

    public void setIconClickListener(IconClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        // With no collection, onlyDisplay set, or the row being the user's own, the row gets no
        // icon. The collection check comes first, because getItem returns null without a
        // collection.
        if (onlyDisplay || collection == null || new User(realm, getItem(position)).isSelf())
            return DEFAULT_NO_ICON;
        else
            return DELETE_USER_ICON;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return (collection == null ? 0 : collection.userCount());
    }

    @Override
    public UserDB getItem(int position) {
        return (collection == null ? null : collection.userForIndex(position));
    }

    @Override
    public long getItemId(int i) {
        // The id is the row's position, so ids are not stable across changes to the data.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkUserHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.network_user_item, parent, false);

            holder = new NetworkUserHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.avatar = (CommendBorderImageView) convertView.findViewById(R.id.avatar);

            holder.progressBarContainer = convertView.findViewById(R.id.progressBarContainer);
            // The outline is resized only when a row is inflated, so animateProgressBar must be
            // set before any rows are created.
            if (animateProgressBar) {
                ImageView progressBarBorder = (ImageView) holder.progressBarContainer.findViewById(R.id.progressBarBorder);
                progressBarBorder.setImageResource(R.drawable.ic_circle_outline_gray);
                FrameLayout.LayoutParams progressBarLayoutParams = (FrameLayout.LayoutParams) progressBarBorder.getLayoutParams();
                progressBarLayoutParams.height = Utilities.dp(24, context);
                progressBarLayoutParams.width = Utilities.dp(24, context);
            }

            holder.iconImageContainer = convertView.findViewById(R.id.iconImageContainer);
            holder.iconImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tags are read at tap time because each bind sets them again. A false
                    // actionable tag sends the tap on as a row tap. A missing tag counts as
                    // actionable. Otherwise the tap is either reported directly or opens the
                    // confirming label.
                    if (v.getTag(R.string.KEY_ACTIONABLE_ICON) != null && !(Boolean) v.getTag(R.string.KEY_ACTIONABLE_ICON)) {
                        if (delegate != null)
                            delegate.onUnactionableIconClick((UserDB) v.getTag(R.string.KEY_USER_ID));
                    }
                    else if (!showConfirmText) {
                        if (delegate != null)
                            delegate.onIconClick((UserDB) v.getTag(R.string.KEY_USER_ID));

                        if (animateProgressBar) {
                            // The icon container's parent holds both containers and the spinner,
                            // so it is what hideConfirmingIcon and setProgressBarVisible look
                            // inside.
                            currentConfirmingIcon = (View) v.getParent();
                            setProgressBarVisible(true);
                        }
                    }
                    else {
                        // Any other row's label is hidden first, so only one row is confirming at
                        // a time.
                        hideConfirmingIcon(false);
                        showConfirmingIcon((View) v.getParent());
                    }
                }
            });

            holder.iconTextContainer = convertView.findViewById(R.id.iconTextContainer);
            holder.iconTextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label reports the user tagged on the text container, which
                    // getView sets only when showConfirmText is true.
                    if (delegate != null)
                        delegate.onIconClick((UserDB) v.getTag(R.string.KEY_USER_ID));
                }
            });

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            holder.iconText = (TextView) convertView.findViewById(R.id.iconText);

            convertView.setTag(holder);
        }
        else {
            holder = (NetworkUserHolder) convertView.getTag();
        }

        final UserDB userDB = getItem(position);
        holder.name.setText((new User(realm, userDB)).fullName());
        holder.title.setText(userDB.getPosition());

        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
        // With no position, the name is centred vertically and has no padding. Otherwise it sits
        // 5dp down, above the title. Passing 0 to addRule removes the centring left by an earlier
        // bind.
        if (TextUtils.isEmpty(userDB.getPosition())) {
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            holder.name.setPadding(0, 0, 0, 0);
        }
        else {
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.name.setPadding(0, Utilities.dp(5, context), 0, 0);
        }

        // The avatar is cleared first, so a recycled row does not show the previous user's picture
        // while the new one loads.
        holder.avatar.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(userDB.getAvatar(), holder.avatar, DisplayOptions.userChatRow());
        // The border is drawn only when Eko.COMMEND is on and the user's level is above 0.
        if (Eko.COMMEND) holder.avatar.setDrawBorder(userDB.getLevel() > 0);

        // Rows are recycled, so the spinner is reset on every bind, and a row that was confirming
        // no longer is.
        holder.progressBarContainer.setVisibility(View.GONE);
        // If the recycled row was the confirming one, it is forgotten. Its label is hidden again
        // by the switch below.
        if (holder.iconImageContainer.getParent() == currentConfirmingIcon)
            currentConfirmingIcon = null;

        int viewType = getItemViewType(position);

        switch (viewType) {
            case DEFAULT_NO_ICON: {
                holder.iconImageContainer.setVisibility(View.GONE);
                holder.iconTextContainer.setVisibility(View.GONE);

                // Marked as not actionable, and the user is still tagged, so a tap on the
                // container would go to onUnactionableIconClick.
                holder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, false);
                holder.iconImageContainer.setTag(R.string.KEY_USER_ID, userDB);

                break;
            }
            case DELETE_USER_ICON: {
                holder.iconImageContainer.setVisibility(View.VISIBLE);
                holder.iconTextContainer.setVisibility(View.GONE);

                holder.icon.setImageResource(R.drawable.ic_circle_minus);

                // The user is tagged on the container whose tap reports onIconClick: the label
                // when confirming is on, and the icon itself otherwise.
                if (showConfirmText)
                    holder.iconTextContainer.setTag(R.string.KEY_USER_ID, userDB);
                else
                    holder.iconImageContainer.setTag(R.string.KEY_USER_ID, userDB);

                holder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, true);

                break;
            }
            case ADD_USER_ICON: {
                holder.iconImageContainer.setVisibility(View.VISIBLE);
                holder.iconTextContainer.setVisibility(View.GONE);

                holder.icon.setImageResource(R.drawable.ic_circle_plus);

                if (showConfirmText)
                    holder.iconTextContainer.setTag(R.string.KEY_USER_ID, userDB);
                else
                    holder.iconImageContainer.setTag(R.string.KEY_USER_ID, userDB);

                holder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, true);

                break;
            }
            default: {
                holder.iconImageContainer.setVisibility(View.GONE);
                holder.iconTextContainer.setVisibility(View.GONE);

                holder.iconImageContainer.setTag(R.string.KEY_ACTIONABLE_ICON, false);
            }
        }

        return convertView;
    }

    private void showConfirmingIcon(View iconContainer) {
        // The row is recorded first so that a later hideConfirmingIcon or setProgressBarVisible
        // finds it.
        currentConfirmingIcon = iconContainer;

        iconContainer.findViewById(R.id.iconImageContainer).setVisibility(View.GONE);
        iconContainer.findViewById(R.id.iconTextContainer).setVisibility(View.VISIBLE);

        View iconTextBackground = iconContainer.findViewById(R.id.iconTextBackground);
        View leftCircle = iconContainer.findViewById(R.id.leftCircle);
        TextView iconText = (TextView) iconContainer.findViewById(R.id.iconText);
        iconText.setText(context.getString(R.string.remove));

        iconText.setAlpha(0);

        // The label, its background and the left circle start 40dp to the right, which is 120 px
        // at density 3.0, with the label fully transparent.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        iconText.setTranslationX(offset);
        iconTextBackground.setTranslationX(offset);
        leftCircle.setTranslationX(offset);

        // All three views slide back to 0 over 200 ms while the label fades in. The withLayer
        // branch, for API 16 and up, runs the animation on a hardware layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            iconText.animate().translationX(0).alpha(1).setDuration(200).withLayer();
        else
            iconText.animate().translationX(0).alpha(1).setDuration(200);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iconTextBackground.animate().translationX(0).setDuration(200).withLayer();
            leftCircle.animate().translationX(0).setDuration(200).withLayer();
        }
        else {
            iconTextBackground.animate().translationX(0).setDuration(200);
            leftCircle.animate().translationX(0).setDuration(200);
        }
    }

    /**
     * Returns whether a row was confirming. That row gets its minus icon back and its label
     * hidden, and showProgressBar decides whether its spinner appears in their place.
     */
    public boolean hideConfirmingIcon(boolean showProgressBar) {
        if (currentConfirmingIcon != null) {
            currentConfirmingIcon.findViewById(R.id.iconTextContainer).setVisibility(View.GONE);
            currentConfirmingIcon.findViewById(R.id.iconImageContainer).setVisibility(View.VISIBLE);
            currentConfirmingIcon.findViewById(R.id.progressBarContainer).setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
            currentConfirmingIcon = null;
            return true;
        }

        return false;
    }

    public void setProgressBarVisible(boolean visible) {
        // Does nothing when no row is confirming or animating.
        if (currentConfirmingIcon != null) {
            currentConfirmingIcon.findViewById(R.id.progressBarContainer).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refreshData() {
        notifyDataSetChanged();
    }

    private class NetworkUserHolder {
        TextView name;
        TextView title;
        CommendBorderImageView avatar;

        ImageView icon;
        TextView iconText;
        View iconImageContainer;
        View iconTextContainer;

        View progressBarContainer;
    }

    /**
     * onIconClick reports a confirmed or direct removal tap. onUnactionableIconClick reports a tap
     * on an icon tagged as not actionable.
     */
    public interface IconClickListener {
        public void onIconClick(UserDB userDB);
        public void onUnactionableIconClick(UserDB userDB);
    }
}
