/*
 * Decodes hex text into bytes, falling back to the text's own UTF-8 bytes when it is not hex.
 */
package net.elrivan.android.utils;

import java.nio.charset.Charset;

/**
 * Miscellaneous helpers.
 */
public class ToolBox {

    private ToolBox() {
    }

    /**
     * Decodes a hex string, two digits a byte. A text that is not hex (odd length or a non-hex
     * character) is taken as its own UTF-8 bytes, so a secret given in clear still makes a key.
     */
    public static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0)
            return hex.getBytes(Charset.forName("UTF-8"));
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, and accepts
            // upper and lower case alike.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                return hex.getBytes(Charset.forName("UTF-8"));
            // The first digit fills the top four bits: "a5" gives 0xA5, stored as the signed byte
            // -91.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
