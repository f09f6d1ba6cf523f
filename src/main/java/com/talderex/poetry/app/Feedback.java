/*
 * Holds one feedback letter and its reply; replied() counts only status 1 as answered, whatever
 * the reply text.
 */
package com.talderex.poetry.app;

/** 作家反馈信。 */
public class Feedback {

    public long id;
    public long userId;
    public String writerName;
    public String content;
    /** 1 表示已回信 */
    public int status;
    public String statusName;
    public String reply;
    public String createTime;
    public String replyTime;

    public boolean replied() {
        return status == 1;
    }
}
