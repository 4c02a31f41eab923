package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.jtest.common.basic.util.IOUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads prompt texts (UTF-8): classpath resources, such as the built-in prompts, and prompt files.
 */
public class PromptReader
{
	private static final String _ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * @param sResourcePath the absolute classpath path, for example "/prompts/builtin/fix.txt"
	 * @throws FileNotFoundException when there is no such resource
	 */
	public String getPrompt(String sResourcePath) throws IOException
	{
		try (InputStream input = PromptReader.class.getResourceAsStream(sResourcePath))
		{
			if (input == null)
			{
				throw new FileNotFoundException(sResourcePath);
			}
			return IOUtil.read(input, _ENCODING);
		}
	}

	public String readPrompt(Path promptFile) throws IOException
	{
		try (InputStream input = Files.newInputStream(promptFile))
		{
			return IOUtil.read(input, _ENCODING);
		}
	}
}
