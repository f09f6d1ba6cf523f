/*
 * Builds the writers list screen and fills it from a GET to /api/writers, made each time the view
 * is created. Success hands the list to the adapter, and failure shows a short toast with the
 * message.
 */
package com.talderex.poetry.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class WritersFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_writers, container, false);

        RecyclerView rv = view.findViewById(R.id.recycler_writers);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        WriterAdapter adapter = new WriterAdapter();
        rv.setAdapter(adapter);

        // The TypeToken gives Api.get the full generic type, an ApiResp wrapping List<Writer>,
        // which erasure would otherwise lose.
        Type type = new TypeToken<ApiResp<List<Writer>>>() {}.getType();
        Api.get("/api/writers", type, new Api.Callback<List<Writer>>() {
            @Override public void onSuccess(List<Writer> data) {
                // The reply may come after the fragment is detached, when getContext can be null,
                // so both callbacks act only while isAdded holds.
                if (isAdded()) adapter.submit(data);
            }
            @Override public void onError(String msg) {
                if (isAdded()) Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}
