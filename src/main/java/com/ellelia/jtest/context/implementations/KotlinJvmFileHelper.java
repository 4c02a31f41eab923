/*
 * Finds where a named method is declared in a Kotlin source file by parsing the file with an ANTLR
 * lexer and parser. On the first lookup, a visitor walks the parse tree and records every function
 * declaration with its name, joined parameter types and position. The helper caches that list.
 * Lookups prefer a function whose name and parameters both match and fall back to the first
 * function with exactly the requested name. An IOException from reading the file is logged and
 * answered with an empty result.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IJvmFile;
import com.ellelia.jtest.context.implementations.kotlin.autogen.KotlinLexer;
import com.ellelia.jtest.context.implementations.kotlin.autogen.KotlinParser;
import com.ellelia.jtest.context.implementations.kotlin.autogen.KotlinParserBaseVisitor;
import com.ellelia.jtest.context.util.ArgumentsMatcherUtil;
import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

public class KotlinJvmFileHelper implements IJvmFile.IJvmFileHelper, IJtestLogger {
  private final IBaseJvmFile _jvmFile;

  /**
   * Null until the first successful parse; an IOException leaves it null, so the next lookup tries
   * again.
   */
  List<MethodDesc> _methods = null;

  KotlinJvmFileHelper( IBaseJvmFile jvmFile) {
    _jvmFile = jvmFile;
  }

  @Override
  public Optional<SourceRange> getMethodSourceRangeUsingSourceCode( String methodName, String methodParams) {
    // No parsing is attempted for files that are not Kotlin sources.
    if( !_jvmFile.getResource().getName().endsWith( ".kt")) { //$NON-NLS-1$
      return Optional.empty();
    }
    try {
      if( _methods == null) {
        _methods = getMethodsFromSourceCode( _jvmFile);
      }
      Optional<MethodDesc> first = _methods.stream().filter( method -> isMethodNameMatch( method.name, methodName) && ArgumentsMatcherUtil.areEquals( method.params, methodParams)).findFirst();
      if( first.isPresent()) {
        MethodDesc methodDesc = first.get();
        return Optional.of( new SourceRange( methodDesc.startLine, methodDesc.startColumn, methodDesc.endLine, methodDesc.endColumn));
      }
      // The fallback compares names with plain equals, so a quoted or backtick name can only match
      // in the first pass.
      first = _methods.stream().filter( method -> method.name.equals( methodName)).findFirst();
      return first.map( methodDesc -> new SourceRange( methodDesc.startLine, methodDesc.startColumn, methodDesc.endLine, methodDesc.endColumn));
    } catch( IOException e) {
      warn( "Failed to parse Kotlin file: " + _jvmFile.getResource().getAbsolutePath(), e); //$NON-NLS-1$
      return Optional.empty();
    }
  }

  private static List<MethodDesc> getMethodsFromSourceCode( IBaseJvmFile jvmFile) throws IOException {
    final PerformanceMeter meter = Profiler.getProfiler( "Jtest Parser Profiler") //$NON-NLS-1$
        .getMeter( KotlinJvmFileHelper.class, "getMethodsFromSourceCode.kotlinParser"); //$NON-NLS-1$
    meter.start();
    final List<MethodDesc> methods = new ArrayList<>();
    try {
      final KotlinLexer lexer = new KotlinLexer( CharStreams.fromFileName( jvmFile.getResource().getAbsolutePath()));
      final KotlinParser parser = new KotlinParser( new CommonTokenStream( lexer));
      final KotlinParserBaseVisitor<Void> visitor = new KotlinParserBaseVisitor<Void>() {
        @Override
        public Void visitFunctionDeclaration( KotlinParser.FunctionDeclarationContext ctx) {
          // The start is the fun keyword; ANTLR lines count from 1 and columns from 0.
          int startLine = ctx.FUN().getSymbol().getLine();
          int startColumn = ctx.FUN().getSymbol().getCharPositionInLine();

          // The end is where the declaration's last token starts, not the column after it.
          int endLine = ctx.stop.getLine();
          int endColumn = ctx.stop.getCharPositionInLine();

          String name = ctx.simpleIdentifier().getText();
          List<String> parameters = ctx.functionValueParameters().functionValueParameter().stream()
              .map( it -> it.parameter().type().getText())
              .collect( Collectors.toList());
          // Type texts come without whitespace and are joined by a bare comma, so fun f(a: Int, b:
          // List<String>) gives Int,List<String>.
          String params = String.join( ",", parameters); //$NON-NLS-1$
          methods.add( new MethodDesc( name, params, startLine, startColumn, endLine, endColumn));
          // Continuing into the children also collects functions declared inside classes or other
          // functions, in source order.
          return super.visitFunctionDeclaration( ctx);
        }
      };
      parser.kotlinFile().accept( visitor);
    } finally {
      // Stopping in finally ends the timing even when reading or parsing throws.
      meter.stop();
    }
    return methods;
  }

  static boolean isMethodNameMatch( String codeMethodName, String methodName) {
    if( codeMethodName.equals( methodName)) {
      return true;
    }
    String fixedCodeMethodName = codeMethodName;
    // There are three types of functions:
    // fun 'String2'() = "String2"
    // fun "String3"() = "String3"
    // fun`String4`(`Param 1`: Int)
    if( (codeMethodName.startsWith( "'") && codeMethodName.endsWith( "'")) || //$NON-NLS-1$ //$NON-NLS-2$
        (codeMethodName.startsWith( "\"") && codeMethodName.endsWith( "\"")) || //$NON-NLS-1$ //$NON-NLS-2$
        (codeMethodName.startsWith( "`") && codeMethodName.endsWith( "`"))) { //$NON-NLS-1$ //$NON-NLS-2$
      // Drops one delimiter from each end, so `String4` becomes String4.
      fixedCodeMethodName = codeMethodName.substring( 1, codeMethodName.length() - 1);
    }
    return fixedCodeMethodName.equals( methodName);
  }

  private static class MethodDesc {
    final String name;
    final String params;
    final int startLine;
    final int startColumn;
    final int endLine;
    final int endColumn;

    MethodDesc( String name, String params, int startLine, int startColumn, int endLine, int endColumn) {
      this.name = name;
      this.params = params;
      this.startLine = startLine;
      this.startColumn = startColumn;
      this.endColumn = endColumn;
      this.endLine = endLine;
    }
  }
}
