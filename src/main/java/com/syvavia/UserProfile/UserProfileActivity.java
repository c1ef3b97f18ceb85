/*
 * Shows the profile of one user, picked by the id in the intent extra, and fills the views from
 * that user's record in a Realm instance. It also offers message, favorite and thumbs-up actions.
 * onCreate binds views and sets up the parts that depend on a feature switch: the commend section
 * when Eko.COMMEND is true, and an embedded web page when the domain string matches one host. It
 * then opens the Realm and calls setData. onStart calls User.queryForUpdate with the same id and
 * runs setData again when that reports success, so setData can run several times per visit and
 * each run overwrites the views. The Realm is shared by setData, messageClick and favoriteClick,
 * and is closed in onDestroy.
 */
package com.syvavia.UserProfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvavia.App.Analytics;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.Eko;
import com.syvavia.App.RealmLogger;
import com.syvavia.Commendation.CommendationActivity;
import com.syvavia.Commendation.UserCommendationsActivity;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Group.GroupViewController;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.People.ContactsManager;
import com.syvavia.Sticker.StickerUtils;
import com.syvavia.eko.Activities.BaseActivity;
import com.syvavia.eko.Activities.ImageViewerActivity;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.ColorFilters;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DefaultPlaceholder;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.Font;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Utils.WindowSize;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;

import java.util.ArrayList;

public class UserProfileActivity extends BaseActivity {

    private static final String TAG = "USER_PROFILE_FRAGMENT";
    private static final String SCREEN_LABEL = "User Profile";

    /**
     * Opened in onCreate before the first setData call and closed in onDestroy. Every lookup of
     * the user record on this screen goes through this instance, including those made from click
     * callbacks.
     */
    private Realm realm;

    private TextView invitedMessage;
    private ImageView coverPhoto;
    private RoundedImageView avatar;
    private View favoriteIconContainer;
    private ImageView favoriteIcon;
    private View buttonContainer;
    private View progressBarContainer;
    private TextView name;
    private View foldDivider;
    private TextView lastSeen;
    private ImageView clockIcon;
    private ImageView stickerMood;
    private TextView status;
    private TextView title;
    private TextView email;
    private TextView about;
    private TextView interests;
    /**
     * Assigned only when the domain check in onCreate matches, and null otherwise. setData repeats
     * the same comparison before it calls loadUrl.
     */
    private WebView webView;

    /**
     * These commend views are bound only when Eko.COMMEND is true, and setData reads them only
     * under the same flag.
     */
    private TextView commendationStatus;
    private ImageView thumbsup;

    private ProgressBar commendationStatusProgressBar;

    private Toolbar toolbar;

    /**
     * The user id travels in the "com.syvavia.eko.USER_ID" extra. Every lookup on this screen reads
     * it back from the intent.
     */
    public static void startInstance(Activity activity, String id){
        Intent intent = new Intent(activity,UserProfileActivity.class);
        intent.putExtra("com.syvavia.eko.USER_ID", id);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar gets a transparent background and an empty title, then becomes the action
        // bar. Its back arrow therefore arrives in onOptionsItemSelected as android.R.id.home.
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        invitedMessage = (TextView) findViewById(R.id.invitedMessage);
        coverPhoto = (ImageView) findViewById(R.id.coverPhoto);
        // The height is written straight into the existing layout params before the first layout
        // pass, so it takes effect without a separate requestLayout call.
        coverPhoto.getLayoutParams().height = WindowSize.getCoverPhotoHeight(this);
        avatar = (RoundedImageView) findViewById(R.id.avatar);
        View favoriteButton = findViewById(R.id.favoriteButton);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteClick();
            }
        });
        favoriteIconContainer = findViewById(R.id.favoriteIconContainer);
        favoriteIcon = (ImageView) findViewById(R.id.favoriteIcon);
        buttonContainer = findViewById(R.id.buttonContainer);
        progressBarContainer = findViewById(R.id.progressBarContainer);
        name = (TextView) findViewById(R.id.name);
        foldDivider = findViewById(R.id.dividerFold);
        clockIcon = (ImageView) findViewById(R.id.clockIcon);
        clockIcon.setColorFilter(ColorFilters.Black(this));

        lastSeen = (TextView) findViewById(R.id.lastSeen);
        TextView messageButton = (TextView) findViewById(R.id.messageButton);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageClick();
            }
        });

        TextView commendButton = (TextView)findViewById(R.id.commendButton);
        if (Eko.COMMEND) {
            SpannableString commendButtonString = new SpannableString("THUMBS UP " + getString(R.string.icon_thumbs_up));
            // The span covers only the final character. "THUMBS UP " keeps the normal font, and
            // only the last char of the icon string is drawn with the FontAwesome span.
            commendButtonString.setSpan(Font.FontAwesomeSpan(this), commendButtonString.length() - 1, commendButtonString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            commendButton.setText(commendButtonString);
            commendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commendClicked();
                }
            });
        } else {
            // With commending off, the button is hidden. The remaining button container is then
            // anchored to the left edge of lastSeenContainer, with margins of 8dp left and 16dp
            // right converted to pixels.
            commendButton.setVisibility(View.GONE);

            // This local looks up the same view id as the buttonContainer field, which is assigned
            // earlier in this method.
            View buttonContainer = findViewById(R.id.buttonContainer);
            ((RelativeLayout.LayoutParams) buttonContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_LEFT, R.id.lastSeenContainer);
            ((RelativeLayout.LayoutParams) buttonContainer.getLayoutParams()).setMargins(
                    Utilities.dp(8,this),
                    0,
                    Utilities.dp(16,this),
                    0
            );
        }

        stickerMood = (ImageView) findViewById(R.id.stickerMood);
        status = (TextView) findViewById(R.id.status);
        title = (TextView) findViewById(R.id.title);
        email = (TextView) findViewById(R.id.email);
        about = (TextView) findViewById(R.id.about);
        interests = (TextView) findViewById(R.id.interests);

        // The domain string resource is compared with one fixed host. Only on a match is the
        // WebView bound and given a client that hides its progress bar when a page finishes
        // loading.
        boolean isTrueConnect = getString(R.string.domain).equals("partnercorp.example");
        if (isTrueConnect) {
            webView = (WebView) findViewById(R.id.webView);
            final ProgressBar webViewProgressBar = (ProgressBar) findViewById(R.id.webViewProgressBar);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webViewProgressBar.setVisibility(View.GONE);
                }
            });
            // Switches this WebView to a software layer, so it is drawn without hardware
            // acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //commendation
        if (Eko.COMMEND) {
            // Shows the commend divider and the container. Tapping the container opens the
            // commendation list for the same user id and sends an analytics event.
            findViewById(R.id.dividerCommend).setVisibility(View.VISIBLE);
            View viewCommendation = findViewById(R.id.commendContainer);
            viewCommendation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserProfileActivity.this, UserCommendationsActivity.class);
                    intent.putExtra("com.syvavia.eko.USER_ID", getIntent().getStringExtra("com.syvavia.eko.USER_ID"));
                    startActivity(intent);
                    //Analytics
                    Analytics.getInstance().sendEvent(getString(R.string.user_commendation_viewed));
                }
            });

            thumbsup = (ImageView) findViewById(R.id.thumbsup);
            viewCommendation.setVisibility(View.VISIBLE);
            commendationStatus = (TextView) findViewById(R.id.commendationStatus);
            commendationStatusProgressBar = (ProgressBar) findViewById(R.id.commendationStatusProgressBar);
        }

        // The Realm must exist before setData runs, because setData looks up the user record
        // through it.
        realm = RealmLogger.getRealmInstance();

        // The first fill uses whatever record is already stored. onStart may fill the views again
        // once a fresh copy arrives.
        setData();

        //Analytics
        Analytics.getInstance().sendEvent(getString(R.string.user_profile_opened));
    }

    private void commendClicked() {
        // Hands the same user id extra on to the commendation screen, then records the start
        // event.
        Intent intent = new Intent(this, CommendationActivity.class);
        intent.putExtra("com.syvavia.eko.USER_ID", getIntent().getStringExtra("com.syvavia.eko.USER_ID"));
        startActivity(intent);
        //Analytics
        Analytics.getInstance().sendEvent(getString(R.string.user_commendation_started));
    }

    /**
     * Looks up the user by the intent id. If no record is found, nothing is touched and the layout
     * defaults stay. Text views such as title, email, about and interests are set only when the
     * field is non-empty, so on a repeat call an empty field leaves the earlier text in place.
     */
    private void setData() {
        final UserDB u = User.findById(realm, getIntent().getStringExtra("com.syvavia.eko.USER_ID"));

        if (u != null) {
            // if domain is the partner domain, load webview
            boolean isTrueConnect = getString(R.string.domain).equals("partnercorp.example");
            if (isTrueConnect) {
                // The id is substituted into the path. For example, id "abc" yields host +
                // "/app/profile?id=abc&device=android&v=1".
                webView.loadUrl(String.format(CustomNetworkValues.HTTPServerHost() + "/app/profile?id=%s&device=android&v=1", u.get_id()));
            }

            //cover photo
            if (TextUtils.isEmpty(u.getCoverPhoto())) {
                // An empty cover URL falls back to a placeholder drawable, stretched with FIT_XY.
                // Otherwise ImageLoader fetches the URL with the cover photo options.
                coverPhoto.setImageDrawable(DefaultPlaceholder.getCoverPhoto(this));
                coverPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                ImageLoader.getInstance().displayImage(u.getCoverPhoto(), coverPhoto, DisplayOptions.coverPhotoOptions());
            }

            //avartar
            if (TextUtils.isEmpty(u.getAvatar())) {
                // The placeholder avatar gets no click listener. Only a real avatar URL opens the
                // image viewer, and that viewer receives the same URL.
                avatar.setImageDrawable(DefaultPlaceholder.getPlaceholderUser(this));
            } else {
                ImageLoader.getInstance().displayImage(u.getAvatar(), avatar, DisplayOptions.userChatRow());
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserProfileActivity.this, ImageViewerActivity.class);
                        intent.putExtra("com.syvavia.eko.IMAGE_VIEWER_URL", u.getAvatar());
                        startActivity(intent);
                    }
                });
            }

            // This wrapper over the record supplies fullName, isSelf, isContact and the
            // commendation status call used below.
            final User user = new User(realm, u);

            //Full name
            if (!TextUtils.isEmpty(user.fullName())) {
                name.setText(user.fullName());
            }

            // On the user's own profile, the action buttons, fold divider, clock icon and
            // last-seen text are all hidden.
            if (user.isSelf()) {
                buttonContainer.setVisibility(View.GONE);
                foldDivider.setVisibility(View.GONE);
                clockIcon.setVisibility(View.GONE);
                lastSeen.setVisibility(View.GONE);
            } else {

                // The favorite spinner stays hidden until favoriteClick shows it. The star starts
                // yellow for a contact and gray otherwise.
                progressBarContainer.setVisibility(View.GONE);

                //Favorite
                favoriteIcon.setImageResource(user.isContact() ? R.drawable.ic_fav_yellow : R.drawable.ic_fav_gray);

                //lastSeen
                lastSeen.setVisibility(u.getLastActivity()==0 ? View.GONE : View.VISIBLE);
                // A last activity of 0 hides both the clock and the text. The text is still
                // formatted from 0, but it is not visible.
                clockIcon.setVisibility(u.getLastActivity()==0 ? View.GONE : View.VISIBLE);
                lastSeen.setText(String.format(getString(R.string.last_seen), DateFormatter.formatFullDateTime(u.getLastActivity())));

                // For an unverified user the invited message is shown. No branch here hides it
                // again on a later call.
                if (!u.isVerified())
                    invitedMessage.setVisibility(View.VISIBLE);
            }

            //Mood sticker
            final DisplayImageOptions options = DisplayOptions.stickerOptions();
            // An empty mood sticker falls back to the asset for the default_mood string. Otherwise
            // the asset path for the user's sticker is tried first.
            if (TextUtils.isEmpty(u.getMood_sticker())) {
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(getString(R.string.default_mood)), stickerMood, options);
            } else {
                ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(u.getMood_sticker()), stickerMood, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {}

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // If that asset fails to load, the same sticker path is loaded again from
                        // the URL built by StickerUtils.URLForPath, with the same options.
                        ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(u.getMood_sticker()), stickerMood, options);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {}

                    @Override
                    public void onLoadingCancelled(String s, View view) {}
                });
            }

            //Status
            status.setText(TextUtils.isEmpty(u.getStatus()) ? getString(R.string.default_status) : u.getStatus());

            //commend
            if (Eko.COMMEND) {

                // The spinner replaces the status text until the callback delivers the string. The
                // callback then hides the spinner and shows the text.
                commendationStatusProgressBar.setVisibility(View.VISIBLE);
                commendationStatus.setVisibility(View.GONE);
                user.getCommendationStatus(new User.CallbackWithString() {
                    @Override
                    public void run(String str) {
                        commendationStatusProgressBar.setVisibility(View.GONE);
                        commendationStatus.setText(str);
                        commendationStatus.setVisibility(View.VISIBLE);
                    }
                });

                if (u.getLevel() > 0) {
                    // A level above 0 switches to the yellow thumbs-up icon. Otherwise the image
                    // from the layout stays.
                    thumbsup.setImageResource(R.drawable.ic_thumbsup_yellow_45dp);
                }
            }

            //title
            if (!TextUtils.isEmpty(u.getPosition())) {
                title.setText(u.getPosition());

            }
            //Email
            if (!TextUtils.isEmpty(u.getEmail())) {
                email.setText(u.getEmail());
            }
            //about
            if (!TextUtils.isEmpty(u.getAbout())) {
                about.setText(u.getAbout());

            }
            //interests
            if (!TextUtils.isEmpty(u.getGoal())) {
                interests.setText(u.getGoal());
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts, the user record is requested again. The views are refilled
        // only when the callback reports success, and a failure leaves them as they are.
        User.queryForUpdate(getIntent().getStringExtra("com.syvavia.eko.USER_ID"), new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                if (success) setData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation icon is set again on every resume, in addition to the call in onCreate.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate. The lookups in the click callbacks depend on it
        // until this point.
        RealmLogger.closeRealm(realm);
    }

    private void messageClick() {
        // The member list holds only the profile's user, looked up again from the Realm and added
        // through an instance initializer on an anonymous ArrayList subclass. The analytics event
        // after this call is sent right away, without waiting for the group callback.
        GroupViewController.createGroup(realm, null, new ArrayList<UserDB>() {{
            add(User.findById(realm, getIntent().getStringExtra("com.syvavia.eko.USER_ID")));
        }}, null, true, new GroupViewController.CallbackWithErrorAndGroupId() {
            @Override
            public void run(final boolean success, final String error, final String groupId) {
                // The group screen opens on success; a failure shows the error dialog unless the
                // activity has stopped.
                if (success) {
                    Intent intent = new Intent(UserProfileActivity.this, GroupActivity.class);
                    intent.putExtra("com.syvavia.eko.GROUP_ID", groupId);
                    // With CLEAR_TOP, if a GroupActivity is already in the task, the activities
                    // above it are removed instead of stacking a new copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (!stopped) {
                    ErrorDialogFragment.newInstance(error).show(getFragmentManager(), "com.syvavia.eko.ERROR_DIALOG");
                }
            }
        });

        //Analytics
        Analytics.getInstance().sendEvent(getString(R.string.user_message_selected));
    }

    /**
     * Swaps the star for a spinner while the contact toggle is in flight. The callback then puts
     * the star back from the stored record.
     */
    private void favoriteClick() {

        favoriteIconContainer.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);

        ContactsManager.toggleContact(getIntent().getStringExtra("com.syvavia.eko.USER_ID"), new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                // A failure adds an error dialog, but only while the activity is not marked
                // stopped. The star is restored in either case.
                if (!success && !stopped) {
                    getFragmentManager()
                            .beginTransaction()
                            .add(ErrorDialogFragment.newInstance(error), "com.syvavia.eko.ERROR_DIALOG")
                            .commit();
                }

                // The view updates are posted through Utilities.runOnUIThread, which takes this
                // activity and a Runnable.
                Utilities.runOnUIThread(UserProfileActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        progressBarContainer.setVisibility(View.GONE);

                        // Reading the record again means the star shows the contact state as it is
                        // stored after the toggle, whether or not the toggle succeeded.
                        UserDB u = User.findById(realm, getIntent().getStringExtra("com.syvavia.eko.USER_ID"));

                        User user = new User(realm, u);

                        favoriteIconContainer.setVisibility(View.VISIBLE);
                        favoriteIcon.setImageResource(user.isContact() ? R.drawable.ic_fav_yellow : R.drawable.ic_fav_gray);
                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow is handled as a normal back press. Any other item goes to
            // the base class.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
