/*
 * Admin user-management screen: load fetches users, optionally filtered by the keyword box, and
 * fills the adapter; each row offers edit, password reset and delete. One dialog, showUserDialog,
 * serves both create (null user) and edit (non-null user). Every successful change except the
 * password reset calls load again, so the list shows server state. Reset and delete each go
 * through a confirmation dialog before their request method runs.
 */
package com.talderex.poetry.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** 管理员 · 成员管理：搜索 / 新增 / 编辑 / 重置密码 / 删除用户。 */
public class AdminUsersActivity extends AppCompatActivity {

    private EditText keywordInput;
    private AdminUserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_users);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        keywordInput = findViewById(R.id.input_keyword);
        findViewById(R.id.btn_search).setOnClickListener(v -> load());
        findViewById(R.id.btn_add_user).setOnClickListener(v -> showUserDialog(null));

        adapter = new AdminUserAdapter();
        RecyclerView rv = findViewById(R.id.recycler_admin_users);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        load();
    }

    private void load() {
        // The keyword is read fresh from the input on each load, so after a create, update or
        // delete the list keeps the current search.
        String keyword = keywordInput.getText().toString().trim();
        // A blank keyword lists all users; otherwise it is URL-encoded as UTF-8, so, for example,
        // "a b" is sent as "a+b".
        String path = keyword.isEmpty() ? "/api/admin/users"
                : "/api/admin/users?keyword=" + URLEncoder.encode(keyword, StandardCharsets.UTF_8);
        Type t = new TypeToken<ApiResp<List<User>>>() {}.getType();
        Api.get(path, t, new Api.Callback<List<User>>() {
            @Override public void onSuccess(List<User> data) { adapter.submit(data); }
            @Override public void onError(String msg) { toast(msg); }
        });
    }

    /** 新增（user=null）或编辑（user 非空）用户弹窗。 */
    private void showUserDialog(User user) {
        View form = LayoutInflater.from(this).inflate(R.layout.dialog_admin_user, null);
        EditText dPhone = form.findViewById(R.id.dlg_phone);
        EditText dName = form.findViewById(R.id.dlg_name);
        EditText dPassword = form.findViewById(R.id.dlg_password);
        EditText dBio = form.findViewById(R.id.dlg_bio);
        RadioButton genderMale = form.findViewById(R.id.dlg_gender_male);
        RadioButton genderFemale = form.findViewById(R.id.dlg_gender_female);
        RadioButton roleUser = form.findViewById(R.id.dlg_role_user);
        RadioButton roleWriter = form.findViewById(R.id.dlg_role_writer);
        RadioButton roleAdmin = form.findViewById(R.id.dlg_role_admin);

        boolean isEdit = user != null;
        // Editing never shows or sends a password; only creating does.
        dPassword.setVisibility(isEdit ? View.GONE : View.VISIBLE);

        if (isEdit) {
            dPhone.setText(user.phone);
            dName.setText(user.name);
            dBio.setText(user.bio == null ? "" : user.bio);
            // Any gender other than exactly "女" preselects male, and any role other than WRITER or
            // ADMIN preselects the user role.
            if ("女".equals(user.gender)) genderFemale.setChecked(true); else genderMale.setChecked(true);
            if ("WRITER".equals(user.role)) roleWriter.setChecked(true);
            else if ("ADMIN".equals(user.role)) roleAdmin.setChecked(true);
            else roleUser.setChecked(true);
        }

        // The positive button gets a null listener here and a real one after show, because
        // getButton returns the button only once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(isEdit ? "编辑用户" : "新增用户")
                .setView(form)
                .setPositiveButton("保存", null)
                .setNegativeButton("取消", null)
                .show();
        // Set on the button itself, so a failed check leaves the dialog and its typed form open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String phone = dPhone.getText().toString().trim();
            String name = dName.getText().toString().trim();
            String bio = dBio.getText().toString().trim();
            // If neither female nor writer/admin is checked, the defaults are "男" and "USER", as
            // in a new-user form left untouched.
            String gender = genderFemale.isChecked() ? "女" : "男";
            String role = roleWriter.isChecked() ? "WRITER" : (roleAdmin.isChecked() ? "ADMIN" : "USER");

            // Phone must be 1 followed by ten digits, e.g. 12345678901, and name must be
            // non-blank; either failure shows a notice, sends nothing and keeps the dialog open.
            if (!phone.matches("^1\\d{10}$")) { toast("请输入正确的 11 位手机号"); return; }
            if (name.isEmpty()) { toast("请填写姓名"); return; }
            // The dialog is dismissed only after both checks pass, then the request goes out.
            dialog.dismiss();

            if (isEdit) {
                // An edit goes through PUT on the user's id and sends no password field.
                Api.put("/api/admin/users/" + user.id,
                        Api.body("phone", phone, "name", name, "gender", gender, "role", role, "bio", bio),
                        new TypeToken<ApiResp<User>>() {}.getType(), new Api.Callback<User>() {
                            @Override public void onSuccess(User data) { toast("用户已更新"); load(); }
                            @Override public void onError(String msg) { toast(msg); }
                        });
            } else {
                // A new user is created with POST. The password is taken as typed, without trim,
                // unlike the other fields.
                Api.post("/api/admin/users",
                        Api.body("phone", phone, "name", name, "gender", gender, "password",
                                dPassword.getText().toString(), "role", role, "bio", bio),
                        new TypeToken<ApiResp<User>>() {}.getType(), new Api.Callback<User>() {
                            @Override public void onSuccess(User data) { toast("用户已创建"); load(); }
                            @Override public void onError(String msg) { toast(msg); }
                        });
            }
        });
    }

    private void confirmReset(User u) {
        // The message names the user and the value shown to the admin; the request itself sends no
        // password.
        new AlertDialog.Builder(this)
                .setTitle("重置密码")
                .setMessage("确定把「" + u.name + "」的密码重置为 666666 吗？")
                .setPositiveButton("重置", (d, w) -> doReset(u))
                .setNegativeButton("取消", null)
                .show();
    }

    private void doReset(User u) {
        // The PUT has a null body; only the user id in the path selects the account.
        Api.put("/api/admin/users/" + u.id + "/password-reset", null,
                new TypeToken<ApiResp<String>>() {}.getType(), new Api.Callback<String>() {
                    // Shows the server's returned text if there is any, otherwise a fixed notice;
                    // the list is not reloaded here, since nothing shown changes.
                    @Override public void onSuccess(String data) { toast(data == null ? "密码已重置" : data); }
                    @Override public void onError(String msg) { toast(msg); }
                });
    }

    private void confirmDelete(User u) {
        new AlertDialog.Builder(this)
                .setTitle("删除用户")
                .setMessage("确定删除「" + u.name + "」吗？其作品与评论也会一并删除。")
                .setPositiveButton("删除", (d, w) -> doDelete(u))
                .setNegativeButton("取消", null)
                .show();
    }

    private void doDelete(User u) {
        // The response payload is typed as Object, since only success or failure is used; on
        // success the list reloads to drop the row.
        Api.delete("/api/admin/users/" + u.id, new TypeToken<ApiResp<Object>>() {}.getType(), new Api.Callback<Object>() {
            @Override public void onSuccess(Object data) { toast("用户已删除"); load(); }
            @Override public void onError(String msg) { toast(msg); }
        });
    }

    /**
     * All notices on this screen go through this method with a short duration.
     */
    private void toast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

    private class AdminUserAdapter extends RecyclerView.Adapter<AdminUserAdapter.VH> {
        private final List<User> data = new ArrayList<>();

        /**
         * Replaces the whole list; a null list leaves it empty and redraws every row.
         */
        void submit(List<User> list) { data.clear(); if (list != null) data.addAll(list); notifyDataSetChanged(); }

        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_user, parent, false));
        }

        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            User u = data.get(pos);
            // The avatar shows the first character of the user's name.
            h.avatar.setText(String.valueOf(u.name.charAt(0)));
            h.name.setText(u.name);
            h.role.setText(u.roleLabel());
            String sub = u.phone + " · " + u.gender;
            // Only a createTime of at least ten characters adds a registration note, cut to its
            // first ten characters; a null or shorter value adds nothing.
            if (u.createTime != null && u.createTime.length() >= 10) sub += " · 注册于 " + u.createTime.substring(0, 10);
            h.phone.setText(sub);
            // Visibility is set in both branches because rows are recycled; a null or empty bio
            // hides the line.
            if (u.bio == null || u.bio.isEmpty()) {
                h.bio.setVisibility(View.GONE);
            } else {
                h.bio.setVisibility(View.VISIBLE);
                h.bio.setText(u.bio);
            }
            // All three listeners are rebound on each bind so they act on the user now shown in
            // this row.
            h.edit.setOnClickListener(v -> showUserDialog(u));
            h.reset.setOnClickListener(v -> confirmReset(u));
            h.delete.setOnClickListener(v -> confirmDelete(u));
        }

        @Override public int getItemCount() { return data.size(); }

        class VH extends RecyclerView.ViewHolder {
            TextView avatar, name, role, phone, bio;
            View edit, reset, delete;
            VH(@NonNull View v) {
                super(v);
                avatar = v.findViewById(R.id.au_avatar); name = v.findViewById(R.id.au_name);
                role = v.findViewById(R.id.au_role); phone = v.findViewById(R.id.au_phone);
                bio = v.findViewById(R.id.au_bio);
                edit = v.findViewById(R.id.au_btn_edit); reset = v.findViewById(R.id.au_btn_reset);
                delete = v.findViewById(R.id.au_btn_delete);
            }
        }
    }
}
