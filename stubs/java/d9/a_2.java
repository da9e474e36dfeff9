// Stand-in for PageIndicatorView internals: AnimationManager
package d9;

public class a_2 {
    public a_2(k9.a_2 indicator, e9.b_2.a_2 listener) {
    }
}
