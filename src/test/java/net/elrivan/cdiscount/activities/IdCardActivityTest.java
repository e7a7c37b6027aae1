/*
 * Drives the ID-card screen under Robolectric: the picture is taken through a stubbed camera and
 * sent to the stubbed back end. Depending on the answer, the screen moves to the check,
 * extraction, error or form screen. StubFiles.photographCard picks which card answer the stub
 * returns, and refusal() wraps the take, submit and wait steps and checks the error code handed to
 * IdCardErrorFragment. Refusal counters are checked in the eligibility record the stub stores, and
 * the settings test opens SettingsActivity from the menu and leaves it by the home button.
 */
package net.elrivan.cdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.elrivan.cdiscount.Journey;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.StubFiles;
import net.elrivan.cdiscount.Waiting;
import net.elrivan.cdiscount.fragments.IdCardCheckFragment;
import net.elrivan.cdiscount.fragments.IdCardErrorFragment;
import net.elrivan.cdiscount.fragments.IdCardExtractionFragment;
import net.elrivan.cdiscount.helpers.FragmentHelper;
import net.elrivan.cdiscount.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ID-card photo, its check by the back end and the refusals; the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCardActivityTest {

    @Before
    public void setUp() throws Exception {
        Journey.freshStart();
    }

    /** Opens the camera from the button, photographs the card, submits it and waits for the error screen. */
    private View refusal(ActivityController<IdCardActivity> controller, View button, String card, int error) throws Exception {
        // The card is chosen before the photo so the stub answers with it; the error view is
        // returned so the next refusal can start from its take-again button.
        StubFiles.photographCard(card);
        Journey.photographAndSubmit(controller, button);
        Waiting.until(() -> FragmentHelper.isVisible(controller.get(), IdCardErrorFragment.class));
        IdCardErrorFragment fragment = FragmentHelper.get(controller.get(), IdCardErrorFragment.class);
        // These tests expect 1 for the passport, 3 for the blurry picture, 2 for the other person,
        // 5 for the minor and 4 for the third mismatch.
        assertEquals(error, fragment.getArguments().getInt("ARG_ID_CARD_ERROR"));
        return fragment.getView();
    }

    @Test
    public void photoOfTheCustomersCardOpensTheFilledForm() throws Exception {
        ActivityController<IdCardActivity> controller = Journey.idCardScreen();
        IdCardActivity activity = controller.get();
        File picture = UserManager.getInstance().getIdCard().getPicFile();
        // The camera is asked to write to the card's picture file, whose path photograph reports
        // back.
        assertEquals(picture.getAbsolutePath(), Journey.photograph(controller, activity.findViewById(R.id.btStart)));

        // Retaking from the check screen's retry button replaces the first picture;
        // inJustDecodeBounds reads only its size, which must end wider than tall and at most 1800
        // px wide.
        Journey.photograph(controller, FragmentHelper.get(activity, IdCardCheckFragment.class).getView().findViewById(R.id.btRetry));
        IdCardCheckFragment check = FragmentHelper.get(activity, IdCardCheckFragment.class);
        assertNotNull(((ImageView) check.getView().findViewById(R.id.ivPicture)).getDrawable());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), bounds);
        assertTrue(bounds.outWidth > bounds.outHeight && bounds.outWidth <= 1800);

        // Submitting shows the extraction fragment while the back end reads the card; the form
        // then opens filled from the card and the customer record, the phone grouped in pairs.
        check.getView().findViewById(R.id.btSubmit).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(FragmentHelper.isVisible(activity, IdCardExtractionFragment.class));
        Intent info = Waiting.nextStarted();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());

        InfoActivity form = Journey.start(InfoActivity.class, info);
        assertEquals("DUPONT", ((EditText) form.findViewById(R.id.etLastName)).getText().toString());
        assertEquals("12 RUE DE LA PAIX", ((EditText) form.findViewById(R.id.etAddress1)).getText().toString());
        assertEquals("06 12 34 56 78", ((EditText) form.findViewById(R.id.etMobilePhone)).getText().toString());
    }

    @Test
    public void cardsThatAreRefused() throws Exception {
        ActivityController<IdCardActivity> controller = Journey.idCardScreen();

        // Each refusal starts from the previous error view's take-again button; the passport and
        // the blurry picture both raise countBadPicture, to 2, and only the other person's card
        // raises countCni.
        View unknownCard = refusal(controller, controller.get().findViewById(R.id.btStart), "passport", 1);
        View badPicture = refusal(controller, unknownCard.findViewById(R.id.btTakePictureAgain), "blurry", 3);
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).optInt("countBadPicture") == 2);

        View otherPerson = refusal(controller, badPicture.findViewById(R.id.btTakePictureAgain), "martin", 2);
        Waiting.until(() -> StubFiles.eligibility(Journey.JEAN).optInt("countCni") == 1);
        // Log-again returns to login with FLAG_ACTIVITY_CLEAR_TOP, dropping the screens above it.
        otherPerson.findViewById(R.id.btLogAgain).performClick();
        Intent login = Waiting.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void underageAndThirdNameMismatchEndTheTries() throws Exception {
        // With two failures already stored, the underage card is refused with its extra link
        // shown; it adds no CNI failure, since the following mismatch on a fresh screen is already
        // the third.
        StubFiles.putEligibility(Journey.JEAN, "{\"countCni\":2}");
        ActivityController<IdCardActivity> controller = Journey.idCardScreen();
        View minor = refusal(controller, controller.get().findViewById(R.id.btStart), "minor", 5);
        assertEquals(View.VISIBLE, minor.findViewById(R.id.tvGoToCdiscount).getVisibility());

        controller = Journey.idCardScreen();
        View error = refusal(controller, controller.get().findViewById(R.id.btStart), "martin", 4);
        // The third mismatch shows the no-longer-eligible text, and the stored refusal cause
        // becomes THREE_CNI_FAILURES.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.id_card_error_three_tries_no_more_eligible),
                ((TextView) error.findViewById(R.id.tvDesc)).getText().toString());
        Waiting.until(() -> "THREE_CNI_FAILURES".equals(StubFiles.eligibility(Journey.JEAN).optString("refusalCause")));
    }

    @Test
    public void serverErrorReturnsToTheCheckScreen() throws Exception {
        // An empty JSON object as the card answer is treated as a server error: the screen returns
        // to the check fragment and shows the generic retry alert.
        Files.write(new File(StubFiles.DIR + "/card.json").toPath(), "{}".getBytes());
        ActivityController<IdCardActivity> controller = Journey.idCardScreen();
        Journey.photographAndSubmit(controller, controller.get().findViewById(R.id.btStart));
        Waiting.until(() -> FragmentHelper.isVisible(controller.get(), IdCardCheckFragment.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_message_unknown_error_please_retry), Journey.alert());
    }

    @Test
    public void settingsOpenFromTheMenuAndGoBack() throws Exception {
        ActivityController<IdCardActivity> controller = Journey.idCardScreen();
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        // Settings is started for a result, so it is read from the started-for-result list; the
        // home item finishes it.
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Journey.start(SettingsActivity.class, settings);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
