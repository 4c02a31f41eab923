package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.jtest.common.basic.util.IOUtil;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.SourceRange;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

public class ExtractCodeUtil implements IJtestLogger
{
	private final String _encoding;

	public ExtractCodeUtil(String encoding)
	{
		// Setup encoding
		_encoding = encoding;
	}

	public String extractCode(String sourcePath, ISourceRange range, int maxLength) throws ExtractCodeDataException
	{
		String[] codeRange = extractCodeRange(sourcePath, range);
		// Join all extracted lines
		String violatingCodeFragment = String.join(System.lineSeparator(), codeRange);
		// Return data as string
		return violatingCodeFragment;
	}

	public List<String> extractCodeLines(String code, ISourceRange codeRange) throws ExtractCodeDataException
	{
		// The first argument is opened as a file path, as in extractCode.
		return Arrays.asList(extractCodeRange(code, codeRange));
	}

	private String[] extractCodeRange(String sourcePath, ISourceRange range) throws ExtractCodeDataException
	{
		try (FileInputStream sourceHandler = new FileInputStream(sourcePath))
		{
			String content = IOUtil.read(sourceHandler, _encoding);
			return extractLinesWithOffset(content, range);
		}
		catch (Exception exc)
		{
			// Every failure, including an invalid range, is logged and then wrapped again here.
			error(exc);
			throw new ExtractCodeDataException(exc.getMessage(), exc);
		}
	}

	private String[] extractLinesWithOffset(String content, ISourceRange range) throws ExtractCodeDataException
	{
		String[] allLines = extractLines(content);
		// Lines are 1-based. The start line must be between 1 and allLines.length.
		if (range.getStartLine() > 0 && range.getStartLine() <= allLines.length)
		{
			// Extract from 'start line' to 'end line'. 
			// It may be one line or multiple lines section.
			// Without an end line offset the end line itself is excluded.
			boolean hasEndLineOffset = range.getEndLineOffset() > 0;
			// For example, start 3 and end 5 with no end offset select lines 3 and 4. With an end
			// offset they select lines 3 to 5.
			int stopLine = hasEndLineOffset ? range.getEndLine() : range.getEndLine() - 1;
			String[] selectedLines = Arrays.copyOfRange(allLines, range.getStartLine() - 1, stopLine);
			// Cut from offset on start and end line
			int selectedLinesLength = selectedLines.length;
			int startLineOffset = range.getStartLineOffset();
			// The start offset is 1-based: offset 5 drops the first 4 characters. Offset 0 keeps
			// the whole line.
			if (hasEndLineOffset && range.getEndLineOffset() <= selectedLines[selectedLinesLength - 1].length())
			{
				// Keeps the first endLineOffset characters of the last line.
				selectedLines[selectedLinesLength - 1] = selectedLines[selectedLinesLength - 1].substring(0, range.getEndLineOffset());
			}
			if (startLineOffset > 0 && startLineOffset <= selectedLines[0].length())
			{
				selectedLines[0] = selectedLines[0].substring(startLineOffset - 1);
			}
			return selectedLines;
		}
		else
		{
			throw new ExtractCodeDataException(String.format(Messages.ExtractCodeUtil_CODE_RANGE_IS_INVALID, SourceRange.dumpToString(range)));
		}
	}

	public static String[] extractLines(String content)
	{
		// Handles both LF and CRLF. The limit -1 keeps trailing empty lines, so indices match file
		// line numbers.
		return content.split("\\r?\\n", -1);
	}
}
