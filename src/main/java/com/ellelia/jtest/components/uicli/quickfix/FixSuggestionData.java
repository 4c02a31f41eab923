/*
 * Holds an explanation text and optional code in final public fields. An empty Optional means
 * there is no code.
 */
package com.ellelia.jtest.components.uicli.quickfix;

import java.util.Optional;

public class FixSuggestionData
{
	public final String explanation;
	public final Optional<String> code;

	public FixSuggestionData(String explanation, Optional<String> code)
	{
		this.explanation = explanation;
		this.code = code;
	}
}
