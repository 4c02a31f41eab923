/*
 * Turns a compilation unit's syntax tree into text. A collector visitor gathers the nodes, and
 * NodesPrinter writes them to a PrintStream that backs either an in-memory string or a file under
 * a package-shaped directory tree. dumpAST closes that stream whatever the outcome, so callers
 * must not write to it afterwards.
 */
package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.xtest.common.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class ASTDumper {

	public static String dumpToString(IXCompilationUnit compilationUnit,
			boolean printBindings) throws SourceUnavailableException {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// dumpAST closes the PrintStream, which flushes its content into os before toString
		// decodes the bytes with the platform default charset.
		dumpAST(compilationUnit, new PrintStream(os), printBindings);
		return os.toString();
	}

	/**
	 * Dumps AST for provided compilationUnit to ps.
	 * 
	 * @param compilationUnit
	 * @param ps
	 *            - closed after the dump.
	 * @param printBindings
	 * @throws SourceUnavailableException
	 */
	public static void dumpAST(IXCompilationUnit compilationUnit,
			PrintStream ps, boolean printBindings) throws SourceUnavailableException {
		try {
			NodeCollectorVisitor nodeVisitor = new NodeCollectorVisitor(false, false, true);
			compilationUnit.accept(nodeVisitor);

			NodesPrinter nodesPrinter = new NodesPrinter(ps, printBindings);
			nodesPrinter.print(nodeVisitor.getNodes());
			
		} finally {
			// Closing in finally releases the stream, and any file handle behind it, even when the
			// visitor or the printer throws.
			IOUtils.close(ps);
		}
	}

	public static void dumpToFile(File outputDir, String suffix, IJavaFile javaFile,
			IXCompilationUnit compilationUnit) {
		File destFile = getDestFile(compilationUnit, javaFile, outputDir, suffix);
		try {
			// The PrintStream constructor can throw FileNotFoundException, which is caught here as
			// IOException; failures are only printed, never passed to the caller.
			dumpAST(compilationUnit, new PrintStream(destFile), false);
		} catch (SourceUnavailableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File getDestFile(IXCompilationUnit compilationUnit, IJavaFile javaFile,
			File rootOutputDir, String suffix) {
		String packageName = compilationUnit.getPackage().getName().toString();
		// Package "a.b" becomes the relative path a/b, so a file named X with suffix "ast" ends up
		// as rootOutputDir/a/b/X_ast.
		packageName = packageName.replace(".", File.separator);
		File outputDir = new File(rootOutputDir.getAbsolutePath() + File.separator
				+ packageName);
		outputDir.mkdirs();
		File destFile = new File(outputDir.getAbsolutePath() + File.separator
				+ javaFile.getName() + '_' + suffix);
		return destFile;
	}
}
