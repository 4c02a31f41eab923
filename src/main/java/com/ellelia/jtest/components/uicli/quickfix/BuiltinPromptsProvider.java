/*
 * Loads a built-in prompt by name from /prompts/builtin/<name>.txt through a PromptReader, passing
 * on any IOException.
 */
package com.ellelia.jtest.components.uicli.quickfix;

import java.io.IOException;

/**
 * Reads built-in prompts
 */
public class BuiltinPromptsProvider
{
	private final PromptReader _reader = new PromptReader();

	public String getPrompt(String promptName) throws IOException
	{
		return _reader.getPrompt("/prompts/builtin/" + promptName + ".txt");
	}
}
