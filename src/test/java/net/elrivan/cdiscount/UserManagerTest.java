/*
 * Tests the singleton UserManager under Robolectric by feeding its callback methods canned JSON
 * answers from the back end, then reading the result from its status and accessors. setUp resets
 * the singleton against the test application and loads one customer record before every test, so
 * each test starts from the same account. Tests then chain calls in the order the code needs, such
 * as processPostDocumentValidationCallback then controlIdCard, or processGetEligibilityCallback
 * then the has… queries. The last test clears the static instance by reflection to show that save
 * and initInstance carry the status across a simulated restart.
 */
package net.elrivan.cdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.Calendar;

import net.elrivan.cdiscount.data.Status;
import net.elrivan.cdiscount.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the ID-card check, the identity check at recap and the eligibility answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * Manager under test, taken from the singleton only after reset has run.
     */
    private UserManager mUser;

    @Before
    public void setUp() {
        // reset comes before getInstance; the exact counts asserted below rely on starting from
        // the state reset leaves, not from an earlier test's.
        UserManager.reset(RuntimeEnvironment.getApplication());
        mUser = UserManager.getInstance();
        // The customer whose name, birth date, address and phone the card answers and the form are
        // compared with.
        mUser.processGetCustomerCallback(CUSTOMER);
    }

    /**
     * One media category that is both the default billing and shipping address, holding a single
     * medium of type 1 with the mobile number.
     */
    private static final String CUSTOMER = "{\"Customer\":{\"BirthDate\":\"1980-05-17T00:00:00\",\"Civility\":0,"
            + "\"CustomerId\":\"C1\",\"LastName\":\"Dupont\",\"FirstName\":\"Jean\",\"MediaCategoryList\":[{"
            + "\"IsDefaultBillingAddress\":true,\"IsDefaultShippingAddress\":true,\"Address\":{\"AddressLine1\":\"12 rue de la Paix\","
            + "\"AddressLine2\":\"\",\"Appartment\":\"\",\"Floor\":\"\",\"City\":\"Paris\",\"ZipCode\":\"75002\"},"
            + "\"MediaList\":[{\"Type\":1,\"Value\":\"0612345678\"}]}]}}";

    /** A validation answer for the card of Jean Dupont, born in Paris in 1980, with one control changed. */
    static String card(String change) {
        // The Calendar keeps the current time of day, so the birth millis match the customer's
        // date by day only; the unchanged card still passes, so the comparison can't rest on exact
        // milliseconds.
        Calendar birth = Calendar.getInstance();
        birth.set(1980, Calendar.MAY, 17);
        // Every control is true, the document is of type ID issued by FRA, and the holder has two
        // first names, so the unchanged answer passes every check.
        String json = "{\"controlsResult\":{\"general\":{\"globalValidity\":true,\"pictureValidity\":true,\"modelValidity\":true,"
                + "\"documentValidity\":true,\"mrzValidity\":true,\"mrzOcrConsistency\":true}},"
                + "\"informations\":{\"document\":{\"type\":\"ID\",\"issuanceCountry\":\"FRA\"},"
                + "\"holder\":{\"lastName\":\"DUPONT\",\"firstNames\":[\"JEAN\",\"PIERRE\"],\"birthDate\":" + birth.getTimeInMillis() + ","
                + "\"birthPlace\":\"PARIS\",\"rawBirthPlace\":\"PARIS 8E\",\"birthPostalCodes\":[\"75008\"]}}}";
        if (change == null)
            return json;
        // A change is written "old=>new" and replaces every occurrence of old; "DUPONT=>MARTIN"
        // changes only the holder's last name, because the customer JSON is not part of this
        // string.
        String[] pair = change.split("=>");
        return json.replace(pair[0], pair[1]);
    }

    /**
     * Status counters accumulate across calls within one test, which the outcome test relies on.
     */
    private int control(String change) {
        mUser.processPostDocumentValidationCallback(card(change));
        return mUser.controlIdCard();
    }

    @Test
    public void controlIdCardOutcomes() {
        assertEquals(UserManager.CHECK_ID_CARD_OK, control(null));
        assertEquals(UserManager.CHECK_ID_CARD_BAD_PICTURE, control("\"pictureValidity\":true=>\"pictureValidity\":false"));
        assertEquals(UserManager.CHECK_ID_CARD_UNKNOWN_ID_CARD, control("\"type\":\"ID\"=>\"type\":\"P\""));
        // The bad picture and the unknown document type both raise countBadPicture, hence 2, while
        // the name mismatch alone raises countCni to 1.
        assertEquals(2, mUser.getStatus().getCountBadPicture());
        assertEquals(UserManager.CHECK_ID_CARD_UNKNOWN_USER, control("DUPONT=>MARTIN"));
        assertEquals(1, mUser.getStatus().getCountCni());

        Calendar child = Calendar.getInstance();
        child.add(Calendar.YEAR, -17);
        // replaceFirst swaps the whole numeric birthDate, because the birth millis are computed
        // inside card and not known here; a holder born 17 years ago is refused as under 18 and
        // leaves getRefusalCause null.
        mUser.processPostDocumentValidationCallback(card(null).replaceFirst("\"birthDate\":\\d+", "\"birthDate\":" + child.getTimeInMillis()));
        assertEquals(UserManager.CHECK_ID_CARD_UNDER_18, mUser.controlIdCard());
        assertNull(mUser.getStatus().getRefusalCause());
    }

    @Test
    public void thirdNameMismatchCountsWithTheEligibilityRecord() {
        // The eligibility record already holds two CNI failures, so this mismatch is the third:
        // the outcome becomes THREE_FAILURES instead of UNKNOWN_USER, and the refusal cause is
        // set.
        mUser.processGetEligibilityCallback("{\"email\":\"jean@mail.example\",\"countCni\":2}");
        assertEquals(UserManager.CHECK_ID_CARD_THREE_FAILURES, control("DUPONT=>MARTIN"));
        assertEquals(Status.RefusalCause.THREE_CNI_FAILURES, mUser.getStatus().getRefusalCause());
    }

    @Test
    public void formChangesOfTheIdentityAreRefused() {
        // A passing card check comes before initForm; checkFormChanges on the untouched form finds
        // nothing, while a changed first address line counts as a change of the main data.
        control(null);
        mUser.initForm();
        mUser.checkFormChanges();
        assertFalse(mUser.hasRefusalCause());

        mUser.getForm().setAddress1("1 AUTRE RUE");
        mUser.checkFormChanges();
        assertEquals(Status.RefusalCause.MAIN_DATA_CHANGED, mUser.getStatus().getRefusalCause());
    }

    @Test
    public void eligibilityRecordDecidesWhereTheLoginGoes() {
        // Each eligibility answer replaces the flags of the one before: occReceptionDate alone
        // means an unfinished signature, finishDate means already subscribed, and a refusal cause
        // without finishDate clears that subscribed state.
        mUser.processGetEligibilityCallback("{\"email\":\"jean@mail.example\",\"occReceptionDate\":1700000000000}");
        assertEquals("jean@mail.example", mUser.getStatus().getEmail());
        assertTrue(mUser.hasNotCompletedSignature());
        assertFalse(mUser.hasAlreadySubscribed());

        mUser.processGetEligibilityCallback("{\"email\":\"jean@mail.example\",\"finishDate\":1700000100000}");
        assertTrue(mUser.hasAlreadySubscribed());
        assertFalse(mUser.hasNotCompletedSignature());

        mUser.processGetEligibilityCallback("{\"email\":\"jean@mail.example\",\"refusalCause\":\"SYSTEM_REJECTION\"}");
        assertEquals(Status.RefusalCause.SYSTEM_REJECTION, mUser.getStatus().getRefusalCause());
        assertFalse(mUser.hasAlreadySubscribed());
    }

    @Test
    public void unexpectedAnswersAreSkippedOrOnlyLogged() {
        // The list now starts with a type-3 entry, which is skipped, so the mobile number comes
        // from the type-1 entry that follows.
        mUser.processGetCustomerCallback(CUSTOMER.replace("[{\"Type\":1,\"Value\":\"0612345678\"}]",
                "[{\"Type\":3,\"Value\":\"@jean\"},{\"Type\":1,\"Value\":\"0698765432\"}]"));
        assertEquals("0698765432", mUser.getCdiscountAccount().getMobilePhone());

        // An empty array, an HTML page and an unknown status are each absorbed without an
        // exception, leaving the user unauthenticated and the device not accepted.
        mUser.processAuthenticateCustomerCallback("[]");
        mUser.processGetConfigurationCallback("<html>");
        mUser.processGetConfigurationCallback("{\"status\":\"PENDING\"}");
        assertFalse(mUser.isAuthenticated());
        assertFalse(mUser.getDevice().isAccepted());
    }

    @Test
    public void preparedContractWithoutItsChecksumIsNotReceived() {
        mUser.initContract();
        // A prepared answer with a file and a length but no checksum does not mark the contract as
        // received.
        mUser.processGetPreparedContract("{\"state\":\"PREPARED\",\"file\":\"JVBERi0=\",\"length\":5}");
        assertFalse(mUser.isContractReceived());
    }

    @Test
    public void savedStateIsReadBackAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Device, OTP count and refusal cause are all set before save, which must report success.
        mUser.initDevice(app.getResources().getDisplayMetrics(), "Pixel", true);
        mUser.processGetEligibilityCallback("{\"email\":\"jean@mail.example\",\"countOtp\":2,\"refusalCause\":\"SYSTEM_REJECTION\"}");
        assertTrue(mUser.save());

        // A new process starts with no instance.
        Field instance = UserManager.class.getDeclaredField("sInstance");
        // setAccessible lets the static field be written whatever its declared access, so the next
        // initInstance starts from nothing in memory.
        instance.setAccessible(true);
        instance.set(null, null);
        // initInstance must read back what save wrote, as the restored refusal cause and OTP count
        // show; saving the restored state must succeed too.
        UserManager.initInstance(app);
        assertEquals(Status.RefusalCause.SYSTEM_REJECTION, UserManager.getInstance().getStatus().getRefusalCause());
        assertEquals(2, UserManager.getInstance().getStatus().getCountOtp());
        assertTrue(UserManager.getInstance().save());
    }
}
