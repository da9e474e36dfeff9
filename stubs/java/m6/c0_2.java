// Stand-in for Firebase Auth internals (obfuscated TwitterAuthCredential): token, secret.
package m6;

public class c0_2 extends d_2 {
    public String a;
    public String b;
}
