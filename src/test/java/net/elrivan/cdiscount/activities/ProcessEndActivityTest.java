/*
 * A Robolectric test of inviting friends from the end screen against the stub's invite endpoint,
 * which appends one line per address, sender then a tab then the friend, to its invitations file.
 * invite() fills both fields, clicks and idles the main looper; waitForAlert waits for the given
 * message, because a back-end answer comes later. StubFiles.invites(true) is called once before
 * the first invitation so that each later call is compared only with the lines of the invitation
 * just made.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.StubFiles;
import net.elrivan.cdiscount.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inviting friends from the end screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessEndActivityTest {

    private static void invite(ProcessEndActivity end, String email1, String email2) {
        ((EditText) end.findViewById(R.id.etEmail1)).setText(email1);
        ((EditText) end.findViewById(R.id.etEmail2)).setText(email2);
        end.findViewById(R.id.btInvite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForAlert(ProcessEndActivity end, int message) throws Exception {
        Waiting.until(() -> end.getString(message).equals(Journey.alert()));
    }

    @Test
    public void friendsAreInvitedFromTheAccount() throws Exception {
        Journey.freshStart();
        ProcessEndActivity end = Journey.endScreen();
        assertTrue(((TextView) end.findViewById(R.id.tvMessage)).getText().toString().contains(Journey.JEAN));
        StubFiles.invites(true);

        invite(end, "ami1@mail.example", "ami2@mail.example");
        waitForAlert(end, R.string.alert_message_emails_sent);
        // Two addresses in one request give two lines; the stub splits its to field on ';' and
        // writes the sender first on each line.
        assertEquals(Journey.JEAN + "\tami1@mail.example\n" + Journey.JEAN + "\tami2@mail.example\n", StubFiles.invites(true));
        // A successful send empties the fields.
        assertEquals("", ((EditText) end.findViewById(R.id.etEmail1)).getText().toString());

        // With the first field empty only one address goes out, and the alert uses the singular
        // message.
        invite(end, "", "ami3@mail.example");
        waitForAlert(end, R.string.alert_message_email_sent);
        assertEquals(Journey.JEAN + "\tami3@mail.example\n", StubFiles.invites(true));

        invite(end, "ami1@mail", "ami2@mail.example");
        // The app refuses this one itself, so the alert is already there after the looper idles
        // and no wait is needed.
        assertEquals(end.getString(R.string.login_msg_email_is_not_well_formed), Journey.alert());

        // The app takes a one-letter domain ending, the back end refuses it.
        invite(end, "ami4@mail.c", "");
        waitForAlert(end, R.string.alert_message_email_not_sent);
        // The stub's address pattern wants at least two letters after the last dot, so it answers
        // 400 and writes nothing; the field keeps the address so it can be corrected.
        assertEquals("", StubFiles.invites(false));
        assertEquals("ami4@mail.c", ((EditText) end.findViewById(R.id.etEmail1)).getText().toString());

        // Back is ignored on this screen: the activity does not finish.
        end.onBackPressed();
        assertFalse(end.isFinishing());
    }
}
