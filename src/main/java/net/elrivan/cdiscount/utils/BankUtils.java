package net.elrivan.cdiscount.utils;

import java.math.BigDecimal;

public class BankUtils {

    private static final BigDecimal IBAN_CHECKING_CONSTANT = new BigDecimal(97);

    /**
     * We use the modulo 97 algorithm to verify that generated RIB is valid. If the algorithm returns true, this means
     * that the RIB is valid
     *
     * @return true if the RIB is valid
     */
    public static boolean checkRib(String rib) {
        // Capacity is only a hint; every character appends at least one digit.
        StringBuilder extendedRib = new StringBuilder(rib.length());
        char[] chars = rib.toCharArray();
        for (char c : chars) {
            // Digits keep their value and letters get 10 to 35. Any other character gives -1,
            // which appends "-1" and makes the BigDecimal parse throw. An empty RIB also throws.
            int currentCharValue = Character.digit(c, 36);
            if (currentCharValue >= 10) {
                // Letters fold to one digit in three bands: A=10 gives (1+10)%10=1, J=19 gives
                // (2+19)%10=1, S=28 gives (4+28)%10=2.
                currentCharValue = ((int) StrictMath.pow(2, (currentCharValue - 10) / 9) + currentCharValue) % 10;
            }

            extendedRib.append(currentCharValue);
        }
        /*
			3. On divise le résultat précédent par 97 .
			 Si le reste de la division vaut 0, alors le RIB est juste.
		*/
        return new BigDecimal(extendedRib.toString()).remainder(IBAN_CHECKING_CONSTANT).intValue() == 0;
    }


    /**
     * We use the modulo 97-10 algorithm to verify that generated IBAN is valid.
     * If the algorithm returns true, this means that the IBAN is valid.
     * <p/>
     * As we use a special algorithm, we convert each character to a number
     *
     * @return true if the IBAN is valid
     */
    public static boolean checkIban(String iban) {
        // 1. On déplace les 4 premiers caractères à la fin.
        StringBuffer sbIban = new StringBuffer(iban.substring(4));
        // Needs at least 4 characters, or substring throws.
        sbIban.append(iban.substring(0, 4));
        String rearranged = sbIban.toString();

        // 2. On convertit les lettres en nombres (A=10 ... Z=35).
        // It's easy to do when using Character.digit.
        StringBuilder extendedIban = new StringBuilder(rearranged.length());
        char[] chars = rearranged.toCharArray();
        for (char c : chars) {
            // Each letter becomes two digits (F=15, R=27), so the number can be far longer than a
            // long; BigDecimal holds it exactly.
            extendedIban.append(Character.digit(c, 36));
        }

        // 3. On divise le résultat précédent par 97.
        // Si le reste de la division vaut 1 (et non 0), alors l'IBAN est juste.
        return new BigDecimal(extendedIban.toString()).remainder(IBAN_CHECKING_CONSTANT).intValue() == 1;
    }
}
