/*
 * Shows either a guest card or a user card depending on Session.user(). render decides which
 * buttons are visible. Each button's click handler checks the login state and role again before
 * opening its screen, so a stale layout can't bypass the checks. render runs from onResume, after
 * logout and on each of MainActivity's tab switches.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.gson.reflect.TypeToken;

/**
 * 我的页。
 * 未登录也可浏览，仅在点击需要对应权限的按钮时提示登录或权限不足。
 */
public class MineFragment extends Fragment {

    /**
     * These views are set only in onCreateView and are null before it, which render uses as its
     * guard.
     */
    private View cardUser, cardGuest;
    private TextView avatar, userName, userRole, userPhone;
    private MaterialButton btnProfile, btnMyWorks, btnPublish, btnFeedback, btnAdmin, btnLogout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        cardUser = view.findViewById(R.id.card_user);
        cardGuest = view.findViewById(R.id.card_guest);
        avatar = view.findViewById(R.id.avatar);
        userName = view.findViewById(R.id.user_name);
        userRole = view.findViewById(R.id.user_role);
        userPhone = view.findViewById(R.id.user_phone);
        btnProfile = view.findViewById(R.id.btn_profile);
        btnMyWorks = view.findViewById(R.id.btn_myworks);
        btnPublish = view.findViewById(R.id.btn_publish);
        btnFeedback = view.findViewById(R.id.btn_feedback);
        btnAdmin = view.findViewById(R.id.btn_admin);
        btnLogout = view.findViewById(R.id.btn_logout);

        // 未登录：登录 / 注册
        view.findViewById(R.id.btn_login).setOnClickListener(v ->
                startActivity(new Intent(getContext(), LoginActivity.class)));
        view.findViewById(R.id.btn_register).setOnClickListener(v ->
                startActivity(new Intent(getContext(), RegisterActivity.class)));
        // 个人信息：需登录
        btnProfile.setOnClickListener(v -> {
            // Profile needs only a login, not any role, so it uses requireLogin instead of the
            // role checks below.
            if (requireLogin()) startActivity(new Intent(getContext(), ProfileActivity.class));
        });
        btnMyWorks.setOnClickListener(v -> {
            User u = Session.user();
            if (u == null) { toastLogin(); return; }
            // A logged-in non-writer gets a role message rather than the login prompt.
            if (!u.isWriter()) {
                Toast.makeText(getContext(), "只有作家才能管理作品", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getContext(), MyWorksActivity.class));
        });

        // 发表创作：登录态按钮与游客卡片按钮都走 openPublish
        btnPublish.setOnClickListener(v -> openPublish());
        // The guest card's publish button takes the same path, so a guest tapping it gets the
        // login prompt.
        view.findViewById(R.id.btn_publish_guest).setOnClickListener(v -> openPublish());

        // 反馈信箱：作家可用
        btnFeedback.setOnClickListener(v -> {
            User u = Session.user();
            if (u == null) { toastLogin(); return; }
            if (!u.isWriter()) {
                Toast.makeText(getContext(), "反馈信箱仅作家可用", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        });
        // 管理后台：管理员可用
        btnAdmin.setOnClickListener(v -> {
            User u = Session.user();
            if (u == null) { toastLogin(); return; }
            // The admin check is independent of the writer checks: the admin button depends only
            // on isAdmin.
            if (!u.isAdmin()) {
                Toast.makeText(getContext(), "管理后台仅管理员可用", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(getContext(), AdminActivity.class));
        });
        btnLogout.setOnClickListener(v -> logout());
        return view;
    }

    /** 需登录的动作守卫：已登录返回 true，否则弹登录提示并返回 false */
    private boolean requireLogin() {
        if (Session.logged()) return true;
        toastLogin();
        return false;
    }

    /** 发表创作：登录 + 作家 才可 */
    private void openPublish() {
        User u = Session.user();
        if (u == null) { toastLogin(); return; }
        if (!u.isWriter()) {
            Toast.makeText(getContext(), "只有作家才能发表作品", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(getContext(), PublishActivity.class));
    }

    private void toastLogin() {
        Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
    }

    /** 退出：通知后端（忽略结果），再本地清除并回到游客态 */
    private void logout() {
        // The logout request is sent with empty callbacks and is not awaited. The local session is
        // cleared right after, so the user is logged out locally even if the request fails.
        Api.post("/api/auth/logout", null, new TypeToken<ApiResp<Object>>() {}.getType(),
                new Api.Callback<Object>() {
                    @Override public void onSuccess(Object data) {}
                    @Override public void onError(String msg) {}
                });
        Session.clear();
        // Re-rendering after clear switches the page to the guest card immediately.
        render();
        Toast.makeText(getContext(), "已退出登录", Toast.LENGTH_SHORT).show();
    }

    /** 按登录态渲染卡片与按钮（每次回到本页 / 切换菜单时调用） */
    public void render() {
        // Before onCreateView has run, for example when MainActivity calls render straight after
        // adding this fragment, there are no views yet and render does nothing.
        if (cardUser == null) return;
        User u = Session.user();
        // In the guest state every user-only button is hidden and the method returns early, so
        // none of the user fields are filled.
        if (u == null) {
            cardUser.setVisibility(View.GONE);
            cardGuest.setVisibility(View.VISIBLE);
            btnProfile.setVisibility(View.GONE);
            btnMyWorks.setVisibility(View.GONE);
            btnPublish.setVisibility(View.GONE);
            btnFeedback.setVisibility(View.GONE);
            btnAdmin.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            return;
        }
        cardUser.setVisibility(View.VISIBLE);
        cardGuest.setVisibility(View.GONE);
        // The avatar shows only the first character of the user's name.
        avatar.setText(String.valueOf(u.name.charAt(0)));
        userName.setText(u.name);
        // The role label and gender are joined with " · ".
        userRole.setText(u.roleLabel() + " · " + u.gender);
        userPhone.setText(u.phone);
        btnProfile.setVisibility(View.VISIBLE);
        // The writer flag controls three buttons together: my works, publish and feedback. The
        // admin button is set separately.
        boolean writer = u.isWriter();
        btnMyWorks.setVisibility(writer ? View.VISIBLE : View.GONE);
        btnPublish.setVisibility(writer ? View.VISIBLE : View.GONE);
        btnFeedback.setVisibility(writer ? View.VISIBLE : View.GONE);
        btnAdmin.setVisibility(u.isAdmin() ? View.VISIBLE : View.GONE);
        btnLogout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // render runs again on every resume, so changes made in the login or profile screens
        // appear when returning here.
        render();
    }
}
