/*
 * Intent extra key names for up to three phones and three emails, first entry at index 0. Each
 * value key is used with the type key at the same index.
 */
package com.qihoo360.safescanner.action;

public final class ContactKeys {
    public static final String[] emailKeys = new String[]{"email", "secondary_email", "tertiary_email"};
    public static final String[] emailTypeKeys = new String[]{"email_type", "secondary_email_type", "tertiary_email_type"};
    public static final String[] phoneKeys = new String[]{"phone", "secondary_phone", "tertiary_phone"};
    public static final String[] phoneTypeKeys = new String[]{"phone_type", "secondary_phone_type", "tertiary_phone_type"};
}
