// Stand-in for Firebase Auth internals (obfuscated GithubAuthCredential): token.
package m6;

public class s_2 extends d_2 {
    public String a;
}
