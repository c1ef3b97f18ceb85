/*
 * Turns incoming push payloads into a single system notification, saving any thread or group they
 * carry to Realm first. onReceive parses the JSON, branches on its type to update the database and
 * build the back stack of screens the notification opens, then builds one notification under a
 * fixed id. Alerts for message pushes pile up per thread in the static map `threads`, and
 * buildInboxStyle reads that map to show either one thread's recent lines or one line per thread.
 * A static flag, reset by a delayed main-looper task, silences repeat notifications that arrive
 * within five seconds.
 */
package com.syvavia.Receivers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import com.syvavia.App.CurrentResumedThread;
import com.syvavia.App.RealmLogger;
import com.syvavia.Group.GroupActivity;
import com.syvavia.Home.HomeActivity;
import com.syvavia.Models.Group;
import com.syvavia.Models.GroupDB;
import com.syvavia.Models.Message;
import com.syvavia.Models.Thread;
import com.syvavia.Models.ThreadDB;
import com.syvavia.Thread.ThreadActivity;
import com.syvavia.eko.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParsePushBroadcastReceiver;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {
	private static final String TAG = "NotificationReceiver";

	/**
	 * Keys and type values read from the push's JSON payload.
	 */
	private static final String ALERT = "alert";
	private static final String THREAD_DATA = "threadData";
	private static final String GROUP_DATA = "groupData";
	private static final String TYPE = "type";
	private static final String TYPE_NEW_GROUP = "NEW_GROUP";
	private static final String TYPE_NEW_THREAD = "NEW_THREAD";
	private static final String TYPE_NEW_MESSAGE = "NEW_MESSAGE";
	private static final String TYPE_COMMENDATION = "COMMENDATION";
	/**
	 * Every notification uses this one id, so each new one replaces the last; this is why the
	 * inbox style sums up all pending threads instead of showing one push.
	 */
	private static final int NOTIF_ID = 1;
	/**
	 * Thread id to that thread's alert texts in arrival order; kept across pushes until
	 * clearThreads empties it.
	 */
	private static HashMap<String, ArrayList<String>> threads = new HashMap<String, ArrayList<String>>();
	private static final int VIBRATION_THROTTLE_PERIOD_MILLIS = 5 * 1000;
	/**
	 * Set after each notification and cleared by a task posted to the main looper; while it is
	 * set, new notifications get no default sound, vibration or lights.
	 */
	private static volatile boolean vibrationThrottled = false;

	/**
	 * Returns the alert list for a thread id, first creating and storing an empty list, so callers
	 * can always append to the result.
	 */
	private static ArrayList<String> ThreadForThreadId(String tid) {
		ArrayList<String> thread;
		if (threads.containsKey(tid)) {
			thread = threads.get(tid);
		} else {
			thread = new ArrayList<String>();
			threads.put(tid, thread);
		}
		return thread;
	}

	/**
	 * Empties the alert history, so the next notification's inbox style starts with no earlier
	 * lines.
	 */
	public static void clearThreads() {
		threads.clear();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String channel = intent.getExtras().getString("com.parse.Channel");
		// The payload arrives as a JSON string in the extras; if it does not parse, the push is
		// dropped without a notification.
		String data = intent.getExtras().getString("com.parse.Data");
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		Log.d(TAG, "got action " + action + " on channel " + channel);

		// optString gives an empty string when the key is missing, so a push with no alert text
		// never shows a notification.
		String alert = jsonData.optString(ALERT);

		if (alert == null || alert.length() == 0)
			return;

		final Intent homeIntent = new Intent(context, HomeActivity.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		String notificationTitle = "New message from Eko";

		String type = jsonData.optString(TYPE);

		final PendingIntent pendingIntent;
		// Home always comes first, so it ends up at the bottom of the back stack under any group
		// or thread screens added below.
		List<Intent> intents = new ArrayList<Intent>() {{
			add(homeIntent);
		}};

		Bitmap largeIcon = null;

		// A missing or unknown type gives an empty or unmatched string and falls to the default
		// branch, which only opens home.
		switch (type) {
			case TYPE_NEW_MESSAGE:
				JSONObject threadJson;
				try {
					threadJson = jsonData.getJSONObject(THREAD_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				// The Realm stays open after the commit because intentsForThread looks up the
				// group through it; each branch closes it before leaving.
				Realm realm = RealmLogger.getRealmInstance();
				realm.beginTransaction();
				Thread thread = Thread.createOrUpdate(realm, threadJson);
				realm.commitTransaction();
				String threadId = thread.db.get_id();

				// The thread is still saved, but its alert is not added to the history and nothing
				// is shown.
				if (threadId.equals(CurrentResumedThread.getInstance().getThreadId())) {
					// No notification for a new message because we're already in that thread
					RealmLogger.closeRealm(realm);
					return;
				}

				notificationTitle = thread.db.getName();
				ArrayList<String> threadPushData = ThreadForThreadId(threadId);
				threadPushData.add(alert);

				Message message = thread.getLastMessage();
				if( message != null) {
					String avatarURL = message.getUser().db.getAvatar();
					largeIcon = loadImage(avatarURL, context);
				}

				// With a known group this yields home, group, thread, so the thread screen opens
				// on top and Back returns to the group, then home.
				intents.addAll(intentsForThread(realm, thread, context));
				pendingIntent = PendingIntent.getActivities(
					context, 0, intents.toArray(new Intent[intents.size()]), PendingIntent.FLAG_CANCEL_CURRENT
				);
				RealmLogger.closeRealm(realm);
				break;

			case TYPE_NEW_THREAD:
				threadJson = null;
				try {
					threadJson = jsonData.getJSONObject(THREAD_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				realm = RealmLogger.getRealmInstance();
				realm.beginTransaction();
				thread = Thread.createOrUpdate(realm, threadJson);

				realm.commitTransaction();
				notificationTitle = context.getResources().getString(R.string.new_topic);
				// New-thread pushes use the avatar of the thread's own user, not that of a message
				// sender.
				largeIcon = loadImage(thread.getUser().db.getAvatar(), context);

				intents.addAll(intentsForThread(realm, thread, context));
				pendingIntent = PendingIntent.getActivities(
					context, 0, intents.toArray(new Intent[intents.size()]), PendingIntent.FLAG_CANCEL_CURRENT
				);
				RealmLogger.closeRealm(realm);
				break;

			case TYPE_NEW_GROUP:
				JSONObject groupJson;
				try {
					groupJson = jsonData.getJSONObject(GROUP_DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				realm = RealmLogger.getRealmInstance();
				realm.beginTransaction();
				Group group = Group.createOrUpdate(realm, groupJson);
				realm.commitTransaction();
				notificationTitle = context.getResources().getString(R.string.new_group);

				intents.addAll(intentsForGroup(group, context));
				pendingIntent = PendingIntent.getActivities(
					context, 0, intents.toArray(new Intent[intents.size()]), PendingIntent.FLAG_CANCEL_CURRENT);
				RealmLogger.closeRealm(realm);
				break;

			// Commendations only change the title and then fall through to the default branch,
			// which opens home.
			case TYPE_COMMENDATION:
				notificationTitle = context.getString(R.string.new_commendation);
			default:
				pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				break;
		}

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.ic_notification)
			.setLargeIcon(largeIcon)
			.setContentTitle(notificationTitle)
			.setContentText(alert)
			.setContentIntent(pendingIntent)
			.setDeleteIntent(getDeleteIntent(context))
			.setStyle(buildInboxStyle(context.getResources()));

		if (vibrationThrottled) {
			// Default sound, vibration and lights are not set here either, so a throttled
			// notification updates silently.
			mBuilder.setVibrate(null);
		} else {
			// Use default sound, vibration and lights
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
		}

		final Notification notification = mBuilder.build();
		final NotificationManagerCompat mNotificationManager =
				NotificationManagerCompat.from(context);
		mNotificationManager.notify(NOTIF_ID, notification);
		// Each delivery posts its own reset, so the earliest pending one wins: pushes at 0 s and 3
		// s clear the flag at 5 s, and a push at 6 s alerts again.
		vibrationThrottled = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				vibrationThrottled = false;
			}
		}, VIBRATION_THROTTLE_PERIOD_MILLIS);
	}

	private PendingIntent getDeleteIntent(Context context) {
		Intent deleteIntent = new Intent(context, NotificationCancelledReceiver.class);
		deleteIntent.setAction("notif_cancelled");
		return PendingIntent.getBroadcast(context, 0, deleteIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Builds the thread screen intent and, if the thread's group is found in Realm, puts the group
	 * screen before it; a missing group leaves just the thread screen.
	 */
	private List<Intent> intentsForThread(Realm realm, Thread thread, Context context) {
		List<Intent> ret = new ArrayList<>();

		Intent threadIntent = new Intent(context, ThreadActivity.class);
		threadIntent.putExtra("com.syvavia.eko.THREAD_ID",
				thread.db.get_id());
		ret.add(threadIntent);

		// Put the parent group below the thread in the back stack
		GroupDB groupDB = Group.findById(realm, thread.db.getGid());
		if (groupDB != null) {
			Intent groupIntent = new Intent(context, GroupActivity.class);
			groupIntent.putExtra("com.syvavia.eko.GROUP_ID", groupDB.get_id());
			ret.add(0, groupIntent);
		}
		return ret;
	}

	private List<Intent> intentsForGroup(Group group, Context context) {
		final Intent groupIntent = new Intent(context, GroupActivity.class);
		groupIntent.putExtra("com.syvavia.eko.GROUP_ID", group.db.get_id());

		return new ArrayList<Intent>(){{
			add(groupIntent);
		}};
	}

	private NotificationCompat.InboxStyle buildInboxStyle(Resources resources) {
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
		if (threads.size() == 0) {
			style = null;
		} else if (threads.size() == 1) {
			for (String s : threads.keySet()) {
				ArrayList<String> thread = threads.get(s);
				int startIndex = 0;
				if (thread.size() > 7) {
					startIndex = thread.size() - 7;
					style.setSummaryText(String.format(
							resources.getString(R.string.new_messages),
							thread.size()));
				}

				for( int i = startIndex; i < thread.size(); i++ ){
					String message = thread.get(i);
					style.addLine(message);
				}
			}
		} else {
			// With several threads each non-empty one gives a single line, its name in bold plus
			// its latest alert; threads holding 3 and 2 alerts give a title built from 5 messages
			// and 2 topics.
			int threadCount = threads.size();
			int messageCount = 0;
			Realm realm = RealmLogger.getRealmInstance();

			for (String s : threads.keySet()) {
				ArrayList<String> thread = threads.get(s);
				if (thread == null || thread.size() == 0)
					continue;

				messageCount += thread.size();

				ThreadDB threadDB = Thread.findById(realm, s);
				if (thread.size() != 0) {
					String threadName = threadDB.getName();
					String latestThreadMessage = thread.get(thread.size() - 1);
					style.addLine(applyStyle(threadName, latestThreadMessage));
				}
			}
			RealmLogger.closeRealm(realm);

			style.setBigContentTitle(String.format(
					resources.getString(R.string.new_messages_in_topics), messageCount,
					threadCount));
		}
		return style;
	}

	/**
	 * For name "General" and message "hi" this gives "General  hi" with characters 0 to 7 in bold.
	 */
	private CharSequence applyStyle(String threadName, String threadMessage) {
		SpannableString string = new SpannableString(threadName + "  " + threadMessage);
		string.setSpan(new StyleSpan(Typeface.BOLD), 0, threadName.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return string;
	}

	/**
	 * Loads the image synchronously on the calling thread and scales it to the platform's large
	 * icon size; if loading fails it returns null and the notification has no large icon.
	 */
	private Bitmap loadImage(String url, Context context) {
		int imageHeight = context.getResources().getDimensionPixelOffset(android.R.dimen.notification_large_icon_height);
		int imageWidth  = context.getResources().getDimensionPixelOffset(android.R.dimen.notification_large_icon_width);
		Bitmap image = ImageLoader.getInstance().loadImageSync(url);
		if (image != null) {
			image = Bitmap.createScaledBitmap(image, imageWidth, imageHeight, true);
		}
		return image;
	}
}
