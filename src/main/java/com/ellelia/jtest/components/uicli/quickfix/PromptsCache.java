package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.xtest.common.SafeThrowingFunction;
import com.ellelia.xtest.common.api.ai.AIAuthorizationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the prompts in memory and as files in a folder (one <code>&lt;key&gt;.txt</code> each), so that a prompt is
 * loaded once and later runs read it from the folder.
 */
public class PromptsCache implements IPromptsCache, IJtestLogger
{
	private final Path _cacheDir;

	private final PromptReader _reader;

	private final Map<String, String> _prompts = new HashMap<String, String>();

	public PromptsCache(String sCacheDir, PromptReader reader)
	{
		_cacheDir = Paths.get(sCacheDir);
		_reader = reader;
	}

	/**
	 * @return the prompt, or null when it is not cached and the load gives none
	 */
	@Override
	public synchronized String get(String key, SafeThrowingFunction<String, String, AIAuthorizationException> load) throws IOException, AIAuthorizationException
	{
		String sPrompt = _prompts.get(key);
		if (sPrompt != null)
		{
			return sPrompt;
		}
		// "fix" is kept as "fix.txt"; characters that may not stand in a file name become '_'
		Path promptFile = _cacheDir.resolve(key.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (Files.isRegularFile(promptFile))
		{
			sPrompt = _reader.readPrompt(promptFile);
		}
		else
		{
			sPrompt = load.apply(key);
			if (sPrompt == null)
			{
				return null;
			}
			try
			{
				Files.createDirectories(_cacheDir);
				// written aside and moved in, so that a run reading the folder at the same time sees the whole prompt
				Path tempFile = Files.createTempFile(_cacheDir, "prompt", ".tmp"); //$NON-NLS-1$ //$NON-NLS-2$
				Files.write(tempFile, sPrompt.getBytes(StandardCharsets.UTF_8));
				Files.move(tempFile, promptFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			}
			catch (IOException exc)
			{
				// the prompt is still kept in memory for this run
				warn("Cannot cache the prompt " + key + " in " + promptFile, exc); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		_prompts.put(key, sPrompt);
		return sPrompt;
	}
}
