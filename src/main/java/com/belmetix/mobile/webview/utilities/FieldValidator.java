/*
 * Checks one form value against a list of named rules (required, email, postalcode, country) and
 * records a message for the first rule that fails. The static validate entry point returns true
 * without checking when no rules are given. Otherwise it runs isValid on a fresh instance, so the
 * errors that instance records are not reachable by the caller. Postal code checks take the
 * country from the other submitted fields, using the country field name in the AdManager app info,
 * and default to US.
 */
package com.belmetix.mobile.webview.utilities;

import android.app.Application;
import android.content.Context;

import com.belmetix.mobile.webview.sdk.AdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FieldValidator {
	/**
	 * Holds messages from failed rules. isValid returns at the first failure, so each call adds at
	 * most one entry.
	 */
	private ArrayList<String> errors;

	public FieldValidator() {
		errors = new ArrayList<String>();
	}

	private void addError(String error) {
		errors.add(error);
	}

	private boolean isCountry(String country) {
		if (country == null) {
			return false;
		}

		// The match against Locale's two-letter ISO 3166 codes is exact and case-sensitive, so
		// "US" passes and "us" fails.
		return Arrays.asList(Locale.getISOCountries()).contains(country);
	}

	private boolean isEmail(String email) {
		if (email == null) {
			return false;
		}

		return Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,}",
				email);
	}

	private boolean isZipCode(String zip, String country) {
		if (zip == null) {
			return false;
		}
		// US accepts 12345 or 12345-6789, and IN accepts six digits. A null country, which happens
		// when no allfields map was passed, reaches the final branch and is accepted.
		if ("US".equals(country)) {
			return Pattern.matches("[0-9]{5}", zip)
					|| Pattern.matches("[0-9]{5}(-)[0-9]{4}", zip);
		} else if ("IN".equals(country)) {
			return Pattern.matches("[0-9]{6}", zip);
		} else if ("GB".equals(country)) {
			return Pattern.matches("^([Gg][Ii][Rr] 0[Aa]{2})|((("
					+ "[A-Za-z][0-9]{1,2})|(([A-Za-z][A-Ha-hJ-Yj-y][0-9]"
					+ "{1,2})|(([A-Za-z][0-9][A-Za-z])|([A-Za-z][A-Ha-hJ"
					+ "-Yj-y][0-9]?[A-Za-z])))) {0,1}[0-9][A-Za-z]{2})$",
					zip);
		} else if ("CA".equals(country)) {
			return Pattern
					.matches(
							"(?i)[ABCEGHJKLMNPRSTVXY][0-9](?i)[A-Z]" +
							"(\\s)*[0-9](?i)[A-Z][0-9]",
							zip);
		} else {
			//Postal codes of other regions are not validated,
			//so they are always accepted.
			return true;
		}

	}

	private static final String ValidationEmail = "email";
	private static final String ValidationPostalCode = "postalcode";
	private static final String ValidationRequired = "required";
	private static final String ValidationCountry = "country";

	public static boolean validate(String field, String value,
			String[] validations, Map<String, String> allfields,
			Context context) {
		if (validations != null && validations.length != 0)
			return new FieldValidator().isValid(field, value, validations,
					allfields, context);
		return true;
	}

	public List<String> getErrors() {
		if (errors == null)
			errors = new ArrayList<String>();

		return errors;
	}

	public boolean hasErrors() {
		if (getErrors().size() > 0) {
			return true;
		}

		return false;
	}

	public boolean isValid(String field, String value, String[] validations,
			Map<String, String> allfields, Context context) {
		// A null value fails without recording an error. Other values are trimmed first, so "  "
		// counts as empty for the required rule.
		if (value == null) {
			return false;
		}
		value = value.trim();
		boolean isValid = true;
		String country = null;
		String error = "";
		for (String validation : validations) {

			// Rules are applied in array order, and the first failure records its message and
			// returns at once. Unknown rule names match no branch and are ignored.
			if (validation.equals(ValidationRequired) && value.length() == 0) {
				error = field + " is required.";
				addError(error);
				return false;
			}
			if (validation.equals(ValidationPostalCode)) {
				// The country is looked up only when allfields is given. A missing country field
				// name, or no value under it, yields US, so a five-digit code then passes.
				if (allfields != null) {
					Application application = (Application) context
							.getApplicationContext();
					AdManager admanager = AdManager
							.getAdManagerInstance(application);
					String countryFieldName = admanager.getAppInfo()
							.getCountryFieldName();
					if (countryFieldName != null) {
						country = allfields.get(countryFieldName);
					}
					if (country == null) {
						country = "US";
					}
				}
				if (!isZipCode(value, country)) {
					isValid = false;
					error = field + " must be a valid postal code.";
					addError(error);
					return false;
				}
			}
			if (validation.equals(ValidationEmail)) {
				if (!isEmail(value)) {
					isValid = false;
					error = field + " must be a valid email address.";
					addError(error);
					return false;
				}
			}
			if (validation.equals(ValidationCountry)) {
				if (!isCountry(value)) {
					isValid = false;
					error = field
							+ " must be a valid 2 letter country code "
							+ "defined in ISO 3166";
					addError(error);
					return false;
				}
			}
		}

		return isValid;
	}
}
