/*
 * Checks the phone and password locally, posts them to the login endpoint, and on success stores
 * the returned token and user in Session. It then finishes with RESULT_OK. The register link opens
 * registration on top of this screen, and the guest link just closes it without setting a result.
 */
package com.talderex.poetry.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class LoginActivity extends AppCompatActivity {

    private EditText phoneInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        phoneInput = findViewById(R.id.input_phone);
        passwordInput = findViewById(R.id.input_password);
        Button loginBtn = findViewById(R.id.btn_login);
        TextView registerLink = findViewById(R.id.link_register);
        TextView guestLink = findViewById(R.id.link_guest);

        loginBtn.setOnClickListener(v -> doLogin());
        registerLink.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
        // Finishing without setResult leaves the default cancelled result, so a caller can tell a
        // guest exit from a login.
        guestLink.setOnClickListener(v -> finish());
    }

    private void doLogin() {
        String phone = phoneInput.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces are sent as typed.
        String password = passwordInput.getText().toString();
        // The phone must be exactly 11 digits starting with 1, checked after trimming. For
        // example, "1" followed by ten digits passes, while 10 or 12 digits fail.
        if (!phone.matches("^1\\d{10}$")) {
            Toast.makeText(this, "请输入正确的 11 位手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Type type = new TypeToken<ApiResp<Api.LoginResult>>() {}.getType();
        Api.post("/api/auth/login", Api.body("phone", phone, "password", password), type, new Api.Callback<Api.LoginResult>() {
            @Override public void onSuccess(Api.LoginResult data) {
                // The session is saved before anything else, so the screens shown after finish
                // read the new login state.
                Session.save(data.token, data.user);
                Toast.makeText(LoginActivity.this, "登录成功，欢迎你，" + data.user.name, Toast.LENGTH_SHORT).show();
                // The result must be set before finish for the caller to receive RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
            @Override public void onError(String msg) {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
