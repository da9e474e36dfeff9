// Stand-in for PageIndicatorView internals: Indicator (count and selected page)
package k9;

public class a_2 {
    public int count;
    public int selection;
}
