/*
 * Drives the contract screen through the shared Journey helpers, against the back end stubbed by
 * StubFiles: reading the document to its last page, consenting and signing with the code sent by
 * SMS. consent() scrolls until Next is enabled and moves to the consent fragment, which the
 * signing tests start from. Answers from the back end are awaited with Waiting and checked both on
 * screen and in the eligibility record the stub stores.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.StubFiles;
import net.elrivan.cdiscount.Waiting;
import net.elrivan.cdiscount.fragments.ContractConsentFragment;
import net.elrivan.cdiscount.fragments.ContractSigningFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading the contract, consenting and signing it with the code sent by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {

    @Before
    public void setUp() throws Exception {
        Journey.freshStart();
    }

    /** Drags the document up by the given distance, as a finger does. */
    private static void scroll(View reader, int distance) {
        // All three events share one down time and start 10 px above the bottom edge, so the move
        // of distance pixels upward is read as a single drag.
        long down = SystemClock.uptimeMillis();
        float x = reader.getWidth() / 2f, y = reader.getHeight() - 10;
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y - distance, 0));
    }

    /** The contract read to its end, on the consent screen. */
    private static ContractActivity consent() throws Exception {
        ContractActivity contract = Journey.contractScreen();
        View reader = contract.findViewById(R.id.pdfView);
        // Half a view height per drag, repeated until Next becomes enabled at the last page;
        // executePendingTransactions makes the consent fragment visible at once.
        while (!contract.findViewById(R.id.btNext).isEnabled())
            scroll(reader, reader.getHeight() / 2);
        contract.findViewById(R.id.btNext).performClick();
        contract.getSupportFragmentManager().executePendingTransactions();
        return contract;
    }

    @Test
    public void nextOpensOnceTheLastPageIsReached() throws Exception {
        ContractActivity contract = Journey.contractScreen();
        TextView pages = (TextView) contract.findViewById(R.id.tvPageCount);
        // The count starts at 1/3; half a height is not enough to enable Next, while a drag of a
        // hundred view heights lands on 3/3.
        assertEquals("1/3", pages.getText().toString());
        View next = contract.findViewById(R.id.btNext);
        View reader = contract.findViewById(R.id.pdfView);
        scroll(reader, reader.getHeight() / 2);
        assertFalse(next.isEnabled());
        scroll(reader, 100 * reader.getHeight());
        assertEquals("3/3", pages.getText().toString());
        assertTrue(next.isEnabled());
        next.performClick();
        contract.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(contract, ContractConsentFragment.class));
    }

    @Test
    public void theCodeSentBySmsSignsTheContract() throws Exception {
        ContractActivity contract = consent();
        View sign = contract.findViewById(R.id.btSign);
        // The code the stub sent to the customer's mobile; given without its first character it
        // leaves Sign disabled, so Sign needs the full-length code.
        String code = StubFiles.smsCode(Journey.JEAN_MOBILE);
        Journey.giveConsent(contract, code.substring(1));
        assertFalse(sign.isEnabled());
        ((EditText) contract.findViewById(R.id.etOtp)).setText(code);
        assertTrue(sign.isEnabled());
        sign.performClick();
        // After the click Sign stays disabled, and a back press does not leave the signing
        // fragment while the request is on its way.
        assertFalse(sign.isEnabled());
        assertTrue(FragmentHelper.isVisible(contract, ContractSigningFragment.class));
        contract.onBackPressed();
        assertTrue(FragmentHelper.isVisible(contract, ContractSigningFragment.class));

        Intent next = Waiting.nextStarted();
        assertEquals(ProcessEndActivity.class.getName(), next.getComponent().getClassName());
        // A successful signature opens the process-end screen and gives the stored eligibility
        // record a finishDate.
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).has("finishDate"));
    }

    @Test
    public void otherRefusalOfTheSignatureReturnsToConsent() throws Exception {
        ContractActivity contract = consent();
        // An unknown uuid makes the back end refuse the signature for a reason other than the
        // code, which returns to consent with the generic retry message.
        UserManager.getInstance().getContract().parsePostPrepareContractJsonResponse("{\"uuid\":\"unknown\",\"state\":\"PREPARED\"}");
        Journey.giveConsent(contract, StubFiles.smsCode(Journey.JEAN_MOBILE));
        contract.findViewById(R.id.btSign).performClick();
        Waiting.until(() -> FragmentHelper.isVisible(contract, ContractConsentFragment.class));
        assertEquals(contract.getString(R.string.error_message_unknown_error_please_retry), Journey.alert());
    }

    @Test
    public void wrongCodesAreCountedUpToThree() throws Exception {
        // One wrong code is already stored, so the first wrong code here raises the count to 2,
        // shows the wrong-code alert and clears every consent box; the next one is the third.
        StubFiles.putEligibility(Journey.JEAN, "{\"countOtp\":1}");
        ContractActivity contract = consent();
        // The wrong code is whichever of two fixed values differs from the real one.
        String wrong = "000000".equals(StubFiles.smsCode(Journey.JEAN_MOBILE)) ? "111111" : "000000";
        Journey.giveConsent(contract, wrong);
        contract.findViewById(R.id.btSign).performClick();
        Waiting.until(() -> FragmentHelper.isVisible(contract, ContractConsentFragment.class));
        assertEquals(contract.getString(R.string.contract_error_wrong_otp), Journey.alert());
        for (int box : Journey.CONSENT_BOXES)
            assertFalse(((CheckBox) contract.findViewById(box)).isChecked());
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).optInt("countOtp") == 2);

        Journey.giveConsent(contract, wrong);
        contract.findViewById(R.id.btSign).performClick();
        // The third wrong code starts a new activity carrying the three-wrong-codes message in
        // ARG_ERROR_MESSAGE, and the stored refusal cause becomes THREE_OTP_FAILURES.
        Intent next = Waiting.nextStarted();
        assertEquals(contract.getString(R.string.contract_error_three_wrong_otps), next.getStringExtra("ARG_ERROR_MESSAGE"));
        Waiting.until(() -> "THREE_OTP_FAILURES".equals(StubFiles.eligibility(Journey.JEAN).optString("refusalCause")));
    }
}
