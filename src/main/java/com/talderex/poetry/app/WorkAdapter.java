/*
 * Shows a list of works in a RecyclerView, drawing either a loaded image or the work's text in the
 * cover area. submit replaces the adapter's own list and redraws every row. onBindViewHolder reads
 * that list by position and fills a VH whose views were looked up once when it was created. The
 * two listener fields are read when a click happens, so setting them after rows are bound still
 * takes effect. The showStatus flag, fixed at construction, decides whether the status badge
 * appears on every row.
 */
package com.talderex.poetry.app;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表适配器：有图显示图片，无图（诗歌等）在封面区排版正文
 */
public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.VH> {

    public interface OnItemClick {
        void onClick(Work work);
    }

    public interface OnItemLongClick {
        void onLongClick(Work work);
    }

    private final List<Work> data = new ArrayList<>();
    private final boolean showStatus;
    private OnItemClick clickListener;
    private OnItemLongClick longClickListener;

    public WorkAdapter(boolean showStatus) {
        this.showStatus = showStatus;
    }

    public void setClickListener(OnItemClick l) {
        this.clickListener = l;
    }

    public void setLongClickListener(OnItemLongClick l) {
        this.longClickListener = l;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed list do not
     * show until submit is called again. A null list clears the rows.
     */
    public void submit(List<Work> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH h, int position) {
        Work w = data.get(position);
        boolean hasImage = w.imageUrl != null && !w.imageUrl.isEmpty();
        // Both branches set the visibility of both the image and the text cover, because recycled
        // holders keep whatever the previous row left.
        if (hasImage) {
            h.image.setVisibility(View.VISIBLE);
            h.poemCover.setVisibility(View.GONE);
            // imageUrl is joined to Api.BASE, so a relative path is expected here.
            Glide.with(h.image.getContext()).load(Api.BASE + w.imageUrl).centerCrop().into(h.image);
        } else {
            h.image.setVisibility(View.GONE);
            h.poemCover.setVisibility(View.VISIBLE);
            // 诗歌显示正文前 3 行，其它类型无图时显示完整内容
            String coverText = w.isPoetry() ? w.excerpt(3) : (w.content == null ? "" : w.content);
            h.poemCover.setText(coverText);
        }
        h.typeBadge.setText(w.typeLabel());
        if (showStatus) {
            h.statusBadge.setVisibility(View.VISIBLE);
            h.statusBadge.setText(w.statusName);
        } else {
            h.statusBadge.setVisibility(View.GONE);
        }
        h.title.setText(w.title);
        // Example: 12 views and 3 likes give "… · 12 次阅读 · ♡ 3人 · ", followed by the flower part.
        String meta = w.authorName + " · " + w.shortDate()
                + " · " + w.viewCount + " 次阅读 · ♡ " + w.likeCount + "人 · ";
        // TextUtils.concat is used instead of string + so that any spans in the text returned by
        // FlowerIcon survive.
        h.meta.setText(TextUtils.concat(meta,
                FlowerIcon.withIcon(h.meta.getContext(), " " + w.flowerCount + "人次", 12)));
        h.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(w);
        });
        // Returning false when no listener is set leaves the long press unconsumed.
        h.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onLongClick(w);
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's child views, found once per inflated item_work layout and reused on every
     * rebind.
     */
    static class VH extends RecyclerView.ViewHolder {
        ImageView image;
        TextView poemCover;
        TextView statusBadge;
        TextView typeBadge;
        TextView title;
        TextView meta;

        VH(View v) {
            super(v);
            image = v.findViewById(R.id.img_cover);
            poemCover = v.findViewById(R.id.poem_cover);
            statusBadge = v.findViewById(R.id.badge_status);
            typeBadge = v.findViewById(R.id.badge_type);
            title = v.findViewById(R.id.work_title);
            meta = v.findViewById(R.id.work_meta);
        }
    }
}
