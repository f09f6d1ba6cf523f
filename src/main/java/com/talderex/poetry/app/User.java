/*
 * Holds the user fields parsed from server JSON, and maps the role string to display checks and a
 * label.
 */
package com.talderex.poetry.app;

/** 用户视图 */
public class User {
    public long id;
    public String phone;
    public String name;
    public String role;
    public String gender;
    public String bio;
    public String createTime;

    /**
     * Any role that is not ADMIN or WRITER, including null, gets the plain user label.
     */
    public String roleLabel() {
        if ("ADMIN".equals(role)) return "管理员";
        if ("WRITER".equals(role)) return "作家";
        return "用户";
    }

    public boolean isWriter() { return "WRITER".equals(role); }

    public boolean isAdmin() { return "ADMIN".equals(role); }
}
