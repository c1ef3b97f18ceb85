/*
 * Signs the user in or up through AccountManager, then opens Home, or the tutorial the first time.
 * A stored token skips the form entirely. Both buttons first check that email and password are
 * filled, and they share one callback. That callback shows the error text, or on success starts
 * the next screen and finishes this one.
 */
package com.syvavia.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvavia.App.AccountManager;
import com.syvavia.Home.HomeActivity;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.CallbackWithError;

/**
 * The launcher: signs in with email and password, or signs up with a name too.
 */
public class RegisterLoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;
    private EditText firstname;
    private EditText lastname;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored session goes straight on; AppManager resumes it.
        if (AccountManager.getInstance().getToken() != null) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            // Returning here skips setContentView and the view lookups, since the activity is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_register_login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        firstname = (EditText) findViewById(R.id.firstname);
        lastname = (EditText) findViewById(R.id.lastname);
        message = (TextView) findViewById(R.id.message);

        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFilled()) {
                    AccountManager.getInstance().login(email.getText().toString(), password.getText().toString(), signedIn);
                }
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFilled()) {
                    // The name fields are not checked here; they are sent even when empty.
                    AccountManager.getInstance().register(email.getText().toString(), password.getText().toString(),
                            firstname.getText().toString(), lastname.getText().toString(), signedIn);
                }
            }
        });
    }

    // Nothing is sent without an email and a password.
    private boolean checkFilled() {
        boolean filled = !TextUtils.isEmpty(email.getText()) && !TextUtils.isEmpty(password.getText());
        // A successful check clears any earlier warning, so an old warning does not stay on
        // screen.
        message.setText(filled ? "" : getString(R.string.email_and_password_needed));
        return filled;
    }

    /**
     * One callback object serves both sign-in and sign-up.
     */
    private final CallbackWithError signedIn = new CallbackWithError() {
        @Override
        public void run(boolean success, String error) {
            message.setText(success ? "" : error);
            if (success) {
                // The tutorial shows once, after the first sign-in.
                boolean showedTutorial = getSharedPreferences("Eko.sharedPreferences", Context.MODE_PRIVATE)
                        .getBoolean(TutorialActivity.SHARED_PREF_ALREADY_SHOWED_TUTORIAL, false);
                // As from Settings, the tutorial is not kept once it has opened Home.
                startActivity(new Intent(RegisterLoginActivity.this, showedTutorial ? HomeActivity.class : TutorialActivity.class)
                        .addFlags(showedTutorial ? 0 : Intent.FLAG_ACTIVITY_NO_HISTORY));
                // Finishing removes the form from the back stack, so Back from Home or the
                // tutorial does not return to it.
                finish();
            }
        }
    };
}
