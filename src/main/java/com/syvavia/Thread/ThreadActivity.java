/*
 * Runs a chat thread screen that shows an existing thread's messages or, when started with no
 * thread id, holds a name and group until the controller reports that it created the thread. The
 * compose bar, message list, sticker keyboard and dialogs call back through listener interfaces,
 * and most callbacks become ThreadViewController calls followed by a scroll to the end of the
 * list. Collection and controller events arrive through the onEventMainThread overloads. The one
 * Realm instance opened in onCreate serves every lookup and is closed in onDestroy, and the change
 * listener and typing-alert registration are paired between onResume and onPause. The row index
 * saved on a long click is the row that copy, edit, delete and messageEdit later act on.
 */
package com.syvavia.Thread;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.internal.widget.TintImageView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syvavia.App.Analytics;
import com.syvavia.App.CurrentResumedThread;
import com.syvavia.App.RealmLogger;
import com.syvavia.Collections.MessageCollection;
import com.syvavia.Commendation.ChooseGroupUserActivity;
import com.syvavia.Commendation.CommendationDetailDialogFragment;
import com.syvavia.EventBus.QueryState;
import com.syvavia.Models.Message;
import com.syvavia.Models.MessageDB;
import com.syvavia.Models.Thread;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Sticker.StickerKeyboardView;
import com.syvavia.Sticker.StickerUtils;
import com.syvavia.Sticker.StickerViewAdapter;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Activities.ImageViewerActivity;
import com.syvavia.eko.Fragments.ConfirmDialogFragment;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.ImageRequestCode;
import com.syvavia.eko.Utils.ImageService;
import com.syvavia.eko.Utils.LocalMediaStore;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Utils.WindowSize;
import com.syvavia.eko.Views.ResizeListenerLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;

public class ThreadActivity extends BaseActivity
    implements ThreadListView.ThreadActivityDelegate,
        ThreadComposeView.ThreadComposeListener,
        MessageActionDialogFragment.MessageActionListener,
        StickerViewAdapter.StickerKeyboardListener,
        MessageEditDialogFragment.MessageEditDelegate, MessageRetryDialogFragment.MessageRetryDelegate,
        ChangeThreadNameDialogFragment.ChangeThreadNameClickedListener,
        ThreadViewController.ThreadCreatedListener {

    /**
     * Stays null in creation mode until threadCreated builds it, which is why onResume, onDestroy
     * and the Boolean event handler check it first.
     */
    protected MessageCollection collection;
    protected ThreadViewAdapter adapter;
    protected ThreadViewController threadViewController;
    /**
     * Null means creation mode, and many methods branch on that null to choose between changing
     * the pending thread and changing the stored one.
     */
    protected String threadId;

    /**
     * This and groupIdForCreation come from the intent and matter only while threadId is null,
     * when they are handed to the controller for thread creation.
     */
    private String threadNameForCreation;
    private String groupIdForCreation;
    /**
     * Built once in onCreate, added in onResume and removed in onPause, so read counts refresh
     * from Realm changes only while the screen is resumed.
     */
    private RealmChangeListener realmChangeListener;

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "THREAD_ACTIVITY";

    protected ThreadListView threadListView;
    protected ThreadComposeView composeView;

    /**
     * Made visible only when the collection reports QueryState.NoItems.
     */
    private View hint;
    /**
     * Created lazily on the first showStickerPopup(true) and reused afterwards.
     */
    private PopupWindow stickerPopup;

    protected Realm realm;

    /**
     * Set only by didLongClickRow, for rows that are not deleted; the action methods look up
     * whatever item sits at this position when they run.
     */
    private int recentlyLongClickedRow;

    private View rootView;
    /**
     * Kept current by the resize listener; showStickerPopup reads it to decide whether the popup
     * needs its own bottom padding.
     */
    private boolean keyboardVisible = false;

    protected Toolbar toolbar;

    /**
     * Subclasses may return another layout, but onCreate still looks up toolbar, composeView,
     * listView and thread_activity_layout, so that layout must contain them.
     */
    protected int layoutResId() {
        return R.layout.activity_thread;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutResId());

        rootView = findViewById(android.R.id.content);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        hint = findViewById(R.id.hint);

        ImageView hintSticker = (ImageView) findViewById(R.id.hintSticker);
        // The null check lets layouts without the hint sticker view work.
        if (hintSticker != null) ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath("/default/0"), hintSticker, DisplayOptions.stickerOptions());

        setSupportActionBar(toolbar);

        composeView = (ThreadComposeView) findViewById(R.id.composeView);
        composeView.setDelegate(this);

        // This instance is shared with the controller, collection and adapter, and all of them
        // depend on it staying open until onDestroy.
        realm = RealmLogger.getRealmInstance();

        threadId = getIntent().getStringExtra("com.syvavia.eko.THREAD_ID");
        threadViewController = new ThreadViewController(threadId, realm);
        threadListView = (ThreadListView)findViewById(R.id.listView);
        threadListView.setThreadActivityDelegate(this);

        // In creation mode no collection or adapter exists yet; threadCreated builds them once the
        // controller reports the new id.
        if (threadId == null) {
            threadNameForCreation = getIntent().getStringExtra("com.syvavia.eko.THREAD_NAME");
            groupIdForCreation = getIntent().getStringExtra("com.syvavia.eko.GROUP_ID");
            threadViewController.setCreateThreadContext(threadNameForCreation, groupIdForCreation, this);
        } else {
            initializeThreadCollectionAndAdapter();
        }

        setOnResizeListener();
        // Any change in this Realm re-reads the read-by count, not only changes to this thread.
        realmChangeListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                refreshReadCount();
            }
        };

        // A missing extra counts as false, giving a normal thread with the compose bar.
        setAnnouncementDisplay(getIntent().getBooleanExtra("com.syvavia.eko.NO_THREAD_COMPOSE_BAR", false));
    }


    /**
     * Runs once per screen, from onCreate for an existing thread or from threadCreated. This
     * activity registers on both buses before the initial load, so the first update and
     * query-state events reach it.
     */
    protected void initializeThreadCollectionAndAdapter() {
        collection = new MessageCollection(realm);
        adapter = new ThreadViewAdapter(this, collection);
        adapter.setCommendationHeight(WindowSize.getCommendationInThreadHeight(this));
        adapter.setRealm(realm);

        threadListView.setAdapter(adapter);
        threadListView.setCollection(collection);

        // itemsUpdated events go to onEventMainThread(Boolean); queryStateEventBus events go to
        // onEventMainThread(QueryState).
        collection.itemsUpdated.register(this);
        collection.queryStateEventBus.register(this);

        collection.setupAndLoadInitialDataWithThread(threadId, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In an empty thread the compose field gets focus at once.
        if (collection != null && collection.messageCount() == 0) {
            composeView.requestFocus();
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        if (!TextUtils.isEmpty(threadId)) {
            ThreadDB threadDB = Thread.findById(realm, threadId);
            if (threadDB != null) {
                // The announcement flag wins over the thread type; a "discussion" thread shows a
                // fixed string instead of its stored name.
                if (isAnnouncement) {
                    toolbar.setTitle(R.string.broadcast);
                } else if (threadDB.getType().equals("discussion")) {
                    toolbar.setTitle(getString(R.string.group_chat_room));
                } else {
                    toolbar.setTitle(threadDB.getName());
                }
                // The thread is marked read each time the screen resumes, and again in onPause.
                new Thread(realm, threadDB).markAsRead();
            }
        } else {
            toolbar.setTitle(threadNameForCreation);
        }

        realm.addChangeListener(realmChangeListener);
        refreshReadCount();
        threadViewController.typeAlertEventBus.register(this);
        // Records which thread is on screen; onPause clears it back to null.
        CurrentResumedThread.getInstance().setCurrentThread(threadId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marking read again on leaving also covers messages that arrived while the screen was
        // open.
        if (threadId != null) {
            ThreadDB threadDB = Thread.findById(realm, threadId);
            if (threadDB != null)
                new Thread(realm, threadDB).markAsRead();
        }
        RealmLogger.removeRealmChangeListener(realm, realmChangeListener);
        threadViewController.typeAlertEventBus.unregister(this);
        CurrentResumedThread.getInstance().setCurrentThread(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // threadListView is cleaned up only together with the collection, since only then was it
        // given an adapter and collection.
        if (collection != null) {
            collection.cleanUp();
            threadListView.cleanUp();
        }
        threadViewController.cleanUp();
        // The Realm is closed last, after the collection and controller that use it have been
        // cleaned up.
        RealmLogger.closeRealm(realm);
    }

    /**
     * Enables acknowledging only when the newest message exists and is not the user's own; with 5
     * messages it reads index 4. A false event or an empty thread leaves the flag as it was.
     */
    public void onEventMainThread(final Boolean updated) {
        if (updated && collection != null && collection.messageCount() != 0) {
            MessageDB lastMessageDB = collection.messageForIndex(collection.messageCount() - 1);
            Message message = new Message(realm, lastMessageDB);
            composeView.setCanAcknowledge(lastMessageDB != null && !message.isMine());
        }
    }

    public void onEventMainThread(final ThreadViewController.TypeAlertEvent typeAlertEvent) {
        threadListView.displayTypeAlert(typeAlertEvent.typeCount, typeAlertEvent.name);
    }

    /**
     * Every state other than NoItems hides the hint, and the list header is updated in both cases.
     */
    public void onEventMainThread(final QueryState queryState) {
        if (queryState == QueryState.NoItems) {
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
        }
        threadListView.setHeader(queryState);
    }

    /**
     * Reads the stored count on each call; it does nothing in creation mode or when the thread row
     * is missing.
     */
    public void refreshReadCount() {
        if (threadId != null) {
            ThreadDB threadDB = Thread.findById(realm, threadId);
            if (threadDB != null) {
                int readBy = threadDB.getReadByCount();
                threadListView.displayReadCount(readBy);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed pick results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The thumbnail callback runs preparePicture, which adds a placeholder message. The
            // file callback then either sends the uploaded url or, when url is null, shows an
            // error and removes the placeholder, which it finds through the thumbnail's
            // LocalMediaStore id.
            ImageService.onImageResult(requestCode, resultCode, imageReturnedIntent,
                new ImageService.FilePickerCallback() {
                    @Override
                    public void run() {
                        if (url != null)
                            sendPicture(thumbnail, url);
                        else {
                            // The error dialog is added only when stopped is false, because
                            // committing a fragment transaction after the activity state is saved
                            // throws.
                            if (!stopped) {
                                getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(getString(R.string.cannot_upload_image_error)), "com.syvavia.eko.ERROR_DIALOG").commit();
                            }
                            String tag = LocalMediaStore.getInstance().getIdForImage(thumbnail);
                            threadViewController.removePreparedMessage(tag);
                        }

                    }
                }, new ImageService.ThumbnailCallback() {
                    @Override
                    public void run() {
                        preparePicture(thumbnail);
                    }
                },
                this, null);
        }

    }

    public void copy() {
        // Copies the message's raw data string, which is the text for a text message.
        MessageDB messageDB = (MessageDB) threadListView.getItemAtPosition(recentlyLongClickedRow);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copied_text", messageDB.getData());
        clipboard.setPrimaryClip(clip);
    }

    public void edit() {
        MessageDB messageDB = (MessageDB) threadListView.getItemAtPosition(recentlyLongClickedRow);
        // The edited text returns through messageEdit, which looks up the same saved row again.
        MessageEditDialogFragment.newInstance(getFragmentManager(), messageDB.getData());
    }

    public void delete() {
        // Nothing is deleted until the user confirms, and the row is looked up inside the
        // callback, at confirmation time.
        ConfirmDialogFragment.newInstance(new ConfirmDialogFragment.ConfirmDialogCallback() {
            public void run(boolean doConfirm) {
                if (doConfirm) {
                    MessageDB messageDB = (MessageDB) threadListView.getItemAtPosition(recentlyLongClickedRow);
                    threadViewController.deleteMessage(messageDB.get_id());
                }
            }
        }, getString(R.string.delete_message_dialog_title)).show(getFragmentManager(), "com.syvavia.eko.ConfirmDialog");
    }

    public void removePrepared(String tag) {
        threadViewController.removePreparedMessage(tag);
    }

    public void messageEdit(String edited) {
        MessageDB messageDB = (MessageDB) threadListView.getItemAtPosition(recentlyLongClickedRow);
        threadViewController.updateData(edited, messageDB.get_id());
    }

    public void didScrollToTop() {
        // Reaching the top of the list loads an older page into the collection.
        collection.loadOldMessages();
    }

    public boolean sendClicked() {
        String text = composeView.getText();
        // The field is cleared even when empty. The list scrolls either way, and the return value
        // tells the compose view whether anything was sent.
        composeView.clearText();

        if (text.length() != 0) {
            threadViewController.sendTextMessage(text);
        }
        threadListView.scrollToEnd();

        return (text.length() != 0);
    }

    public void textClicked() {
        showStickerPopup(false);
        composeView.showKeyboard();
        composeView.setTextIconActive(true);
    }

    /**
     * Same steps as textClicked: the sticker popup closes and the keyboard opens.
     */
    public void editTextClicked() {
        showStickerPopup(false);
        composeView.showKeyboard();
        composeView.setTextIconActive(true);
    }

    public void stickerClicked() {
        showStickerPopup(true);
    }

    public void ackClicked() {
        threadViewController.sendAckMessage();
        threadListView.scrollToEnd();
    }

    /**
     * Runs after an upload and matches the placeholder message through the thumbnail's id. The
     * message data becomes the uploaded url, and the image is fetched with disk caching on and
     * memory caching off. Its listener does nothing, so the fetch only fills the disk cache.
     */
    protected void sendPicture(Bitmap thumbnail, String url) {
        showStickerPopup(false);
        String tag = LocalMediaStore.getInstance().getIdForImage(thumbnail);
        MessageDB messageDB = Message.findById(realm, tag);
        // With no url or no placeholder nothing is updated, but the list still scrolls to the end.
        if (url != null && messageDB != null) {
            threadViewController.updateData(url, messageDB.get_id());
            ImageLoader.getInstance().loadImage(url, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).forceDownload(true).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        if (threadListView != null)
            threadListView.scrollToEnd();
    }

    protected void preparePicture(Bitmap thumbnail) {
        showStickerPopup(false);
        // Adds a local placeholder message that shows the thumbnail before the upload finishes;
        // sendPicture later fills in its url.
        threadViewController.prepareThumbnailImageMessage(thumbnail);
        if (threadListView != null)
            threadListView.scrollToEnd();
    }

    /**
     * The boolean picks the source: false here for camera, true in galleryClicked for the gallery.
     */
    public void cameraClicked() { ImageService.pickImageWithRequestCode(this, false, ImageRequestCode.NotSupplied); }

    public void galleryClicked() {
        ImageService.pickImageWithRequestCode(this, true, ImageRequestCode.NotSupplied);
    }

    public void commendClicked() {
        // Does nothing in creation mode. The group id comes from the stored thread row, and
        // NO_HISTORY keeps the chooser off the back stack.
        if (threadId != null) {
            Intent intent = new Intent(this, ChooseGroupUserActivity.class);
            intent.putExtra("com.syvavia.eko.GROUP_ID", Thread.findById(realm, threadId).getGid());
            intent.putExtra("com.syvavia.eko.THREAD_ID", threadId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            Analytics.getInstance().sendEvent(getString(R.string.thread_commendation_started));
        }
    }

    public void textChanged() {
        // Each text change asks the controller to send a typing alert.
        threadViewController.sendTypeAlert();
    }

    /**
     * Showing marks the sticker icon active, builds the popup at content width on the first show
     * and measures its height on every show. When the keyboard is hidden, the root view gets
     * bottom padding equal to that height and the popup is placed at the bottom. Hiding acts only
     * when a popup exists: it resets the icon, dismisses the popup and clears the padding.
     */
    private void showStickerPopup(final boolean show) {
        if (show) {
            composeView.setStickerIconActive(true);
            if (stickerPopup == null) {
                // The width is read once, at first creation, and the reused popup keeps it.
                int width = findViewById(android.R.id.content).getWidth();

                StickerKeyboardView stickerView = new StickerKeyboardView(this, width, this);
                stickerPopup = new PopupWindow(stickerView);

                stickerPopup.setWidth(width);
                stickerPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_very_light_gray));
            }

            stickerPopup.setHeight(StickerKeyboardView.measureStickerPopupHeight(this));

            if (!keyboardVisible) {
                // Without the keyboard, this padding lifts the compose bar and list above the
                // popup.
                rootView.setPadding(0, 0, 0, StickerKeyboardView.measureStickerPopupHeight(this));
                stickerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }

            // Called on every show, whether or not the keyboard is visible.
            stickerPopup.showAsDropDown(rootView);
        } else if (stickerPopup != null) {
            composeView.setStickerIconActive(false);
            stickerPopup.dismiss();
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void didSelectSticker(String path) {
        // The sticker's asset path is what the controller sends.
        threadViewController.sendSticker(path);
        threadListView.scrollToEnd();
    }

    @Override
    public void didSingleTapUp() {
        // Tapping the list or starting to scroll both close the keyboard and the sticker popup.
        Utilities.hideKeyboard(getCurrentFocus());
        showStickerPopup(false);
    }

    @Override
    public void didStartScrolling() {
        Utilities.hideKeyboard(getCurrentFocus());
        showStickerPopup(false);
    }

    @Override
    public void didClickUserAvatar(String userId) {
        UserProfileActivity.startInstance(this, userId);
    }

    @Override
    public void didResendMessage(String messageId) {
        // Confirmation from the retry dialog comes back through messageRetry with the same id.
        MessageRetryDialogFragment.newInstance(getFragmentManager(), messageId);
    }

    @Override
    public void messageRetry(String messageId) {
        threadViewController.retrySending(messageId);
    }

    /**
     * While the sticker popup shows, keyboard visibility drives the sticker icon; otherwise it
     * drives the text icon.
     */
    public void keyboardVisibilityChanged(boolean visible) {
        threadListView.setIsKeyboardVisible(visible);
        if (stickerPopup != null && stickerPopup.isShowing()) {
            composeView.setStickerIconActive(visible);
        }
        else {
            composeView.setTextIconActive(visible);
        }
    }

    private void setOnResizeListener() {
        ResizeListenerLinearLayout layout = (ResizeListenerLinearLayout) findViewById(R.id.thread_activity_layout);
        layout.setOnResizeListener(new ResizeListenerLinearLayout.OnResizeListener() {
            @Override
            public void onResize(int x, int y, int xOld, int yOld) {
                // Ignores callbacks where either height is 0, as in the first layout pass. A
                // shrinking height means the keyboard is showing: 1800 to 1100 gives yDelta 700,
                // keyboardVisible true, and 700 is stored as the keyboard height. Growing back
                // gives -700, so false, and nothing is stored.
                if (y != 0 && yOld != 0) {
                    int yDelta =  yOld - y;
                    boolean oldValue = keyboardVisible;
                    keyboardVisible = yDelta > 0;
                    if (keyboardVisible) {
                        getSharedPreferences("Eko.sharedPreferences", Activity.MODE_PRIVATE).edit()
                                .putInt("com.syvavia.eko.keyboard_height", yDelta).commit();
                    }
                    // Listeners hear about the keyboard only when its visibility actually flips,
                    // not on every resize.
                    if (keyboardVisible != oldValue) {
                        keyboardVisibilityChanged(keyboardVisible);
                    }
                }
            }
        });
    }

    /**
     * In creation mode the name is handed on for the thread about to be created. Otherwise it is
     * written in a transaction and then synced.
     */
    public void changeName(String name) {
        if (threadId == null) {
            threadNameForCreation = name;
            threadViewController.setCreateThreadContext(threadNameForCreation, groupIdForCreation, this);
        } else {
            ThreadDB threadDB = Thread.findById(realm, threadId);
            realm.beginTransaction();
            threadDB.setName(name);
            realm.commitTransaction();
            // The name is committed locally first, then the thread is synced; in both branches the
            // toolbar shows the new name.
            new Thread(realm, threadDB).sync(null);
        }
        toolbar.setTitle(name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home works like back, and the keyboard is hidden as well.
                onBackPressed();
                Utilities.hideKeyboard(getCurrentFocus());
                handled = true;
                break;
            case R.id.edit_name:
                // The dialog is prefilled with the pending name in creation mode or the stored
                // name otherwise, and its result returns through changeName.
                ChangeThreadNameDialogFragment dialogFragment = new ChangeThreadNameDialogFragment();
                dialogFragment.setDelegate(this);
                Bundle args = new Bundle();
                if (threadId == null) {
                    args.putString("com.syvavia.eko.threadName", threadNameForCreation);
                } else {
                    ThreadDB threadDB = Thread.findById(realm, threadId);
                    if (threadDB != null)
                        args.putString("com.syvavia.eko.threadName", threadDB.getName());
                }
                dialogFragment.setArguments(args);
                dialogFragment.show(getFragmentManager(), "editName");
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Creation mode counts as admin. An existing thread needs a found row that is the user's
        // own and is not the general discussion thread.
        boolean hasAdminPermission = (threadId == null);
        if (!hasAdminPermission) {
            ThreadDB threadDB = Thread.findById(realm, threadId);
            Thread thread = new Thread(realm, threadDB);
            hasAdminPermission = threadDB != null && thread.isMine() && !thread.isGeneralDiscussionThread();
        }
        if (hasAdminPermission) {
            // The edit-name menu exists only for admins, and onOptionsItemSelected handles its
            // item.
            getMenuInflater().inflate(R.menu.thread_edit, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, every TintImageView inside the toolbar's ActionMenuView
        // gets the overflow icon.
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        for (int i = 0; i < t.getChildCount(); i++) {
            if (t.getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView v = (ActionMenuView) t.getChildAt(i);
                for (int j = 0; j < v.getChildCount(); j++) {
                    if (v.getChildAt(j) instanceof TintImageView)
                        ((TintImageView) v.getChildAt(j)).setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sticker popup first; only a second back leaves the screen.
        if (stickerPopup != null && stickerPopup.isShowing()) {
            showStickerPopup(false);
        } else
            super.onBackPressed();
    }

    @Override
    public void didClickRow(int row) {
        // Deleted rows ignore taps. Image rows open the viewer with the url stored in the message
        // data, commendation rows open a detail dialog from that data, and other types do nothing.
        MessageDB messageDB = (MessageDB) threadListView.getItemAtPosition(row);
        if (!messageDB.isDeleted()) {
            int type = new Message(realm, messageDB).getType();
            if (type == Message.MESSAGE_TYPE_IMAGE) {
                Intent intent = new Intent(this, ImageViewerActivity.class);
                // The threadId field, so a thread created on this screen is passed on as well.
                intent.putExtra("com.syvavia.eko.THREAD_ID", threadId);
                intent.putExtra("com.syvavia.eko.IMAGE_VIEWER_URL", messageDB.getData());
                startActivity(intent);
            } else if (type == Message.MESSAGE_TYPE_COMMENDATION) {
                CommendationDetailDialogFragment.startInstance(messageDB.getData(), getFragmentManager());
                Analytics.getInstance().sendEvent(getString(R.string.commendation_message_selected));
            }
        }
    }

    @Override
    public void didLongClickRow(int row) {
        // Deleted rows get no action dialog and do not change the saved row.
        MessageDB messageDB = (MessageDB) threadListView.getItemAtPosition(row);
        if (!messageDB.isDeleted()) {
            Message message = new Message(realm, messageDB);
            MessageActionDialogFragment.newInstance(getFragmentManager(), message.getUser().isSelf(), message.getType(), messageDB.getSyncState(), messageDB.get_id());
            recentlyLongClickedRow = row;
        }
    }

    /**
     * Set once from the intent in onCreate; onResume reads it to choose the title.
     */
    private boolean isAnnouncement;

    protected void setAnnouncementDisplay(boolean isAnnouncement) {
        this.isAnnouncement = isAnnouncement;
        // Only true changes the UI: it hides the compose bar and rebuilds the menu.
        if (isAnnouncement) {
            invalidateOptionsMenu();
            composeView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the controller once the thread exists, which ends creation mode: later threadId
     * checks take the existing-thread branches.
     */
    public void threadCreated(String threadId) {
        this.threadId = threadId;
        initializeThreadCollectionAndAdapter();
    }

    private static final String SCREEN_LABEL = "ChatThread";
}
