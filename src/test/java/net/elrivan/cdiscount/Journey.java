/*
 * Robolectric helpers that take the app through its screens as a user would. Each step builds on
 * the previous one: login, ID-card photo, form, recap, contract, signature and end screen. The
 * state shared between the app and the tests lives in StubFiles records. The helpers wait on those
 * records before moving on, because the back end answers asynchronously. After any action that
 * posts work, each helper runs the main looper until it is idle.
 */
package net.elrivan.cdiscount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.FileOutputStream;

import net.elrivan.cdiscount.activities.ContractActivity;
import net.elrivan.cdiscount.activities.IdCardActivity;
import net.elrivan.cdiscount.activities.InfoActivity;
import net.elrivan.cdiscount.activities.LoginActivity;
import net.elrivan.cdiscount.activities.ProcessEndActivity;
import net.elrivan.cdiscount.fragments.IdCardCheckFragment;
import net.elrivan.cdiscount.fragments.InfoRecapFragment;
import net.elrivan.cdiscount.enums.EmploymentContract;
import net.elrivan.cdiscount.enums.MaritalStatus;
import net.elrivan.cdiscount.enums.NbChildren;
import net.elrivan.cdiscount.enums.NbMonthes;
import net.elrivan.cdiscount.enums.Profession;
import net.elrivan.cdiscount.enums.ResidentialStatus;
import net.elrivan.cdiscount.fragments.LoginHomeFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;
import net.elrivan.cdiscount.views.Selector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The steps of the application as a user takes them, against the back-end replacement.
 */
public class Journey {

    /**
     * The account used by every step, its password, and the mobile number to which the signature
     * code is sent.
     */
    public static final String JEAN = "jean.dupont@mail.example";
    public static final String JEAN_PASSWORD = "Soleil2026";
    public static final String JEAN_MOBILE = "0612345678";

    /** A fresh start: no state in the app, no eligibility record for Jean, his own card. */
    public static void freshStart() throws Exception {
        // The configuration answer is given to the user manager directly, so no configuration
        // request is needed. Setting the eligibility record to null deletes it.
        UserManager.reset(RuntimeEnvironment.getApplication());
        UserManager.getInstance().processGetConfigurationCallback(
                "{\"status\":\"ACCEPTED\",\"configuration\":{\"CodeAvantage\":\"A30\",\"CodeAvantageLabel\":\"30 euros offerts\"}}");
        StubFiles.putEligibility(JEAN, null);
        StubFiles.photographCard("dupont");
    }

    public static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup takes the activity through create, start and resume. Idling the looper then runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(clazz, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the credentials on the login screen and submits them. */
    public static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.etLogin)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in and waits for the account's home screen. */
    public static LoginActivity loggedIn(String email, String password) throws Exception {
        final LoginActivity login = submitLogin(email, password);
        // The account's home fragment appears only after the login answer arrives, so this waits
        // for it.
        Waiting.until(() -> FragmentHelper.isVisible(login, LoginHomeFragment.class));
        return login;
    }

    /** Logs Jean in and opens the ID-card screen as his home screen's start button does. */
    public static ActivityController<IdCardActivity> idCardScreen() throws Exception {
        LoginActivity login = loggedIn(JEAN, JEAN_PASSWORD);
        // Clicking start before the back end has recorded the start date would race with that
        // request.
        Waiting.until(() -> StubFiles.eligibility(JEAN).has("startDate"));
        login.findViewById(R.id.btStart).performClick();
        // The button starts the next activity by intent. The intent is taken from the shadow and
        // used to build the ID-card activity, just as the system would.
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<IdCardActivity> controller = Robolectric.buildActivity(IdCardActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The device's media store, which the platform asks to scan the file a camera intent names
     * (file:// outputs of apps targeting SDK 29 or less become content:// URIs).
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, because the platform creates the provider instance. It holds the file path from
         * the last scan request and is read by photograph to know where to write the picture.
         */
        static String sScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            sScanned = arg;
            Bundle out = new Bundle();
            // Every scan is answered with the same content URI.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the camera from the given button and plays the device's camera: see {@link #photograph}. */
    public static String photograph(ActivityController<IdCardActivity> controller, View button) throws Exception {
        // Registers the provider under the media store authority, so the activity's scan request
        // reaches it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        // Cleared so that a path left by an earlier photo is never reused.
        MediaStoreProvider.sScanned = null;
        button.performClick();
        return photograph(controller);
    }

    /**
     * Plays the device's camera for the intent the activity started: writes a JPEG to the file
     * the intent names and returns RESULT_OK, then the activity comes back to the front.
     *
     * @return the path of the file the camera wrote
     */
    private static String photograph(ActivityController<IdCardActivity> controller) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The same camera intent is also taken from the list of started activities. Otherwise a
        // later call to getNextStartedActivity could return it instead of the next screen.
        shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Pausing and stopping the activity mimics the camera app coming to the front.
        controller.pause().stop();
        // A picture of 2400 by 3200 pixels in one colour is written as a JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(2400, 3200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        // If the activity never asked the media store to scan a file, the path is still null here
        // and opening it throws.
        FileOutputStream out = new FileOutputStream(MediaStoreProvider.sScanned);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera returns no data intent: the picture is already in the file.
        shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.restart().resume().postResume();
        // Fragment changes made while handling the result are committed now, so the check fragment
        // can be looked up right after.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return MediaStoreProvider.sScanned;
    }

    /** Opens the camera from the button, photographs the card and submits it from the check screen. */
    public static void photographAndSubmit(ActivityController<IdCardActivity> controller, View button) throws Exception {
        photograph(controller, button);
        // The check fragment must exist by now, or getView fails on a null fragment.
        FragmentHelper.get(controller.get(), IdCardCheckFragment.class).getView().findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Photographs the card chosen (StubFiles) and opens the form as the ID-card check does. */
    public static InfoActivity infoScreen() throws Exception {
        ActivityController<IdCardActivity> controller = idCardScreen();
        photographAndSubmit(controller, controller.get().findViewById(R.id.btStart));
        // The ID-card check is expected to start the form, and the assertion fails on any other
        // screen.
        Intent next = Waiting.nextStarted();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        return start(InfoActivity.class, next);
    }

    /** Types the text at the end of the field, one character at a time. */
    public static void type(EditText field, String text) {
        // Appending one character at a time makes the field watchers run after each keystroke, as
        // they would while the user types. setText runs them once on the whole text.
        for (char c : text.toCharArray())
            field.append(String.valueOf(c));
    }

    /** Chooses the value in the form's selector. */
    public static void choose(Activity activity, int selector, Object value) {
        Selector sp = (Selector) activity.findViewById(selector);
        // The position is found by equality between the value and the adapter's items.
        sp.setSelection(((ArrayAdapter<Object>) sp.getAdapter()).getPosition(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form with a valid set of answers (shared/notes J13) for Jean, whose data stay as they are. */
    public static void fillValidForm(InfoActivity form) {
        choose(form, R.id.spMaritalStatus, MaritalStatus.SINGLE);
        choose(form, R.id.spNbChildren, NbChildren.ZERO);
        choose(form, R.id.spProfession, Profession.EMPLOYE_DE_COMMERCE);
        ((EditText) form.findViewById(R.id.etEmployerName)).setText("ACME");
        ((EditText) form.findViewById(R.id.etYearOfHire)).setText("2015");
        choose(form, R.id.spEmploymentContract, EmploymentContract.CDI);
        ((EditText) form.findViewById(R.id.etBusinessPhone)).setText("0198765432");
        ((EditText) form.findViewById(R.id.etBusinessIncome)).setText("2000");
        choose(form, R.id.spNbMonthes, NbMonthes.THIRTEEN);
        ((EditText) form.findViewById(R.id.etPropertyIncome)).setText("0");
        choose(form, R.id.spResidentialStatus, ResidentialStatus.OWNER);
        ((EditText) form.findViewById(R.id.etCredits)).setText("0");
        ((EditText) form.findViewById(R.id.etYearOfBankAccountOpening)).setText("2010");
        ((EditText) form.findViewById(R.id.etIban)).setText("FR7630006000011234567890189");
        // Clicking the radio button, instead of setting it checked, runs the same listener as a
        // tap.
        form.findViewById(R.id.rbInsuranceYes).performClick();
        ((CheckBox) form.findViewById(R.id.cbSupport)).setChecked(true);
    }

    /** Submits the form and waits for the recap. */
    public static void submitForm(InfoActivity form) throws Exception {
        form.findViewById(R.id.btSubmit).performClick();
        // The recap appears only after the app has handled the form, so this waits for it.
        Waiting.until(() -> FragmentHelper.isVisible(form, InfoRecapFragment.class));
    }

    /** The form of Jean's card filled with valid answers, on the recap. */
    public static InfoActivity recap() throws Exception {
        InfoActivity form = infoScreen();
        fillValidForm(form);
        submitForm(form);
        return form;
    }

    /** Submits the recap and continues in the warning dialog. */
    public static void confirm(InfoActivity form) {
        form.findViewById(R.id.btSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the continue button of the warning shown after the recap is submitted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the recap and opens the prepared contract as the form does. */
    public static ContractActivity contractScreen() throws Exception {
        InfoActivity form = recap();
        confirm(form);
        Intent next = Waiting.nextStarted();
        assertEquals(ContractActivity.class.getName(), next.getComponent().getClassName());
        // The contract screen is started only once the back end has recorded the reception date.
        Waiting.until(() -> StubFiles.eligibility(JEAN).has("occReceptionDate"));
        return start(ContractActivity.class, next);
    }

    /**
     * The four consent checkboxes that must be ticked before signing.
     */
    public static final int[] CONSENT_BOXES = { R.id.cbAknowledgmentContract, R.id.cbAknowledgmentDialog,
            R.id.cbAknowledgmentSignature, R.id.cbAknowledgmentCgv };

    /** Ticks the four consent boxes and types the code. */
    public static void giveConsent(ContractActivity contract, String code) {
        // performClick toggles, so this must run only once on boxes that start unticked.
        for (int box : CONSENT_BOXES)
            contract.findViewById(box).performClick();
        ((EditText) contract.findViewById(R.id.etOtp)).setText(code);
    }

    /** Signs the contract with the code sent by SMS and opens the end screen as the contract does. */
    public static ProcessEndActivity endScreen() throws Exception {
        ContractActivity contract = contractScreen();
        // Moves past the PDF reader, and the pending commit adds the consent views that are looked
        // up next.
        contract.onContractPdfReaderNext();
        contract.getSupportFragmentManager().executePendingTransactions();
        // The code is the one the back end wrote for the mobile number when the contract was
        // prepared.
        giveConsent(contract, StubFiles.smsCode(JEAN_MOBILE));
        contract.findViewById(R.id.btSign).performClick();
        Intent next = Waiting.nextStarted();
        assertEquals(ProcessEndActivity.class.getName(), next.getComponent().getClassName());
        return start(ProcessEndActivity.class, next);
    }

    /** @return the message of the alert shown last */
    public static String alert() {
        // Fails when no alert has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
