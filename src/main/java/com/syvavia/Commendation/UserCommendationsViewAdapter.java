/*
 * Renders each CommendationDB as a list row. The record is wrapped in a Commendation built with
 * the adapter's realm, which resolves the sender. Each row shows the sender's short name, the
 * creation time, the avatar (bordered when the sender's level is above zero), and a category label
 * whose color, text and sticker depend on the commendation type. Inflated rows keep their view
 * lookups in a holder stored as the view tag, so recycled rows reuse them. Avatar taps go to the
 * AvatarClickDelegate with the sender's id, and setData replaces the whole list at once.
 */
package com.syvavia.Commendation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.Models.Commendation;
import com.syvavia.Models.CommendationDB;
import com.syvavia.Models.User;
import com.syvavia.Sticker.StickerUtils;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Views.CommendBorderImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.util.ArrayList;

public class UserCommendationsViewAdapter extends ArrayAdapter<CommendationDB> {

    /**
     * Supplied by the owning fragment and used only to resolve each row's sender.
     */
    private Realm realm;

    /**
     * May be null, in which case avatar taps do nothing.
     */
    private AvatarClickDelegate delegate;


    public UserCommendationsViewAdapter(Context context, Realm realm) {
        super(context, R.layout.item_user_commendation);
        this.realm = realm;
    }

    private class CommendationHolder {
        TextView category;
        TextView name;
        CommendBorderImageView avatar;
        ImageView sticker;
        ProgressBar progressBar;
        TextView time;
        TextView readCommendation;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        CommendationHolder viewHolder;
        // Each row is inflated and looked up once; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_commendation, parent, false);
            viewHolder = new CommendationHolder();

            viewHolder.category = (TextView) convertView.findViewById(R.id.category);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.avatar = (CommendBorderImageView) convertView.findViewById(R.id.avatar);
            viewHolder.sticker = (ImageView) convertView.findViewById(R.id.sticker);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.readCommendation = (TextView) convertView.findViewById(R.id.readCommendation);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommendationHolder) convertView.getTag();
        }

        final CommendationDB commendationDB = getItem(position);
        // A new wrapper is built on every bind, so sender data is read fresh each time a row is
        // drawn.
        final Commendation commendation = new Commendation(realm, commendationDB);

        final User sender = commendation.sender();

        viewHolder.name.setText(sender.shortName());

        viewHolder.time.setText(DateFormatter.formatFullDateTime(commendationDB.getCreated()));

        String url = sender.db.getAvatar();

        ImageLoader.getInstance().displayImage(url, viewHolder.avatar, DisplayOptions.userChatRow());
        // A sender at level 0 gets no border, while level 1 or higher gets one.
        viewHolder.avatar.setDrawBorder(sender.db.getLevel() > 0);

        // The listener is replaced on every bind, so a recycled row reports the sender it
        // currently shows rather than the previous one.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClick(sender.db.get_id());
                }
            }
        });

        // Type strings are matched exactly; only "creative" is also accepted capitalized. Any other
        // type shows as it is, with no sticker.
        switch (commendationDB.getType() ) {

            // Type strings are matched exactly, so "creative" and "Creative" are the only casings
            // that share a branch.
            case "creative":
            case "Creative":
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath("commendation/creative0"), viewHolder.sticker, DisplayOptions.stickerOptions());
                viewHolder.category.setBackgroundColor(getContext().getResources().getColor(R.color.teal_creative));
                viewHolder.category.setText("Creative");
                break;
            case "caring":
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath("commendation/caring0"), viewHolder.sticker, DisplayOptions.stickerOptions());
                viewHolder.category.setBackgroundColor(getContext().getResources().getColor(R.color.blue_caring));
                viewHolder.category.setText("Caring");
                break;
            case "courageous":
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath("commendation/courageous0"), viewHolder.sticker, DisplayOptions.stickerOptions());
                viewHolder.category.setBackgroundColor(getContext().getResources().getColor(R.color.purple_courageous));
                viewHolder.category.setText("Courageous");
                break;
            case "credible":
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath("commendation/credible0"), viewHolder.sticker, DisplayOptions.stickerOptions());
                viewHolder.category.setBackgroundColor(getContext().getResources().getColor(R.color.orange_credible));
                viewHolder.category.setText("Credible");
                break;
            default:
                // A null URI clears the sticker view, so a recycled row does not keep the previous
                // row's sticker.
                ImageLoader.getInstance().displayImage(null, viewHolder.sticker, DisplayOptions.stickerOptions());
                // The color resource is whatever Commendation.ColorForCommendationType returns for
                // the raw type string.
                viewHolder.category.setBackgroundColor(getContext().getResources().getColor(Commendation.ColorForCommendationType(commendationDB.getType())));
                viewHolder.category.setText(commendationDB.getType());
                break;
        }

        return convertView;
    }

    /**
     * Turning notify-on-change off stops clear and addAll from each triggering a redraw. The
     * single notifyDataSetChanged afterwards redraws once and turns notify-on-change back on.
     */
    public void setData(ArrayList<CommendationDB> data) {
        setNotifyOnChange(false);
        clear();
        addAll(data);
        notifyDataSetChanged();
    }

    public void setAvatarClickDelegate(AvatarClickDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Implemented by the fragment to open the profile of the tapped avatar's user.
     */
    public interface AvatarClickDelegate {
        public void onClick(String userId);
    }
}
