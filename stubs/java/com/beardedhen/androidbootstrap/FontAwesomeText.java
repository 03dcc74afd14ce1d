// Stand-in for Android-Bootstrap's FontAwesomeText (the served 2.3.x has no such class): a text view showing a
// plain glyph for the icon name it is set to ("fa_icon" in the layout or setIcon), or the name's word.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FontAwesomeText extends TextView {
    public FontAwesomeText(Context context) {
        this(context, null);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("fa_icon".equals(attrs.getAttributeName(i))) {
                setIcon(attrs.getAttributeValue(i));
            }
        }
    }

    public void setIcon(String icon) {
        switch (icon) {
            case "fa-play": setText("\u25B6"); break;
            case "fa-pause": setText("\u275A\u275A"); break;
            case "fa-forward": setText("\u25B6\u25B6"); break;
            case "fa-backward": setText("\u25C0\u25C0"); break;
            case "fa-random": setText("\u21C4"); break;
            case "fa-repeat": setText("\u21BB"); break;
            default: setText(icon.replace("fa-", "").replace('-', ' '));
        }
    }
}
