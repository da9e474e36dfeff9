// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview): plain dots, the selected one darker
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View implements IndicatorManager.Listener {
    private final IndicatorManager manager = new IndicatorManager(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        manager.indicator().count = count;
        invalidate();
    }

    public int getCount() {
        return manager.indicator().count;
    }

    public void setSelection(int position) {
        manager.indicator().selection = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 4f;
        for (int i = 0; i < getCount(); i++) {
            paint.setColor(i == manager.indicator().selection ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(r * 2 + i * r * 4, getHeight() / 2f, r, paint);
        }
    }
}
