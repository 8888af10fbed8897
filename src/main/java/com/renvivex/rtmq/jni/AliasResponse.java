/*
 * Result of an alias lookup: the base status fields plus the alias string.
 */
package com.renvivex.rtmq.jni;

public class AliasResponse extends BaseResponse {

    public String   alias;
}
