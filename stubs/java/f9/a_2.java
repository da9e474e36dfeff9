// Stand-in for PageIndicatorView internals: animation Value
package f9;

public class a_2 {
}
