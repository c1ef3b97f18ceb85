/*
 * Shows one page for a user: a header of score totals read from the page JSON passed in its
 * arguments, above a list of that user's commendations fetched from the server. onCreate parses
 * the page JSON, and onCreateView fills the header and attaches the list adapter. When the auth
 * bus reports AuthStateServer, it calls commendation.getAllForUser with the user id and the page's
 * "key". It stores each result in Realm through Commendation.createOrUpdate within one transaction
 * and passes the records to the adapter. Tapping a row opens a detail dialog, and tapping an
 * avatar opens the sender's profile.
 */
package com.syvavia.Commendation;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.App.AppManager;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.CommendationDB;
import com.syvavia.Stream.JSONStream;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCommendationsFragment extends Fragment implements UserCommendationsViewAdapter.AvatarClickDelegate {

    private static final String TAG = UserCommendationsFragment.class.getSimpleName();

    /**
     * Argument key under which the activity stores the page's whole JSON object as a string.
     */
    public static final String INTENT_EXTRA_COMMENDATION_DATA = "com.syvavia.eko.COMMENDATION_TIME_FILTER";

    JSONObject data;

    Realm realm;

    UserCommendationsViewAdapter adapter;

    /**
     * Same single-request rule as the activity: set on send, cleared only on error.
     */
    boolean queried;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        try {
            // The string is the output of JSONObject.toString in the activity's pager adapter.
            data = new JSONObject(bundle.getString(INTENT_EXTRA_COMMENDATION_DATA));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        realm = RealmLogger.getRealmInstance();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_user_commendations, null);

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        View header = inflater.inflate(R.layout.header_user_commendations, null);

        TextView courageous = (TextView) header.findViewById(R.id.courageousScore);
        TextView creative = (TextView) header.findViewById(R.id.creativeScore);
        TextView credible = (TextView) header.findViewById(R.id.credibleScore);
        TextView caring = (TextView) header.findViewById(R.id.caringScore);
        TextView sent = (TextView) header.findViewById(R.id.sentScore);
        TextView other = (TextView) header.findViewById(R.id.otherScore);
        TextView total = (TextView) header.findViewById(R.id.totalScore);

        // optString shows an empty text for a missing key, and a numeric score in its string form.
        courageous.setText(data.optString("courageous"));
        creative.setText(data.optString("creative"));
        credible.setText(data.optString("credible"));
        caring.setText(data.optString("caring"));
        sent.setText(data.optString("sent"));
        other.setText(data.optString("other"));
        total.setText(data.optString("total"));

        // A header added as not selectable does not fire item clicks, and the list positions count
        // it as the first row.
        listView.addHeaderView(header, null, false);

        adapter = new UserCommendationsViewAdapter(getActivity(), realm);
        adapter.setAvatarClickDelegate(this);

        listView.setAdapter(adapter);

        //listview item click listner
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's header-wrapping adapter, so position 1
                // maps to the first commendation.
                CommendationDB commendationDB = (CommendationDB) parent.getItemAtPosition(position);
                CommendationDetailDialogFragment.startInstance(commendationDB.get_id(),getFragmentManager());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AuthStateEventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AuthStateEventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
    }

    public void onEventMainThread(AuthState authState) {

        if (authState == AuthState.AuthStateServer && !queried) {
            queried = true;
            // The parameters are the user id forwarded by the activity and the "key" value of this
            // page's JSON.
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("commendation.getAllForUser", new Object[] {getArguments().getString("com.syvavia.eko.USER_ID"), data.optString("key")}, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String errorMessage) {
                    // Clearing the flag lets the next AuthStateServer event retry.
                    queried = false;
                }

                @Override
                public void result(Object result) {
                    if (result instanceof JSONArray) {
                        JSONArray data = (JSONArray) result;
                        ArrayList<CommendationDB> commendationDBs = new ArrayList<>(data.length());
                        // All results are written in one transaction on a separately opened
                        // instance, which is closed after the commit.
                        Realm realm = RealmLogger.getRealmInstance();
                        realm.beginTransaction();
                        for (int i = 0; i < data.length(); i++) {
                            commendationDBs.add(Commendation.createOrUpdate(realm, data.optJSONObject(i)).db);
                        }
                        realm.commitTransaction();
                        RealmLogger.closeRealm(realm);
                        // Replaces the list contents with the records in server order.
                        adapter.setData(commendationDBs);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(String userId) {
        // Avatar taps from the adapter arrive here with the sender's id.
        UserProfileActivity.startInstance(getActivity(), userId);
    }
}
