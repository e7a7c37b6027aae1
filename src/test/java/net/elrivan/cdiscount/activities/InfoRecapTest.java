/*
 * Robolectric tests that take the information form from its recap through confirmation against the
 * stub back end, checking the screens shown, the contract that is kept and the eligibility record
 * the back end stores. Each test starts from Journey.freshStart(), then reaches the recap or the
 * form through Journey helpers. Work that finishes off the main thread is awaited with Waiting
 * rather than checked at once. assertFileRefused is the common ending of a refusal: the next
 * started activity must be ErrorActivity carrying the file-refused message.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import net.elrivan.android.utils.FileUtils;
import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.StubFiles;
import net.elrivan.cdiscount.Waiting;
import net.elrivan.cdiscount.data.Contract;
import net.elrivan.cdiscount.enums.Profession;
import net.elrivan.cdiscount.fragments.InfoInputFragment;
import net.elrivan.cdiscount.fragments.InfoProcessingFileFragment;
import net.elrivan.cdiscount.fragments.InfoRecapFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The recap, its confirmation and the preparation of the contract by the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoRecapTest {

    @Before
    public void setUp() throws Exception {
        Journey.freshStart();
    }

    /** Waits for the generic error screen with the "file refused" message. */
    private static void assertFileRefused(InfoActivity form) throws Exception {
        // Waiting.nextStarted is used rather than a single read of the next started activity,
        // because a refusal can come well after the confirmation, as
        // changedIdentityRefusesTheFileAfterAWhile shows.
        Intent next = Waiting.nextStarted();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        // The message travels in the ARG_ERROR_MESSAGE extra and is compared with the resource
        // text, not with a literal.
        assertEquals(form.getString(R.string.error_file_refused), next.getStringExtra("ARG_ERROR_MESSAGE"));
    }

    @Test
    public void recapShowsTheAnswersAndLetsThemBeChanged() throws Exception {
        InfoActivity form = Journey.recap();
        // The recap shows the entered values grouped with spaces: pairs of digits for the phone,
        // blocks of four for the IBAN.
        assertEquals("06 12 34 56 78", ((TextView) form.findViewById(R.id.tvMobilePhone)).getText().toString());
        assertEquals("FR76 3000 6000 0112 3456 7890 189", ((TextView) form.findViewById(R.id.tvIban)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.rbInsuranceYes)).isChecked());
        assertEquals(form.getString(R.string.info_recap_has_support), ((TextView) form.findViewById(R.id.tvSupport)).getText().toString());

        form.findViewById(R.id.btSubmit).performClick();
        // Idling the main looper runs the work the click posted, so the confirmation dialog exists
        // before Journey.alert() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.info_contract_generation_msg), Journey.alert());
        // The negative button declines the generation: the recap must stay on screen and nothing
        // else may open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentHelper.isVisible(form, InfoRecapFragment.class));

        form.findViewById(R.id.tvBack).performClick();
        // Fragment transactions run later by default; executing them now lets the visibility check
        // see the input fragment.
        form.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(form, InfoInputFragment.class));
    }

    @Test
    public void confirmationPreparesTheContract() throws Exception {
        InfoActivity form = Journey.recap();
        Journey.confirm(form);
        form.getSupportFragmentManager().executePendingTransactions();
        // Right after confirmation the processing fragment replaces the recap while the back end
        // prepares the contract.
        assertTrue(FragmentHelper.isVisible(form, InfoProcessingFileFragment.class));

        // The contract screen starts only once preparation has ended, so its intent marks the end
        // of the wait.
        Intent next = Waiting.nextStarted();
        assertEquals(ContractActivity.class.getName(), next.getComponent().getClassName());
        Contract contract = UserManager.getInstance().getContract();
        assertEquals(Contract.State.PREPARED, contract.getState());
        // The checksum kept in the contract must equal the one computed again from the file saved
        // at getFilePath().
        assertEquals(contract.getChecksum(), FileUtils.checkSum(new File(contract.getFilePath())));
        // The stub back end writes an SMS code file the first time a prepared contract is asked
        // for, so its presence shows that preparation went through prepared().
        assertNotNull(StubFiles.smsCode(Journey.JEAN_MOBILE));
        // occReceptionDate reaches the record through the eligibility POST, which can land after
        // the contract screen starts, hence the wait.
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).has("occReceptionDate"));
    }

    @Test
    public void changedIdentityRefusesTheFileAfterAWhile() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        // Opening the known-data fields makes the address editable; a new street is the change of
        // main data that the refusal cause names below.
        form.findViewById(R.id.tvChangeKnownData).performClick();
        ((EditText) form.findViewById(R.id.etAddress1)).setText("1 RUE NOUVELLE");
        Journey.submitForm(form);
        Journey.confirm(form);
        // Three seconds of main-looper time go by with no activity started: the refusal is not
        // immediate, and assertFileRefused then waits for it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        assertFileRefused(form);
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).has("finishDate"));
        // The stub's eligibility endpoint keeps refusalCause as text, while the date and count
        // fields are stored as numbers.
        assertEquals("MAIN_DATA_CHANGED", StubFiles.eligibility(Journey.JEAN).getString("refusalCause"));
    }

    @Test
    public void backEndRefusals() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        // A valid IBAN whose French RIB key is wrong: the back end refuses the application.
        ((EditText) form.findViewById(R.id.etIban)).setText("FR5430006000011234567890100");
        Journey.submitForm(form);
        Journey.confirm(form);
        // A refusal of the bank details brings the user back to the recap with the generic retry
        // alert, not to the error screen.
        Waiting.until(() -> FragmentHelper.isVisible(form, InfoRecapFragment.class));
        assertEquals(form.getString(R.string.error_message_unknown_error_please_retry), Journey.alert());

        // No income of any kind: the credit rule rejects the file.
        form.findViewById(R.id.tvBack).performClick();
        form.getSupportFragmentManager().executePendingTransactions();
        Journey.choose(form, R.id.spProfession, Profession.CHOMEUR);
        ((EditText) form.findViewById(R.id.etIban)).setText("FR7630006000011234567890189");
        Journey.submitForm(form);
        Journey.confirm(form);
        assertFileRefused(form);
        // optString gives an empty string while the record has no cause yet, so the condition
        // keeps waiting instead of throwing.
        Waiting.until(() -> "SYSTEM_REJECTION".equals(StubFiles.eligibility(Journey.JEAN).optString("refusalCause")));
        JSONObject record = StubFiles.eligibility(Journey.JEAN);
        assertTrue(record.has("finishDate"));
        // No occReceptionDate: the file was refused before any contract was received.
        assertFalse(record.has("occReceptionDate"));
    }
}
