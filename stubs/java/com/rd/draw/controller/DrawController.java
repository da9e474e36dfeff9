// Stand-in for PageIndicatorView internals: DrawController (the Value to draw)
package com.rd.draw.controller;

import com.rd.animation.data.Value;

public class DrawController {
    public Value value;
}
