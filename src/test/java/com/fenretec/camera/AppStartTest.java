package com.fenretec.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenretec.camera.activity.LoadingActivity;
import com.fenretec.camera.activity.PresentationActivity;
import com.fenretec.camera.activity.signin.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: opens the launcher as a user would and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartRoutesThroughSignInToTheSlides() throws Exception {
        Host.startServer();
        // Signing out makes this a first start, whatever earlier tests in the run left signed in.
        FirebaseAuth.getInstance().signOut();
        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("Screen: " + Host.describe(screen));
        screen = Host.next(20000);
        System.out.println("Screen: " + Host.describe(screen));
        assertEquals(SignInActivity.class, screen.getClass());
        // No input is given on the sign-in screen, so it must move on to the slides by itself
        // within 20 seconds.
        screen = Host.next(20000);
        System.out.println("Screen: " + Host.describe(screen));
        assertEquals(PresentationActivity.class, screen.getClass());
    }
}
