// Stand-in for Firebase Auth internals (verify-assertion request built from a credential).
package com.google.android.gms.internal.firebase_auth_api;

public class zzxv {
    public zzxv(String idToken, String accessToken, String providerId, String requestUri, String secret, String authCode, String tenantId, String pendingToken, String nonce) {
    }
}
