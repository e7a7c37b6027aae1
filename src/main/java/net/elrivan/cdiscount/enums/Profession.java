/*
 * Lists the professions offered as choices, each pairing a numeric text code with a string
 * resource for its label. toString resolves that label through the application context, so
 * anything that shows the constant as text shows the localized name. NULL is declared first and
 * carries the choose prompt instead of a profession, so it is the first entry of values().
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum Profession {

  /**
   * No real profession uses code "0".
   */
  NULL("0", R.string.info_choose),

  AGENT_DE_SECURITE_SURVEILLANCE("39", R.string.profession_agent_de_securite_surveillance),
  AGENT_HOSPITALIER("35", R.string.profession_agent_hospitalier),
  AGRICULTEURS("41", R.string.profession_agriculteurs),
  ARTISANS("61", R.string.profession_artisans),
  ARTISTES_ET_ASSIMILES("81", R.string.profession_artistes_et_assimiles),
  AUTRES_CADRES_SECTEUR_PRIVE("8", R.string.profession_autres_cadres_secteur_prive),

  CADRE_FONCTION_PUBLIQUE("25", R.string.profession_cadre_fonction_publique),
  CADRES_SUP_INGENIEURS("9", R.string.profession_cadres_sup_ingenieurs),
  CHAUFFEUR("2", R.string.profession_chauffeur),
  CHEFS_D_ENTREPRISE("63", R.string.profession_chefs_d_entreprise),
  CHOMEUR("82", R.string.profession_chomeur),
  CLERGE("86", R.string.profession_clerge),

  COMMERCANTS_ET_ASSIMILES("62", R.string.profession_commercants_et_assimiles),
  COMMERCIAL_CHEF_DE_SERVICE_ET_ASSIMILES("36", R.string.profession_commercial_chef_de_service_et_assimiles),
  CONTREMAITRE_AGENTS_DE_MAITRISE("7", R.string.profession_contremaitre_agents_de_maitrise),

  EMPLOYE_BUREAU_SECTEUR_PRIVE("4", R.string.profession_employe_bureau_secteur_prive),
  EMPLOYE_DE_BANQUE("34", R.string.profession_employe_de_banque),
  EMPLOYE_DE_COMMERCE("5", R.string.profession_employe_de_commerce),
  EMPLOYE_HOTEL_RESTAURATION("38", R.string.profession_employe_hotel_restauration),
  EMPLOYES_FONCTION_PUBLIQUE("21", R.string.profession_employes_fonction_publique),
  ENSEIGNANTS_ET_ASSIMILES("23", R.string.profession_enseignants_et_assimiles),
  ETUDIANT_ELEVE("85", R.string.profession_etudiant_eleve),

  FEMME_AU_FOYER("89", R.string.profession_femme_au_foyer),
  FONCTION_PUBLIQUE_CATEGORIE_B_OU_C("24", R.string.profession_fonction_publique_categorie_b_ou_c),
  FORAIN("83", R.string.profession_forain),

  INFIRMIER_LIBERAL("31", R.string.profession_infirmier_liberal),
  INFIRMIER_SALARIE("32", R.string.profession_infirmier_salarie),
  INTERIMAIRE("88", R.string.profession_interimaire),

  MILITAIRE_DE_CARRIERE("22", R.string.profession_militaire_de_carriere),

  OUVRIER_AGRICOLE("42", R.string.profession_ouvrier_agricole),
  OUVRIER("1", R.string.profession_ouvrier),

  PERSONNEL_DE_SERVICE("3", R.string.profession_personnel_de_service),
  PERS_MEDICOSOCIALE_ASSISTANCE_PUBLIQUE("33", R.string.profession_pers_medicosociale_assistance_publique),
  PROF_DE_L_INFORMATION("30", R.string.profession_prof_de_l_information),
  PROFESSION_LIBERALE_MEDECIN_MEDECIN_SALARIE("10", R.string.profession_profession_liberale_medecin_medecin_salarie),

  RETRAITE("87", R.string.profession_retraite),

  TECHNICIENS("6", R.string.profession_techniciens),

  VRP_REPRESENTANTS("37", R.string.profession_vrp_representants),

  /**
   * The lone semicolon ends the constant list; with the trailing comma above, a constant can be
   * added after the last one without touching its line.
   */
  ;

  /**
   * Codes are unique across all 39 constants but neither contiguous nor in name order, so they
   * cannot be derived from the ordinal; e.g. OUVRIER has code "1" yet is declared near the end.
   */
  private String mCode;
  private int mLabelId;

  private Profession(String code, int labelId) {
    this.mLabelId = labelId;
    this.mCode = code;
  }

  @Override
  public String toString() {
    // Needs App.getContext() to be available whenever the constant is turned into text.
    return App.getContext().getString(mLabelId);
  }

  public String getCode() {
    return mCode;
  }
}
