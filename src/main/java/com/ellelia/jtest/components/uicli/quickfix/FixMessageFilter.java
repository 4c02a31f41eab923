package com.ellelia.jtest.components.uicli.quickfix;

import java.util.Optional;

public class FixMessageFilter
{
	/**
	 * Returns the quick fix suggestion data from the ai provider
	 * 
	 * @return the fetched suggestions
	 */
	public static FixSuggestionData filter(final String data)
	{
		return new FixSuggestionData(data, extractCode(data));
	}

	// The code fragment may be marked in different ways,
	// so several patterns are tried. If we succeed at some pattern, exit early
	static class Extractor
	{
		private final String _recommendation;
		private String _extracted = null;

		Extractor(String recommendation)
		{
			_recommendation = recommendation;
		}

		private Extractor extractWith(String startMarker, String endMarker)
		{
			// If a previous attempt already succeeded, no more searching is needed.
			if (_extracted != null)
			{
				return this;
			}

			int start = _recommendation.indexOf(startMarker);
			// The end marker is searched for after the start marker, so the same string can be
			// used for both ends.
			int end = _recommendation.indexOf(endMarker, start + startMarker.length());
			if (start >= 0 && end >= 0)
			{
				// Success, found extraction range.
				_extracted = _recommendation.substring(start + startMarker.length(), end);
			}
			return this;
		}

		String getExtracted()
		{
			return _extracted;
		}
	}

	private static Optional<String> extractCode(String recommendation)
	{
		// Order matters: "```java" must be tried before "```". Otherwise "java" would end up as
		// the first line of the code. The first pattern that matches wins.
		String extracted = new Extractor(recommendation) //
				.extractWith("{code}", "{code}") // {code} markup
				.extractWith("'''java", "'''") // ''' markup with the language name
				.extractWith("```java", "```") // markdown code block with the language name
				.extractWith("'''", "'''") // ''' markup without the language name
				.extractWith("```", "```") // markdown code block without the language name
				.getExtracted();
		return Optional.ofNullable(extracted);
	}
}
