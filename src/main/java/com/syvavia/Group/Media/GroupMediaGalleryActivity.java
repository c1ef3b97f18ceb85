/*
 * Shows a group's media as a three-column grid of images, fed by a GroupMediaController built from
 * the group id in the launching intent. The controller calls back through MediaResultDelegate:
 * reloadMediaData replaces the adapter's url list, and setQueryState switches the footer spinner
 * and the empty text. Scrolling to the end of the grid asks the controller for older media, and
 * tapping a cell opens ImageViewerActivity with that cell's url. A Realm opened in onCreate is
 * read in onResume for the title's media count, then closed in onDestroy after the controller's
 * cleanUp.
 */
package com.syvavia.Group.Media;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.App.RealmLogger;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.MessageDB;
import com.syvavia.eko.Activities.ImageViewerActivity;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Views.GridViewWithHeaderAndFooter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class GroupMediaGalleryActivity extends AppCompatActivity implements GroupMediaController.MediaResultDelegate {
    private static final String TAG = "IMAGE_GALLERY_ACTIVITY";
    private static final String SCREEN_LABEL = "ImageGallery";

    Toolbar toolbar;
    TextView emptyView;
    GridViewWithHeaderAndFooter gridView;
    ProgressBar progressBar;
    Realm realm;

    ImageGalleryViewAdapter adapter;
    GroupMediaController groupMediaController;

    /**
     * While true, reaching the end of the grid does not ask the controller for older media.
     */
    boolean scrollingToLastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gridview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        emptyView = (TextView) findViewById(android.R.id.empty);

        adapter = new ImageGalleryViewAdapter(this);
        gridView = (GridViewWithHeaderAndFooter) findViewById(android.R.id.list);

        // Make footer view
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_group_media, null);
        // The footer is added with no data and as unselectable, so it only holds the loading
        // spinner and never acts as an item.
        gridView.addFooterView(footer, null, false);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);

        gridView.setAdapter(adapter);
        setScrollListener();
        setOnClickListener();

        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        int width = p.x;
        // Each column gets a third of the screen width, using integer division: a 1080 px screen
        // gives 360 px columns, and 1081 px also gives 360.
        gridView.setColumnWidth(width/3);
        // The adapter gets the same width so that each thumbnail is capped to one column.
        adapter.setColWidth(width/3);
        gridView.setNumColumns(3);

        groupMediaController = new GroupMediaController(getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        // The delegate is set right after the controller is built, so no result is reported before
        // this activity is ready for it.
        groupMediaController.setDelegate(this);

        realm = RealmLogger.getRealmInstance();
    }


    @Override
    protected void onResume(){
        super.onResume();

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // The group is read again on each resume so that the count stays current. If no group is
        // found, the title stays as it was.
        GroupDB groupDB = Group.findById(realm, getIntent().getStringExtra("com.syvavia.eko.GROUP_ID"));
        if (groupDB != null) {
            toolbar.setTitle("Media (" + groupDB.getMediaCount() + ")");
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        groupMediaController.cleanUp();
        RealmLogger.closeRealm(realm);
    }


    /*********** MediaResultDelegate ************/

    @Override
    public void reloadMediaData(List<MessageDB> data) {
        // An empty result leaves the grid as it is. Otherwise each message's data string becomes
        // one image url, in the same order.
        if (!data.isEmpty()) {
            ArrayList<String> urls = new ArrayList<String>(data.size());
            for (MessageDB messageDB : data) {
                urls.add(messageDB.getData());
            }
            setMedia(urls);
        }
    }

    @Override
    public void setQueryState(QueryState state) {
        // NotQuerying and NoMoreOldItems have the same effect. Only NoItems and Failed show the
        // empty text, each with its own message.
        switch (state) {
            case Querying:
                progressBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case NotQuerying:
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case NoMoreOldItems:
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case NoItems:
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.no_images);
                break;
            case Failed:
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.error_querying_for_images);
                break;
        }
    }

    /********* MediaResultDelegate END **********/


    private void setMedia(ArrayList<String> urls) {
        // Turning off auto-notify stops clear and addAll from each redrawing the grid, so the grid
        // is redrawn once, by the explicit notifyDataSetChanged.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(urls);
        adapter.notifyDataSetChanged();
    }

    private void setScrollListener() {
        // The two true flags pause image loading while the grid scrolls and while it flings. The
        // overrides call super so that this pausing still works.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                super.onScrollStateChanged(absListView, scrollState);
                Utilities.hideKeyboard(getCurrentFocus());
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

                // This is true once the last item is on screen. For example, with first 9, visible
                // 6 and total 15, 9+6 equals 15. It is checked on every scroll callback while that
                // holds, so loadMoreOldMedia can be reached many times.
                if ((visibleItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount) && !scrollingToLastPosition) {
                    groupMediaController.loadMoreOldMedia();
                }
            }
        });
    }

    private void setOnClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long l) {
                final String url = adapter.getItem(pos);
                // Cells with an empty or null url do nothing when tapped.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(GroupMediaGalleryActivity.this, ImageViewerActivity.class);
                    intent.putExtra("com.syvavia.eko.IMAGE_VIEWER_URL", url);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's back arrow acts like the system back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
