package com.syvavia.Group.Users;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Space;

import com.syvavia.Collections.GroupUserCollection;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;

// This class can be used for:
//   - a preview fragment with no addUser/deleteUser controls
//   - a selected users fragment with just deleteUser controls

public class GroupEditMembersFragment extends ListFragment implements GroupUserViewAdapter.IconClickListener, GroupUserCollection.GroupUserQueryStateDelegate {
    private static final String TAG = "TEAM_EDIT_MEMBERS_FRAGMENT";

    private GroupUserViewAdapter adapter;
    private OnUserSelectListener delegate;
    private ProgressBar progressBar;
    private Space mSpace;

    private boolean onlyDisplay = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnUserSelectListener. Otherwise attaching fails with a
        // message naming the activity.
        try {
            delegate = (OnUserSelectListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUserSelectListener");
        }
    }

    /**
     * Call this before the view is created. The adapter copies the flag when it is built in
     * onViewCreated, and mSpace reads it in onActivityCreated.
     */
    public void setOnlyDisplay(boolean onlyDisplay) {
        this.onlyDisplay = onlyDisplay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_group_members, container, false);
        mSpace = (Space) rootView.findViewById(R.id.space);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        // The footer cannot be selected and carries the spinner that setQueryState toggles.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_progress, null);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer, null, false);

        // The adapter exists only from here on, so setCollection and onDestroy depend on this
        // having run. A view made again keeps the adapter, with its collection and its Realm.
        if (adapter == null)
            setListAdapter();
        else
            setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSpace.setVisibility(onlyDisplay ? View.GONE : View.VISIBLE);
    }

    private void setListAdapter() {
        adapter = new GroupUserViewAdapter(getActivity());
        adapter.setIconClickListener(this);
        adapter.setOnlyDisplay(onlyDisplay);

        setListAdapter(adapter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // This closes the Realm the adapter opened in its constructor.
        adapter.cleanUp();
    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        UserDB userDB = (UserDB) l.getItemAtPosition(pos);

        delegate.selectTeamUser(userDB);
    }

    // -------------- GroupUserViewAdapter IconClickListener delegate ---------------

    public void clearProgressBar() {
        // onIconClick has already cleared the adapter's confirming row, so the spinner is hidden
        // by binding the rows again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIconClick(UserDB userDB) {
        // Users without an id are ignored. Otherwise the row goes back to its icon with the
        // spinner shown, and then the host is told.
        if (userDB.get_id() != null) {
            adapter.hideConfirmingIcon(true);
            delegate.selectTeamUserOpt(userDB);
        }
    }

    @Override
    public void onUnactionableIconClick(UserDB user) {
        // Ignore, and pretend user clicked on the row
        delegate.selectTeamUser(user);
    }

    // ------------- GroupUserViewAdapter delegate END -------------


    public void setCollection(GroupUserCollection collection) {
        // The adapter and this fragment register as separate delegates of the same collection.
        // This must run after onViewCreated, because the adapter is built there.
        adapter.setCollection(collection);
        collection.setQueryStateDelegate(this);
    }

    @Override
    public void setQueryState(QueryState state) {
        // Every state other than Querying hides the footer spinner.
        if (state == QueryState.Querying)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    public interface OnUserSelectListener {
        public void selectTeamUser(UserDB user);
        public void selectTeamUserOpt(UserDB user);
    }
}
