package com.ellelia.jtest.components.uicli.quickfix;

import com.ellelia.jtest.common.basic.util.IOUtil;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.results.api.IRuleViolation;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Computes the scope of a rule violation: the innermost method, constructor or initializer whose lines hold the
 * violation's start line, else the innermost type declaration holding it. The range starts at the beginning of the
 * scope's first line (offset 0) and ends after the scope's last character (the end line offset is the count of
 * characters kept on that line), as {@link ExtractCodeUtil} reads ranges. The scopes of the last few files are
 * cached until {@link #clearCache()}.
 */
public final class ViolationScopeCalculator
{
	private static final int _CACHED_FILES = 16;

	/** Scopes per file (path and encoding), in the order the parse visits them: outer before inner. */
	private static final Map<String, List<Scope>> _CACHE = new LinkedHashMap<String, List<Scope>>(_CACHED_FILES, 0.75f, true)
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<Scope>> eldest)
		{
			return size() > _CACHED_FILES;
		}
	};

	private ViolationScopeCalculator()
	{
	}

	/**
	 * @return the scope range, or null when the violation's start line is in no type declaration
	 * @throws ExtractCodeDataException when the violation has no source range or the file cannot be read
	 */
	public static SourceRange getViolationScopeRange(IRuleViolation violation, Path sourceFile, String encoding) throws ExtractCodeDataException
	{
		ISourceRange range = violation.getResultLocation() != null ? violation.getResultLocation().getSourceRange() : null;
		if (range == null)
		{
			throw new ExtractCodeDataException(String.format(Messages.ExtractCodeUtil_CANNOT_CALCULATE_SCOPE, sourceFile));
		}
		int iLine = range.getStartLine();
		Scope best = null;
		for (Scope scope : getScopes(sourceFile, encoding))
		{
			if (iLine < scope._iStartLine || iLine > scope._iEndLine)
			{
				continue;
			}
			// Later scopes holding the line lie inside earlier ones; a member wins over any type.
			if (best == null || scope._bMember || !best._bMember)
			{
				best = scope;
			}
		}
		return best == null ? null : new SourceRange(best._iStartLine, 0, best._iEndLine, best._iEndColumn);
	}

	public static void clearCache()
	{
		synchronized (_CACHE)
		{
			_CACHE.clear();
		}
	}

	private static List<Scope> getScopes(Path sourceFile, String encoding) throws ExtractCodeDataException
	{
		String sKey = sourceFile.toAbsolutePath() + "|" + encoding; //$NON-NLS-1$
		synchronized (_CACHE)
		{
			List<Scope> scopes = _CACHE.get(sKey);
			if (scopes != null)
			{
				return scopes;
			}
		}
		String sContent;
		try (InputStream input = Files.newInputStream(sourceFile))
		{
			sContent = IOUtil.read(input, encoding);
		}
		catch (Exception exc)
		{
			throw new ExtractCodeDataException(String.format(Messages.ExtractCodeUtil_CANNOT_CALCULATE_SCOPE, sourceFile), exc);
		}
		List<Scope> scopes = parseScopes(sContent);
		synchronized (_CACHE)
		{
			_CACHE.put(sKey, scopes);
		}
		return scopes;
	}

	private static List<Scope> parseScopes(String sContent)
	{
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map<String, String> options = new HashMap<String, String>(JavaCore.getOptions());
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		parser.setCompilerOptions(options);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(sContent.toCharArray());
		final CompilationUnit unit = (CompilationUnit)parser.createAST(null);
		final List<Scope> scopes = new ArrayList<Scope>();
		unit.accept(new ASTVisitor()
		{
			@Override
			public void preVisit(ASTNode node)
			{
				boolean bMember = node instanceof MethodDeclaration || node instanceof Initializer
					|| node instanceof AnnotationTypeMemberDeclaration;
				if (bMember || node instanceof AbstractTypeDeclaration)
				{
					int iEnd = node.getStartPosition() + node.getLength() - 1;
					scopes.add(new Scope(bMember, unit.getLineNumber(node.getStartPosition()), unit.getLineNumber(iEnd),
						unit.getColumnNumber(iEnd) + 1));
				}
			}
		});
		return scopes;
	}

	private static final class Scope
	{
		final boolean _bMember;
		final int _iStartLine;
		final int _iEndLine;
		final int _iEndColumn;

		Scope(boolean bMember, int iStartLine, int iEndLine, int iEndColumn)
		{
			_bMember = bMember;
			_iStartLine = iStartLine;
			_iEndLine = iEndLine;
			_iEndColumn = iEndColumn;
		}
	}
}
