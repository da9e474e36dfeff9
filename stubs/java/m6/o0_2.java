// Stand-in for Firebase Auth internals (obfuscated OAuthCredential).
package m6;

import com.google.android.gms.internal.firebase_auth_api.zzxv;

public class o0_2 extends d_2 {
    public String a, b, c, e, f, g;
    public zzxv d;
}
