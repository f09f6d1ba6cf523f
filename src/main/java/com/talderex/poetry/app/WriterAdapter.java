/*
 * Shows a list of Writer records as rows, each with a one-character avatar, the name, a bio and a
 * stats line. submit replaces the whole list and redraws every row, and onBindViewHolder reads
 * that list by position.
 */
package com.talderex.poetry.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WriterAdapter extends RecyclerView.Adapter<WriterAdapter.VH> {

    private final List<Writer> data = new ArrayList<>();

    /**
     * A null list just empties the adapter; the items are copied into the adapter's own list, so
     * later changes to the caller's list do not show.
     */
    public void submit(List<Writer> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_writer, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        Writer w = data.get(position);
        // The fallback character keeps charAt(0) from throwing on a null or empty name, though the
        // name view below still gets the raw value.
        String name = w.name != null && !w.name.isEmpty() ? w.name : "文";
        h.avatar.setText(String.valueOf(name.charAt(0)));
        h.name.setText(w.name);
        h.bio.setText(w.bio != null && !w.bio.isEmpty() ? w.bio : "这位作家还没有留下简介。");
        // With worksCount 3 and no latest title only the count part shows; a non-empty title adds
        // a separator and the title in book-title brackets.
        String stats = "已发表 " + w.worksCount + " 件作品";
        if (w.latestWorkTitle != null && !w.latestWorkTitle.isEmpty()) {
            stats += " · 最近《" + w.latestWorkTitle + "》";
        }
        h.stats.setText(stats);
    }

    @Override
    public int getItemCount() { return data.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView avatar, name, bio, stats;
        VH(@NonNull View v) {
            super(v);
            avatar = v.findViewById(R.id.writer_avatar);
            name = v.findViewById(R.id.writer_name);
            bio = v.findViewById(R.id.writer_bio);
            stats = v.findViewById(R.id.writer_stats);
        }
    }
}
