// Stand-in for Firebase Auth internals (obfuscated PlayGamesAuthCredential): server auth code.
package m6;

public class a0_2 extends d_2 {
    public String a;
}
