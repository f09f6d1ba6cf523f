/*
 * Edits the current user's phone, name and gender, plus the bio for writers. The form is
 * pre-filled from Session.user(). save validates the fields, sends a PUT and replaces the cached
 * user with the one the server returns, keeping the existing token. changePwd validates locally,
 * and on success clears the session and sends the user to the login screen.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 修改个人信息：手机号、姓名、性别（作家另有简介）；修改密码单独一块。
 */
public class ProfileActivity extends AppCompatActivity {

    private EditText phoneInput, nameInput, bioInput, oldPwdInput, newPwdInput, newPwd2Input;
    private RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        phoneInput = findViewById(R.id.input_phone);
        nameInput = findViewById(R.id.input_name);
        bioInput = findViewById(R.id.input_bio);
        genderGroup = findViewById(R.id.group_gender);
        oldPwdInput = findViewById(R.id.input_old_pwd);
        newPwdInput = findViewById(R.id.input_new_pwd);
        newPwd2Input = findViewById(R.id.input_new_pwd2);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        findViewById(R.id.btn_change_pwd).setOnClickListener(v -> changePwd());

        // 回填现有信息
        User u = Session.user();
        // With no logged-in user, the form stays empty and the bio field is not made visible here.
        if (u != null) {
            phoneInput.setText(u.phone);
            nameInput.setText(u.name);
            // A gender of "女" checks the female button. Any other value, including null, checks
            // the male button.
            RadioButton rb = findViewById("女".equals(u.gender) ? R.id.gender_female : R.id.gender_male);
            rb.setChecked(true);
            // 作家额外可改简介：展示并回填
            if (u.isWriter()) {
                bioInput.setVisibility(View.VISIBLE);
                // A null bio is shown as an empty field.
                bioInput.setText(u.bio == null ? "" : u.bio);
            }
        }
    }

    private String gender() {
        // Any checked id other than the male button yields "女", including when no button is
        // checked.
        return genderGroup.getCheckedRadioButtonId() == R.id.gender_male ? "男" : "女";
    }

    private void save() {
        String phone = phoneInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        // Uses the same 11-digit rule as login: a 1 followed by ten digits.
        if (!phone.matches("^1\\d{10}$")) {
            Toast.makeText(this, "请输入正确的 11 位手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // 作家额外携带简介（bio）；普通用户不传 bio
        Object body = Api.body("phone", phone, "name", name, "gender", gender());
        // Whether bio is sent depends on the field's visibility, which onCreate sets only for
        // writers. Non-writers therefore never send a bio.
        if (bioInput.getVisibility() == View.VISIBLE) {
            body = Api.body("phone", phone, "name", name, "gender", gender(),
                    "bio", bioInput.getText().toString().trim());
        }
        Type type = new TypeToken<ApiResp<User>>() {}.getType();
        Api.put("/api/users/me", body, type, new Api.Callback<User>() {
            @Override public void onSuccess(User data) {
                // The current token is kept, and the cached user is replaced with the server's
                // version.
                Session.save(Session.token(), data);   // 刷新本地缓存
                Toast.makeText(ProfileActivity.this, "个人信息已保存", Toast.LENGTH_SHORT).show();
            }
            @Override public void onError(String msg) {
                Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changePwd() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String newPwd2 = newPwd2Input.getText().toString();
        if (oldPwd.isEmpty()) { Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show(); return; }
        // The new password must be 6 to 20 characters inclusive. For example, 5 characters are
        // rejected and 20 are accepted.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            Toast.makeText(this, "新密码长度需为 6-20 位", Toast.LENGTH_SHORT).show();
            return;
        }
        // The match is checked only after the length passes, so a short password is reported as
        // too short first.
        if (!newPwd.equals(newPwd2)) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // 修改成功后清除本地登录态，需重新登录
        Type type = new TypeToken<ApiResp<Object>>() {}.getType();
        Api.put("/api/users/me/password",
                Api.body("oldPassword", oldPwd, "newPassword", newPwd), type, new Api.Callback<Object>() {
                    @Override public void onSuccess(Object data) {
                        Toast.makeText(ProfileActivity.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                        // The session is cleared before the login screen opens, so that screen and
                        // the pages behind it see the guest state.
                        Session.clear();
                        startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                        // finish removes this screen, so pressing back from login doesn't return
                        // to a profile with no session.
                        finish();
                    }
                    @Override public void onError(String msg) {
                        Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
