// Stand-in for Firebase Auth internals (obfuscated AuthCredential).
package m6;

public abstract class d_2 {
}
