// Stand-in for PageIndicatorView internals: Indicator (count and selected page)
package com.rd.draw.data;

public class Indicator {
    public int count;
    public int selection;
}
