/*
 * Plain data holder for one feedback entry, which may nest replies as further entries.
 */
package com.elnelio.persionalcenter;

import java.util.List;

public class FeedBackBean {
    public String userName;
    public String content;
    public String time;
    public int replyCount;
    public List<FeedBackBean> replyList;
}
