package com.syvavia.Commendation;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.App.Analytics;
import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.CommendationDB;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RecentCommendationsDialogFragment extends DialogFragment implements UserCommendationsViewAdapter.AvatarClickDelegate {
    private static final String TAG = RecentCommendationsDialogFragment.class.getSimpleName();
    private static final String FRAG_TAG = "com.syvavia.eko" + RecentCommendationsDialogFragment.class.getSimpleName();

    private Realm realm;

    public static void showInstance(FragmentManager manager) {
        if (manager != null) {
            RecentCommendationsDialogFragment recentCommendationsDialogFragment = new RecentCommendationsDialogFragment();
            recentCommendationsDialogFragment.show(manager, FRAG_TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().sendEvent(getString(R.string.commendation_received_modal_presented));

        realm = RealmLogger.getRealmInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View root = inflater.inflate(R.layout.fragment_recent_commendations_dialog, null);

        RealmResults<CommendationDB> unreads = Commendation.unreads(realm);

        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(String.format(getString(R.string.you_received_new_thumbs_up), unreads.size()));

        ListView listView = (ListView) root.findViewById(R.id.listView);

        UserCommendationsViewAdapter adapter = new UserCommendationsViewAdapter(getActivity(), realm);
        adapter.setAvatarClickDelegate(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CommendationDB commendationDB = (CommendationDB) adapterView.getItemAtPosition(i);

                Analytics.getInstance().sendEvent(getString(R.string.commendation_received_modal_commendation_selected));

                CommendationDetailDialogFragment.startInstance(commendationDB.get_id(), getFragmentManager());
            }
        });

        ArrayList<CommendationDB> arrayList = new ArrayList<>(unreads.size());
        arrayList.addAll(unreads);
        adapter.setData(arrayList);

        View dismiss = root.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        markCommendationsRead();
    }

    // Clears the unread flag on every unread commendation, re-querying until none remain.
    private void markCommendationsRead() {
        RealmResults<CommendationDB> unreads = Commendation.unreads(realm);
        while (unreads.size() != 0) {
            realm.beginTransaction();
            for (int i = 0; i < unreads.size(); ++i) {
                CommendationDB commendationDB = unreads.get(i);
                commendationDB.setUnread(false);
            }

            realm.commitTransaction();

            unreads = Commendation.unreads(realm);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RealmLogger.closeRealm(realm);
    }

    @Override
    public void onClick(String userId) {
        UserProfileActivity.startInstance (getActivity(), userId);
    }
}
