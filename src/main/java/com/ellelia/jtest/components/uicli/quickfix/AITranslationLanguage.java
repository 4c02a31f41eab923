/*
 * Fixed set of supported translation languages, each a shared constant with a code and a display
 * name. The private constructor means resolve only ever returns these instances.
 */
package com.ellelia.jtest.components.uicli.quickfix;

public class AITranslationLanguage
{
	private final String _languageCode;

	private final String _displayName;
 
	public static final AITranslationLanguage Japanese = new AITranslationLanguage("ja", "Japanese");
	public static final AITranslationLanguage ChineseSimplified = new AITranslationLanguage("zh_CN", "Chinese (Simplified)");

	public static final AITranslationLanguage Unknown = new AITranslationLanguage("unknown", "Unknown");
	private AITranslationLanguage(String languageCode, String displayName)
	{
		_languageCode = languageCode;
		_displayName = displayName;
	}

	public static AITranslationLanguage resolve(String languageCode)
	{
		// Input is lowercased and dashes become underscores, so ja-JP matches ja_jp. zh-TW gives
		// Unknown, and a null code throws.
		switch (languageCode.toLowerCase().replaceAll("-", "_"))
		{
			case "ja": // Accept both "ja" and "ja_JP" as Japanese
			case "ja_jp":
				return Japanese;
			case "zh": // Accept both "zh" and "zh_CN" as Chinese
			case "zh_cn":
				return ChineseSimplified;
			default:
				return Unknown;
		}
	}

	public String getLanguageCode()
	{
		return _languageCode;
	}

	public String getDisplayName()
	{
		return _displayName;
	}
	
	@Override
	public String toString()
	{
		// String conversion shows the display name, not the code.
		return getDisplayName();
	}
}
