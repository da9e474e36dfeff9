/*
 * Preference whose title is drawn in red. Each time its row is bound, the normal binding runs
 * first, and then the title view's text colour is replaced. The four constructors only pass their
 * arguments to the superclass.
 */
package com.fenretec.camera.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class MyPreference extends Preference {
    public MyPreference(Context context) {
        super(context);
    }

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // A row layout with no view of this id yields null here, and setTextColor then throws.
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        title.setTextColor(Color.RED);
    }
}
