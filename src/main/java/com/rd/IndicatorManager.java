package com.rd;

import com.rd.animation.AnimationManager;
import com.rd.animation.controller.ValueController;
import com.rd.animation.data.Value;
import com.rd.draw.DrawManager;
import com.rd.draw.data.Indicator;

/**
 * Ties drawing to animation: each animated value goes to the draw controller and triggers a
 * redraw.
 */
public class IndicatorManager implements ValueController.UpdateListener {

    public Listener listener;
    public DrawManager drawManager;
    public AnimationManager animationManager;

    public IndicatorManager(Listener listener) {
        this.listener = listener;
        DrawManager holder = new DrawManager();
        drawManager = holder;
        // The AnimationManager must get the same Indicator instance that drawing reads, so it is
        // created here before the AnimationManager is built.
        if (holder.indicator == null) {
            holder.indicator = new Indicator();
        }
        Indicator attributes = holder.indicator;
        animationManager = new AnimationManager(attributes, this);
    }

    public Indicator indicator() {
        DrawManager holder = drawManager;
        // Created on first access.
        if (holder.indicator == null) {
            holder.indicator = new Indicator();
        }
        return holder.indicator;
    }

    public void onValueUpdated(Value value) {
        drawManager.drawController.value = value;
        Listener listener = this.listener;
        if (listener != null) {
            ((PageIndicatorView) listener).invalidate();
        }
    }

    public interface Listener {}
}
