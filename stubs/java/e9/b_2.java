// Stand-in for PageIndicatorView internals: ValueController and its UpdateListener
package e9;

public class b_2 {
    public interface a_2 {
        void b(f9.a_2 value);
    }
}
