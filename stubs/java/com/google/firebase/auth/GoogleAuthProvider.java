// Stand-in for Firebase Authentication's GoogleAuthProvider: a credential from a Google id token.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The access token is dropped here; Firebase keeps both tokens.
        return new AuthCredential("google.com", idToken);
    }
}
