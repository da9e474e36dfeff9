// Stand-in for ExoPlayer internals (obfuscated VideoFrameReleaseHelper): vsync duration and offset, display listener.
package c5;

public class l_2 {
    public long k;
    public long l;

    public static final class b_2 {
        public interface a_2 {
            void b(android.view.Display display);
        }
    }
}
