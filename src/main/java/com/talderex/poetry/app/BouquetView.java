/*
 * Custom view that draws a bouquet: a row of round flowers, then two paper halves drawn over their
 * lower parts. All drawing uses a fixed 120×100 space scaled to the view's size. The flower count
 * sets both how far apart the flowers are and how big they are, and setFlowers stores the count
 * and calls invalidate to redraw.
 */
package com.talderex.poetry.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 花束插画：纯色卷叶 + {@code flowers} 支花朵（1 正中高 + 余左右对称低）。
 * 以 120×100 坐标系缩放到视图尺寸绘制。
 */
public class BouquetView extends View {

    private static final float VIEW_W = 120f;
    private static final float VIEW_H = 100f;

    // 花朵配色
    private static final int[] PETAL_COLORS = {
            0xFFC0392B, 0xFFD9534F, 0xFFB03A48, 0xFFCF5B5B, 0xFFC04B5A};
    private static final int PETAL_INNER = 0xFFA02F28;
    private static final int PETAL_SHINE = 0xFFE0635A;

    // 卷叶配色
    private static final int PAPER_LEFT = 0xFFE0CBA0;
    private static final int PAPER_RIGHT = 0xFFF2E5C8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int flowers = 3;

    public BouquetView(Context c) {
        super(c);
    }

    /** 设置花支数 3/5/7。 */
    public void setFlowers(int flowers) {
        this.flowers = flowers;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Width and height are scaled separately, so the drawing stretches to the view's shape
        // rather than keeping its proportions.
        float sx = getWidth() / VIEW_W;
        float sy = getHeight() / VIEW_H;
        canvas.scale(sx, sy);

        float cx = 60f;
        // A count of 7 gives spread 11.5 and radius 11, 5 gives 15 and 12.5, and any other count
        // gives 20 and 14.
        float spread = flowers == 7 ? 11.5f : flowers == 5 ? 15f : 20f;
        float r = flowers == 7 ? 11f : flowers == 5 ? 12.5f : 14f;
        // The flower row sits one radius above y=58, so a larger flower is raised higher.
        float topY = 58f - r;

        for (int i = 0; i < flowers; i++) {
            // Offsets are centered on x=60. With 3 flowers and spread 20, off is -20, 0 and 20, hx
            // is 40, 60 and 80, and hy is 48, 44 and 48, so the middle flower sits highest.
            float off = (i - (flowers - 1) / 2f) * spread;
            float hx = cx + off;
            float hy = topY + Math.abs(off) * 0.2f;
            // Colors cycle through the five entries, so with 7 flowers the last two reuse the
            // first two colors.
            paint.setColor(PETAL_COLORS[i % PETAL_COLORS.length]);
            canvas.drawCircle(hx, hy, r, paint);
            paint.setColor(PETAL_INNER);
            canvas.drawCircle(hx, hy, r * 0.66f, paint);
            // 高光
            path.reset();
            // A closed curved shape in the upper part of the flower, filled with the shine color.
            path.moveTo(hx - r * 0.45f, hy - r * 0.35f);
            path.cubicTo(hx - r * 0.25f, hy - r * 0.72f,
                    hx + r * 0.25f, hy - r * 0.72f,
                    hx + r * 0.38f, hy - r * 0.30f);
            path.cubicTo(hx + r * 0.05f, hy - r * 0.12f,
                    hx - r * 0.25f, hy - r * 0.12f,
                    hx - r * 0.45f, hy - r * 0.35f);
            path.close();
            paint.setColor(PETAL_SHINE);
            canvas.drawPath(path, paint);
        }

        // 卷叶 · 左瓣
        path.reset();
        // The paper is drawn after the flowers so it covers their lower halves. The left and right
        // pieces meet along x=60 between y=60 and y=96.
        path.moveTo(28, 44);
        path.quadTo(42, 60, 60, 60);
        path.lineTo(60, 96);
        path.cubicTo(40, 88, 22, 62, 28, 44);
        path.close();
        paint.setColor(PAPER_LEFT);
        canvas.drawPath(path, paint);

        path.reset();
        path.moveTo(60, 60);
        path.quadTo(78, 60, 92, 44);
        path.cubicTo(98, 62, 80, 88, 60, 96);
        path.close();
        paint.setColor(PAPER_RIGHT);
        canvas.drawPath(path, paint);

        canvas.restore();
    }
}
