/*
 * Builds an Android contact-insert intent from a parsed address book record and opens the system
 * contact editor with it. addContact reads each field of the record and writes plain values as
 * string extras through putIfNotEmpty. Up to three phones and three emails go under the paired
 * keys in ContactKeys. Each free-text type name is turned into a contract type code by matchType,
 * which uses the parallel label and type tables. Website, birthday and nickname become
 * ContentValues rows under the data extra, and the note and geo values are folded into one notes
 * string.
 */
package com.qihoo360.safescanner.action;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.google.zxing.client.result.AddressBookParsedResult;

import java.util.ArrayList;
import java.util.Locale;

public final class ContactInserter {
    /**
     * Each label array is parallel to the type array after it: label i maps to type i, so the two
     * must keep the same length and order.
     */
    private static final String[] emailLabels = new String[]{"home", "work", "mobile"};
    private static final int[] emailTypes = new int[]{Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_MOBILE};
    private static final String[] phoneLabels = new String[]{"home", "work", "mobile", "", "pager", "main"};
    private static final int[] phoneTypes = new int[]{Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_MOBILE, Phone.TYPE_OTHER, Phone.TYPE_PAGER, Phone.TYPE_MAIN};
    private static final String[] postalLabels = new String[]{"home", "work"};
    private static final int[] postalTypes = new int[]{StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK};

    // Returns the type of the first label the given text starts with, or -1
    private static int matchType(String label, String[] labels, int[] types) {
        // A null type name returns -1, which every caller treats as "put no type extra".
        if (label == null) {
            return -1;
        }
        for (int i = 0; i < labels.length; i++) {
            String prefix = labels[i];
            // Only the lowercase and the upper-cased spellings are tried, so with the email or
            // postal tables a mixed-case name such as "Work" matches nothing and yields -1.
            if (label.startsWith(prefix) || label.startsWith(prefix.toUpperCase(Locale.ENGLISH))) {
                return types[i];
            }
        }
        return -1;
    }

    /**
     * Returns at once on a null record; otherwise it always ends by starting the editor activity
     * with the intent built below.
     */
    public static void addContact(Context context, AddressBookParsedResult contact) {
        if (contact == null) {
            return;
        }
        String[] addresses = contact.getAddresses();
        // Only the first address and its first type are used; a null or empty array gives null,
        // which putIfNotEmpty and the addressType check skip.
        String address = (addresses == null || addresses.length <= 0) ? null : addresses[0];
        String[] addressTypes = contact.getAddressTypes();
        String addressType = (addressTypes == null || addressTypes.length <= 0) ? null : addressTypes[0];
        String[] names = contact.getNames();
        String[] nicknames = contact.getNicknames();
        String pronunciation = contact.getPronunciation();
        String[] phones = contact.getPhoneNumbers();
        String[] phoneTypeNames = contact.getPhoneTypes();
        String[] emails = contact.getEmails();
        String[] emailTypeNames = contact.getEmailTypes();
        String note = contact.getNote();
        String instantMessenger = contact.getInstantMessenger();
        String org = contact.getOrg();
        String title = contact.getTitle();
        String[] urls = contact.getURLs();
        String birthday = contact.getBirthday();
        String[] geo = contact.getGeo();
        Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/contact");
        // Only the first name is sent, and a non-null names array is assumed to hold at least one
        // element.
        putIfNotEmpty(intent, "name", names != null ? names[0] : null);
        putIfNotEmpty(intent, "phonetic_name", pronunciation);

        // The count is capped by the number of key slots. Five numbers with three keys give
        // phoneCount 3, so the last two are dropped. A null array gives 0 and the loop does not
        // run.
        int phoneCount = Math.min(phones != null ? phones.length : 0, ContactKeys.phoneKeys.length);
        for (int i = 0; i < phoneCount; i++) {
            putIfNotEmpty(intent, ContactKeys.phoneKeys[i], phones[i]);
            // There may be fewer type names than numbers. A number with no type name, or with a
            // name that matchType maps to -1, gets no type extra.
            if (phoneTypeNames != null && i < phoneTypeNames.length) {
                int type = matchType(phoneTypeNames[i], phoneLabels, phoneTypes);
                if (type >= 0) {
                    intent.putExtra(ContactKeys.phoneTypeKeys[i], type);
                }
            }
        }
        // Capped the same way as phones, against the email key slots.
        int emailCount = Math.min(emails != null ? emails.length : 0, ContactKeys.emailKeys.length);
        for (int i = 0; i < emailCount; i++) {
            putIfNotEmpty(intent, ContactKeys.emailKeys[i], emails[i]);
            if (emailTypeNames != null && i < emailTypeNames.length) {
                int type = matchType(emailTypeNames[i], emailLabels, emailTypes);
                if (type >= 0) {
                    intent.putExtra(ContactKeys.emailTypeKeys[i], type);
                }
            }
        }
        // Rows use the raw contract column names: mimetype picks the row kind, data1 holds the
        // value and data2 holds its type code.
        ArrayList dataRows = new ArrayList();
        if (urls != null) {
            for (String url : urls) {
                if (url != null && !url.isEmpty()) {
                    ContentValues websiteValues = new ContentValues(2);
                    websiteValues.put("mimetype", "vnd.android.cursor.item/website");
                    websiteValues.put("data1", url);
                    dataRows.add(websiteValues);
                    // The break keeps only the first non-null, non-empty URL.
                    break;
                }
            }
        }
        // Only null is checked here, so an empty birthday string still produces an event row,
        // unlike URLs and nicknames.
        if (birthday != null) {
            ContentValues birthdayValues = new ContentValues(3);
            birthdayValues.put("mimetype", "vnd.android.cursor.item/contact_event");
            birthdayValues.put("data2", Event.TYPE_BIRTHDAY);
            birthdayValues.put("data1", birthday);
            dataRows.add(birthdayValues);
        }
        if (nicknames != null) {
            for (String nickname : nicknames) {
                if (nickname != null && !nickname.isEmpty()) {
                    ContentValues nicknameValues = new ContentValues(3);
                    nicknameValues.put("mimetype", "vnd.android.cursor.item/nickname");
                    nicknameValues.put("data2", Nickname.TYPE_DEFAULT);
                    nicknameValues.put("data1", nickname);
                    dataRows.add(nicknameValues);
                    // Only the first non-null, non-empty nickname is kept.
                    break;
                }
            }
        }
        // The data extra is set only when at least one row was built.
        if (!dataRows.isEmpty()) {
            intent.putParcelableArrayListExtra("data", dataRows);
        }
        // Each part is prefixed with a newline and substring(1) drops the first one. Note "hi"
        // with geo {"1.5","2.5"} gives "hi\n1.5,2.5", and geo alone gives "1.5,2.5".
        StringBuilder stringBuilder = new StringBuilder();
        if (note != null) {
            stringBuilder.append('\n');
            stringBuilder.append(note);
        }
        if (geo != null) {
            stringBuilder.append('\n');
            // A non-null geo array must hold at least two entries; the first two are joined with a
            // comma.
            stringBuilder.append(geo[0]);
            stringBuilder.append(',');
            stringBuilder.append(geo[1]);
        }
        if (stringBuilder.length() > 0) {
            putIfNotEmpty(intent, "notes", stringBuilder.substring(1));
        }
        putIfNotEmpty(intent, "im_handle", instantMessenger);
        putIfNotEmpty(intent, "postal", address);
        if (addressType != null) {
            // The address type is matched against the postal table, and only home or work produce
            // a postal_type extra.
            int type = matchType(addressType, postalLabels, postalTypes);
            if (type >= 0) {
                intent.putExtra("postal_type", type);
            }
        }
        putIfNotEmpty(intent, "company", org);
        putIfNotEmpty(intent, "job_title", title);
        // NEW_TASK lets a context that is not an activity start the editor; NEW_DOCUMENT opens it
        // as its own document task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Skips null and empty strings, so absent fields never appear as extras.
     */
    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }
}
