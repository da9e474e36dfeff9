// Stand-in for Google Sign-In's GoogleSignInAccount; its id token names the Google account for the Firebase stand-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        // The e-mail, not Google's signed token.
        return email;
    }
}
