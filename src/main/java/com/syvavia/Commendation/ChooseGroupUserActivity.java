/*
 * Lists the users of one group, chosen by the GROUP_ID extra, and opens CommendationActivity for
 * the user who is tapped. A search-only collection supplies the rows through GroupUserViewAdapter
 * in display-only mode, and every change to the search text is passed to that collection. The
 * activity registers itself as the collection's query-state delegate, so setQueryState shows a
 * footer spinner while a query runs. The Realm opened in onCreate backs the group lookup and is
 * closed in onDestroy, along with the adapter and collection clean-up.
 */
package com.syvavia.Commendation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syvavia.App.Analytics;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Group.Users.GroupUserViewAdapter;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;

import io.realm.Realm;

public class ChooseGroupUserActivity extends AppCompatActivity implements GroupUserCollection.GroupUserQueryStateDelegate {

    private Realm realm;
    private GroupUserCollectionSearchOnlyGroup collection;
    private GroupUserViewAdapter adapter;

    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        ListView listView = (ListView) findViewById(R.id.listView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_progress, null);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        // The footer is added as not selectable, so taps on the spinner row never reach the item
        // click listener. It is also added before setAdapter, which older platform releases
        // require.
        listView.addFooterView(footerView, null, false);

        realm = RealmLogger.getRealmInstance();
        collection = new GroupUserCollectionSearchOnlyGroup();
        // The delegate is registered before the initial load starts, so a query state reported
        // during that first load already reaches setQueryState.
        collection.setQueryStateDelegate(this);
        GroupDB group = Group.findById(realm, getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        collection.setupAndLoadInitialDataForGroup(group);

        adapter = new GroupUserViewAdapter(this);
        adapter.setOnlyDisplay(true);
        adapter.setCollection(collection);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer can't be clicked, so every clickable position holds a UserDB.
                UserDB user = (UserDB) parent.getItemAtPosition(position);

                Intent intent = new Intent(ChooseGroupUserActivity.this, CommendationActivity.class);
                intent.putExtra("com.syvavia.eko.USER_ID", user.get_id());

                // The thread id is forwarded only when this screen received one.
                // CommendationActivity checks for it to choose between a thread commendation and a
                // plain one.
                String threadId = getIntent().getStringExtra("com.syvavia.eko.THREAD_ID");
                if (threadId != null)
                    intent.putExtra("com.syvavia.eko.THREAD_ID", threadId);

                startActivity(intent);
                Analytics.getInstance().sendEvent(getString(R.string.commendation_user_selected));
            }
        });

        final EditText searchBar = (EditText) findViewById(R.id.searchBar);
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the whole current text, not just the change. For example,
                // typing "an" runs a search for "a" and then one for "an".
                collection.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View searchBarContainer = findViewById(R.id.searchBarContainer);
        searchBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the container focuses the field and raises the keyboard, so
                // the whole bar acts as the input.
                searchBar.requestFocus();
                Utilities.showKeyboard(searchBar);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
        adapter.cleanUp();
        collection.cleanUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Counts as a cancelled commendation. The toolbar's up arrow also routes through here, so
        // both ways out send the event.
        Analytics.getInstance().sendEvent(getString(R.string.thread_commendation_cancelled));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void setQueryState(QueryState queryState) {
        // Any state other than Querying hides the spinner with GONE, so the footer takes no space
        // while idle.
        if (queryState == QueryState.Querying) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
