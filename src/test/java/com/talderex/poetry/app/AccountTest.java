/*
 * Drives the register, login and profile screens through their views against the test backend,
 * checking both the notices shown and what the server then holds. Form checks are tested by
 * tapping and expecting a notice at once with the screen still open. A later step that would
 * collide with, or depend on, an earlier request proves that those checks sent nothing. Successful
 * paths are confirmed by logging in again through AppTestBase.login or by reading Session.
 */
package com.talderex.poetry.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;

/** Register, log in, profile and password, with each form's checks. */
public class AccountTest extends AppTestBase {

    /**
     * The notice is compared straight after the click with no waiting, so it must come from a
     * check made before any network call, and the screen must stay open.
     */
    private static void assertCheck(android.app.Activity a, int button, String notice) {
        click(a, button);
        assertEquals(notice, toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerWriter() {
        // Phone, name, both passwords, gender and the writer box are all filled, so every form
        // check passes.
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.input_phone, "13900000005");
        type(a, R.id.input_name, "李清照");
        type(a, R.id.input_password, "secret1");
        type(a, R.id.input_password2, "secret1");
        ((RadioButton) a.findViewById(R.id.gender_female)).setChecked(true);
        click(a, R.id.check_writer);
        click(a, R.id.btn_register);
        // The server's answer arrives off the main thread, so the notice is waited for; the screen
        // closes on success.
        waitForToast("注册成功，请登录（角色：作家）");
        assertTrue(a.isFinishing());
        // Logging in with the new account shows that the chosen gender was stored.
        assertEquals("女", login("13900000005", "secret1").gender);
    }

    @Test
    public void registerChecksSendNothing() {
        RegisterActivity a = start(RegisterActivity.class);
        // Ten digits fail the phone check first; each later step fixes one field so the next check
        // in order is reached.
        type(a, R.id.input_phone, "2390000000");
        assertCheck(a, R.id.btn_register, "请输入正确的 11 位手机号");
        type(a, R.id.input_phone, "13900000006");
        assertCheck(a, R.id.btn_register, "请输入姓名");
        type(a, R.id.input_name, "杜甫");
        type(a, R.id.input_password, "12345");
        // Five characters fall below the 6 to 20 range.
        assertCheck(a, R.id.btn_register, "密码长度需为 6-20 位");
        type(a, R.id.input_password, "123456");
        type(a, R.id.input_password2, "123457");
        assertCheck(a, R.id.btn_register, "两次输入的密码不一致");
        // Had any of these been sent, the phone would now be taken.
        type(a, R.id.input_password2, "123456");
        click(a, R.id.btn_register);
        waitForToast("注册成功，请登录（角色：用户）");
        click(a, R.id.btn_register);
        waitForToast("该手机号已被注册");
    }

    @Test
    public void loginSavesSession() {
        // Registered through the API with AppTestBase's fixed password 123456, which the form then
        // types.
        register("13900000001", "李白", "男", true);
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.input_phone, "13900000001");
        type(a, R.id.input_password, "123456");
        click(a, R.id.btn_login);
        waitForToast("登录成功，欢迎你，李白");
        assertTrue(a.isFinishing());
        // LoginActivity stores the session itself, including the writer role the server returned.
        assertTrue(Session.logged());
        assertEquals("WRITER", Session.user().role);
    }

    @Test
    public void loginChecksAndServerRefusal() {
        register("13900000001", "李白", "男", true);
        LoginActivity a = start(LoginActivity.class);
        // Ten digits trip the local phone check before the password check.
        type(a, R.id.input_phone, "1390000000");
        assertCheck(a, R.id.btn_login, "请输入正确的 11 位手机号");
        type(a, R.id.input_phone, "13900000001");
        assertCheck(a, R.id.btn_login, "请输入密码");
        type(a, R.id.input_password, "wrong");
        // A wrong password reaches the server, whose refusal keeps the user logged out and the
        // screen open.
        click(a, R.id.btn_login);
        waitForToast("手机号或密码错误");
        assertFalse(Session.logged());
        assertFalse(a.isFinishing());
        // The guest link closes the login screen without a session.
        click(a, R.id.link_guest);
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileSavesWriterInfo() {
        loginNewWriter();
        ProfileActivity a = start(ProfileActivity.class);
        // The form is filled from the logged-in writer's data, and the bio field is visible for a
        // writer.
        assertEquals("13900000001", text(a, R.id.input_phone));
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_bio).getVisibility());
        assertTrue(((RadioButton) a.findViewById(R.id.gender_male)).isChecked());
        type(a, R.id.input_name, "李太白");
        type(a, R.id.input_bio, "字太白");
        ((RadioButton) a.findViewById(R.id.gender_female)).setChecked(true);
        // After saving, Session holds the updated name, bio and gender.
        click(a, R.id.btn_save);
        waitForToast("个人信息已保存");
        assertEquals("李太白", Session.user().name);
        assertEquals("字太白", Session.user().bio);
        assertEquals("女", Session.user().gender);
    }

    @Test
    public void plainUserProfileHidesBio() {
        loginNewUser();
        ProfileActivity a = start(ProfileActivity.class);
        // The bio field is hidden for an account that is not a writer.
        assertEquals(View.GONE, a.findViewById(R.id.input_bio).getVisibility());
        type(a, R.id.input_phone, "1390000000x");
        assertCheck(a, R.id.btn_save, "请输入正确的 11 位手机号");
        type(a, R.id.input_phone, "13900000002");
        // A single space is rejected like an empty name.
        type(a, R.id.input_name, " ");
        assertCheck(a, R.id.btn_save, "请输入姓名");
    }

    @Test
    public void changePasswordThenLoginAgain() {
        loginNewWriter();
        ProfileActivity a = start(ProfileActivity.class);
        type(a, R.id.input_old_pwd, "654321");
        type(a, R.id.input_new_pwd, "abcdef");
        type(a, R.id.input_new_pwd2, "abcdef");
        // The wrong old password is refused by the server and leaves the session in place.
        click(a, R.id.btn_change_pwd);
        waitForToast("原密码错误");
        assertTrue(Session.logged());
        type(a, R.id.input_old_pwd, "123456");
        click(a, R.id.btn_change_pwd);
        // Success logs out, opens the login screen and closes this one; the new password then
        // works.
        waitForToast("密码修改成功，请重新登录");
        assertFalse(Session.logged());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("李白", login("13900000001", "abcdef").name);
    }

    @Test
    public void passwordChecksSendNothing() {
        loginNewWriter();
        ProfileActivity a = start(ProfileActivity.class);
        // With every field empty, the old password check comes first.
        assertCheck(a, R.id.btn_change_pwd, "请输入原密码");
        type(a, R.id.input_old_pwd, "123456");
        type(a, R.id.input_new_pwd, "abc");
        assertCheck(a, R.id.btn_change_pwd, "新密码长度需为 6-20 位");
        type(a, R.id.input_new_pwd, "abcdef");
        type(a, R.id.input_new_pwd2, "abcdeg");
        assertCheck(a, R.id.btn_change_pwd, "两次输入的新密码不一致");
        // The old password still working proves that none of the failed checks changed it.
        assertEquals("李白", login("13900000001", "123456").name);
    }
}
