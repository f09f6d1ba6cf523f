/*
 * Shows the most recently updated works in a two-column grid. onCreateView builds the adapter,
 * wires card taps to the detail screen and starts the first load. reload can be called again from
 * outside, and MainActivity does so each time the home tab is selected. Results go straight into
 * the adapter, and errors are shown as a toast.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** 主页：最近更新作品，两列卡片网格 */
public class HomeFragment extends Fragment {

    private WorkAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView rv = view.findViewById(R.id.recycler_latest);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new WorkAdapter(false);
        adapter.setClickListener(w -> {
            Intent i = new Intent(getContext(), WorkDetailActivity.class);
            // The detail screen receives the tapped work's id under the key "id".
            i.putExtra("id", w.id);
            startActivity(i);
        });
        rv.setAdapter(adapter);
        reload();
        return view;
    }

    /** 加载最近更新作品 */
    public void reload() {
        // reload can run before onCreateView has created the adapter. The call is then dropped,
        // and onCreateView's own reload does the first load.
        if (adapter == null) return;
        // The anonymous TypeToken subclass keeps the full generic type ApiResp<List<Work>>, which
        // tells Api.get how to read the response.
        Type t = new TypeToken<ApiResp<List<Work>>>() {}.getType();
        Api.get("/api/works/latest", t, new Api.Callback<List<Work>>() {
            @Override public void onSuccess(List<Work> data) {
                // The response can arrive after the fragment has left its activity. Both callbacks
                // check isAdded so they don't touch the adapter or a missing context.
                if (!isAdded()) return;
                adapter.submit(data);
            }
            @Override public void onError(String msg) {
                if (isAdded()) Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
