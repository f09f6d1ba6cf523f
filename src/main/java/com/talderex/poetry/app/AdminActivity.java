/*
 * Admin hub screen. It first checks that the session user exists and is an admin; otherwise it
 * shows a notice and closes itself. For an admin, it wires the back button and four buttons, each
 * of which opens one management screen.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AdminActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        User u = Session.user();
        // A null user (no session) and a non-admin are both turned away; the return stops the
        // button wiring below from running on an activity that is already finishing.
        if (u == null || !u.isAdmin()) {
            Toast.makeText(this, "仅管理员可用", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // The review entry opens the same works screen as the works button below but adds the
        // extra "status" = 0, while the works button sends no extra.
        findViewById(R.id.btn_admin_review).setOnClickListener(v ->
                startActivity(new Intent(this, AdminWorksActivity.class).putExtra("status", 0)));
        findViewById(R.id.btn_admin_works).setOnClickListener(v ->
                startActivity(new Intent(this, AdminWorksActivity.class)));
        findViewById(R.id.btn_admin_users).setOnClickListener(v ->
                startActivity(new Intent(this, AdminUsersActivity.class)));
        findViewById(R.id.btn_admin_feedback).setOnClickListener(v ->
                startActivity(new Intent(this, AdminFeedbackActivity.class)));
    }
}
