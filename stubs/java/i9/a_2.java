// Stand-in for PageIndicatorView internals: DrawManager (a = Indicator, b = DrawController holding the Value)
package i9;

public class a_2 {
    public k9.a_2 a;
    public final a_3 b = new a_3();

    public static class a_3 {
        public f9.a_2 a;
    }
}
