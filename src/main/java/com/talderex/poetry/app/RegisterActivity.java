/*
 * Collects registration details from the form, checks them locally, and only then sends them to
 * the register endpoint through Api.post. Each check that fails shows one toast and stops, so no
 * request goes out until every check passes. onCreate binds the views to fields and routes the
 * button to doRegister, which reads those fields. On success the screen shows the assigned role
 * and closes; on error it shows the server message and stays open for another try.
 */
package com.talderex.poetry.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RegisterActivity extends AppCompatActivity {

    /**
     * The whole string must be a 1 followed by exactly ten digits, so 11 digits in all:
     * "12345678901" passes, while "2345678901" or "123456789012" fail.
     */
    private static final String PHONE_RE = "^1\\d{10}$";

    private EditText phoneInput;
    private EditText nameInput;
    private EditText passwordInput;
    private EditText password2Input;
    private RadioGroup genderGroup;
    private CheckBox writerCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        phoneInput = findViewById(R.id.input_phone);
        nameInput = findViewById(R.id.input_name);
        passwordInput = findViewById(R.id.input_password);
        password2Input = findViewById(R.id.input_password2);
        genderGroup = findViewById(R.id.group_gender);
        writerCheck = findViewById(R.id.check_writer);
        Button submitBtn = findViewById(R.id.btn_register);

        submitBtn.setOnClickListener(v -> doRegister());
    }

    /**
     * Phone and name are trimmed, but passwords are kept exactly as typed, so spaces count toward
     * the length and must match in both boxes.
     */
    private void doRegister() {
        String phone = phoneInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        String password2 = password2Input.getText().toString();
        // Any state other than the male button being checked, including no button checked at all,
        // sends the female label.
        String gender = genderGroup.getCheckedRadioButtonId() == R.id.gender_male ? "男" : "女";
        boolean isWriter = writerCheck.isChecked();

        if (!phone.matches(PHONE_RE)) {
            Toast.makeText(this, "请输入正确的 11 位手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(this, "密码长度需为 6-20 位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(password2)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // The anonymous TypeToken subclass keeps the generic type ApiResp<User>, so the response
        // can be parsed into a User rather than an untyped map.
        Type type = new TypeToken<ApiResp<User>>(){}.getType();
        Api.post("/api/auth/register",
                Api.body("phone", phone,
                        "name", name,
                        "gender", gender,
                        "password", password,
                        "isWriter", isWriter),
                type, new Api.Callback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        Toast.makeText(RegisterActivity.this, "注册成功，请登录（角色：" + data.roleLabel() + "）",
                                Toast.LENGTH_SHORT).show();
                        // Closes this screen so the user returns to the previous one to log in.
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
