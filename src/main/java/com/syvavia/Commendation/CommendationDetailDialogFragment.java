/*
 * Shows one commendation in a dialog with no title: sender and receiver avatars and short names,
 * creation time, message and sticker image. startInstance passes the commendation id in the
 * arguments, and onCreateView reads it back and looks the record up in a Realm. That Realm is
 * opened in onCreate and closed in onDestroy, so the lookup and the model objects live between
 * those two calls. When no record matches the id, only the layout and the dismiss control are set
 * up. The sticker is loaded from bundled assets first and, if that fails, from the URL for the
 * same path.
 */
package com.syvavia.Commendation;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Commendation;
import com.syvavia.Models.CommendationDB;
import com.syvavia.Models.User;
import com.syvavia.Sticker.StickerUtils;
import com.syvavia.UserProfile.UserProfileActivity;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.DateFormatter;
import com.syvavia.eko.Utils.DisplayOptions;
import com.syvavia.eko.Utils.WindowSize;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;

public class CommendationDetailDialogFragment extends DialogFragment {
    private static final String TAG = CommendationDetailDialogFragment.class.getSimpleName();
    /**
     * Tag for the fragment manager, formed by joining the package text and the class name with no
     * separator.
     */
    private static final String FRAG_TAG = "com.syvavia.eko" + CommendationDetailDialogFragment.class.getSimpleName();

    Realm realm;
    View stickerAvatarContainer;

    ImageView senderAvatar;
    TextView senderName;

    ImageView receiverAvatar;
    TextView receiverName;

    TextView time;
    TextView message;

    ImageView sticker;
    ProgressBar progressBar;

    /**
     * With a null manager this does nothing and no dialog is shown.
     */
    public static void startInstance(String commendationId, FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            CommendationDetailDialogFragment fragment = new CommendationDetailDialogFragment();
            Bundle args = new Bundle();
            args.putString("com.syvavia.eko.COMMEND_ID", commendationId);
            fragment.setArguments(args);
            fragment.show(fragmentManager, FRAG_TAG);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here rather than in onCreateView so one instance serves the whole fragment and is
        // closed in onDestroy.
        realm = RealmLogger.getRealmInstance();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which is why it is the first step in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null parent, so no container's layout params are applied to the layout's
        // root.
        View rootView = inflater.inflate(R.layout.fragment_commendation_detail_dialog, null);

        String commendationId = getArguments().getString("com.syvavia.eko.COMMEND_ID");

        final CommendationDB commendationDB = Commendation.findById(realm, commendationId);
        stickerAvatarContainer = rootView.findViewById(R.id.stickerAvatarContainer);
        // The container's height is set from the activity's window size before the view is laid
        // out.
        stickerAvatarContainer.getLayoutParams().height = WindowSize.getCommendationInThreadHeight(getActivity());

        senderAvatar = (RoundedImageView) rootView.findViewById(R.id.senderAvatar);
        senderName = (TextView) rootView.findViewById(R.id.senderName);

        receiverAvatar = (RoundedImageView) rootView.findViewById(R.id.receiverAvatar);
        receiverName = (TextView) rootView.findViewById(R.id.receiverName);

        sticker = (ImageView) rootView.findViewById(R.id.sticker);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        time = (TextView) rootView.findViewById(R.id.time);
        message = (TextView) rootView.findViewById(R.id.message);

        View dismiss = rootView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // If the record is missing, names, time, message and images stay unset, but the dismiss
        // button still works.
        if (commendationDB != null) {
            Commendation c = new Commendation(realm, commendationDB);

            final User sender = c.sender();
            User receiver = c.receiver();

            ImageLoader.getInstance().displayImage(sender.db.getAvatar(), senderAvatar, DisplayOptions.userChatRow());
            senderAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the sender's avatar opens a profile, using the id read through the
                    // final sender reference captured by this listener.
                    UserProfileActivity.startInstance(getActivity(), sender.db.get_id());
                }
            });
            senderName.setText(sender.shortName());

            ImageLoader.getInstance().displayImage(receiver.db.getAvatar(), receiverAvatar, DisplayOptions.userChatRow());
            receiverName.setText(receiver.shortName());

            StringBuilder formattedType = new StringBuilder(c.db.getType());
            formattedType.setCharAt(0, Character.toUpperCase(formattedType.charAt(0)));

            time.setText(DateFormatter.formatFullDateTime(c.db.getCreated()));
            message.setText(commendationDB.getMessage());
            // Kept in a final local so the failure listener can retry with the same path.
            final String commendationSticker = c.db.getSticker();
            // Falls back to downloading the sticker when it is not among the bundled assets
            ImageLoader.getInstance().displayImage(StickerUtils.AssetUriForPath(commendationSticker), sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                    // The second attempt loads the same path by URL. The spinner appears only for
                    // this download and is hidden when it ends.
                    ImageLoader.getInstance().displayImage(StickerUtils.URLForPath(commendationSticker), sticker, DisplayOptions.stickerOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Hides the spinner once the bundled asset finishes loading.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RealmLogger.closeRealm(realm);
    }
}
