// Stand-in for PageIndicatorView internals: animation Value
package com.rd.animation.data;

public class Value {
}
