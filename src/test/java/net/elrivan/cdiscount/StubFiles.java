/*
 * Reads and writes the files that the back end shares with the tests, under one directory. A test
 * writes the state it starts from: an eligibility record per e-mail and the card that the next
 * photo shows. Afterwards it reads what the back end recorded: eligibility fields, invitations and
 * signature codes sent by SMS. A missing file reads as empty or null rather than failing, so a
 * test can wait until the file appears.
 */
package net.elrivan.cdiscount;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;

/**
 * What the back-end replacement keeps in files (README, stubs/): where a test puts the state it
 * starts from and reads what the app sent.
 */
public class StubFiles {

    /**
     * This path is relative to the working directory of the test run.
     */
    public static final String DIR = "target/stub";

    private static File eligibilityFile(String email) throws IOException {
        return new File(DIR + "/eligibility/" + URLEncoder.encode(email, "UTF-8") + ".json");
    }

    /** Replaces the eligibility record of the e-mail; null removes it. */
    public static void putEligibility(String email, String json) throws IOException {
        File file = eligibilityFile(email);
        // The directory is created in both branches. Deleting a record that does not exist does
        // nothing.
        file.getParentFile().mkdirs();
        if (json == null)
            file.delete();
        else
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** @return the eligibility record of the e-mail, empty when there is none */
    public static JSONObject eligibility(String email) throws Exception {
        File file = eligibilityFile(email);
        // A missing record reads as an empty object, so has() returns false while a test waits for
        // a field.
        return new JSONObject(file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}");
    }

    /** Chooses the ID card the next photo shows, from stubs/data/cards. */
    public static void photographCard(String name) throws IOException {
        // Files.copy does not create the target directory, so it is created first. A card name
        // with no file under stubs/data/cards makes the copy throw.
        new File(DIR).mkdirs();
        Files.copy(new File("stubs/data/cards/" + name + ".json").toPath(), new File(DIR + "/card.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** @return the invitations received, one "from TAB to" line each, after clearing them if asked */
    public static String invites(boolean clear) throws IOException {
        File file = new File(DIR + "/invites.txt");
        // With no invitation file, the text is empty. When clear is true, the file is deleted
        // after reading, so the next call sees only new invitations.
        String lines = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        if (clear)
            file.delete();
        return lines;
    }

    /** @return the last signature code sent by SMS to the number, or null */
    public static String smsCode(String phone) throws IOException {
        // Only the digits of the number name the file, so spaced and unspaced forms of a number
        // read the same code. trim drops a trailing newline.
        File file = new File(DIR + "/sms/" + phone.replaceAll("\\D", "") + ".txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }
}
