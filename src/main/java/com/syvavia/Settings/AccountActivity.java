/*
 * Shows the signed-in user's full name and opens the name and password dialogs from their rows.
 * One Realm is opened in onCreate, used by every name lookup, and closed in onDestroy. The name
 * dialog reports back through nameChanged, which reloads the name from Realm; the password dialog
 * gets no callback.
 */
package com.syvavia.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syvavia.App.RealmLogger;
import com.syvavia.Models.Account;
import com.syvavia.Models.User;
import com.syvavia.Models.UserDB;
import com.syvavia.eko.R;

import io.realm.Realm;

public class AccountActivity
		extends AppCompatActivity
		implements ChangeNameDialogFragment.NameChangedListener {

	private static final String TAG = "Account";
	private static final String SCREEN_LABEL = "Account";

    /**
     * Opened in onCreate and closed only in onDestroy, so any lookup after onDestroy would use a
     * closed Realm.
     */
    private Realm realm;
	private TextView name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account);

        realm = RealmLogger.getRealmInstance();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.my_account);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);

		name = (TextView) findViewById(R.id.name);

		findViewById(R.id.nameContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showChangeNameDialog();
			}
		});

		findViewById(R.id.passwordContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showChangePasswordDialog();
			}
		});

		setUser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        RealmLogger.closeRealm(realm);
	}

	/**
	 * Reads the user linked to the stored account; if there is none, the name view keeps whatever
	 * it already shows.
	 */
	private void setUser() {
		UserDB me = Account.getAccount(realm).db.getUser();
		if (me != null) {
			name.setText(new User(realm, me).fullName());
		}
	}

	private void showChangeNameDialog() {
		ChangeNameDialogFragment changeNameDialogFragment = new ChangeNameDialogFragment();
		changeNameDialogFragment.setDelegate(this);
		changeNameDialogFragment.show(getFragmentManager(), "changeName");
	}

	private void showChangePasswordDialog() {
		ChangePasswordDialogFragment changePasswordDialogFragment =
				new ChangePasswordDialogFragment();
		changePasswordDialogFragment.show(getFragmentManager(), "changePwd");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's navigation icon acts the same as the Back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void nameChanged() {
		setUser();
	}
}
