/*
 * Wraps one member so a mention box can insert it: charSequence gives the visible " @name " text,
 * formatData hands MentionEditText a converter that renders the member as a user tag or a plain
 * customer form, and color supplies the highlight color.
 */
package com.bokecc.dance.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.bokecc.dance.views.MentionEditText;
import com.ixdatia.datasdk.model.Members;

public class MembersFormatData {
    /**
     * The default instance is replaced by the constructor argument.
     */
    Members mMembers = new Members();

    public MembersFormatData(Members members) {
        mMembers = members;
    }

    public CharSequence charSequence() {
        String name = mMembers.getName();
        // Adds " @" only when the name has no "@": "Ann" gives " @Ann ", "@Ann" gives "@Ann ", and
        // an empty name gives " @ ".
        return TextUtils.isEmpty(name) || !name.contains("@") ? " @" + mMembers.getName() + " " : mMembers.getName() + " ";
    }

    public MentionEditText.FormatConverter formatData() {
        return new UserConvert(mMembers);
    }


    private class UserConvert implements MentionEditText.FormatConverter {

        public static final String USER_FORMART = "&nbsp;<user id='%s' name='@%s'> @%s </user>&nbsp;";
        public static final String USER_FORMART_CUSTOMER = "  @%s(TD%s)  ";
        private final Members mMembers;

        public UserConvert(Members member) {
            mMembers = member;
        }

        @Override
        public CharSequence formatCharSequence() {
            // For id 12 and name Ann this gives "&nbsp;<user id='12' name='@Ann'> @Ann
            // </user>&nbsp;".
            return String.format(USER_FORMART, mMembers.getId(), mMembers.getName(), mMembers.getName());
        }

        @Override
        public CharSequence formatCharSequenceCustomer() {
            // For name Ann and id 12 this gives "  @Ann(TD12)  ", with two spaces on each side.
            return String.format(USER_FORMART_CUSTOMER, mMembers.getName(), mMembers.getId());
        }
    }

    public int color() {
        // Parses the same fixed hex color on every call.
        return Color.parseColor("#2aa9f5");
    }

}
