/*
 * Plain data holder for one comment: its id, author name, text and creation time.
 */
package com.talderex.poetry.app;

/** 一条诗作评论。 */
public class Comment {
    public long id;
    public String userName;
    public String content;
    public String createTime;
}
