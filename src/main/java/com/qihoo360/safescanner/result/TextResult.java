/*
 * Represents a plain text scan with a level chosen by the caller. parseResult stores nothing. No
 * notice icon, notice or warning is supplied (0 and null). performAction reports a copy action,
 * then a report action.
 */
package com.qihoo360.safescanner.result;

import com.google.zxing.client.result.ParsedResult;
import com.qihoo360.safescanner.R;

public final class TextResult extends ScanResult {

    public TextResult(int level) {
        super(Type.TEXT, level);
    }

    @Override
    public void parseResult(ParsedResult result) {
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.icon_text_content;
    }

    @Override
    public int getNoticeIconRes() {
        return 0;
    }

    @Override
    public String getNotice() {
        return null;
    }

    @Override
    public String getWarning() {
        return null;
    }

    @Override
    public void performAction() {
        ActionReporter.report("", "action_copy");
        InformReporter.report("\u4e0d\u826f\u5185\u5bb9?\u4e3e\u62a5", "action_inform");
    }

}
