/*
 * Part of the back-end replacement (stubs/, see README): writes the credit contract of an
 * application as a small real PDF of three pages, with the applicant's name, address and bank
 * details in it.
 */
package stub;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContractPdf {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /**
     * The wording is fixed, and only the form's fields vary. No credit amount, rate or repayment
     * schedule is computed or shown.
     */
    public static byte[] build(Map<String, String> a) {
        List<List<String>> pages = new ArrayList<List<String>>();
        pages.add(Arrays.asList("Contrat de crédit renouvelable", "",
                "Emprunteur : " + a.get("gender") + " " + a.get("firstName") + " " + a.get("lastName"),
                "Né(e) le " + new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date(Long.parseLong(a.get("birthDate")))) + " à " + a.get("birthCity"),
                "Adresse : " + a.get("postalAddressStreet"), nonNull(a.get("postalAddressComplementary")),
                nonNull(a.get("postalAddressLocality")), a.get("postalAddressPostalCode") + " " + a.get("postalAddressCity"),
                "E-mail : " + a.get("email"), "Mobile : " + a.get("cellphone")));
        pages.add(Arrays.asList("Conditions particulières", "",
                "Revenus professionnels : " + a.get("income") + " EUR sur " + a.get("monthCount") + " mois",
                "Revenus fonciers : " + a.get("landIncome") + " EUR", "Crédits en cours : " + a.get("otherCharges") + " EUR",
                "", "Compte de prélèvement", "Banque : " + a.get("ribBank"), "Guichet : " + a.get("ribGuichet"),
                "Compte : " + a.get("ribAccount"), "Clé RIB : " + a.get("ribKey")));
        pages.add(Arrays.asList("Signature", "",
                "L'emprunteur reconnaît avoir pris connaissance des conditions générales",
                "et signe ce contrat avec le code reçu par SMS au " + a.get("cellphone") + "."));
        return write(pages);
    }

    /** One Helvetica text line a row, from the top of an A4 page. */
    static byte[] write(List<List<String>> pages) {
        int n = pages.size();
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++)
            kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < n; i++) {
            StringBuilder text = new StringBuilder("BT /F1 12 Tf 60 780 Td 16 TL\n");
            for (String line : pages.get(i))
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.toString().getBytes(LATIN1).length + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.toString().getBytes(LATIN1).length;
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(LATIN1).length;
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(LATIN1);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
