// Stand-in for Firebase Auth internals (obfuscated GoogleAuthCredential): id token, access token.
package m6;

public class t_2 extends d_2 {
    public String a;
    public String b;
}
