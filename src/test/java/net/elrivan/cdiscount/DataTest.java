/*
 * Robolectric tests of three pieces of data logic. The first is the IBAN checksum. The second maps
 * postal codes to departments of birth. The third builds the parameters that the contract
 * preparation request sends from a filled form.
 */
package net.elrivan.cdiscount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import net.elrivan.cdiscount.data.Form;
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
import net.elrivan.cdiscount.utils.BankUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IBAN check, the departments of birth and the contract form's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void ibanCheckUsesModulo97() {
        // Changing only the last digit, 9 to 8, must make the otherwise identical IBAN fail. The
        // third IBAN has a letter inside its account number, so letters must count in the check.
        assertTrue(BankUtils.checkIban("FR7630006000011234567890189"));
        assertFalse(BankUtils.checkIban("FR7630006000011234567890188"));
        assertTrue(BankUtils.checkIban("FR1420041010050500013M02606"));
    }

    @Test
    public void departmentFromPostalCode() {
        // The two-digit prefix is enough in mainland France. Overseas codes such as 974 and 988
        // use three digits.
        assertEquals(Department.PARIS, Department.getDepartmentFromPostalCode("75008"));
        assertEquals(Department.LA_REUNION, Department.getDepartmentFromPostalCode("97400"));
        assertEquals(Department.NOUVELLE_CALEDONIE, Department.getDepartmentFromPostalCode("98800"));
        // Corsica shares the prefix 20, so the digits after it must separate the two departments:
        // 20090 and 20200 land on different ones.
        assertEquals(Department.CORSE_DU_SUD, Department.getDepartmentFromPostalCode("20090"));
        assertEquals(Department.HAUTE_CORSE, Department.getDepartmentFromPostalCode("20200"));
        // The two failures differ. A code that is too short gives the NULL constant, while a
        // well-formed code with an unknown prefix gives a Java null.
        assertEquals(Department.NULL, Department.getDepartmentFromPostalCode("7500"));
        assertNull(Department.getDepartmentFromPostalCode("00123"));
    }

    @Test
    public void contractBundleSplitsTheIbanAndDerivesTheBirthPostalCode() {
        Form form = new Form();
        form.setCivility(Civility.MRS);
        form.setLastName("DUPONT");
        form.setMaritalStatus(MaritalStatus.MARRIED);
        form.setNbChildren(NbChildren.TWO);
        form.setCountryOfBirth(Country.FRANCE);
        form.setNationality(Country.FRANCE);
        form.setDepartmentOfBirth(Department.GUADELOUPE);
        form.setProfession(Profession.EMPLOYE_DE_COMMERCE);
        form.setEmploymentContract(EmploymentContract.CDI);
        form.setNbMonthes(NbMonthes.THIRTEEN);
        form.setResidentialStatus(ResidentialStatus.OWNER);
        form.setInsurance(Insurance.SUBSCRIBING);
        form.setIban("FR7630006000011234567890189");

        // The IBAN is cut after its first four characters, FR76. That leaves bank code 30006,
        // branch code 00001, account 12345678901 and key 89.
        Bundle b = form.getBundleForPostPrepareContract();
        assertEquals("30006", b.getString(Form.PARAM_RIB_BANK));
        assertEquals("00001", b.getString(Form.PARAM_RIB_GUICHET));
        assertEquals("12345678901", b.getString(Form.PARAM_RIB_ACCOUNT));
        assertEquals("89", b.getString(Form.PARAM_RIB_KEY));
        // The birth postal code comes from the department: Guadeloupe gives 97100 here.
        assertEquals("97100", b.getString(Form.PARAM_BIRTH_POSTAL_CODE));
        // The maiden name equals the last name that was set on the form.
        assertEquals("DUPONT", b.getString(Form.PARAM_MAIDEN_NAME));
        // The number of dependents is the children choice TWO written as "2". With no income set,
        // the income is sent as "0".
        assertEquals("2", b.getString(Form.PARAM_DEPENDENTS));
        assertEquals("0", b.getString(Form.PARAM_INCOME));

        // Each call rebuilds the bundle from the form's current state, so changing the department
        // shows at once. Haute-Corse gives 20000, abroad gives 99999 and Paris gives 75000.
        form.setDepartmentOfBirth(Department.HAUTE_CORSE);
        assertEquals("20000", form.getBundleForPostPrepareContract().getString(Form.PARAM_BIRTH_POSTAL_CODE));
        form.setDepartmentOfBirth(Department.ETRANGER);
        assertEquals("99999", form.getBundleForPostPrepareContract().getString(Form.PARAM_BIRTH_POSTAL_CODE));
        form.setDepartmentOfBirth(Department.PARIS);
        assertEquals("75000", form.getBundleForPostPrepareContract().getString(Form.PARAM_BIRTH_POSTAL_CODE));
    }
}
