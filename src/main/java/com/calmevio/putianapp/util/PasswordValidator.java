package com.calmevio.putianapp.util;

import java.util.regex.Pattern;

/**
 * The password rule: a mix of digits and characters (at least one digit and one non-digit).
 */
public class PasswordValidator {

	private static final Pattern DIGIT = Pattern.compile("[0-9]");
	private static final Pattern NON_DIGIT = Pattern.compile("[^0-9]");

	public static boolean isValid(String password) {
		// find() looks anywhere in the text, so "a1" passes. Null, "", "abc" and "123" fail.
		return password != null && DIGIT.matcher(password).find() && NON_DIGIT.matcher(password).find();
	}
}
