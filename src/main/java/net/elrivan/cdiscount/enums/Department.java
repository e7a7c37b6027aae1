/*
 * Lists the French departments with their codes and numbered labels, plus a NULL placeholder and
 * ETRANGER, and derives a department from a postal code. getDepartmentFromPostalCode picks the
 * code prefix (three digits for overseas, 2A or 2B for Corsica, two digits otherwise) and passes
 * it to getDepartmentFromCode, which scans values() for an equal code. There are two kinds of
 * empty result: NULL for input shorter than five characters, and null when a prefix matches no
 * constant.
 */
package net.elrivan.cdiscount.enums;

public enum Department {

    /**
     * Placeholder with an empty code and the "Choisissez" prompt as its label;
     * getDepartmentFromCode("") returns it.
     */
    NULL("", "Choisissez"),
    AIN("01", "01 - AIN"),
    AISNE("02", "02 - AISNE"),
    ALLIER("03", "03 - ALLIER"),
    ALPES_DE_HAUTE_PROVENCE("04", "04 - ALPES-DE-HAUTE-PROVENCE"),
    HAUTES_ALPES("05", "05 - HAUTES-ALPES"),
    ALPES_MARITIMES("06", "06 - ALPES-MARITIMES"),
    ARDECHE("07", "07 - ARDÈCHE"),
    ARDENNES("08", "08 - ARDENNES"),
    ARIEGE("09", "09 - ARIÈGE"),
    AUBE("10", "10 - AUBE"),
    AUDE("11", "11 - AUDE"),
    AVEYRON("12", "12 - AVEYRON"),
    BOUCHES_DU_RHONE("13", "13 - BOUCHES-DU-RHÔNE"),
    CALVADOS("14", "14 - CALVADOS"),
    CANTAL("15", "15 - CANTAL"),
    CHARENTE("16", "16 - CHARENTE"),
    CHARENTE_MARITIME("17", "17 - CHARENTE-MARITIME"),
    CHER("18", "18 - CHER"),
    CORREZE("19", "19 - CORRÈZE"),
    /**
     * Corsica uses the codes "2A" and "2B" rather than "20", so a postal code starting with "20"
     * only reaches these constants through the numeric split in getDepartmentFromPostalCode.
     */
    CORSE_DU_SUD("2A", "2A - CORSE-DU-SUD"),
    HAUTE_CORSE("2B", "2B - HAUTE-CORSE"),
    COTE_D_OR("21", "21 - CÔTE-D'OR"),
    COTES_D_ARMOR("22", "22 - CÔTES-D'ARMOR"),
    CREUSE("23", "23 - CREUSE"),
    DORDOGNE("24", "24 - DORDOGNE"),
    DOUBS("25", "25 - DOUBS"),
    DROME("26", "26 - DRÔME"),
    EURE("27", "27 - EURE"),
    EURE_ET_LOIR("28", "28 - EURE-ET-LOIR"),
    FINISTERE("29", "29 - FINISTÈRE"),
    GARD("30", "30 - GARD"),
    HAUTE_GARONNE("31", "31 - HAUTE-GARONNE"),
    GERS("32", "32 - GERS"),
    GIRONDE("33", "33 - GIRONDE"),
    HERAULT("34", "34 - HÉRAULT"),
    ILLE_ET_VILAINE("35", "35 - ILLE-ET-VILAINE"),
    INDRE("36", "36 - INDRE"),
    INDRE_ET_LOIRE("37", "37 - INDRE-ET-LOIRE"),
    ISERE("38", "38 - ISÈRE"),
    JURA("39", "39 - JURA"),
    LANDES("40", "40 - LANDES"),
    LOIR_ET_CHER("41", "41 - LOIR-ET-CHER"),
    LOIRE("42", "42 - LOIRE"),
    HAUTE_LOIRE("43", "43 - HAUTE-LOIRE"),
    LOIRE_ATLANTIQUE("44", "44 - LOIRE-ATLANTIQUE"),
    LOIRET("45", "45 - LOIRET"),
    LOT("46", "46 - LOT"),
    LOT_ET_GARONNE("47", "47 - LOT-ET-GARONNE"),
    LOZERE("48", "48 - LOZÈRE"),
    MAINE_ET_LOIRE("49", "49 - MAINE-ET-LOIRE"),
    MANCHE("50", "50 - MANCHE"),
    MARNE("51", "51 - MARNE"),
    HAUTE_MARNE("52", "52 - HAUTE-MARNE"),
    MAYENNE("53", "53 - MAYENNE"),
    MEURTHE_ET_MOSELLE("54", "54 - MEURTHE-ET-MOSELLE"),
    MEUSE("55", "55 - MEUSE"),
    MORBIHAN("56", "56 - MORBIHAN"),
    MOSELLE("57", "57 - MOSELLE"),
    NIEVRE("58", "58 - NIÈVRE"),
    NORD("59", "59 - NORD"),
    OISE("60", "60 - OISE"),
    ORNE("61", "61 - ORNE"),
    PAS_DE_CALAIS("62", "62 - PAS-DE-CALAIS"),
    PUY_DE_DOME("63", "63 - PUY-DE-DÔME"),
    PYRENEES_ATLANTIQUES("64", "64 - PYRÉNÉES-ATLANTIQUES"),
    HAUTES_PYRENEES("65", "65 - HAUTES-PYRÉNÉES"),
    PYRENEES_ORIENTALES("66", "66 - PYRÉNÉES-ORIENTALES"),
    BAS_RHIN("67", "67 - BAS-RHIN"),
    HAUT_RHIN("68", "68 - HAUT-RHIN"),
    RHONE("69", "69 - RHÔNE"),
    HAUTE_SAONE("70", "70 - HAUTE-SAÔNE"),
    SAONE_ET_LOIRE("71", "71 - SAÔNE-ET-LOIRE"),
    SARTHE("72", "72 - SARTHE"),
    SAVOIE("73", "73 - SAVOIE"),
    HAUTE_SAVOIE("74", "74 - HAUTE-SAVOIE"),
    PARIS("75", "75 - PARIS"),
    SEINE_MARITIME("76", "76 - SEINE-MARITIME"),
    SEINE_ET_MARNE("77", "77 - SEINE-ET-MARNE"),
    YVELINES("78", "78 - YVELINES"),
    DEUX_SEVRES("79", "79 - DEUX-SÈVRES"),
    SOMME("80", "80 - SOMME"),
    TARN("81", "81 - TARN"),
    TARN_ET_GARONNE("82", "82 - TARN-ET-GARONNE"),
    VAR("83", "83 - VAR"),
    VAUCLUSE("84", "84 - VAUCLUSE"),
    VENDEE("85", "85 - VENDÉE"),
    VIENNE("86", "86 - VIENNE"),
    HAUTE_VIENNE("87", "87 - HAUTE-VIENNE"),
    VOSGES("88", "88 - VOSGES"),
    YONNE("89", "89 - YONNE"),
    TERRITOIRE_DE_BELFORT("90", "90 - TERRITOIRE DE BELFORT"),
    ESSONNE("91", "91 - ESSONNE"),
    HAUTS_DE_SEINE("92", "92 - HAUTS-DE-SEINE"),
    SEINE_SAINT_DENIS("93", "93 - SEINE-SAINT-DENIS"),
    VAL_DE_MARNE("94", "94 - VAL-DE-MARNE"),
    VAL_D_OISE("95", "95 - VAL-D'OISE"),
    /**
     * Overseas codes have three digits, which is why postal codes starting with 97 or 98 keep
     * three characters before the lookup.
     */
    GUADELOUPE("971", "971 - GUADELOUPE"),
    MARTINIQUE("972", "972 - MARTINIQUE"),
    GUYANNE("973", "973 - GUYANNE"),
    LA_REUNION("974", "974 - LA RÉUNION"),
    SAINT_PIERRE_ET_MIQUELON("975", "975 - SAINT-PIERRE-ET-MIQUELON"),
    MAYOTTE("976", "976 - MAYOTTE"),
    SAINT_BARTHELEMY("977", "977 - SAINT-BARTHÉLÉMY"),
    SAINT_MARTIN("978", "978 - SAINT-MARTIN"),
    WALLIS_ET_FUTUNA("986", "986 - WALLIS-ET-FUTUNA"),
    POLYNESIE_FRANCAISE("987", "987 - POLYNÉSIE FRANÇAISE"),
    NOUVELLE_CALEDONIE("988", "988 - NOUVELLE-CALÉDONIE"),
    /**
     * Code "99" is reached by any postal code of five or more characters starting with "99", since
     * that prefix takes the two-digit path.
     */
    ETRANGER("99", "99 - ÉTRANGER");

    private String mCode;
    private String mLabel;

    Department(String code, String label) {
        mCode = code;
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }


    public String getCode() {
        return mCode;
    }

    /**
     * postalCode must be non-null, since length() is called on it first. Only the length and the
     * leading characters are examined, so digits are checked only in the Corsica branch, where
     * parsing happens.
     */
    public static Department getDepartmentFromPostalCode(String postalCode) {

        if (postalCode.length() < 5) {
            return Department.NULL;
        } else {
            String departmentCode;
            // Overseas codes take three digits, for example "97400" gives "974", which is
            // LA_REUNION, and "98800" gives "988", which is NOUVELLE_CALEDONIE.
            if (postalCode.startsWith("97") || postalCode.startsWith("98")) {
                departmentCode = postalCode.substring(0, 3);
            } else if (postalCode.startsWith("20")) {
                // Corsica: postal codes below 20200 belong to Corse-du-Sud
                final int code = Integer.parseInt(postalCode);
                // The whole string is parsed, so "20000" gives 20000 and maps to "2A", while
                // "20200" maps to "2B". A non-digit character, as in "20A00", makes
                // Integer.parseInt throw NumberFormatException.
                if (code < 20200) {
                    departmentCode = "2A";
                } else {
                    departmentCode = "2B";
                }
            } else {
                // Two-digit prefix for metropolitan codes; for example "75011" gives "75", which
                // is PARIS.
                departmentCode = postalCode.substring(0, 2);
            }

            // Can return null when the prefix matches no constant; for example "98000" gives
            // "980", which no department carries.
            return getDepartmentFromCode(departmentCode);
        }
    }

    /**
     * Linear search over values() in declaration order that returns the first constant whose code
     * equals the argument. A null argument matches nothing, because String.equals(null) is false,
     * so it returns null.
     */
    public static Department getDepartmentFromCode(String code) {
        for (Department department : Department.values()) {
            if (department.getCode().equals(code)) {
                return department;
            }
        }
        return null;
    }
}
