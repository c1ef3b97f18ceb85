package com.syvavia.Commendation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syvavia.App.AppManager;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.AuthState;
import com.syvavia.EventBus.AuthStateEventBus;
import com.syvavia.Models.Account;
import com.syvavia.Models.User;
import com.syvavia.Stream.JSONStream;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Activities.WebViewActivity;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardActivity extends BaseActivity {
    private static final String TAG = "LeaderboardActivity";

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LeaderboardViewAdapter adapter;
    private Realm realm;
    private boolean queried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboard);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View header = LayoutInflater.from(this).inflate(R.layout.header_leaderboard, null);
        progressBar = (ProgressBar) header.findViewById(R.id.progressBar);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(header, null, false);

        realm = RealmLogger.getRealmInstance();
        adapter = new LeaderboardViewAdapter(this, realm);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject data = (JSONObject) adapterView.getItemAtPosition(i);
                if (data != null) {
                    JSONObject userData = data.optJSONObject("user");
                    if (userData != null) {
                        Intent intent = new Intent(LeaderboardActivity.this, UserProfileActivity.class);
                        intent.putExtra("com.syvavia.eko.USER_ID", userData.optString("_id"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        AuthStateEventBus.getInstance().register(this);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AuthStateEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RealmLogger.closeRealm(realm);
    }

    public void onEventMainThread(AuthState authState) {
        if (authState == AuthState.AuthStateServer && !queried) {
            progressBar.setVisibility(View.VISIBLE);
            queried = true;
            AppManager.getInstance().stream.rpcWithParametersAndStandardCallback("commendation.getLeaderboardUsers", new Object[]{}, new JSONStream.StandardRpcCallback() {
                @Override
                public void error(String errMsg) {
                    queried = false;
                    if (!stopped) {
                        progressBar.setVisibility(View.GONE);
                        ErrorDialogFragment.newInstance(errMsg).show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");
                    }
                }

                @Override
                public void result(Object result) {
                    if (result instanceof JSONArray) {

                        ArrayList<JSONObject> rankData = new ArrayList<>();

                        Realm realm = RealmLogger.getRealmInstance();
                        realm.beginTransaction();
                        JSONArray jsonArray = (JSONArray) result;
                        for (int i = 0; i < jsonArray.length(); ++i) {

                            JSONArray value = jsonArray.optJSONArray(i);
                            if (value != null) {
                                for (int j = 0; j < value.length(); ++j) {
                                    JSONObject data = value.optJSONObject(j);
                                    rankData.add(data);

                                    JSONObject userData = data.optJSONObject("user");
                                    User.createOrUpdate(realm, userData);
                                }
                            }

                            // null entries are shown as dividers between groups
                            rankData.add(null);
                        }
                        realm.commitTransaction();

                        if (rankData.size() > 0) {
                            rankData.remove(rankData.size() - 1);
                        }

                        progressBar.setVisibility(View.GONE);
                        adapter.reloadData(rankData);

                        RealmLogger.closeRealm(realm);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.rewards:
                Intent intent = new Intent(this, WebViewActivity.class);
                String url = String.format(CustomNetworkValues.HTTPServerHost() + "/commendation/redeem?id=%s&v=1",
                        Account.getAccount(realm).db.getUser().get_id());
                intent.putExtra("com.syvavia.eko.URL", url);
                startActivity(intent);
                // falls through to the default handling

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.leaderboard, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
