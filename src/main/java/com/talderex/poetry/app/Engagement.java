/*
 * Plain data holder for like and flower counts, a liked flag, and short lists of the people who
 * sent flowers and who liked.
 */
package com.talderex.poetry.app;

import java.util.List;

/** 点赞/鲜花聚合。 */
public class Engagement {

    public long likeCount;
    public boolean liked;
    public long flowerCount;
    /** 送花人简表 */
    public List<Person> flowerSenders;
    /** 点赞人简表 */
    public List<Person> likers;

    public static class Person {
        public long id;
        public String name;
        public String initial;
    }
}
