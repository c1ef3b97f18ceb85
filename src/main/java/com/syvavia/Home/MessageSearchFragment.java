/*
 * A list screen that searches messages as the user types and shows the matches. Each text edit is
 * passed to search, which asks a MessageSearchResults controller for matches; its callback swaps
 * the results into a UniversalSearchViewAdapter and toggles the progress bar and the no-results
 * text. The controller is made in onResume and released in onPause, while the adapter lives from
 * onCreate to onDestroy. Tapping a result opens SearchThreadResultActivity with the thread id and,
 * when present, the message id. The host learns of a cancel through OnSearchResultDelegate.
 */
package com.syvavia.Home;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvavia.Collections.MessageSearchResults;
import com.syvavia.Thread.SearchThreadResultActivity;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchFragment extends ListFragment {

    public static final String FRAGMENT_TAG = "com.syvavia.eko.MESSAGE_SEARCH_FRAGMENT";

    private static final String TAG = "MESSAGE_SEARCH_FRAGMENT";

    private UniversalSearchViewAdapter adapter;

    private ImageView clearSearch;
    private ImageView searchBackground;

    protected EditText searchBar;
    private TextView emptyView;

    private MessageSearchResults searchController;

    private View progressBar;

    private OnSearchResultDelegate delegate;
    /**
     * True once the background has turned white for the current run of non-empty text, so
     * afterTextChanged calls setBackgroundTransparent(false) only on the first character, not on
     * every keystroke; it is reset when the text becomes empty.
     */
    private boolean alreadyChangedBackground;

    /**
     * Lets the host close the search, either from the cancel label or from a tap on the background
     * while it is transparent.
     */
    public interface OnSearchResultDelegate{
        void cancelSearch();
    }

    public void setDelegate(OnSearchResultDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here, not in onCreateView, so it outlives view recreation; its
        // constructor opens a Realm instance that onDestroy closes through adapter.cleanUp.
        adapter = new UniversalSearchViewAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_universal_search, container, false);

        searchBar = (EditText) rootView.findViewById(R.id.searchBar);
        searchBar.setHint(R.string.search_hint_messages);

        emptyView = (TextView) rootView.findViewById(R.id.emptyView);

        TextView cancelSearch = (TextView) rootView.findViewById(R.id.cancelSearch);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(delegate != null) {
                    delegate.cancelSearch();
                }
            }
        });

        searchBackground = (ImageView) rootView.findViewById(R.id.searchBackground);
        clearSearch = (ImageView) rootView.findViewById(R.id.clearSearch);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });

        progressBar = rootView.findViewById(R.id.progressBar);

        searchBar.requestFocus();

        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every edit, so each keystroke starts a new search with the full
                // current text. Empty text clears the list instead of searching. Text restored
                // before onResume has made the controller is searched there.
                if (searchController != null)
                    search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text to clear.
                clearSearch.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                if(s.length() == 0) {
                    setBackgroundTransparent(true);
                    alreadyChangedBackground = false;

                    // Searching empty text only clears the adapter and leaves emptyView alone, so
                    // a no-results message from the last query is hidden here.
                    if(getView()!=null) {
                        TextView err = (TextView) getView().findViewById(R.id.emptyView);
                        if (err != null) {
                            err.setVisibility(View.GONE);
                        }
                    }
                }
                else if(!alreadyChangedBackground) {
                    alreadyChangedBackground = true;
                    setBackgroundTransparent(false);
                }
            }
        });

        setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Utilities.showKeyboard(searchBar);
        // Restored text keeps the background white; an empty bar makes it transparent and tappable
        // to cancel.
        setBackgroundTransparent(searchBar.getText().length() == 0);
        // A fresh controller is made on each resume to pair with the cleanUp call in onPause, and
        // searches the text the bar holds.
        searchController = new MessageSearchResults();
        search(searchBar.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the controller made in the matching onResume; the next resume makes a new one,
        // so searchController is not reused after this.
        searchController.cleanUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.cleanUp();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Items are the SearchResult objects that setMessageResults put into the adapter.
        MessageSearchResults.SearchResult result = (MessageSearchResults.SearchResult) l.getItemAtPosition(position);

        // A result with no thread opens nothing; the message id is added only when a specific
        // message matched, so the thread screen can open at that message.
        if(result.thread != null){
            Intent intent = new Intent(getActivity(), SearchThreadResultActivity.class);
            intent.putExtra("com.syvavia.eko.THREAD_ID", result.thread.get_id());

            if (result.message != null) {
                intent.putExtra("com.syvavia.eko.MESSAGE_ID", result.message.get_id());
            }

            getActivity().startActivity(intent);
        }
    }

    private void search(String s){
        if(s.length()==0){
            // if empty
            clearAdapter();
        } else {
            setBackgroundTransparent(false);
            progressBar.setVisibility(View.VISIBLE);

            // search messages
            searchController.performSearch(s, null, new MessageSearchResults.SearchResultCallback() {
                @Override
                public void progress(String error, ArrayList<MessageSearchResults.SearchResult> res, boolean isTerminal) {
                    if (res.size() == 0) {
                        emptyView.setText(String.format(getString(R.string.no_results), searchBar.getText()));
                        emptyView.setVisibility(View.VISIBLE);

                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    progressBar.setVisibility(View.GONE);
                    setMessageResults(res);
                }
            });
        }
    }

    /**
     * Turning off auto-notify stops clear and addAll from each redrawing the list; the single
     * notifyDataSetChanged at the end shows the new set at once.
     */
    private void setMessageResults(List<MessageSearchResults.SearchResult> messages){
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(messages);
        adapter.notifyDataSetChanged();
    }

    /**
     * The click listener is replaced on every call and captures the flag, so a tap on the
     * background cancels the search only while it is transparent, that is, while the bar is empty.
     */
    private void setBackgroundTransparent(boolean isTransparent){
        final boolean trans = isTransparent;

        searchBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trans && delegate != null){
                    delegate.cancelSearch();
                }
            }
        });

        if(isTransparent){
            searchBackground.setImageResource(R.color.Transparent_OVERNINETHOUSAND);
        } else {
            searchBackground.setImageResource(R.color.White);
        }
    }

    /**
     * Emptying the text fires the TextWatcher, which clears the list, hides the clear icon and
     * makes the background transparent again.
     */
    private void clearSearch(){
        // clear
        searchBar.getText().clear();
    }

    /**
     * Used by search for empty text, so erasing the query empties the list without asking the
     * controller.
     */
    protected void clearAdapter(){
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

}
