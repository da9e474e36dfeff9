// Stand-in for Firebase Authentication: e-mail and Google accounts kept in memory for the process; confirmEmail stands for following the verification link.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    static final Map<String, FirebaseUser> accounts = new LinkedHashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static synchronized void confirmEmail(String email) {
        FirebaseUser user = accounts.get(email);
        if (user != null && user.verificationSent) user.verified = true;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!valid(email)) return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        FirebaseUser user = accounts.get(email);
        return Tasks.forResult(new SignInMethodQueryResult(user == null ? Collections.emptyList() : new ArrayList<>(user.providers)));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!valid(email)) return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        if (password == null || password.length() < 6) return Tasks.forException(new IllegalArgumentException("The password is invalid."));
        if (accounts.containsKey(email)) return Tasks.forException(new IllegalStateException("The email address is already in use."));
        FirebaseUser user = new FirebaseUser(email);
        user.password = password;
        user.providers.add("password");
        accounts.put(email, user);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) return Tasks.forException(new IllegalStateException("There is no user record for this email."));
        if (user.password == null || !user.password.equals(password)) return Tasks.forException(new IllegalStateException("The password is invalid."));
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = credential.idToken;
        if (!valid(email)) return Tasks.forException(new IllegalArgumentException("Invalid credential."));
        FirebaseUser user = accounts.get(email);
        // Any well-formed e-mail token signs in, creating a verified account; Firebase verifies
        // the token.
        if (user == null) accounts.put(email, user = new FirebaseUser(email));
        if (!user.providers.contains(credential.provider)) user.providers.add(credential.provider);
        user.verified = true;
        return signedIn(user);
    }

    /**
     * Sends nothing; Firebase e-mails a reset link.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) return Tasks.forException(new IllegalStateException("There is no user record for this email."));
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        accounts.remove(user.getEmail());
        if (currentUser == user) currentUser = null;
        return Tasks.forResult(null);
    }

    /**
     * Tasks here return already complete; Firebase's finish later, after a server call.
     */
    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    private static boolean valid(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
