/*
 * Tag query result: the base status fields plus the list of tags.
 */
package com.renvivex.rtmq.jni;

import java.util.ArrayList;

public class TagResponse extends BaseResponse {

    public ArrayList<String>   tags;
}
