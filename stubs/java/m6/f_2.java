// Stand-in for Firebase Auth internals (obfuscated FacebookAuthCredential): access token.
package m6;

public class f_2 extends d_2 {
    public String a;
}
