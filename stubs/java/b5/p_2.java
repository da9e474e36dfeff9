// Stand-in for ExoPlayer internals (obfuscated ListenerSet): its Event and IterationFinishedEvent.
package b5;

public final class p_2 {
    public interface a_2<T> {
        void invoke(T listener);
    }

    public interface b_2<T> {
        void d(T listener, l_2 flags);
    }
}
