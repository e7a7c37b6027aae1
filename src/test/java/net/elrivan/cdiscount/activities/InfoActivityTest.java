/*
 * Tests the personal-data form: filled by Journey.fillValidForm, submitted, and checked for the
 * recap fragment. It also covers the formatting watchers, the list of bad answers and the scroll
 * to them, the insurance, support and call-agent dialogs, and the PDF reader for the insurance
 * notice. submit and clickDialog idle the main looper after each click, so dialogs and posted work
 * exist before the asserts read them. Fields checked by the back end are awaited with Waiting
 * instead.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import com.radaee.pdf.Document;

import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.StubFiles;
import net.elrivan.cdiscount.Waiting;
import net.elrivan.cdiscount.enums.EmploymentContract;
import net.elrivan.cdiscount.fragments.InfoPdfReaderFragment;
import net.elrivan.cdiscount.fragments.InfoRecapFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The personal-data form: its answers, its checks, its dialogs and the insurance notice.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Before
    public void setUp() throws Exception {
        Journey.freshStart();
    }

    private static String text(InfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void submit(InfoActivity form) {
        // Idling runs what the click posted to the main looper, such as the alert the asserts
        // read.
        form.findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validAnswersReachTheRecap() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        submit(form);
        form.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(form, InfoRecapFragment.class));
        // The recap shows the phone and the IBAN grouped as the form formatted them.
        assertEquals("06 12 34 56 78", text(form, R.id.tvMobilePhone));
        assertEquals("FR76 3000 6000 0112 3456 7890 189", text(form, R.id.tvIban));
    }

    @Test
    public void watchersFormatAsTheUserTypes() throws Exception {
        InfoActivity form = Journey.infoScreen();
        EditText phone = (EditText) form.findViewById(R.id.etBusinessPhone);
        // Journey.type feeds the text so the watchers fire: ten digits become five pairs, the IBAN
        // is upper-cased in groups of four, and the eight digits of the end date, typed after a
        // CDD contract is chosen, get slashes.
        Journey.type(phone, "0198765432");
        assertEquals("01 98 76 54 32", phone.getText().toString());
        EditText iban = (EditText) form.findViewById(R.id.etIban);
        Journey.type(iban, "fr7630006000011234567890189");
        assertEquals("FR76 3000 6000 0112 3456 7890 189", iban.getText().toString());
        Journey.choose(form, R.id.spEmploymentContract, EmploymentContract.CDD);
        EditText end = (EditText) form.findViewById(R.id.etEndOfContract);
        Journey.type(end, "31122030");
        assertEquals("31/12/2030", end.getText().toString());
    }

    /**
     * Each field's tag holds its label; stripped of ':' and '*', it must appear in the alert
     * listing the bad answers.
     */
    private static void assertListed(InfoActivity form, int... fields) {
        String list = Journey.alert();
        for (int field : fields)
            assertTrue(list, list.contains(((String) form.findViewById(field).getTag()).replaceAll("[:*]", "")));
    }

    @Test
    public void badAnswersAreListedAndScrolledTo() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        ((EditText) form.findViewById(R.id.etIban)).setText("FR7630006000011234567890188");
        ((EditText) form.findViewById(R.id.etBusinessPhone)).setText(Journey.JEAN_MOBILE);
        Journey.choose(form, R.id.spEmploymentContract, EmploymentContract.CDD);
        ((EditText) form.findViewById(R.id.etEndOfContract)).setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        submit(form);
        assertListed(form, R.id.etIban, R.id.etBusinessPhone, R.id.etEndOfContract);
        assertEquals(form.getString(R.string.info_error_business_phone_must_be_from_mobile_phone),
                ((TextView) form.findViewById(R.id.etBusinessPhone)).getError().toString());

        ((EditText) form.findViewById(R.id.etMobilePhone)).setText("0112345678");
        // A mobile number starting 01 is refused too; the scroll position is taken before the
        // alert is confirmed, to show that confirming it moves the form.
        submit(form);
        assertListed(form, R.id.etMobilePhone);
        int before = form.findViewById(R.id.svMain).getScrollY();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A frame is drawn, in which the scroll view takes its scroller's position.
        View window = form.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        View scroll = form.findViewById(R.id.svMain);
        // The field's top inside the scroll view is the sum of getTop along its parents, which is
        // where the scroll must end.
        int top = 0;
        for (View v = form.findViewById(R.id.etMobilePhone); v != scroll; v = (View) v.getParent())
            top += v.getTop();
        assertTrue(before != top);
        assertEquals(top, scroll.getScrollY());
    }

    @Test
    public void unlockedIdentityIsChecked() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        // Unlocking the known data lets civility and birth date be edited; Mrs clashes with the
        // marital status fillValidForm chose, and 31/02 is no real date, so the year of hire asks
        // for a valid birth date first.
        form.findViewById(R.id.tvChangeKnownData).performClick();
        form.findViewById(R.id.rbCivilityMrs).performClick();
        ((EditText) form.findViewById(R.id.etDateOfBirth)).setText("31/02/1980");
        submit(form);
        assertEquals(form.getString(R.string.info_error_valid_date_of_birth_first),
                ((TextView) form.findViewById(R.id.etYearOfHire)).getError().toString());
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && RuntimeEnvironment.getApplication().getString(R.string.info_error_civility_and_marital_status_inconsistency)
                        .equals(shadowOf((AlertDialog) d).getMessage().toString())));
    }

    @Test
    public void changedPlaceOfBirthIsCheckedByTheBackEnd() throws Exception {
        // With the stub's misread card, a changed place of birth is checked by the back end; the
        // misspelled city comes back unknown after a wait, and the corrected one reaches the
        // recap.
        StubFiles.photographCard("misread");
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        form.findViewById(R.id.tvChangeKnownData).performClick();
        EditText place = (EditText) form.findViewById(R.id.etPlaceOfBirth);
        place.setText("SAINT ETIENE");
        submit(form);
        Waiting.until(() -> place.getError() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info_error_city_unknown), place.getError().toString());

        place.setText("SAINT-ETIENNE");
        submit(form);
        Waiting.until(() -> FragmentHelper.isVisible(form, InfoRecapFragment.class));
    }

    @Test
    public void helpIconsShowTheirHelp() throws Exception {
        InfoActivity form = Journey.infoScreen();
        // Each help icon paired with the text its alert must show.
        int[][] helps = { { R.id.ivHelpBusinessIncome, R.string.info_help_business_income },
                { R.id.ivHelpPropertyIncome, R.string.info_help_property_income }, { R.id.ivHelpCredits, R.string.info_help_credits } };
        for (int[] help : helps) {
            form.findViewById(help[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(form.getString(help[1]), Journey.alert());
        }
    }

    @Test
    public void refusedInsuranceAndSupportAreAskedAgain() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        // Refusing insurance brings the under-66 insurance dialog; declining it with support
        // unchecked brings the support dialog, and accepting that shows support on the recap.
        form.findViewById(R.id.rbInsuranceNo).performClick();
        ((android.widget.CheckBox) form.findViewById(R.id.cbSupport)).setChecked(false);
        submit(form);
        assertEquals(form.getString(R.string.info_insurance_dialog_message_under_66), Journey.alert());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(form.getString(R.string.info_support_dialog_message), Journey.alert());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        form.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(form, InfoRecapFragment.class));
        assertEquals(form.getString(R.string.info_recap_has_support), text(form, R.id.tvSupport));
    }

    @Test
    public void acceptedInsuranceReachesTheRecap() throws Exception {
        InfoActivity form = Journey.infoScreen();
        Journey.fillValidForm(form);
        form.findViewById(R.id.rbInsuranceNo).performClick();
        ((android.widget.CheckBox) form.findViewById(R.id.cbSupport)).setChecked(true);
        submit(form);
        assertEquals(form.getString(R.string.info_insurance_dialog_message_under_66), Journey.alert());
        // Accepting the insurance dialog turns the answer to yes, which the recap shows.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        form.getSupportFragmentManager().executePendingTransactions();
        View recap = FragmentHelper.get(form, InfoRecapFragment.class).getView();
        assertTrue(((android.widget.RadioButton) recap.findViewById(R.id.rbInsuranceYes)).isChecked());
    }

    @Test
    public void callAgentDialsTheNumber() throws Exception {
        InfoActivity form = Journey.infoScreen();
        // Menu item 0 opens the call-agent dialog; confirming starts an ACTION_DIAL intent with
        // the agent number, not a call.
        shadowOf(form).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.call_agent_dialog_message), Journey.alert());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(form.getString(R.string.info_call_agent_number), dial.getDataString());
    }

    @Test
    public void insuranceNoticeOpensInThePdfReader() throws Exception {
        InfoActivity form = Journey.infoScreen();
        form.findViewById(R.id.tvInsuranConsultPdf).performClick();
        form.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(form, InfoPdfReaderFragment.class));
        PdfReader reader = (PdfReader) form.findViewById(R.id.pdfView);
        // The notice has two pages; PDFOpen calls onPdfReady before it returns, since the flag is
        // checked right after, and going back closes the document, dropping its page count to 0.
        Document notice = reader.PDFGetDoc();
        assertEquals(2, notice.GetPageCount());
        final boolean[] ready = new boolean[1];
        reader.PDFOpen(notice, new PdfReader.PdfReaderListener() {
            @Override
            public void onPdfReady() {
                ready[0] = true;
            }

            @Override
            public void onPageChanged(int pageno) {
            }
        });
        assertTrue(ready[0]);

        form.onBackPressed();
        form.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, notice.GetPageCount());
    }

    @Test
    public void recreatedFormStillReachesTheRecap() throws Exception {
        // The form is recreated before being filled, so the answers and the recap must survive a
        // configuration change.
        ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class, Journey.infoScreen().getIntent()).setup();
        controller.recreate();
        InfoActivity form = controller.get();
        Journey.fillValidForm(form);
        Journey.submitForm(form);
        assertEquals("06 12 34 56 78", text(form, R.id.tvMobilePhone));
    }
}
