package com.syvavia.Commendation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvavia.Models.User;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Font;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

public class LeaderboardViewAdapter extends ArrayAdapter<JSONObject> {
    private static final int LEADER = 0;
    private static final int DIVIDER = 1;
    private Realm realm;

    public LeaderboardViewAdapter(Context context, Realm realm) {
        super(context, R.layout.item_leaderboard);

        this.realm = realm;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject data = getItem(position);
        return data == null ? DIVIDER : LEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        LeaderViewHolder holder;

        int viewType = getItemViewType(position);
        switch (viewType) {
            case LEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_leaderboard, viewGroup, false);

                    holder = new LeaderViewHolder();
                    holder.rank = (TextView) convertView.findViewById(R.id.rank);
                    holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favoriteIcon);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.score = (TextView) convertView.findViewById(R.id.score);
                    holder.root = convertView.findViewById(R.id.root);
                    convertView.setTag(holder);
                } else {
                    holder = (LeaderViewHolder) convertView.getTag();
                }

                JSONObject data = getItem(position);

                int rank = data.optInt("rank");
                int score = data.optInt("score");
                JSONObject userData = data.optJSONObject("user");

                User user = new User(realm, User.findById(realm, userData.optString("_id")));

                holder.rank.setText("" + rank);
                holder.score.setText("" + score);

                holder.favoriteIcon.setVisibility (user.isContact() || user.isSelf() ? View.VISIBLE : View.INVISIBLE);

                holder.name.setText(user.fullName());
                holder.name.setTypeface(user.isSelf() ? Font.RobotoMedium(getContext()) : Typeface.DEFAULT);

                holder.root.setBackgroundResource(user.isSelf() ? R.drawable.item_selector_light_gray : R.drawable.item_selector);
                break;

            case DIVIDER:
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.divider_leaderboard, viewGroup, false);
                break;
        }

        return convertView;
    }

    public void reloadData(ArrayList<JSONObject> data) {
        setNotifyOnChange(false);
        clear();
        addAll(data);
        notifyDataSetChanged();
    }

    private class LeaderViewHolder {
        TextView rank;
        TextView name;
        ImageView favoriteIcon;
        TextView score;
        View root;
    }
}
