/*
 * Holds one work as parsed from the server, plus helpers for its display label, a text preview and
 * a short date.
 */
package com.talderex.poetry.app;

/** 作品视图 */
public class Work {
    public long id;
    public long userId;
    public String authorName;
    public String title;
    public String content;
    public String type;
    public String imageUrl;
    public int status;
    public String statusName;
    public String createTime;
    public String updateTime;
    public long viewCount;
    public long likeCount;
    public long commentCount;
    public long flowerCount;
    public boolean liked;

    public boolean isPoetry() { return "poetry".equals(type); }

    public boolean isInterview() { return "interview".equals(type); }

    public String typeLabel() {
        if (isPoetry()) return "诗歌";
        // Any type that is neither poetry nor interview, including null, falls through to the
        // photography label.
        return isInterview() ? "摄影诗" : "摄影";
    }

    /** 内容摘要：取前 maxLines 条非空且非图片的行 */
    public String excerpt(int maxLines) {
        if (content == null || content.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Lines are trimmed, which also drops a trailing \r. Example with maxLines 2:
        // "A\n\n[img]x\nB\nC" gives "A\nB". A maxLines of zero or less still returns one line,
        // because the check happens after the first append.
        for (String line : content.split("\n")) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("[img]")) continue;
            if (count > 0) sb.append('\n');
            sb.append(t);
            if (++count >= maxLines) break;
        }
        return sb.toString();
    }

    /** 日期只显示 yyyy-MM-dd */
    public String shortDate() {
        // Keeps the first ten characters, and returns empty when createTime is null or shorter
        // than that.
        return createTime != null && createTime.length() >= 10 ? createTime.substring(0, 10) : "";
    }
}
