/*
 * Drives the sign-up and sign-in screen under Robolectric against the test server. open builds a
 * fresh activity for each test. submit types into the fields and taps a button. The test then
 * reads either the message text view, when the screen stays, or the intent started when the
 * activity finishes, through next. What carries from one screen to the next is the account
 * manager's token and the tutorial flag in shared preferences. Those decide whether a finished
 * sign-in leads to the tutorial or straight to Home.
 */
package com.syvavia.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syvavia.App.AccountManager;
import com.syvavia.Home.HomeActivity;
import com.syvavia.TestServer;
import com.syvavia.eko.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginActivityTest {
    private ActivityController<RegisterLoginActivity> screen;
    private RegisterLoginActivity activity;

    @Before
    public void open() {
        TestServer.start();
        // setup runs create, start and resume, so the views exist before submit looks them up.
        screen = Robolectric.buildActivity(RegisterLoginActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void close() {
        // Runs the lifecycle back down so the next test's activity does not share this one's
        // state.
        screen.pause().stop().destroy();
    }

    /** Fills the fields in the layout's order (email, password, first and last name) and taps the button. */
    private void submit(int button, String... values) {
        int[] fields = {R.id.email, R.id.password, R.id.firstname, R.id.lastname};
        // Only as many fields as values are filled. One value sets just the email and leaves the
        // password empty. More than four values would run past the array.
        for (int i = 0; i < values.length; i++) ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        activity.findViewById(button).performClick();
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    /** Waits until the activity goes on; the intent it started. */
    private static Intent next(Activity activity) {
        // The server answers asynchronously, so the started intent is read only once the activity
        // is finishing. Read any earlier, it could still be null.
        TestServer.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    // J1, J3: without a password nothing is sent; the first sign-up shows the tutorial, whose four
    // pages lead Home and which is not kept under it
    @Test
    public void signUpThenTutorial() {
        // nanoTime makes each address new, so a repeated run against the same server does not hit
        // an existing account.
        submit(R.id.signUp, "una" + System.nanoTime() + "@example.com");
        assertEquals(activity.getString(R.string.email_and_password_needed), message());
        // A null token shows that the incomplete form neither registered nor signed in.
        assertNull(AccountManager.getInstance().getToken());

        submit(R.id.signUp, "una" + System.nanoTime() + "@example.com", "secret1", "Una", "Lee");
        Intent shown = next(activity);
        // Masking leaves only the NO_HISTORY bit, so the check holds whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, shown.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY); // Back from Home leaves
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, shown).setup();
        TextView button = (TextView) tutorial.get().findViewById(R.id.nextButton);
        // Three taps move through the first three of the four pages. Idling the main looper runs
        // posted view updates, so the label shows the last page's text before it is asserted.
        for (int page = 0; page < 3; page++) button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.get_started), button.getText().toString());
        button.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutorial.get()).getNextStartedActivity().getComponent().getClassName());
        // The fourth tap sets this flag, which is the same key the sign-in test sets by hand to
        // skip the tutorial.
        assertTrue(activity.getSharedPreferences("Eko.sharedPreferences", 0).getBoolean(TutorialActivity.SHARED_PREF_ALREADY_SHOWED_TUTORIAL, false));
        tutorial.pause().stop().destroy();
    }

    // J2: a wrong password shows the server's sentence; the right one goes Home once the tutorial
    // was seen; the next start goes straight Home
    @Test
    public void signInThenStaySignedIn() throws Exception {
        String email = "vic" + System.nanoTime() + "@example.com";
        // Registers straight on the server, so the UI only has to sign in.
        TestServer.call("account.register", new JSONObject().put("email", email).put("password", "secret1"));
        // commit writes synchronously, so the flag is in place before the sign-in reply is
        // handled.
        activity.getSharedPreferences("Eko.sharedPreferences", 0).edit()
                .putBoolean(TutorialActivity.SHARED_PREF_ALREADY_SHOWED_TUTORIAL, true).commit();
        submit(R.id.signIn, email, "wrong1");
        // The error text arrives with the server reply, so the test waits for the message view to
        // fill.
        TestServer.waitFor(() -> !message().isEmpty());
        assertEquals("The email or password is incorrect.", message());

        submit(R.id.signIn, email, "secret1");
        assertEquals(HomeActivity.class.getName(), next(activity).getComponent().getClassName());
        // A new screen with the token already stored finishes on its own and starts Home without
        // any input.
        ActivityController<RegisterLoginActivity> again = Robolectric.buildActivity(RegisterLoginActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), next(again.get()).getComponent().getClassName());
        again.pause().stop().destroy();
    }
}
