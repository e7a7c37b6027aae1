/*
 * Maps each country to a short code and a French display name: toString gives the name and getCode
 * gives the code. Each constant is built once by the constructor when the enum class loads, and
 * nothing else writes the two private fields afterwards, so a given constant always carries the
 * same pair.
 */
package net.elrivan.cdiscount.enums;

/**
 * values() returns the constants in this declaration order, so a list filled from it shows
 * countries in this order. Constant names are upper-case French spellings, and CÔTE_D_IVOIRE and
 * ISRAËL keep their accented letters, which a call to valueOf must match exactly.
 */
public enum CountryL {

    /**
     * Codes run from one to three letters, for example "F" for FRANCE, "CH" for SUISSE and "AUS"
     * for AUSTRALIE, so code comparisons cannot assume a fixed length.
     */
    AFGHANISTAN("AFG", "Afghanistan"),
    ALBANIE("AL", "Albanie"),
    ALGERIE("DZ", "Algérie"),
    ALLEMAGNE("D", "Allemagne"),
    ANDORRE("AND", "Andorre"),
    ANGOLA("AN", "Angola"),
    ANTILLES_NEERLANDAISES("NA", "Antilles néerlandaises"),
    ARABIE_SAOUDITE("SA", "Arabie Saoudite"),
    ARGENTINE("RA", "Argentine"),
    ARMENIE("AM", "Arménie"),
    AUSTRALIE("AUS", "Australie"),
    AUTRICHE("A", "Autriche"),
    AZERBAIDJAN("AZ", "Azerbaïdjan"),
    BAHAMAS("BS", "Bahamas"),
    BAHREIN("BRN", "Bahrein"),
    BANGLADESH("BD", "Bangladesh"),
    BELGIQUE("B", "Belgique"),
    BELIZE("BH", "Bélize"),
    BENIN("BN", "Bénin"),
    BHOUTAN("BT", "Bhoutan"),
    BIELORUSSIE("BY", "Biélorussie"),
    BOLIVIE("BOL", "Bolivie"),
    BOSTWANA("RB", "Bostwana"),
    BRESIL("BR", "Brésil"),
    BRUNEI("BRU", "Brunei"),
    BULGARIE("BG", "Bulgarie"),
    BURKINA_FASO("BF", "Burkina-Faso"),
    BURUNDI("BI", "Burundi"),
    CAMBODGE("K", "Cambodge"),
    CAMEROUN("CAM", "Cameroun"),
    CANADA("CDN", "Canada"),
    CHILI("RCH", "Chili"),
    CHINE("RC", "Chine"),
    CHYPRE("CY", "Chypre"),
    CITE_DU_VATICAN("V", "Cité du Vatican"),
    COLOMBIE("CO", "Colombie"),
    COMORES("COM", "Comores"),
    CONGO("RCB", "Congo"),
    COREE_DU_NORD("COR", "Corée du Nord"),
    COREE_DU_SUD("ROK", "Corée du Sud"),
    COSTA_RICA("CR", "Costa-Rica"),
    CÔTE_D_IVOIRE("CI", "Côte d'Ivoire"),
    CUBA("C", "Cuba"),
    DANEMARK("DK", "Danemark"),
    DJIBOUTI("DJ", "Djibouti"),
    EGYPTE("ET", "Egypte"),
    EL_SALVADOR("ES", "El Salvador"),
    EMIRATS_ARABES_UNIS("EMI", "Emirats Arabes Unis"),
    EQUATEUR("EC", "Equateur"),
    ESPAGNE("E", "Espagne"),
    ESTONIE("EW", "Estonie"),
    ETATS_UNIS_D_AMERIQUE_ET_PUERTO_RICO("USA", "Etats Unis d'Amérique et Puerto Rico"),
    ETHIOPIE("ETH", "Ethiopie"),
    FIDJI("FJI", "Fidji"),
    FINLANDE("SF", "Finlande"),
    /**
     * The code "F" is also used by NOUVELLE_CALEDONIE_ET_POLYNESIE, so codes are not unique. A
     * search over values() that stops at the first match for "F" returns FRANCE, because it is
     * declared earlier.
     */
    FRANCE("F", "France"),
    GABON("GAB", "Gabon"),
    GAMBIE("WAG", "Gambie"),
    GEORGIE("GE", "Géorgie"),
    GHANA("GH", "Ghana"),
    GIBRALTAR("GBZ", "Gibraltar"),
    GRECE("GR", "Grèce"),
    GUATEMALA("GCA", "Guatémala"),
    GUINEE("GN", "Guinée"),
    GUINEE_EQUATORIALE("GQ", "Guinée Equatoriale"),
    GUINEE_BISSAU("GUI", "Guinée-Bissau"),
    GUYANA("GUY", "Guyana"),
    HAITI("RH", "Haïti"),
    HONDURAS_INCL_LES_ILES_SWAN("HON", "Honduras incl. les îles Swan"),
    HONG_KONG("HK", "Hong-Kong"),
    HONGRIE("H", "Hongrie"),
    ILES_FEROE("FR", "Iles Féroe"),
    ILES_SALOMON("SB", "Iles Salomon"),
    INDE_Y_COMPRIS_LE_SIKKIM("IND", "Inde y compris le Sikkim"),
    INDONESIE("RI", "Indonésie"),
    IRAK("IRQ", "Irak"),
    IRAN("IR", "Iran"),
    IRLANDE_DU_SUD("IRL", "Irlande du Sud"),
    ISLANDE("IS", "Islande"),
    ISRAËL("IL", "Israël"),
    ITALIE("I", "Italie"),
    JAMAIQUE("JA", "Jamaïque"),
    JAPON("J", "Japon"),
    JORDANIE("JOR", "Jordanie"),
    KAZAKHSTAN("KZ", "Kazakhstan"),
    KENYA("EAK", "Kenya"),
    KIRGHISTAN("KG", "Kirghistan"),
    KIRIBATI("KIR", "Kiribati"),
    KOWEIT("KWT", "Koweit"),
    LA_BARBADE("BDS", "La Barbade"),
    LAOS("LAO", "Laos"),
    LESOTHO("LS", "Lesotho"),
    LETTONIE("LR", "Lettonie"),
    LIBAN("RL", "Liban"),
    LIBERIA("LB", "Libéria"),
    LIECHTENSTEIN("FL", "Liechtenstein"),
    LITUANIE("LT", "Lituanie"),
    LUXEMBOURG("L", "Luxembourg"),
    LYBIE("LAR", "Lybie"),
    MACAO("MAC", "Macao"),
    MADAGASCAR("RM", "Madagascar"),
    MALAISIE("MAL", "Malaisie"),
    MALAWI("MW", "Malawi"),
    MALDIVES("MI", "Maldives"),
    MALI("RMM", "Mali"),
    MALTE("M", "Malte"),
    MAROC("MA", "Maroc"),
    MAURICE_ILE("MS", "Maurice_(île)"),
    MAURITANIE("RIM", "Mauritanie"),
    MEXIQUE("MEX", "Mexique"),
    MOLDAVIE("MD", "Moldavie"),
    MONACO("MC", "Monaco"),
    MONGOLIE("MON", "Mongolie"),
    MOZAMBIQUE("MOZ", "Mozambique"),
    MYANMAR("BUR", "Myanmar"),
    NAMIBIE("SWA", "Namibie"),
    NAURU("NAU", "Nauru"),
    NEPAL("NEP", "Népal"),
    NICARAGUA_INCL_LES_ILES_CORN("NIC", "Nicaragua incl. les îles Corn"),
    NIGER("RN", "Niger"),
    NIGERIA("WAN", "Nigéria"),
    NORVEGE("N", "Norvège"),
    /**
     * Shares "F" with FRANCE, so getCode() gives the same string for both, and only the constant
     * itself or its label tells them apart.
     */
    NOUVELLE_CALEDONIE_ET_POLYNESIE("F", "Nouvelle Calédonie et Polynésie"),
    NOUVELLE_ZELANDE("NZ", "Nouvelle Zélande"),
    OCEANIE_AUSTRALIENNE("SAL", "Océanie australienne"),
    OMAN("MO", "Oman"),
    OUGANDA("EAU", "Ouganda"),
    OUZBEKISTAN("UZ", "Ouzbekistan"),
    PAKISTAN("PAK", "Pakistan"),
    PANAMA_Y_C_ANCIENNE_ZONE_DU_CANAL("PA", "Panama y. c ancienne Zone du Canal"),
    PAPOUASIE_NOUVELLE_GUINEE("PNG", "Papouasie - Nouvelle Guinée"),
    PARAGUAY("PY", "Paraguay"),
    PAYS_BAS("NL", "Pays-Bas"),
    PEROU("PE", "Pérou"),
    PHILIPPINES("RP", "Philippines"),
    POLOGNE("PL", "Pologne"),
    PORTUGAL("P", "Portugal"),
    QATAR("QA", "Qatar"),
    REPUBLIQUE_CENTRAFRICAINE("RCA", "République Centrafricaine"),
    REPUBLIQUE_D_AFRIQUE_DU_SUD("ZA", "République d'Afrique du Sud"),
    REPUBLIQUE_DOMINICAINE("DOM", "République Dominicaine"),
    REPUBLIQUE_DU_CAP_VERT("CV", "République du Cap Vert"),
    REPUBLIQUE_TCHEQUE("CZ", "République tchèque"),
    ROUMANIE("RO", "Roumanie"),
    ROYAUME_UNI("GB", "Royaume Uni"),
    RUSSIE("RU", "Russie"),
    RWANDA("RWA", "Rwanda"),
    SAINT_MARIN("RSM", "Saint Marin"),
    SAMOA_OCCIDENTALES("WS", "Samoa Occidentales"),
    SAO_TOME_ET_PRINCIPE("SP", "Sâo Tomé et Principe"),
    SENEGAL("SN", "Sénégal"),
    SEYCHELLES_ET_DEPENDANCES("SY", "Seychelles et dépendances"),
    SIERRA_LEONE("WAL", "Sierra-Léone"),
    SINGAPOUR("SGP", "Singapour"),
    SOMALIE("SO", "Somalie"),
    SOUDAN("SUD", "Soudan"),
    SRI_LANKA("CL", "Sri-Lanka"),
    SUEDE("S", "Suède"),
    SUISSE("CH", "Suisse"),
    SURINAM("SME", "Surinam"),
    SWAZILAND("SD", "Swaziland"),
    SYRIE("SYR", "Syrie"),
    TADJIKISTAN("TJ", "Tadjikistan"),
    TAIWAN("TW", "Taïwan"),
    TANZANIE("EAT", "Tanzanie"),
    TCHAD("TD", "Tchad"),
    TERRIT_BRITANNIQUE_DE_L_OCEAN_INDIEN("IO", "Territ.britannique de l'Océan Indien"),
    THAILANDE("T", "Thaïlande"),
    TOGO("TG", "Togo"),
    TONGA("TON", "Tonga"),
    TUNISIE("TN", "Tunisie"),
    TURKMENISTAN("TM", "Turkmenistan"),
    TURQUIE("TR", "Turquie"),
    TUVALU("TUV", "Tuvalu"),
    UKRAINE("UA", "Ukraine"),
    URUGUAY("ROU", "Uruguay"),
    VANUATU("VU", "Vanuatu"),
    VENEZUELA("YV", "Vénézuéla"),
    VIETNAM("VN", "Vietnam"),
    YEMEN("ADN", "Yémen"),
    ZAIRE("ZRE", "Zaire"),
    ZAMBIE("Z", "Zambie"),
    ZIMBAWE("ZW", "Zimbawe");

    /**
     * Short country code returned by getCode(); it is assigned only in the constructor.
     */
    private String mCode;
    /**
     * French display text returned by toString(), kept with its accents, spaces and apostrophes,
     * for example "Côte d'Ivoire".
     */
    private String mLabel;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances and
     * their code and label pairs are fixed at class load.
     */
    CountryL(String code, String label) {
        mCode = code;
        mLabel = label;
    }

    /**
     * Returns the label, not the constant name, so string concatenation or any widget that renders
     * items through toString shows "Royaume Uni" for ROYAUME_UNI. name() still returns
     * "ROYAUME_UNI", and valueOf needs that form, not the label.
     */
    @Override
    public String toString() {
        return mLabel;
    }

    /**
     * Returns the short code, for example "GB" for ROYAUME_UNI and "D" for ALLEMAGNE; every
     * constant passes a string literal, so the result is never null.
     */
    public String getCode() {
        return mCode;
    }
}
