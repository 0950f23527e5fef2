package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for AdMob's native ad template view: a plain, empty FrameLayout. */
public class TemplateView extends FrameLayout {

    /**
     * The AdMob template view inflates the layout its template attribute names; this one ignores
     * attrs and adds no children.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
