package com.fenretec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import app.device.PreferencesHelper;
import app.device.SignOutListener;

import com.fenretec.camera.activity.ChooseActivity;
import com.fenretec.camera.activity.LoadingActivity;
import com.fenretec.camera.activity.PresentationActivity;
import com.fenretec.camera.activity.camera.CameraNoViewActivity;
import com.fenretec.camera.activity.signin.SignInActivity;
import com.fenretec.camera.activity.signin.SigninWithEmailStep1Activity;
import com.fenretec.camera.activity.signin.SigninWithEmailStep2LoginActivity;
import com.fenretec.camera.activity.signin.SigninWithEmailStep2NewAccountActivity;
import com.fenretec.camera.activity.signin.SigninWithEmailStep3NewAccountActivity;
import com.fenretec.camera.activity.signin.SigninWithEmailStep4CheckEmailActivity;
import com.fenretec.camera.activity.viewer.ListCameraActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

/** Start routing, Google and e-mail sign-in, choosing the role, sign-out, onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        app = RuntimeEnvironment.getApplication();
        // Sign-in state is static, so each test starts signed out.
        FirebaseAuth.getInstance().signOut();
        // Marks onboarding as shown so LoadingActivity skips it; the slide test clears this.
        app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit().putBoolean("presentationShown", true).apply();
    }

    private static Intent nextIntent() {
        return Host.nextIntent(20000);
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checks the routed target first, so a routing change fails here instead of opening the
        // wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent launch() {
        // LoadingActivity only routes; the intent it starts names the screen for the current
        // state.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        return nextIntent();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String email() {
        // A random 8-character prefix keeps accounts from separate tests on the same server apart.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    @Test
    public void goOnTheLastSlideReturnsToSignIn() {
        app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).edit().clear().apply();
        PresentationActivity slides = Robolectric.buildActivity(PresentationActivity.class).setup().get();
        ViewPager2 pager = slides.findViewById(R.id.view_pager_presentation);
        // Index 2 is the slide with button_go. No smooth scroll, so the page switches at once.
        pager.setCurrentItem(2, false);
        // The page's views are bound after the switch, so the button is polled for.
        Host.waitFor(() -> slides.findViewById(R.id.button_go) != null && slides.findViewById(R.id.button_go).isShown(), 5000);
        slides.findViewById(R.id.button_go).performClick();
        assertTrue(slides.isFinishing());
        assertTrue(app.getSharedPreferences("mitchCamera", Context.MODE_PRIVATE).getBoolean("presentationShown", false));
    }

    @Test
    public void newEmailUserBecomesViewerAndRelaunchGoesToList() {
        String email = email();
        SignInActivity signIn = open(launch(), SignInActivity.class);
        signIn.findViewById(R.id.button_email_sign_in).performClick();
        SigninWithEmailStep1Activity step1 = open(nextIntent(), SigninWithEmailStep1Activity.class);
        // Both an empty and a malformed address must leave an error on the field.
        step1.findViewById(R.id.button_email_next).performClick();
        assertNotNull(((EditText) step1.findViewById(R.id.edit_text_email)).getError());
        type(step1, R.id.edit_text_email, "not-an-email");
        step1.findViewById(R.id.button_email_next).performClick();
        assertNotNull(((EditText) step1.findViewById(R.id.edit_text_email)).getError());
        type(step1, R.id.edit_text_email, email);
        step1.findViewById(R.id.button_email_next).performClick();
        SigninWithEmailStep2NewAccountActivity step2 = open(nextIntent(), SigninWithEmailStep2NewAccountActivity.class);
        // "short" is rejected; "secret-password" passes.
        type(step2, R.id.edit_text_password, "short");
        step2.findViewById(R.id.button_password_next).performClick();
        assertNotNull(((EditText) step2.findViewById(R.id.edit_text_password)).getError());
        type(step2, R.id.edit_text_password, "secret-password");
        step2.findViewById(R.id.button_password_next).performClick();
        SigninWithEmailStep3NewAccountActivity step3 = open(nextIntent(), SigninWithEmailStep3NewAccountActivity.class);
        type(step3, R.id.edit_text_username, "Alice");
        step3.findViewById(R.id.button_username_sign_in).performClick();
        SigninWithEmailStep4CheckEmailActivity step4 = open(nextIntent(), SigninWithEmailStep4CheckEmailActivity.class);
        // The account must be saved before the check-email button can act.
        Host.waitFor(() -> PreferencesHelper.INSTANCE.getUser(app) != null, 20000);
        // Until the address is confirmed, the button starts nothing.
        step4.findViewById(R.id.button_check_email_sign_in).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        FirebaseAuth.confirmEmail(email);
        step4.findViewById(R.id.button_check_email_sign_in).performClick();
        ChooseActivity choose = open(nextIntent(), ChooseActivity.class);
        choose.findViewById(R.id.button_choose_viewer).performClick();
        assertEquals(ListCameraActivity.class.getName(), nextIntent().getComponent().getClassName());
        // A relaunch after choosing viewer goes straight to the camera list.
        assertEquals(ListCameraActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void knownEmailGoesToPasswordStepWhichRefusesWrongPassword() {
        String email = email();
        // A verified account that already exists, then signed out, so step 1 routes to the login
        // step.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "right-password").getResult().getUser().sendEmailVerification();
        FirebaseAuth.confirmEmail(email);
        FirebaseAuth.getInstance().signOut();
        SigninWithEmailStep1Activity step1 = Robolectric.buildActivity(SigninWithEmailStep1Activity.class).setup().get();
        type(step1, R.id.edit_text_email, email);
        step1.findViewById(R.id.button_email_next).performClick();
        SigninWithEmailStep2LoginActivity login = open(nextIntent(), SigninWithEmailStep2LoginActivity.class);
        // An empty password sets an error.
        login.findViewById(R.id.button_password_sign_in).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.edit_text_password)).getError());
        type(login, R.id.edit_text_password, "wrong-password");
        login.findViewById(R.id.button_password_sign_in).performClick();
        // A wrong password starts no activity.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(login, R.id.edit_text_password, "right-password");
        login.findViewById(R.id.button_password_sign_in).performClick();
        assertEquals(ChooseActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void newGoogleUserBecomesCameraAndSignOutReturnsToSignIn() {
        GoogleSignIn.setAccount(new GoogleSignInAccount(email(), "Bob"));
        SignInActivity signIn = open(launch(), SignInActivity.class);
        signIn.findViewById(R.id.button_google_sign_in).performClick();
        Intent google = nextIntent();
        // Returns the Google intent as a successful result, the way the picker would.
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent());
        ChooseActivity choose = open(nextIntent(), ChooseActivity.class);
        choose.findViewById(R.id.button_choose_camera).performClick();
        assertEquals(CameraNoViewActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(CameraNoViewActivity.class.getName(), launch().getComponent().getClassName());

        boolean[] done = new boolean[1];
        // Passing null as the dialog is enough for the callback to fire and the user to be signed
        // out.
        new SignOutListener(false, choose, () -> done[0] = true).onClick(null, 0);
        assertTrue(done[0]);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), launch().getComponent().getClassName());
    }
}
