// Stand-in for Firebase Authentication's FirebaseUser: one account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String email;
    final List<String> providers = new ArrayList<>();
    String password;
    boolean verified;
    boolean verificationSent;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    /**
     * Sends no email in this stub, unlike Firebase; it only sets a flag.
     */
    public Task<Void> sendEmailVerification() {
        verificationSent = true;
        return Tasks.forResult(null);
    }

    public Task<Void> reload() {
        synchronized (FirebaseAuth.class) {
            if (FirebaseAuth.accounts.get(email) != this) return Tasks.forException(new IllegalStateException("The user account has been deleted."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }
}
