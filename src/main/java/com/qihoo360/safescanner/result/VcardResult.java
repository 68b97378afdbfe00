/*
 * Keeps a scanned contact record so it can later be added to contacts, and supplies the icons and
 * notice text the result view shows.
 */
package com.qihoo360.safescanner.result;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.qihoo360.safescanner.R;

public final class VcardResult extends ScanResult {

    public AddressBookParsedResult vcard;

    public VcardResult() {
        super(Type.VCARD, Level.DEFAULT);
    }

    @Override
    public void parseResult(ParsedResult result) {
        // The record is kept as is, and any other result type makes the cast throw. Until this
        // runs, vcard is null, and ContactInserter.addContact returns at once for a null record.
        vcard = (AddressBookParsedResult) result;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.icon_contact;
    }

    @Override
    public int getNoticeIconRes() {
        return R.mipmap.icon_notice;
    }

    @Override
    public String getNotice() {
        // The notice contains HTML font markup, so it must be rendered as HTML rather than shown
        // as plain text.
        return "<font color='#ff6918'>\u6ce8\u610f\uff1a</font>\u8c28\u614e\u6dfb\u52a0\u964c\u751f\u8054\u7cfb\u4eba";
    }

    @Override
    public String getWarning() {
        return "";
    }

    @Override
    public void performAction() {
        ActionReporter.report("\u6dfb\u52a0\u81f3\u8054\u7cfb\u4eba", "action_add_contact");
    }
}
