/*
 * Stand-in for the maker's utility library, which no registry serves.
 */
package org.jenerateit.util;

public class StringTools {

	/**
	 * @return true when the string holds a character other than whitespace
	 */
	public static boolean isText(String s) {
		return s != null && !s.isBlank();
	}
}
