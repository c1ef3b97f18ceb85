/*
 * Lets the user search people by typing and shows the matches in a list. The host activity acts as
 * the delegate: the adapter asks it which icon each row gets, a row tap goes to selectSearchUser,
 * and an icon tap first turns that icon into a confirming state and then goes to
 * selectSearchUserOpt. onCreateView opens a Realm that is shared by the search and the adapter,
 * and onDestroyView cancels any running search before closing that Realm. Typing fewer than two
 * characters cancels the search and clears the list.
 */
package com.syvavia.People;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.UserSearchResults;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;

import io.realm.Realm;

import java.util.List;

/**
 * A search bar over the network's people. The host picks each row's icon, and is told of a row
 * tap and of a confirmed icon tap.
 */
public class UserSearchFragment extends Fragment implements GroupUserSearchViewAdapter.IconClickListener {

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    public interface OnSearchUserSelectListener {
        /** One of GroupUserSearchViewAdapter.DEFAULT_NO_ICON, DELETE_USER_ICON or ADD_USER_ICON. */
        int optForSearchUser(UserDB user);
        void selectSearchUser(UserDB user);
        void selectSearchUserOpt(UserDB user);
    }

    /**
     * Set in onAttach, so it is in place before onCreateView passes it to the adapter.
     */
    private OnSearchUserSelectListener delegate;
    private GroupUserSearchViewAdapter adapter;
    private UserSearchResults searchResults;
    private Realm realm;
    private EditText searchBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity doesn't implement the listener.
        delegate = (OnSearchUserSelectListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_search, container, false);
        final ListView listView = (ListView) root.findViewById(R.id.listView);
        searchBar = (EditText) root.findViewById(R.id.searchBar);

        // This Realm is opened here and closed only in onDestroyView; UserSearchResults and the
        // adapter both use it for the whole life of the view.
        realm = RealmLogger.getRealmInstance();
        searchResults = new UserSearchResults(realm);
        adapter = new GroupUserSearchViewAdapter(getActivity());
        adapter.setRealm(realm);
        // The delegate is the option provider, so it decides each row's icon through
        // optForSearchUser.
        adapter.setOptProvider(delegate);
        // The adapter reports icon taps back to this fragment (onIconClick or
        // onUnactionableIconClick), which forwards them to the host.
        adapter.setIconClickListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current result list, so the user passed on is
                // the one shown in the tapped row.
                delegate.selectSearchUser(adapter.getItem(position));
            }
        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As on the People tab, searching needs at least two characters.
                if (s.length() <= 1) {
                    // Cancelling first keeps a late reply from a longer query from refilling the
                    // list once the text is down to one character; for example, deleting "ab" back
                    // to "a" ends up here.
                    searchResults.cancelSearch();
                    // A null list is what clears the rows; clearSearch depends on this path, since
                    // setting "" gives length 0.
                    showUsers(null);
                } else {
                    // Each change of two or more characters starts a new search with the whole
                    // current text, such as "ab", then "abc".
                    searchResults.search(s.toString(), new UserSearchResults.UserSearchResultCallback() {
                        @Override
                        public void onResult(String error, List<UserDB> users) {
                            // An error is dropped without a message, so the list keeps the
                            // previous results.
                            if (TextUtils.isEmpty(error)) showUsers(users);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any search still running is cancelled before the Realm it was built on is closed.
        searchResults.cancelSearch();
        RealmLogger.closeRealm(realm);
    }

    private void showUsers(List<UserDB> users) {
        // The adapter just takes the list, null included; notifyDataSetChanged then redraws the
        // rows from it.
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
    }

    /** Empties the search bar and with it the list. */
    public void clearSearch() {
        // Setting the text fires onTextChanged with length 0, which cancels the search and empties
        // the list; this is also what clears the confirming icon left by onIconClick.
        searchBar.setText("");
    }

    @Override
    public void onIconClick(UserDB user) {
        // The row keeps a spinner until the host calls clearSearch.
        adapter.hideConfirmingIcon(true);
        // The host is told after the icon has changed, so the spinner is already showing while the
        // host acts.
        delegate.selectSearchUserOpt(user);
    }

    @Override
    public void onUnactionableIconClick(UserDB user) {
        // An icon with no action behaves like a tap on the row.
        delegate.selectSearchUser(user);
    }
}
