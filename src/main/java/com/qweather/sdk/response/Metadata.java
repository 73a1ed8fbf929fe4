/*
 * Holds response metadata as a list of source strings and a tag, with plain getters and setters
 * and no defaults, so both stay null until set.
 */
package com.qweather.sdk.response;

import java.util.List;

public class Metadata {

    /**
     * 数据来源
     */
    private java.util.List<String> sources;

    /**
     * 结果标签
     */
    private String tag;

    public java.util.List<String> getSources() {
        return sources;
    }

    public String getTag() {
        return tag;
    }

    public void setSources(java.util.List<String> sources) {
        this.sources = sources;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
