/*
 * Holds the fixed list of countries offered as choices, each constant pairing a short code with a
 * French display label. NULL comes first, and the rest follow in alphabetical order of label,
 * accents aside. values() returns them in that declaration order, so the placeholder always leads.
 * toString yields the label for display and getCode yields the code, and neither field is
 * reassigned after construction. Enum.valueOf matches the constant name, not the code or the
 * label, so finding a country by its code means scanning values().
 */
package net.elrivan.cdiscount.enums;

/**
 * Country
 */
public enum Country {

    /**
     * NULL is the no-selection placeholder, with an empty code and a prompt as its label.
     * Comparing against NULL, or testing getCode() for emptiness, tells that nothing was chosen,
     * since every other constant has a non-empty code.
     */
    NULL                                ("",        "Choisissez"),
    /**
     * Codes follow no single pattern: they run from one letter (A, F) to three letters (AFG, USA),
     * so code handling must not assume a fixed length.
     */
    AFGHANISTAN                         ("AFG",     "AFGHANISTAN"),
    ALBANIE                             ("AL",      "ALBANIE"),
    ALGERIE                             ("DZ",      "ALGÉRIE"),
    ALLEMAGNE                           ("D",       "ALLEMAGNE"),
    ANDORRE                             ("AND",     "ANDORRE"),
    ANGOLA                              ("AN",      "ANGOLA"),
    ANTILLES_NEERLANDAISES              ("NA",      "ANTILLES NÉERLANDAISES"),
    ARABIE_SAOUDITE                     ("SA",      "ARABIE SAOUDITE"),
    ARGENTINE                           ("RA",      "ARGENTINE"),
    ARMENIE                             ("AM",      "ARMÉNIE"),
    AUSTRALIE                           ("AUS",     "AUSTRALIE"),
    AUTRICHE                            ("A",       "AUTRICHE"),
    AZERBAIDJAN                         ("AZ",      "AZERBAÏDJAN"),
    BAHAMAS                             ("BS",      "BAHAMAS"),
    BAHREIN                             ("BRN",     "BAHREIN"),
    BANGLADESH                          ("BD",      "BANGLADESH"),
    BELGIQUE                            ("B",       "BELGIQUE"),
    BELIZE                              ("BH",      "BÉLIZE"),
    BENIN                               ("BN",      "BÉNIN"),
    BHOUTAN                             ("BT",      "BHOUTAN"),
    BIELORUSSIE                         ("BY",      "BIÉLORUSSIE"),
    BOLIVIE                             ("BOL",     "BOLIVIE"),
    BOSTWANA                            ("RB",      "BOSTWANA"),
    BRESIL                              ("BR",      "BRÉSIL"),
    BRUNEI                              ("BRU",     "BRUNEI"),
    BULGARIE                            ("BG",      "BULGARIE"),
    BURKINA_FASO                        ("BF",      "BURKINA-FASO"),
    BURUNDI                             ("BI",      "BURUNDI"),
    CAMBODGE                            ("K",       "CAMBODGE"),
    CAMEROUN                            ("CAM",     "CAMEROUN"),
    CANADA                              ("CDN",     "CANADA"),
    CHILI                               ("RCH",     "CHILI"),
    CHINE                               ("RC",      "CHINE"),
    CHYPRE                              ("CY",      "CHYPRE"),
    CITE_DU_VATICAN                     ("V",       "CITÉ DU VATICAN"),
    COLOMBIE                            ("CO",      "COLOMBIE"),
    COMORES                             ("COM",     "COMORES"),
    CONGO                               ("RCB",     "CONGO"),
    COREE_DU_NORD                       ("COR",     "CORÉE DU NORD"),
    COREE_DU_SUD                        ("ROK",     "CORÉE DU SUD"),
    COSTA_RICA                          ("CR",      "COSTA-RICA"),
    /**
     * The identifier contains a non-ASCII letter, which Java allows. The source must be compiled
     * with the same encoding it is saved in, or this name, ISRAËL and the accented labels will not
     * read correctly.
     */
    CÔTE_D_IVOIRE                       ("CI",      "CÔTE D'IVOIRE"),
    CUBA                                ("C",       "CUBA"),
    DANEMARK                            ("DK",      "DANEMARK"),
    DJIBOUTI                            ("DJ",      "DJIBOUTI"),
    EGYPTE                              ("ET",      "EGYPTE"),
    EL_SALVADOR                         ("ES",      "EL SALVADOR"),
    EMIRATS_ARABES_UNIS                 ("EMI",     "EMIRATS ARABES UNIS"),
    EQUATEUR                            ("EC",      "EQUATEUR"),
    ESPAGNE                             ("E",       "ESPAGNE"),
    ESTONIE                             ("EW",      "ESTONIE"),
    ETATS_UNIS_D_AMERIQUE_ET_PUERTO_RICO("USA",     "ETATS UNIS D'AMÉRIQUE ET PUERTO RICO"),
    ETHIOPIE                            ("ETH",     "ETHIOPIE"),
    FIDJI                               ("FJI",     "FIDJI"),
    FINLANDE                            ("SF",      "FINLANDE"),
    /**
     * The code F is also used by NOUVELLE_CALEDONIE_ET_POLYNESIE, so a code does not single out
     * one constant. A scan of values() that stops at the first match on F returns FRANCE, because
     * it is declared earlier.
     */
    FRANCE                              ("F",       "FRANCE"),
    GABON                               ("GAB",     "GABON"),
    GAMBIE                              ("WAG",     "GAMBIE"),
    GEORGIE                             ("GE",      "GÉORGIE"),
    GHANA                               ("GH",      "GHANA"),
    GIBRALTAR                           ("GBZ",     "GIBRALTAR"),
    GRECE                               ("GR",      "GRÈCE"),
    GUATEMALA                           ("GCA",     "GUATÉMALA"),
    GUINEE                              ("GN",      "GUINÉE"),
    GUINEE_EQUATORIALE                  ("GQ",      "GUINÉE EQUATORIALE"),
    GUINEE_BISSAU                       ("GUI",     "GUINÉE-BISSAU"),
    GUYANA                              ("GUY",     "GUYANA"),
    HAITI                               ("RH",      "HAÏTI"),
    HONDURAS_INCL_LES_ILES_SWAN         ("HON",     "HONDURAS INCL. LES ÎLES SWAN"),
    HONG_KONG                           ("HK",      "HONG-KONG"),
    HONGRIE                             ("H",       "HONGRIE"),
    ILES_FEROE                          ("FR",      "ILES FÉROE"),
    ILES_SALOMON                        ("SB",      "ILES SALOMON"),
    INDE_Y_COMPRIS_LE_SIKKIM            ("IND",     "INDE Y COMPRIS LE SIKKIM"),
    INDONESIE                           ("RI",      "INDONÉSIE"),
    IRAK                                ("IRQ",     "IRAK"),
    IRAN                                ("IR",      "IRAN"),
    IRLANDE_DU_SUD                      ("IRL",     "IRLANDE DU SUD"),
    ISLANDE                             ("IS",      "ISLANDE"),
    ISRAËL                              ("IL",      "ISRAËL"),
    ITALIE                              ("I",       "ITALIE"),
    JAMAIQUE                            ("JA",      "JAMAÏQUE"),
    JAPON                               ("J",       "JAPON"),
    JORDANIE                            ("JOR",     "JORDANIE"),
    KAZAKHSTAN                          ("KZ",      "KAZAKHSTAN"),
    KENYA                               ("EAK",     "KENYA"),
    KIRGHISTAN                          ("KG",      "KIRGHISTAN"),
    KIRIBATI                            ("KIR",     "KIRIBATI"),
    KOWEIT                              ("KWT",     "KOWEIT"),
    LA_BARBADE                          ("BDS",     "LA BARBADE"),
    LAOS                                ("LAO",     "LAOS"),
    LESOTHO                             ("LS",      "LESOTHO"),
    LETTONIE                            ("LR",      "LETTONIE"),
    LIBAN                               ("RL",      "LIBAN"),
    LIBERIA                             ("LB",      "LIBÉRIA"),
    LIECHTENSTEIN                       ("FL",      "LIECHTENSTEIN"),
    LITUANIE                            ("LT",      "LITUANIE"),
    LUXEMBOURG                          ("L",       "LUXEMBOURG"),
    LYBIE                               ("LAR",     "LYBIE"),
    MACAO                               ("MAC",     "MACAO"),
    MADAGASCAR                          ("RM",      "MADAGASCAR"),
    MALAISIE                            ("MAL",     "MALAISIE"),
    MALAWI                              ("MW",      "MALAWI"),
    MALDIVES                            ("MI",      "MALDIVES"),
    MALI                                ("RMM",     "MALI"),
    MALTE                               ("M",       "MALTE"),
    MAROC                               ("MA",      "MAROC"),
    MAURICE_ILE                         ("MS",      "MAURICE (ÎLE)"),
    MAURITANIE                          ("RIM",     "MAURITANIE"),
    MEXIQUE                             ("MEX",     "MEXIQUE"),
    MOLDAVIE                            ("MD",      "MOLDAVIE"),
    MONACO                              ("MC",      "MONACO"),
    MONGOLIE                            ("MON",     "MONGOLIE"),
    MOZAMBIQUE                          ("MOZ",     "MOZAMBIQUE"),
    MYANMAR                             ("BUR",     "MYANMAR"),
    NAMIBIE                             ("SWA",     "NAMIBIE"),
    NAURU                               ("NAU",     "NAURU"),
    NEPAL                               ("NEP",     "NÉPAL"),
    NICARAGUA_INCL_LES_ILES_CORN        ("NIC",     "NICARAGUA INCL. LES ÎLES CORN"),
    NIGER                               ("RN",      "NIGER"),
    NIGERIA                             ("WAN",     "NIGÉRIA"),
    NORVEGE                             ("N",       "NORVÈGE"),
    /**
     * Shares the code F with FRANCE, so only the constant itself, not getCode(), tells the two
     * apart.
     */
    NOUVELLE_CALEDONIE_ET_POLYNESIE     ("F",       "NOUVELLE CALÉDONIE ET POLYNÉSIE"),
    NOUVELLE_ZELANDE                    ("NZ",      "NOUVELLE ZÉLANDE"),
    OCEANIE_AUSTRALIENNE                ("SAL",     "OCÉANIE AUSTRALIENNE"),
    OMAN                                ("MO",      "OMAN"),
    OUGANDA                             ("EAU",     "OUGANDA"),
    OUZBEKISTAN                         ("UZ",      "OUZBEKISTAN"),
    PAKISTAN                            ("PAK",     "PAKISTAN"),
    PANAMA_Y_C_ANCIENNE_ZONE_DU_CANAL   ("PA",      "PANAMA Y. C ANCIENNE ZONE DU CANAL"),
    PAPOUASIE_NOUVELLE_GUINEE           ("PNG",     "PAPOUASIE - NOUVELLE GUINÉE"),
    PARAGUAY                            ("PY",      "PARAGUAY"),
    PAYS_BAS                            ("NL",      "PAYS-BAS"),
    PEROU                               ("PE",      "PÉROU"),
    PHILIPPINES                         ("RP",      "PHILIPPINES"),
    POLOGNE                             ("PL",      "POLOGNE"),
    PORTUGAL                            ("P",       "PORTUGAL"),
    QATAR                               ("QA",      "QATAR"),
    REPUBLIQUE_CENTRAFRICAINE           ("RCA",     "RÉPUBLIQUE CENTRAFRICAINE"),
    REPUBLIQUE_D_AFRIQUE_DU_SUD         ("ZA",      "RÉPUBLIQUE D'AFRIQUE DU SUD"),
    REPUBLIQUE_DOMINICAINE              ("DOM",     "RÉPUBLIQUE DOMINICAINE"),
    REPUBLIQUE_DU_CAP_VERT              ("CV",      "RÉPUBLIQUE DU CAP VERT"),
    REPUBLIQUE_TCHEQUE                  ("CZ",      "RÉPUBLIQUE TCHÈQUE"),
    ROUMANIE                            ("RO",      "ROUMANIE"),
    ROYAUME_UNI                         ("GB",      "ROYAUME UNI"),
    RUSSIE                              ("RU",      "RUSSIE"),
    RWANDA                              ("RWA",     "RWANDA"),
    SAINT_MARIN                         ("RSM",     "SAINT MARIN"),
    SAMOA_OCCIDENTALES                  ("WS",      "SAMOA OCCIDENTALES"),
    SAO_TOME_ET_PRINCIPE                ("SP",      "SÂO TOMÉ ET PRINCIPE"),
    SENEGAL                             ("SN",      "SÉNÉGAL"),
    SEYCHELLES_ET_DEPENDANCES           ("SY",      "SEYCHELLES ET DÉPENDANCES"),
    SIERRA_LEONE                        ("WAL",     "SIERRA-LÉONE"),
    SINGAPOUR                           ("SGP",     "SINGAPOUR"),
    SOMALIE                             ("SO",      "SOMALIE"),
    SOUDAN                              ("SUD",     "SOUDAN"),
    SRI_LANKA                           ("CL",      "SRI-LANKA"),
    SUEDE                               ("S",       "SUÈDE"),
    SUISSE                              ("CH",      "SUISSE"),
    SURINAM                             ("SME",     "SURINAM"),
    SWAZILAND                           ("SD",      "SWAZILAND"),
    SYRIE                               ("SYR",     "SYRIE"),
    TADJIKISTAN                         ("TJ",      "TADJIKISTAN"),
    TAIWAN                              ("TW",      "TAÏWAN"),
    TANZANIE                            ("EAT",     "TANZANIE"),
    TCHAD                               ("TD",      "TCHAD"),
    TERRIT_BRITANNIQUE_DE_L_OCEAN_INDIEN("IO",      "TERRIT.BRITANNIQUE DE L'OCÉAN INDIEN"),
    THAILANDE                           ("T",       "THAÏLANDE"),
    TOGO                                ("TG",      "TOGO"),
    TONGA                               ("TON",     "TONGA"),
    TUNISIE                             ("TN",      "TUNISIE"),
    TURKMENISTAN                        ("TM",      "TURKMENISTAN"),
    TURQUIE                             ("TR",      "TURQUIE"),
    TUVALU                              ("TUV",     "TUVALU"),
    UKRAINE                             ("UA",      "UKRAINE"),
    URUGUAY                             ("ROU",     "URUGUAY"),
    VANUATU                             ("VU",      "VANUATU"),
    VENEZUELA                           ("YV",      "VÉNÉZUÉLA"),
    VIETNAM                             ("VN",      "VIETNAM"),
    YEMEN                               ("ADN",     "YÉMEN"),
    ZAIRE                               ("ZRE",     "ZAIRE"),
    ZAMBIE                              ("Z",       "ZAMBIE"),
    /**
     * A new constant belongs at its alphabetical place in this list. Inserting it shifts ordinal()
     * for every constant declared after it, while names and codes stay the same.
     */
    ZIMBABWE                            ("ZW",      "ZIMBABWE");

    /**
     * Short code returned by getCode, one to three characters long; it is empty only for NULL.
     */
    private String mCode;
    /**
     * Display text returned by toString. It is a literal French string rather than a string
     * resource as in Civility, so it does not follow the device language.
     */
    private String mLabel;

    /**
     * Runs once per constant when the enum class is initialised, and assigns both fields from the
     * values in the constant list above.
     */
    Country(String code, String label) {
        mCode       = code;
        mLabel      = label;
    }

    /**
     * @return the country label
     */
    @Override
    public String toString() {
        // Because this returns the label, string concatenation, String.valueOf and anything else
        // that calls toString show the French text, while name() still gives the constant
        // identifier, such as COTE-free names like FRANCE.
        return mLabel;
    }

    public String getCode() {
        // Returns the code exactly as declared, including the empty string for NULL and the shared
        // F for two countries.
        return mCode;
    }
}
