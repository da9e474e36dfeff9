// Stand-in for PageIndicatorView internals: AnimationManager
package com.rd.animation;

import com.rd.animation.controller.ValueController;
import com.rd.draw.data.Indicator;

public class AnimationManager {
    public AnimationManager(Indicator indicator, ValueController.UpdateListener listener) {
    }
}
