/*
 * Plain data holder for a writer; latestWorkId is a boxed Long, so it may be null.
 */
package com.talderex.poetry.app;

public class Writer {
    public long id;
    public String name;
    public String bio;
    public long worksCount;
    public Long latestWorkId;
    public String latestWorkTitle;
}
