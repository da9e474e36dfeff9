// Stand-in for PageIndicatorView internals: ValueController and its UpdateListener
package com.rd.animation.controller;

import com.rd.animation.data.Value;

public class ValueController {
    public interface UpdateListener {
        void onValueUpdated(Value value);
    }
}
