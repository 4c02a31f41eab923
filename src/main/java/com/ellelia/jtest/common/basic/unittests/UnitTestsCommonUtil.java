package com.ellelia.jtest.common.basic.unittests;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Helpers shared by the readers of test events: file URIs and the names of text-based (Cucumber) tests.
 */
public class UnitTestsCommonUtil {

	private static final String _FILE_PREFIX = "file:"; //$NON-NLS-1$
	private static final String _NAME_SEPARATOR = "|+|"; //$NON-NLS-1$

	private UnitTestsCommonUtil() {
	}

	/**
	 * Decodes a (possibly "file:" prefixed) URI or path, e.g. "src/My%20Feature.feature" gives
	 * "src/My Feature.feature".
	 *
	 * @return the decoded text, or null when the input is null or cannot be decoded (the error goes to onError)
	 */
	public static String decodeUri(String sUri, Consumer<Exception> onError) {
		if (sUri == null) {
			return null;
		}
		String sValue = sUri;
		if (sValue.startsWith(_FILE_PREFIX)) {
			sValue = sValue.substring(_FILE_PREFIX.length());
		}
		try {
			// a plus sign is part of a path, not an encoded space
			return URLDecoder.decode(sValue.replace("+", "%2B"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			onError.accept(e);
			return null;
		}
	}

	/**
	 * The name of a text-based test: the names of its step events joined by "|+|".
	 */
	public static String createTextBasedName(List<TestEvent> events) {
		StringBuilder sName = new StringBuilder();
		for (TestEvent event : events) {
			String sPart = event.getScenarioName();
			if (sPart == null) {
				sPart = event.getLegacyReportingName();
			}
			if (sPart == null) {
				sPart = event.getMethodName();
			}
			if (sPart == null) {
				continue;
			}
			if (sName.length() > 0) {
				sName.append(_NAME_SEPARATOR);
			}
			sName.append(sPart);
		}
		return sName.toString();
	}

	/**
	 * Finds the first scenario outline parameter ("&lt;name&gt;") at or after the given index.
	 *
	 * @return the index of its "&lt;" and of its "&gt;", or {-1, -1} when there is none
	 */
	public static int[] findScenarioOutlineParameter(String sText, int iFrom) {
		if (sText != null && iFrom >= 0) {
			int iStart = sText.indexOf('<', iFrom);
			while (iStart != -1) {
				int iEnd = sText.indexOf('>', iStart + 1);
				if (iEnd == -1) {
					break;
				}
				int iNested = sText.indexOf('<', iStart + 1);
				if (iNested == -1 || iNested > iEnd) {
					return new int[] { iStart, iEnd };
				}
				iStart = iNested;
			}
		}
		return new int[] { -1, -1 };
	}

	/**
	 * Makes a regular expression from the part of the id (between separators) that holds the given
	 * index: literal text stays literal and each outline parameter matches any text. For example, part
	 * "Eat &lt;count&gt; cucumbers" gives a pattern that "Eat 5 cucumbers" matches.
	 */
	public static String extractSOPattern(String sId, int iIndex, String sSeparator) {
		int iStart = sId.lastIndexOf(sSeparator, iIndex);
		iStart = (iStart == -1) ? 0 : iStart + sSeparator.length();
		int iEnd = sId.indexOf(sSeparator, iIndex);
		if (iEnd == -1) {
			iEnd = sId.length();
		}
		String sPart = sId.substring(iStart, iEnd);
		StringBuilder sPattern = new StringBuilder();
		int iPos = 0;
		int[] param = findScenarioOutlineParameter(sPart, 0);
		while (param[0] != -1) {
			if (param[0] > iPos) {
				sPattern.append(Pattern.quote(sPart.substring(iPos, param[0])));
			}
			sPattern.append(".*"); //$NON-NLS-1$
			iPos = param[1] + 1;
			param = findScenarioOutlineParameter(sPart, iPos);
		}
		if (iPos < sPart.length()) {
			sPattern.append(Pattern.quote(sPart.substring(iPos)));
		}
		return sPattern.toString();
	}
}
