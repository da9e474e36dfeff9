// Stand-in for PageIndicatorView internals: DrawManager (its Indicator and the DrawController holding the Value)
package com.rd.draw;

import com.rd.draw.controller.DrawController;
import com.rd.draw.data.Indicator;

public class DrawManager {
    public Indicator indicator;
    public final DrawController drawController = new DrawController();
}
