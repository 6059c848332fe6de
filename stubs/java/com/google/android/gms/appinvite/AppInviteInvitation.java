// Stand-in for Google Play services' AppInviteInvitation. There is no invitation service here:
// the invitation goes out through the system's share screen as text (the message, then the deep
// link; the e-mail subject as the subject). Ids of sent invitations are read from a result that
// carries them; a share screen's result carries none.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = data == null ? null : data.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private String emailSubject;
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String htmlContent) {
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            this.emailSubject = subject;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public Intent build() {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                    .putExtra(Intent.EXTRA_TEXT, (message == null ? "" : message + "\n") + (deepLink == null ? "" : deepLink));
            return Intent.createChooser(send, title);
        }
    }
}
