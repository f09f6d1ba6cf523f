/*
 * Builds text whose first character is the U+FFFC placeholder, then covers that single character
 * with the flower drawable sized to iconSizeDp. If the drawable can't be loaded, the placeholder
 * stays as plain text with no span.
 */
package com.talderex.poetry.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * 用 ImageSpan 把花朵矢量图标嵌入文本开头（占位字符 U+FFFC），图标边长按 dp 换算。
 */
public final class FlowerIcon {

    private FlowerIcon() {}

    public static CharSequence withIcon(Context ctx, String text, float iconSizeDp) {
        SpannableString span = new SpannableString("￼" + text);
        Drawable d = AppCompatResources.getDrawable(ctx, R.drawable.ic_flower);
        if (d != null) {
            // Converts dp to pixels using the screen density. For example, a density of 2.0 and 16
            // dp give a 32 px square.
            int px = Math.round(ctx.getResources().getDisplayMetrics().density * iconSizeDp);
            d.setBounds(0, 0, px, px);
            // The span covers only index 0, the placeholder, so the given text is left unstyled.
            span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
