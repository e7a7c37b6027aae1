/*
 * Holds an applicant's answers (identity, birth, address, contact, family, employment, income,
 * charges, bank account and insurance choice), each set through its own setter.
 * getBundleForPostPrepareContract turns them into a Bundle of string parameters for the
 * contract-preparation request. Along the way it converts enums to their codes and dates to epoch
 * milliseconds, sends "0" for empty amounts, derives a birth postal code from the department, and
 * cuts the RIB parts out of the IBAN. All the fields it dereferences must be set before it is
 * called. The ...ToString methods build display text for a summary, and toString builds a
 * multi-line debug dump.
 */
package net.elrivan.cdiscount.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.cdiscount.enums.Civility;
import net.elrivan.cdiscount.enums.Country;
import net.elrivan.cdiscount.enums.Department;
import net.elrivan.cdiscount.enums.EmploymentContract;
import net.elrivan.cdiscount.enums.Insurance;
import net.elrivan.cdiscount.enums.MaritalStatus;
import net.elrivan.cdiscount.enums.NbChildren;
import net.elrivan.cdiscount.enums.NbMonthes;
import net.elrivan.cdiscount.enums.Profession;
import net.elrivan.cdiscount.enums.ResidentialStatus;

public class Form implements Serializable {
	/**
	 * Fixed so that serialized instances keep matching this class; changing it makes previously
	 * serialized forms fail to deserialize.
	 */
	private static final long	serialVersionUID		= 3991446511374280637L;

	/**
	 * Keys of the Bundle built by getBundleForPostPrepareContract; the string values are the
	 * request's parameter names, so editing one changes what is sent.
	 */
	public static final String	PARAM_GENDER			= "gender";
	public static final String	PARAM_LAST_NAME			= "lastName";
	public static final String	PARAM_MAIDEN_NAME		= "maidenName";
	public static final String	PARAM_FIRST_NAME		= "firstName";
	public static final String	PARAM_BIRTH_DATE		= "birthDate";
	public static final String	PARAM_BIRTH_CITY		= "birthCity";
	public static final String	PARAM_FAMILY_SITUATION	= "familySituation";
	public static final String	PARAM_DEPENDENTS		= "dependents";
	public static final String	PARAM_BIRTH_POSTAL_CODE	= "birthPostalCode";
	public static final String	PARAM_NATIONALITY		= "nationality";
	public static final String	PARAM_BIRTH_COUNTRY_CODE= "birthCountryCode";
	public static final String	PARAM_CELLPHONE			= "cellphone";
	public static final String	PARAM_PHONE				= "phone";
	public static final String	PARAM_EMAIL				= "email";
	public static final String	PARAM_POSTAL_ADDRESS_POSTAL_CODE= "postalAddressPostalCode";
	public static final String	PARAM_POSTAL_ADDRESS_CITY= "postalAddressCity";
	public static final String	PARAM_POSTAL_ADDRESS_STREET= "postalAddressStreet";
	public static final String	PARAM_POSTAL_ADDRESS_COMPLEMENTARY= "postalAddressComplementary";
	public static final String	PARAM_POSTAL_ADDRESS_LOCALITY= "postalAddressLocality";
	public static final String	PARAM_JOB_CODE			= "jobCode";
	public static final String	PARAM_EMPLOYER_NAME		= "employerName";
	public static final String	PARAM_CONTRACT_TYPE		= "contractType";
	public static final String	PARAM_HIRING_DATE		= "hiringDate";
	public static final String	PARAM_END_OF_CONTRACT	= "endContractDate";
	public static final String	PARAM_PROFESSIONAL_PHONE= "professionalPhone";
	public static final String	PARAM_INCOME			= "income";
	public static final String	PARAM_MONTH_COUNT		= "monthCount";
	public static final String	PARAM_LAND_INCOME		= "landIncome";
	public static final String	PARAM_SERVICE_CHARGES	= "serviceCharges";
	public static final String	PARAM_SETTLEMENT_STATUS	= "settlementStatus";
	public static final String	PARAM_OTHER_CHARGES		= "otherCharges";
	public static final String	PARAM_BANK_SENIORITY	= "bankSeniority";
	public static final String	PARAM_RIB_BANK			= "ribBank";
	public static final String	PARAM_RIB_GUICHET		= "ribGuichet";
	public static final String	PARAM_RIB_ACCOUNT		= "ribAccount";
	public static final String	PARAM_RIB_KEY			= "ribKey";
	public static final String	PARAM_INSURANCE			= "insurance";
	public static final String	PARAM_SUPPORT			= "support";
	public static final String	PARAM_CANAL				= "canal";

	public static final String	DUMMY_EMAIL_1			= "user.one@mail.example";
	public static final String	DUMMY_EMAIL_OVER_76		= "test1@mail.example";
	public static final String	DUMMY_EMAIL_UNDER_76	= "test2@mail.example";
	public static final String	DUMMY_EMAIL_FRANK		= "dev.user@company.example";
	public static final String	DUMMY_EMAIL_ERROR		= "user.error@mail.example";

	/**
	 * Only stored and returned through setMainDataEdited and isMainDataEdited; it is not part of
	 * the Bundle or the toString output.
	 */
	private boolean				mMainDataEdited;
	
	private Civility			mCivility;
	private String				mLastName;
	private String				mMaidenName;
	private String				mFirstName;
	private Date				mDateOfBirth;
	private String				mPlaceOfBirth;
	private Department			mDepartmentOfBirth;
	private Country				mCountryOfBirth;
	private Country				mNationality;
	private String				mHomePhone;
	private String				mMobilePhone;
	private String				mEmail;
	private String				mAddress1;
	private String				mAddress2;
	private String				mAddress3;
	private String				mCity;
	private String				mPostalCode;
	private MaritalStatus		mMaritalStatus;
	private NbChildren			mNbChildren;
	private ResidentialStatus	mResidentialStatus;
	private Profession			mProfession;
	private EmploymentContract	mEmploymentContract;
	/**
	 * Year as text; the Bundle turns it into 1 January of that year, so it must parse as an int.
	 */
	private String				mYearOfHire;
	private Date				mEndOfContract;
	private String				mEmployerName;
	private String				mBusinessIncome;
	private String				mBusinessPhone;
	private NbMonthes			mNbMonthes;
	private String				mPropertyIncome;
	private String				mPropertyCharges;
	private String				mAlimonyIncome;
	private String				mAlimonyCharges;
	private String				mCredits;
	private String				mBankName;
	private String				mBankCode;
	private String				mSortCode;
	private String				mAccountNumber;
	private String				mRibKey;
	/**
	 * The Bundle's RIB bank, branch, account and key are all sliced from this value, so it must
	 * hold at least 27 characters in the French IBAN layout.
	 */
	private String				mIban;
	private String				mYearOfBankAccountOpening;
	/**
	 * Starts as Insurance.NULL rather than null, so the Bundle can call getCode even when no
	 * insurance was chosen.
	 */
	private Insurance			mInsurance				= Insurance.NULL;
	private boolean				mSupport;

	/**
	 * The strings used by the display methods start empty instead of null, and the date of birth
	 * starts as the current moment; every enum field except mInsurance, and all other strings,
	 * stay null until set.
	 */
	public Form() {
		mLastName = "";
		mFirstName = "";
		mMaidenName = "";
		mCity = "";
		mPostalCode = "";
		mAddress1 = "";
		mAddress2 = "";
		mAddress3 = "";
		mDateOfBirth = new Date();
		mPlaceOfBirth = "";
	}

	@Override
	public String toString() {
		// Debug dump with one label per line: unset fields print as "null", empty address lines
		// still produce blank lines, and the birth date uses the default locale's short format.
		StringBuilder toString = new StringBuilder();
		final String br = "\n";

		toString.append(br).append(br).append("----------------- Form ------------------" + br)
				.append("Last Name: ").append(mLastName).append(br)
				.append("Maiden Name: ").append(mMaidenName).append(br)
				.append("First Name: ").append(mFirstName).append(br)
				.append("Date of birth: ").append(mDateOfBirth == null ? "n/a" : DateFormat.getDateInstance(DateFormat.SHORT).format(mDateOfBirth)).append(br)
				.append("Place of birth: ").append(mPlaceOfBirth).append(br)
				.append("Department of birth: ").append(mDepartmentOfBirth).append(br)
				.append("Country of birth: ").append(mCountryOfBirth).append(br)
				.append("Nationality: ").append(mNationality).append(br)
				.append("Address : ").append(mAddress1).append(br)
				.append(mAddress2).append(br)
				.append(mAddress3).append(br)
				.append(mPostalCode).append(" cdex ")
				.append(mCity).append(br)
				.append("Family situation: ").append(mMaritalStatus).append(br)
				.append("Nb children: ").append(mNbChildren).append(br)
				.append(br)
				.append("Email : ").append(mEmail).append(br)
				.append("Mobile phone : ").append(mMobilePhone).append(br)
				.append("Home phone : ").append(mHomePhone).append(br)
				.append(br)
				.append("Profession : ").append(mProfession).append(br)
				.append("Employer name : ").append(mEmployerName).append(br)
				.append("Employer contract : ").append(mEmploymentContract).append(br)
				.append("Year of hire : ").append(mYearOfHire).append(br)
				.append("Business phone : ").append(mBusinessPhone).append(br)
				.append(br)
				.append("Business income : ").append(mBusinessIncome).append(br)
				.append("Nb monthes : ").append(mNbMonthes).append(br)
				.append("Property income : ").append(mPropertyIncome).append(br)
				.append(br)
				.append("Residential Status : ").append(mResidentialStatus).append(br)
				.append(br)
				.append("Property charges : ").append(mPropertyCharges).append(br)
				.append("Credits : ").append(mCredits).append(br)
				.append("Profession : ").append(mProfession).append(br)
				.append(br)
				.append("Year of bank account opening : ").append(mYearOfBankAccountOpening).append(br)
				.append("Iban : ").append(mIban).append(br)
				.append(br)
				.append("Insurance : ").append(mInsurance).append(br)
				.append("Support : ").append(mSupport).append(br)
				.append(br + "-----------------------------------------" + br + br);

		return toString.toString();
	}

	/**
	 * Needs mCivility, mMaritalStatus, mNbChildren, mCountryOfBirth, mDepartmentOfBirth,
	 * mNationality, mProfession, mEmploymentContract, mNbMonthes, mResidentialStatus, mInsurance
	 * and mIban to be non-null, or a NullPointerException is thrown partway through. Optional
	 * inputs are handled in three ways: left out when empty (home phone, employer name, hiring
	 * date, service charges), sent as "0" when empty (income, land income, other charges), or sent
	 * as they are.
	 */
	public Bundle getBundleForPostPrepareContract() {
		Bundle bundle = new Bundle();

		// mCivility is dereferenced first, so a missing civility fails before any other key is
		// written.
		bundle.putString(PARAM_GENDER, mCivility.getCode());
		bundle.putString(PARAM_LAST_NAME, mLastName);
		// For MRS an empty maiden name falls back to the last name; for MS it is sent as ""; for
		// any other civility the key is absent.
		if (mCivility == Civility.MRS)
			bundle.putString(PARAM_MAIDEN_NAME, !TextUtils.isEmpty(mMaidenName) ? mMaidenName : mLastName);
		else if (mCivility == Civility.MS)
			bundle.putString(PARAM_MAIDEN_NAME, TextUtils.isEmpty(mMaidenName) ? "" : mMaidenName);
		bundle.putString(PARAM_FIRST_NAME, mFirstName);
		bundle.putString(PARAM_FAMILY_SITUATION, mMaritalStatus.getCode());
		// Uses toString rather than a code, so the value sent depends on how NbChildren renders
		// itself.
		bundle.putString(PARAM_DEPENDENTS, mNbChildren.toString());
		bundle.putString(PARAM_BIRTH_CITY, mPlaceOfBirth);
		bundle.putString(PARAM_BIRTH_COUNTRY_CODE, mCountryOfBirth.getCode());
		// Epoch milliseconds as decimal text, e.g. "0" for midnight on 1 January 1970 UTC.
		bundle.putString(PARAM_BIRTH_DATE, String.valueOf(mDateOfBirth.getTime()));
		// birth postal code derived from the department code
		String departmentCode = mDepartmentOfBirth.getCode();
		// The length test runs first: a three-character code gets "00" (e.g. "971" becomes
		// "97100"). Otherwise abroad gives "99999", both Corsican departments give "20000", and
		// any other code gets "000" appended (e.g. "75" becomes "75000").
		if (departmentCode.length() == 3) {
			departmentCode += "00";
		} else if (mDepartmentOfBirth == Department.ETRANGER) {
			departmentCode = "99999";
		} else if (mDepartmentOfBirth == Department.CORSE_DU_SUD || mDepartmentOfBirth == Department.HAUTE_CORSE) {
			departmentCode = "20000";
		} else {
			departmentCode += "000";
		}		
		bundle.putString(PARAM_BIRTH_POSTAL_CODE, departmentCode);
		bundle.putString(PARAM_POSTAL_ADDRESS_STREET, mAddress1);
		bundle.putString(PARAM_POSTAL_ADDRESS_COMPLEMENTARY, mAddress2);
		bundle.putString(PARAM_POSTAL_ADDRESS_LOCALITY, mAddress3);
		bundle.putString(PARAM_POSTAL_ADDRESS_POSTAL_CODE, mPostalCode);
		bundle.putString(PARAM_POSTAL_ADDRESS_CITY, mCity);
		bundle.putString(PARAM_NATIONALITY, mNationality.getCode());
		bundle.putString(PARAM_EMAIL, mEmail);
		bundle.putString(PARAM_CELLPHONE, mMobilePhone);
		if (!TextUtils.isEmpty(mHomePhone))
			bundle.putString(PARAM_PHONE, mHomePhone);

		bundle.putString(PARAM_JOB_CODE, mProfession.getCode());
		if (!TextUtils.isEmpty(mEmployerName))
			bundle.putString(PARAM_EMPLOYER_NAME, mEmployerName);
		// EmploymentContract.NULL stands for no contract type and leaves the key out.
		if (mEmploymentContract != EmploymentContract.NULL) {
			bundle.putString(PARAM_CONTRACT_TYPE, mEmploymentContract.getCode());
		}
		// The end of contract is optional and, when present, is sent as epoch milliseconds like
		// the birth date.
		if (mEndOfContract != null) {
			bundle.putString(PARAM_END_OF_CONTRACT, String.valueOf(mEndOfContract.getTime()));
		}
		// Calendar starts at the current time, and set changes only the year, month (0 is January)
		// and day. So "2010" gives 1 January 2010 at the current local time of day, in
		// milliseconds. A non-numeric year throws NumberFormatException.
		if (!TextUtils.isEmpty(mYearOfHire)) {
			Calendar hiringCal = Calendar.getInstance();
			hiringCal.set(Integer.parseInt(mYearOfHire), 0, 1);
			bundle.putString(PARAM_HIRING_DATE, String.valueOf(hiringCal.getTimeInMillis()));
		} 
		// Sent even when null, since Bundle stores null string values.
		bundle.putString(PARAM_PROFESSIONAL_PHONE, mBusinessPhone);

		bundle.putString(PARAM_INCOME, zeroIfEmpty(mBusinessIncome));
		bundle.putString(PARAM_MONTH_COUNT, mNbMonthes.getCode());
		bundle.putString(PARAM_LAND_INCOME, zeroIfEmpty(mPropertyIncome));
		// Service charges are skipped when empty, so zeroIfEmpty here only passes the value
		// through.
		if (!TextUtils.isEmpty(mPropertyCharges)) {
			bundle.putString(PARAM_SERVICE_CHARGES, zeroIfEmpty(mPropertyCharges));
		}
		bundle.putString(PARAM_OTHER_CHARGES, zeroIfEmpty(mCredits));
		bundle.putString(PARAM_BANK_SENIORITY, mYearOfBankAccountOpening);

		// Indices follow the French IBAN layout: 2 letters, 2 check digits, 5-digit bank, 5-digit
		// branch, 11-character account and 2-digit key, giving ranges 4–9, 9–14, 14–25 and 25–27.
		// The RIB parts come from mIban alone, not from the separate bank code, sort code, account
		// or key fields. An IBAN shorter than 27 characters throws
		// StringIndexOutOfBoundsException.
		String bank = mIban.substring(4, 9);
		String guichet = mIban.substring(9, 14);
		String account = mIban.substring(14, 25);
		String key = mIban.substring(25, 27);
		bundle.putString(PARAM_RIB_BANK, bank);
		bundle.putString(PARAM_RIB_GUICHET, guichet);
		bundle.putString(PARAM_RIB_ACCOUNT, account);
		bundle.putString(PARAM_RIB_KEY, key);
		bundle.putString(PARAM_SETTLEMENT_STATUS, mResidentialStatus.getCode());
		bundle.putString(PARAM_INSURANCE, mInsurance.getCode());
		// Sent as "true" or "false".
		bundle.putString(PARAM_SUPPORT, String.valueOf(mSupport));
		
		return bundle;
	}
	
	/**
	 * Null and "" both count as empty and give "0"; any other text, blanks included, is returned
	 * unchanged.
	 */
	private String zeroIfEmpty(String input) {
		return TextUtils.isEmpty(input) ? "0" : input;
	}
	
	public Civility getCivility() {
		return mCivility;
	}

	public void setCivility(Civility civility) {
		this.mCivility = civility;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public Date getDateOfBirth() {
		return mDateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.mDateOfBirth = dateOfBirth;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getAddress1() {
		return mAddress1;
	}

	public void setAddress1(String address1) {
		this.mAddress1 = address1;
	}

	public String getAddress2() {
		return mAddress2;
	}

	public void setAddress2(String address2) {
		this.mAddress2 = address2;
	}

	public String getAddress3() {
		return mAddress3;
	}

	public void setAddress3(String address3) {
		this.mAddress3 = address3;
	}

	public String getPostalCode() {
		return mPostalCode;
	}

	public void setPostalCode(String postalCode) {
		this.mPostalCode = postalCode;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public String getMaidenName() {
		return mMaidenName;
	}

	public void setMaidenName(String maidenName) {
		this.mMaidenName = maidenName;
	}

	public String getPlaceOfBirth() {
		return mPlaceOfBirth;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.mPlaceOfBirth = placeOfBirth;
	}

	public Department getDepartmentOfBirth() {
		return mDepartmentOfBirth;
	}

	public void setDepartmentOfBirth(Department departmentOfBirth) {
		this.mDepartmentOfBirth = departmentOfBirth;
	}

	public Country getCountryOfBirth() {
		return mCountryOfBirth;
	}

	public void setCountryOfBirth(Country countryOfBirth) {
		this.mCountryOfBirth = countryOfBirth;
	}

	public MaritalStatus getMaritalStatus() {
		return mMaritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.mMaritalStatus = maritalStatus;
	}

	public NbChildren getNbChildren() {
		return mNbChildren;
	}

	public void setNbChildren(NbChildren nbChildren) {
		this.mNbChildren = nbChildren;
	}

	public ResidentialStatus getResidentialStatus() {
		return mResidentialStatus;
	}

	public void setResidentialStatus(ResidentialStatus residentialStatus) {
		this.mResidentialStatus = residentialStatus;
	}

	public Profession getProfession() {
		return mProfession;
	}

	public void setProfession(Profession profession) {
		this.mProfession = profession;
	}

	public EmploymentContract getEmploymentContract() {
		return mEmploymentContract;
	}

	public void setEmploymentContract(EmploymentContract employmentContract) {
		this.mEmploymentContract = employmentContract;
	}

	public String getYearOfHire() {
		return mYearOfHire;
	}

	public void setYearOfHire(String yearOfHire) {
		this.mYearOfHire = yearOfHire;
	}

	public String getEmployerName() {
		return mEmployerName;
	}

	public void setEmployerName(String employerName) {
		this.mEmployerName = employerName;
	}

	public String getBusinessIncome() {
		return mBusinessIncome;
	}

	public void setBusinessIncome(String businessIncome) {
		this.mBusinessIncome = businessIncome;
	}

	public String getPropertyIncome() {
		return mPropertyIncome;
	}

	public void setPropertyIncome(String propertyIncome) {
		this.mPropertyIncome = propertyIncome;
	}

	public String getPropertyCharges() {
		return mPropertyCharges;
	}

	public void setPropertyCharges(String propertyCharges) {
		this.mPropertyCharges = propertyCharges;
	}

	public String getCredits() {
		return mCredits;
	}

	public void setCredits(String credits) {
		this.mCredits = credits;
	}

	public String getYearOfBankAccountOpening() {
		return mYearOfBankAccountOpening;
	}

	public void setYearOfBankAccountOpening(String yearOfBankAccountOpening) {
		this.mYearOfBankAccountOpening = yearOfBankAccountOpening;
	}

	public String getBankCode() {
		return mBankCode;
	}

	public void setBankCode(String bankCode) {
		this.mBankCode = bankCode;
	}

	public String getSortCode() {
		return mSortCode;
	}

	public void setSortCode(String sortCode) {
		this.mSortCode = sortCode;
	}

	public String getAccountNumber() {
		return mAccountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.mAccountNumber = accountNumber;
	}

	public String getRibKey() {
		return mRibKey;
	}

	public void setRibKey(String ribKey) {
		this.mRibKey = ribKey;
	}

	public Insurance getInsurance() {
		return mInsurance;
	}

	public void setInsurance(Insurance insurance) {
		this.mInsurance = insurance;
	}

	public boolean hasSupport() {
		return mSupport;
	}

	public void setSupport(boolean support) {
		this.mSupport = support;
	}

	public Country getNationality() {
		return mNationality;
	}

	public void setNationality(Country nationality) {
		this.mNationality = nationality;
	}

	public String getHomePhone() {
		return mHomePhone;
	}

	public void setHomePhone(String homePhone) {
		this.mHomePhone = homePhone;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mMobilePhone = mobilePhone;
	}

	public String getBankName() {
		return mBankName;
	}

	public void setBankName(String bankName) {
		this.mBankName = bankName;
	}

	public Date getEndOfContract() {
		return mEndOfContract;
	}

	public void setEndOfContract(Date endOfContract) {
		this.mEndOfContract = endOfContract;
	}

	public String getBusinessPhone() {
		return mBusinessPhone;
	}

	public void setBusinessPhone(String businessPhone) {
		this.mBusinessPhone = businessPhone;
	}

	public NbMonthes getNbMonthes() {
		return mNbMonthes;
	}

	public void setNbMonthes(NbMonthes nbMonthes) {
		this.mNbMonthes = nbMonthes;
	}

	public String getAlimonyIncome() {
		return mAlimonyIncome;
	}

	public void setAlimonyIncome(String alimonyIncome) {
		this.mAlimonyIncome = alimonyIncome;
	}

	public String getAlimonyCharges() {
		return mAlimonyCharges;
	}

	public void setAlimonyCharges(String alimonyCharges) {
		this.mAlimonyCharges = alimonyCharges;
	}

	public String getIban() {
		return mIban;
	}

	public void setIban(String iban) {
		this.mIban = iban;
	}

	/**
	 * Civility's toString, first name and last name are separated by spaces, and " (Née <maiden
	 * name>)" is added only when a maiden name is set; mCivility must be non-null.
	 */
	public String getCompleteNameToString() {
		StringBuilder strbld = new StringBuilder(mCivility.toString()).append(' ').append(mFirstName).append(' ')
				.append(mLastName);
		if(!TextUtils.isEmpty(mMaidenName)) {
			strbld.append(" (").append("Née ").append(mMaidenName).append(')');
		}
		return strbld.toString();
	}
	
	public String getBirthInformationToString() {
		StringBuilder strbld = new StringBuilder();
		// Only MR takes the masculine "Né à"; every other civility, and null, takes "Née à".
		strbld.append(mCivility == Civility.MR ? "Né à " : "Née à ");
		strbld.append(mPlaceOfBirth).append(" (").append(mDepartmentOfBirth);
		// The country is left out only when it is Country.NULL.
		if(mCountryOfBirth != Country.NULL)
			strbld.append(", ").append(mCountryOfBirth);
		strbld.append(")\n");
		strbld.append("le ").append(DateUtils.toString(mDateOfBirth, "dd/MM/yyyy"));
		strbld.append("\n").append("Nationalité : ").append(mNationality);
		return strbld.toString();
	}
	
	public String getAddressToString() {
		// Starts from mAddress1, so it must not be null. The other parts are added only when
		// non-empty: the postal code goes on its own line, and the city follows a space, on the
		// previous line when there is no postal code.
		StringBuilder strbld = new StringBuilder(mAddress1);
		if (!TextUtils.isEmpty(mAddress2))
			strbld.append('\n').append(mAddress2);
		if (!TextUtils.isEmpty(mAddress3))
			strbld.append('\n').append(mAddress3);
		if (!TextUtils.isEmpty(mPostalCode))
			strbld.append('\n').append(mPostalCode);
		if (!TextUtils.isEmpty(mCity))
			strbld.append(' ').append(mCity);
		return strbld.toString();
	}
	
	public boolean isMainDataEdited() {
		return mMainDataEdited;
	}
	
	public void setMainDataEdited(boolean mainDataEdited) {
		this.mMainDataEdited = mainDataEdited;
	}
}
