// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview): plain dots, the selected one filled
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View implements a_2.a_3 {
    private final a_2 manager = new a_2(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        manager.a().count = count;
        invalidate();
    }

    public int getCount() {
        return manager.a().count;
    }

    public void setSelection(int position) {
        manager.a().selection = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 4f;
        for (int i = 0; i < getCount(); i++) {
            paint.setColor(i == manager.a().selection ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(r * 2 + i * r * 4, getHeight() / 2f, r, paint);
        }
    }
}
