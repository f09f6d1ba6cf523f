/*
 * Shows comments in a RecyclerView: submit replaces the whole backing list and redraws,
 * onCreateViewHolder inflates one row layout whose three text views VH looks up once, and
 * onBindViewHolder copies the user name, content and time of the comment at that position into
 * them.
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

/** 评论列表：评论人、内容、时间 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.VH> {

    /**
     * Changed only through submit, which copies the given elements in, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<Comment> data = new ArrayList<>();

    public void submit(List<Comment> list) {
        data.clear();
        // A null list leaves the adapter empty instead of failing.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        Comment c = data.get(position);
        h.user.setText(c.userName);
        h.content.setText(c.content);
        // A missing time shows as empty text, which also clears any time left on a recycled row.
        h.time.setText(c.createTime == null ? "" : c.createTime);
    }

    @Override
    public int getItemCount() { return data.size(); }

    static class VH extends RecyclerView.ViewHolder {
        TextView user, content, time;
        VH(@NonNull View v) {
            super(v);
            user = v.findViewById(R.id.comment_user);
            content = v.findViewById(R.id.comment_content);
            time = v.findViewById(R.id.comment_time);
        }
    }
}
