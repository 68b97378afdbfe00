/*
 * Holds one result's content, type, title, extra text and a code that starts at 0.
 */
package com.qihoo360.safescanner.result.model;

public final class ResultDetail {

    public String content;

    public int type;

    public String title;

    public String extra;

    public int code = 0;

}
