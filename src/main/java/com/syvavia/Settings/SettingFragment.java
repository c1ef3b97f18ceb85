/*
 * Builds the signed-in user's profile and settings screen. It fills the screen from the locally
 * stored user record and sends each edit to the account service. onCreateView inflates the layout,
 * keeps every label, spinner and image, and wires taps to edit dialogs or actions.
 * onActivityCreated then takes the Realm and the user record from the host activity, and onResume
 * paints current values with setData. Edit dialogs call back into the change methods, which show a
 * spinner, post one field through AccountManager, then hide the spinner and repaint on the UI
 * thread. Picked images come back through onActivityResult, where a local thumbnail stays in view
 * until the upload finishes.
 */
package com.syvavia.Settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvavia.App.AccountManager;
import com.syvavia.App.Analytics;
import com.syvavia.App.CustomNetworkValues;
import com.syvavia.App.Eko;
import com.syvavia.Commendation.RecentCommendationsDialogFragment;
import com.syvavia.Commendation.UserCommendationsActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Home.RealmProvider;
import com.syvavia.Login.TutorialActivity;
import com.syvavia.Models.Account;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.Sticker.StickerKeyboardDialogFragment;
import com.syvavia.Sticker.StickerManager;
import com.syvavia.Sticker.StickerUtils;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.eko.Fragments.CameraGalleryDialogFragment;
import com.syvavia.eko.Fragments.ConfirmDialogFragment;
import com.syvavia.eko.Fragments.ErrorDialogFragment;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;
import com.syvavia.eko.Utils.ColorFilters;
import com.syvavia.eko.Utils.DefaultPlaceholder;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.ImageRequestCode;
import com.syvavia.eko.Utils.ImageService;
import com.syvavia.eko.Utils.Utilities;
import com.syvavia.eko.Utils.WindowSize;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;

import java.util.HashMap;

/**
 * Implements the listener interfaces of the dialogs it opens, so each dialog reports its result
 * back to this fragment through the matching change method. HomeActivity calls it through the tab
 * listener interfaces.
 */
public class SettingFragment extends Fragment implements ChangeEmailDialogFragment.ChangeEmailClickedListener, ChangeJobTitleDialogFragment.ChangeJobTitleClickedListener, StickerKeyboardDialogFragment.StickerSelected, StatusDialogFragment.StatusChangedListener, HomeActivity.OnTabReselectListener, HomeActivity.OnTabSelectedListener, ChangeAboutDialogFragment.ChangeAboutClickedListener, ChangeInterestsDialogFragment.ChangeInterestsClickedListener {

    static private final String SCREEN_LABEL = "Settings";
    static private final String TAG = "SETTING_FRAGMENT";

    private WebView webView;
    private ScrollView scrollView;
    private TextView email;
    private TextView headerFullName;
    private TextView title;
    private TextView status;
    private ProgressBar statusProgressBar;
    private TextView commendationStatus;
    private ProgressBar commendationStatusProgressBar;
    private ImageView thumbsUp;
    private TextView about;
    private ProgressBar aboutProgressBar;
    private ProgressBar titleProgressBar;
    private ImageView coverPhoto;
    private ImageView avatarCameraIcon;
    private ImageView coverPhotoCameraIcon;
    private RoundedImageView avatar;
    private ProgressBar avatarSavingIndicator;
    private ProgressBar coverPhotoSavingIndicator;
    private ImageView stickerMood;
    private ProgressBar stickerProgressBar;
    private TextView interests;
    private ProgressBar interestsProgressBar;

    /**
     * True while the avatar view holds the local thumbnail from the image picker. While it is set,
     * setData skips reloading the avatar from the stored url, so the preview is not replaced by
     * the previous image.
     */
    private boolean showingAvatarProxy;
    /**
     * Same role as showingAvatarProxy, but for the cover photo view.
     */
    private boolean showingCoverPhotoProxy;
    /**
     * Assigned in onActivityCreated only when the host activity is a RealmProvider. If it stays
     * null, setData does nothing, but the click handlers still read from it when tapped.
     */
    private UserDB me;
    private Realm realm;
    /**
     * True from onStop until the next onStart. Every failure callback checks it before committing
     * an error dialog, so no dialog is added while the fragment is stopped.
     */
    private boolean stopped;

    public SettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_setting, container, false);

        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        headerFullName = (TextView) v.findViewById(R.id.headerFullName);

        // The web view is looked up only when the domain resource equals this value; otherwise
        // webView stays null. setData repeats the same comparison before loading a page into it,
        // so both checks must stay in step.
        boolean isTrueConnect = getString(R.string.domain).equals("partner.example");

        if (isTrueConnect) {
            webView = (WebView) v.findViewById(R.id.webView);
            final ProgressBar webViewProgressBar = (ProgressBar) v.findViewById(R.id.webViewProgressBar);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The spinner is hidden once the first page finishes, and nothing here shows
                    // it again on later loads.
                    webViewProgressBar.setVisibility(View.GONE);
                }
            });

            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        coverPhoto = (ImageView) v.findViewById(R.id.coverPhoto);

        // The height is written into the view's existing params object before the view is laid
        // out, so the first layout pass uses it without a setLayoutParams call.
        android.view.ViewGroup.LayoutParams lp = coverPhoto.getLayoutParams();
        lp.height = WindowSize.getCoverPhotoHeight(getActivity());
        // The cover photo and its camera icon both open the same picker.
        coverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCoverPhotoEdit();
            }
        });

        coverPhotoCameraIcon = (ImageView) v.findViewById(R.id.coverPhotoEdit);
        coverPhotoCameraIcon.setColorFilter(ColorFilters.AccentColor((getActivity())));
        coverPhotoCameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCoverPhotoEdit();
            }
        });

        coverPhotoSavingIndicator = (ProgressBar) v.findViewById(R.id.coverPhotoProgressBar);

        avatar = (RoundedImageView) v.findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAvatarEdit();
            }
        });

        avatarCameraIcon = (ImageView) v.findViewById(R.id.avatarEdit);
        avatarCameraIcon.setColorFilter(ColorFilters.AccentColor((getActivity())));
        avatarCameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAvatarEdit();
            }
        });
        avatarSavingIndicator = (ProgressBar) v.findViewById(R.id.avatarProgressBar);

        // Tapping the mood row opens the sticker keyboard with this fragment as delegate. The
        // chosen sticker arrives in changeMoodSticker.
        View stickerMoodContainer = v.findViewById(R.id.stickerMoodContainer);
        stickerMoodContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard's width argument is read from the fragment's root view, so the
                // dialog opens only while that view exists.
                if (getView() != null) {
                    StickerKeyboardDialogFragment frag = new StickerKeyboardDialogFragment();
                    frag.setDelegate(SettingFragment.this);

                    Bundle args = new Bundle();
                    args.putInt("com.syvavia.eko.sticker_kb_width", getView().getWidth());
                    frag.setArguments(args);

                    frag.show(getFragmentManager(), "com.syvavia.eko.STICKER_KB_DIALOG_FRAG");
                }
            }
        });

        stickerMood = (ImageView) v.findViewById(R.id.stickerMood);
        stickerProgressBar = (ProgressBar) v.findViewById(R.id.stickerProgressBar);

        View statusContainer = v.findViewById(R.id.statusContainer);
        statusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) {
                    StatusDialogFragment frag = new StatusDialogFragment();
                    frag.setDelegate(SettingFragment.this);

                    Bundle args = new Bundle();
                    // Passes the stored status, or the default status text when it is null or
                    // empty. That is the same text setData shows, so the dialog opens with what
                    // the row displays.
                    args.putString("com.syvavia.eko.current_status", TextUtils.isEmpty(me.getStatus())?getString(R.string.default_status):me.getStatus());
                    frag.setArguments(args);

                    frag.show(getFragmentManager(), "com.syvavia.eko.status_dialog_frag");
                }
            }
        });

        status = (TextView) v.findViewById(R.id.status);
        statusProgressBar = (ProgressBar) v.findViewById(R.id.statusProgressBar);

        // When COMMEND is false, the commendation row stays hidden and thumbsUp,
        // commendationStatus and its spinner are never assigned. Every later use of them is
        // guarded by the same flag.
        if (Eko.COMMEND) {
            View commendDivider = v.findViewById(R.id.commendDivider);
            commendDivider.setVisibility(View.VISIBLE);
            View viewCommendation = v.findViewById(R.id.viewCommendation);
            viewCommendation.setVisibility(View.VISIBLE);
            viewCommendation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UserCommendationsActivity.class);
                    // The user id is read from me when the row is tapped, not when the view is
                    // built.
                    intent.putExtra("com.syvavia.eko.USER_ID", SettingFragment.this.me.get_id());
                    SettingFragment.this.startActivity(intent);

                    Analytics.getInstance().sendEvent(getString(R.string.own_commendation_viewed));
                }
            });

            thumbsUp = (ImageView) v.findViewById(R.id.thumbsup);
            commendationStatus = (TextView) v.findViewById(R.id.commendationStatus);
            commendationStatusProgressBar = (ProgressBar) v.findViewById(R.id.commendationStatusProgressBar);
        }

        View titleContainer = v.findViewById(R.id.titleContainer);
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) {
                    ChangeJobTitleDialogFragment changeJobTitleDialogFragment = new ChangeJobTitleDialogFragment();
                    Bundle args = new Bundle();
                    // Seeds the dialog with the stored position. The edited value comes back
                    // through changeJobTitle.
                    args.putString("com.syvavia.eko.job_title", me.getPosition());
                    changeJobTitleDialogFragment.setArguments(args);
                    changeJobTitleDialogFragment.setDelegate(SettingFragment.this);
                    changeJobTitleDialogFragment.show(getActivity().getFragmentManager(), "changeJobTitle");
                }
            }
        });

        title = (TextView) v.findViewById(R.id.title);
        titleProgressBar = (ProgressBar) v.findViewById(R.id.titleProgressBar);

        View emailContainer = v.findViewById(R.id.emailContainer);

        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email row opens no edit dialog; it only shows a message that the email
                // cannot be changed.
                showChangeEmailDialog();
            }
        });

        email = (TextView) v.findViewById(R.id.email);
        about = (TextView) v.findViewById(R.id.about);
        aboutProgressBar = (ProgressBar) v.findViewById(R.id.aboutProgressBar);
        View aboutContainer = v.findViewById(R.id.aboutContainer);
        aboutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) {
                    ChangeAboutDialogFragment changeAboutDialogFragment = new ChangeAboutDialogFragment();
                    Bundle args = new Bundle();
                    // Seeds the dialog with the stored about text. The result returns through
                    // changeAbout.
                    args.putString("com.syvavia.eko.about", me.getAbout());
                    changeAboutDialogFragment.setArguments(args);
                    changeAboutDialogFragment.setDelegate(SettingFragment.this);
                    changeAboutDialogFragment.show(getActivity().getFragmentManager(), "about");
                }

            }
        });

        interests = (TextView) v.findViewById(R.id.interests);

        View interestsContainer = v.findViewById(R.id.interestsContainer);
        interestsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getView() != null) {
                    ChangeInterestsDialogFragment changeInterestsDialogFragment = new ChangeInterestsDialogFragment();
                    Bundle args = new Bundle();
                    // The interests row is backed by the user's goal field. changeInterests sends
                    // the edit back under the key "goal".
                    args.putString("com.syvavia.eko.interests", me.getGoal());
                    changeInterestsDialogFragment.setArguments(args);
                    changeInterestsDialogFragment.setDelegate(SettingFragment.this);
                    changeInterestsDialogFragment.show(getActivity().getFragmentManager(), "interests");
                }

            }
        });
        interestsProgressBar = (ProgressBar) v.findViewById(R.id.interestsProgressBar);


        TextView myAccount = (TextView) v.findViewById(R.id.myAccount);
        myAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the account screen as a normal activity on top of this one.
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }
        });

        TextView contactSupport = (TextView) v.findViewById(R.id.contactSupport);
        contactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateHelpThread();
            }
        });

        TextView clearUnreads = (TextView) v.findViewById(R.id.clearUnreads);
        clearUnreads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearNotifications();
            }
        });

        TextView restartTutorial = (TextView) v.findViewById(R.id.restartTutorial);
        restartTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK with CLEAR_TASK starts the tutorial as the root of a fresh task and
                // finishes the activities already in it, including this one's host. NO_HISTORY
                // drops the tutorial from the back stack once the user leaves it.
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        TextView version = (TextView) v.findViewById(R.id.version);

        // If the package lookup throws, pInfo stays null and the version line is formatted with an
        // empty string.
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appVersion = pInfo != null ? pInfo.versionName : "";
        version.setText(String.format(getString(R.string.version), appVersion));

        TextView logout = (TextView) v.findViewById(R.id.logout);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        // Starts with both saving spinners hidden and both camera icons visible.
        setAvatarSavingState(false);
        setCoverPhotoSavingState(false);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a RealmProvider host, realm and me stay null, and setData paints nothing.
        if (getActivity() instanceof RealmProvider) {
            realm = ((RealmProvider) getActivity()).getRealm();
            me = Account.getAccount(realm).db.getUser();

            if (Eko.COMMEND) {
                // A level above 0 swaps in the yellow thumbs-up icon. Level 0 or below keeps the
                // icon from the layout.
                if (me.getLevel() > 0) {
                    thumbsUp.setImageResource(R.drawable.ic_thumbsup_yellow_45dp);
                }
            }
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        Analytics.getInstance().sendScreen(SCREEN_LABEL);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the keyboard, then repaints every row, so changes saved while the fragment was
        // paused show up on return.
        Utilities.hideKeyboard(getView());
        setData();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Request code 3 picks the avatar, 4 the cover photo
        if (resultCode != Activity.RESULT_OK) {
            // Any result other than OK, such as a cancel, resets both saving states. This branch
            // does not check which picker was open.
            setAvatarSavingState(false);
            setCoverPhotoSavingState(false);
        } else if (requestCode == ImageRequestCode.ForAvatar) {
            // The spinner is shown before the result is handed to ImageService, so it covers both
            // the preview step and the upload.
            setAvatarSavingState(true);
            // ImageService calls the thumbnail callback first with a local preview. It later calls
            // the file picker callback with the uploaded url, which is null when there is none.
            ImageService.onImageResult(requestCode, resultCode, imageReturnedIntent, new ImageService.FilePickerCallback() {
                @Override
                public void run() {
                    // Runs when the upload step ends. Clearing the proxy flag lets later setData
                    // calls reload the avatar from the stored url. When url is null nothing is
                    // saved, and the thumbnail stays in view until a later setData replaces it.
                    setAvatarSavingState(false);
                    showingAvatarProxy = false;

                    if (url != null) {
                        // The double-brace form builds an anonymous HashMap subclass holding the
                        // single key "avatar" mapped to the uploaded url.
                        HashMap<String, String> params = new HashMap<String, String>() {{
                            put("avatar", url);
                        }};

                        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
                            @Override
                            public void run(boolean success, String error) {

                                // A failed update shows no error while stopped. forceDownload
                                // bypasses any cached copy, so the new image is fetched even if
                                // the url was seen before.
                                if (!success && !stopped) {
                                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(getString(R.string.cannot_upload_image_error)), "com.syvavia.eko.ERROR_DIALOG").commit();
                                } else if (success) {
                                    ImageLoader.getInstance().displayImage(url, avatar, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).forceDownload(true).build());
                                }
                            }
                        });
                    }

                }
            }, new ImageService.ThumbnailCallback() {
                @Override
                public void run() {
                    avatar.setImageBitmap(thumbnail);
                    // Setting the flag makes any setData call that runs before the upload callback
                    // keep this preview instead of redrawing the stored avatar.
                    showingAvatarProxy = true;
                }
            }, getActivity(), this);
        } else if (requestCode == ImageRequestCode.ForCoverPhoto) {
            // Mirrors the avatar branch with the cover photo views, the flag
            // showingCoverPhotoProxy and the key "coverPhoto".
            setCoverPhotoSavingState(true);
            ImageService.onImageResult(requestCode, resultCode, imageReturnedIntent, new ImageService.FilePickerCallback() {
                @Override
                public void run() {
                    // Clears the cover preview flag, so setData may redraw from the stored cover
                    // url once this callback has run.
                    setCoverPhotoSavingState(false);
                    showingCoverPhotoProxy = false;

                    if (url != null) {
                        HashMap<String, String> params = new HashMap<String, String>() {{
                            put("coverPhoto", url);
                        }};

                        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
                            @Override
                            public void run(boolean success, String error) {
                                if (!success && !stopped) {
                                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(getString(R.string.cannot_upload_image_error)), "com.syvavia.eko.ERROR_DIALOG").commit();
                                } else if (success) {
                                    ImageLoader.getInstance().displayImage(url, coverPhoto, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).remoteScaleType(4).forceDownload(true).build());
                                }
                            }
                        });
                    }
                }
            }, new ImageService.ThumbnailCallback() {
                @Override
                public void run() {
                    coverPhoto.setImageBitmap(thumbnail);
                    showingCoverPhotoProxy = true;
                }
            }, getActivity(), this);
        }
    }

    /**
     * Paints every row from me and does nothing while me is null. It is called from onResume and
     * after each change callback, so it must stay cheap to repeat. About and interests are written
     * only when non-empty, so an empty value leaves the text already in the view.
     */
    private void setData() {
        if (me != null) {

            // User wraps the Realm and the record to supply the full name and the commendation
            // status text.
            User user = new User(realm, me);
            headerFullName.setText(user.fullName());

            if (Eko.COMMEND) {
                // The old status text is hidden behind a spinner until the callback delivers the
                // new text.
                commendationStatus.setVisibility(View.GONE);
                commendationStatusProgressBar.setVisibility(View.VISIBLE);
                user.getCommendationStatus(new User.CallbackWithString() {
                    @Override
                    public void run(String text) {
                        commendationStatusProgressBar.setVisibility(View.GONE);
                        commendationStatus.setText(text);
                        commendationStatus.setVisibility(View.VISIBLE);
                    }
                });
            }


            email.setText(me.getEmail());
            title.setText(me.getPosition());


            boolean isTrueConnect = getString(R.string.domain).equals("partner.example");

            if (isTrueConnect) {
                // The user's id replaces %s in the profile path on the configured HTTP host.
                webView.loadUrl(String.format(CustomNetworkValues.HTTPServerHost() + "/app/profile?id=%s&device=android&v=1", me.get_id()));
            }

            // Null or empty status falls back to the default status text, matching what the status
            // dialog is seeded with.
            if (TextUtils.isEmpty(me.getStatus())) {
                status.setText(R.string.default_status);
            } else {
                status.setText(me.getStatus());
            }

            // Skipped while a picker thumbnail is showing. An empty avatar url gets the default
            // user placeholder instead of an image load.
            if (!showingAvatarProxy) {
                if (TextUtils.isEmpty(me.getAvatar())) {
                    avatar.setImageDrawable(DefaultPlaceholder.getPlaceholderUser(getActivity()));
                } else {
                    ImageLoader.getInstance().displayImage(me.getAvatar(), avatar, DisplayOptions.userChatRow());
                }
            }

            if (!showingCoverPhotoProxy) {
                if (TextUtils.isEmpty(me.getCoverPhoto())) {
                    coverPhoto.setImageDrawable(DefaultPlaceholder.getCoverPhoto(getActivity()));
                    // FIT_XY stretches the placeholder drawable to the cover's full bounds.
                    coverPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    ImageLoader.getInstance().displayImage(me.getCoverPhoto(), coverPhoto, DisplayOptions.coverPhotoOptions());
                }
            }

            // A null or empty mood sticker is handled inside setMoodSticker, which falls back to
            // the default mood path.
            setMoodSticker(me.getMood_sticker());

            if (!TextUtils.isEmpty(me.getAbout())) {
                about.setText(me.getAbout());
            }

            if (!TextUtils.isEmpty(me.getGoal())) {
                interests.setText(me.getGoal());
            }
        }
    }

    /**
     * Sizes the sticker view from the sticker's width-to-height ratio, then loads its image. For
     * example, a 100 px dimension with ratio 1.5 gives a 150 px by 100 px view. With ratio 1.333
     * the width becomes 133 px, because the cast to int truncates.
     */
    private void setMoodSticker(final String stickerUrl) {
        double width, height, ratio;

        // The ratio comes from the sticker data for the given path, or for the default mood path
        // when stickerUrl is null or empty.
        if (TextUtils.isEmpty(stickerUrl)) {
            ratio = StickerManager.getInstance().getStickerDataForPath(getString(R.string.default_mood)).ratio;
        } else {
            ratio = StickerManager.getInstance().getStickerDataForPath(stickerUrl).ratio;
        }

        width = getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_in_profile_width_height);
        height = getActivity().getResources().getDimensionPixelSize(R.dimen.sticker_in_profile_width_height);

        width *= ratio;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickerMood.getLayoutParams();
        params.height = (int) height;
        params.width = (int) width;
        stickerMood.setLayoutParams(params);

        DisplayOptions.stickerOptions();

        // The default sticker is loaded only from its asset uri, with no fallback listener.
        if (TextUtils.isEmpty(stickerUrl)) {
            String uri = StickerUtils.AssetUriForPath(getString(R.string.default_mood));

            ImageLoader.getInstance().displayImage(uri, stickerMood, DisplayOptions.stickerOptions());
        } else {
            String uri = StickerUtils.AssetUriForPath(stickerUrl);

            ImageLoader.getInstance().displayImage(uri, stickerMood, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // If loading from the asset uri fails, the same path is loaded again through
                    // StickerUtils.URLForPath into the same view.
                    ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(stickerUrl), stickerMood, DisplayOptions.stickerOptions());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }


    /**
     * Called by the sticker keyboard with the chosen path, which is sent under "mood_sticker". The
     * spinner shows until the update callback returns.
     */
    @Override
    public void changeMoodSticker(final String path) {
        stickerProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("mood_sticker", path);
        }};

        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                // On failure the service's error text is shown, unless the fragment is stopped.
                if (!success && !stopped) {
                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(error), "com.syvavia.eko.ERROR_DIALOG").commit();
                }

                // The view updates are posted with runOnUIThread because they touch views from
                // inside the update callback. They run on success and on failure alike.
                Utilities.runOnUIThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        stickerProgressBar.setVisibility(View.GONE);
                        // setData reads the stored record again, so the row shows whatever the
                        // record holds after the update attempt.
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Called by the status dialog. It follows the same spinner, update and repaint steps as
     * changeMoodSticker, with the key "status".
     */
    @Override
    public void changeStatus(final String status) {
        statusProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("status", status);
        }};

        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                if (!success && !stopped) {
                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(error), "com.syvavia.eko.ERROR_DIALOG").commit();
                }

                Utilities.runOnUIThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        statusProgressBar.setVisibility(View.GONE);
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Called by the job title dialog. The value goes under "position", the field setData shows in
     * the title row.
     */
    @Override
    public void changeJobTitle(final String title) {
        titleProgressBar.setVisibility(View.VISIBLE);
        // JobTitle

        HashMap<String, String> params = new HashMap<String, String>() {{
            put("position", title);
        }};

        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                if (!success && !stopped) {
                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(error), "com.syvavia.eko.ERROR_DIALOG").commit();
                }

                Utilities.runOnUIThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        titleProgressBar.setVisibility(View.GONE);
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Called by the about dialog. It follows the same update steps as the other change methods,
     * with the key "about".
     */
    @Override
    public void changeAbout(final String about) {
        aboutProgressBar.setVisibility(View.VISIBLE);
        // About
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("about", about);
        }};

        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                if (!success && !stopped) {
                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(error), "com.syvavia.eko.ERROR_DIALOG").commit();
                }

                Utilities.runOnUIThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        aboutProgressBar.setVisibility(View.GONE);
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Called by the interests dialog. The value is sent as "goal", the field setData shows in the
     * interests row.
     */
    @Override
    public void changeInterests(final String goal) {
        interestsProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("goal", goal);
        }};

        AccountManager.getInstance().updateUserWithJSON(params, new CallbackWithError() {
            @Override
            public void run(boolean success, String error) {
                if (!success && !stopped) {
                    getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(error), "com.syvavia.eko.ERROR_DIALOG").commit();
                }

                Utilities.runOnUIThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        interestsProgressBar.setVisibility(View.GONE);
                        setData();
                    }
                });
            }
        });
    }

    /**
     * Required by ChangeEmailClickedListener. It does nothing here, because the email row only
     * shows a message.
     */
    @Override
    public void changeEmail(final String email) {
    }

    /**
     * Shows the cannot-change-email text as an error dialog. Nothing is shown while the fragment
     * is stopped.
     */
    private void showChangeEmailDialog() {
        if (!stopped) {
            getFragmentManager().beginTransaction().add(ErrorDialogFragment.newInstance(getString(R.string.cant_change_email)), "com.syvavia.eko.ERROR_DIALOG").commit();
        }
    }

    private void clickAvatarEdit() {
        // Passes this fragment and the ForAvatar code. onActivityResult matches that code to
        // choose the avatar branch.
        CameraGalleryDialogFragment cameraGalleryDialogFragment = CameraGalleryDialogFragment.newInstance(null, this, ImageRequestCode.ForAvatar);
        cameraGalleryDialogFragment.show(getFragmentManager(), "com.syvavia.eko.CAMERA_GALLERY_DIALOG");
    }

    /**
     * While saving, the spinner shows and the camera icon hides, and the reverse when not saving.
     * INVISIBLE keeps each view's space in the layout, so the toggle does not shift the header.
     */
    private void setAvatarSavingState(boolean saving) {
        avatarSavingIndicator.setVisibility(saving ? View.VISIBLE : View.INVISIBLE);
        avatarCameraIcon.setVisibility(saving ? View.INVISIBLE : View.VISIBLE);
    }

    private void clickCoverPhotoEdit() {
        // Same as clickAvatarEdit, but with the ForCoverPhoto code, so the result lands in the
        // cover branch.
        CameraGalleryDialogFragment cameraGalleryDialogFragment = CameraGalleryDialogFragment.newInstance(null, this, ImageRequestCode.ForCoverPhoto);
        cameraGalleryDialogFragment.show(getFragmentManager(), "com.syvavia.eko.CAMERA_GALLERY_DIALOG");
    }

    private void setCoverPhotoSavingState(boolean saving) {
        coverPhotoSavingIndicator.setVisibility(saving ? View.VISIBLE : View.INVISIBLE);
        coverPhotoCameraIcon.setVisibility(saving ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Marks everything as read only when the user confirms the dialog. Declining does nothing.
     */
    private void clearNotifications() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(new ConfirmDialogFragment.ConfirmDialogCallback() {
            @Override
            public void run() {
                if (doConfirm) {
                    AccountManager.getInstance().markAllAsRead();
                }
            }
        }, getString(R.string.clear_unreads_dialog_title));

        dialog.show(getFragmentManager(), "com.syvavia.eko.ConfirmDialog");
    }

    /**
     * Opens the general discussion thread of the first locally stored group whose type is
     * "support". If that group or its thread is missing, the tap does nothing.
     */
    private void navigateHelpThread() {
        GroupDB groupDB = realm.where(GroupDB.class)
                .equalTo("type", "support")
                .findFirst();

        if (groupDB != null) {
            ThreadDB threadDB = Group.getGeneralDiscussionThread(realm, groupDB.get_id());

            if (threadDB != null) {
                Intent intent = new Intent(getActivity(), ThreadActivity.class);
                intent.putExtra("com.syvavia.eko.THREAD_ID", threadDB.get_id());
                startActivity(intent);
            }
        }
    }

    /**
     * Logs out through AccountManager, passing the host activity, only after the user confirms.
     */
    private void logout() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(new ConfirmDialogFragment.ConfirmDialogCallback() {
            @Override
            public void run() {
                if (doConfirm) {
                    AccountManager.getInstance().logout(getActivity());
                }
            }
        }, getString(R.string.logout_dialog_title), getString(R.string.logout));

        dialog.show(getFragmentManager(), "com.syvavia.eko.ConfirmDialog");
    }

    /**
     * Reselecting the tab scrolls the page back to the top.
     */
    @Override
    public boolean onTabReselect() {
        scrollView.smoothScrollTo(0, 0);
        return false;
    }

    /**
     * Records the screen view each time the tab is selected, as onStart does. With commendations
     * enabled, it shows the recent commendations dialog when at least one is unread.
     */
    @Override
    public void onTabSelect() {
        Analytics.getInstance().sendScreen(SCREEN_LABEL);

        if (Eko.COMMEND) {
            if (Commendation.unreads(realm).size() > 0) {
                RecentCommendationsDialogFragment.showInstance(getFragmentManager());
            }
        }
    }


}
