/*
 * Pairs an alias with a set of tags as a serializable result value; both start null and change
 * only through the setters.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;
import java.util.Set;

public class OperationResult implements Serializable {
    private String alias;
    private Set<String> tags;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String mAlias) {
        this.alias = mAlias;
    }

    /**
     * Keeps the caller's set reference, so later changes to that set show through getTags.
     */
    public void setTags(Set<String> mTags) {
        this.tags = mTags;
    }

    public Set<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "OperationResult{" +
                "mAlias='" + alias + '\'' +
                ", mTags=" + tags +
                '}';
    }
}
