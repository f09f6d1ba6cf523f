/*
 * Grid layout manager that, when built, also adds a decoration to the given RecyclerView giving
 * every item the same inset on all four sides, so two neighbouring cards end up two insets apart.
 */
package com.talderex.poetry.app;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** 网格布局：spanCount 列，卡片之间留出 8dp 间距 */
public class GridSpacingManager extends GridLayoutManager {

    public GridSpacingManager(RecyclerView rv, int spanCount) {
        super(rv.getContext(), spanCount);
        // 4 dp in pixels, for example 8 px at density 2.0; each of two neighbours contributes this
        // half of the gap.
        int half = Math.round(4 * rv.getResources().getDisplayMetrics().density);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(half, half, half, half);
            }
        });
    }
}
