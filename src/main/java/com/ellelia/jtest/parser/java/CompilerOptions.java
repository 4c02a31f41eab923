/*
 * Builds and caches the option set for an Eclipse JDT-based parser: a map of JDT compiler and
 * code-completion settings, plus the source path, classpath and per-root encodings. Each
 * CompilerOptions starts from a copy of the static default map. It then gets target, compliance
 * and source levels derived from one level string, and finally caller-supplied entries that
 * override both. The nested Provider turns a compilation and parser preferences into an instance:
 * it joins boot path and classpath, strips and reports .class entries, and reuses the last
 * instance while the same compilation is requested again.
 */
package com.ellelia.jtest.parser.java;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The constructor and getters are package-private, so instances are created and read only inside
 * this package, mainly through Provider.
 */
public class CompilerOptions {

  /**
   * Copied from the static defaults when each instance is created, so puts here never reach
   * _DEFAULT_OPTIONS. The static field is declared below but is filled by class initialization
   * before any instance exists.
   */
  private final Map<String, String> _optionsMap = new HashMap<String, String>( _DEFAULT_OPTIONS);
  private final String[] _sourcepath;
  private final String[] _classpath;
  /**
   * Parallel to _sourcepath, one slot per source root. Provider fills every slot with the same
   * compilation encoding that is also held in _encoding.
   */
  private final String[] _encodings;
  private final String _encoding;

  /**
   * Shared, mutable defaults filled once in the static block below. Values follow JDT conventions:
   * "enabled"/"disabled" for switches and "error"/"ignore" for problem severities. As a result, a
   * large set of optional diagnostics is silenced, while the two entries marked error still
   * surface.
   */
  private static final Map<String, String> _DEFAULT_OPTIONS = new HashMap<String, String>();
  static {
    // Caps how many problems JDT records for a single compilation unit at 100.
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.maxProblemPerUnit", "100");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.doc.comment.support", "enabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedParameterIncludeDocCommentReference", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedDeclaredThrownExceptionIncludeDocCommentReference", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedDeclaredThrownExceptionExemptExceptionAndThrowable", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingOverrideAnnotationForInterfaceMethodImplementation", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unavoidableGenericTypeProblems", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.deprecationInDeprecatedCode", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.deprecationWhenOverridingDeprecatedMethod", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedParameterWhenImplementingAbstract", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedParameterWhenOverridingConcrete", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.specialParameterHidingField", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedDeclaredThrownExceptionWhenOverriding", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.deadCodeInTrivialIfStatement", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingEnumCaseDespiteDefault", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.invalidJavadocTags", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.invalidJavadocTagsDeprecatedRef", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.invalidJavadocTagsNotVisibleRef", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocTagsOverriding", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocTagsMethodTypeParameters", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocCommentsOverriding", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.fatalOptionalError", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.syntacticNullAnalysisForFields", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.includeNullInfoFromAsserts", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.suppressOptionalErrors", "disabled");
    // compile errors that always need to be reported 
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.nullSpecViolation", "error");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.forbiddenReference", "error");
    // compile warnings that never need to be reported 
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.overridingPackageDefaultMethod", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.methodWithConstructorName", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.deprecation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.hiddenCatchBlock", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedLocal", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedParameter", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedExceptionParameter", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedImport", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedTypeArgumentsForMethodInvocation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.syntheticAccessEmulation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedTypeParameter", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.nonExternalizedStringLiteral", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.assertIdentifier", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.enumIdentifier", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.staticAccessReceiver", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.indirectStaticAccess", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.noEffectAssignment", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.incompatibleNonInheritedInterfaceMethod", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedPrivateMember", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.localVariableHiding", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.fieldHiding", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.typeParameterHiding", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.possibleAccidentalBooleanAssignment", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.fallthroughCase", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.emptyStatement", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unnecessaryTypeCheck", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unnecessaryElse", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.undocumentedEmptyBlock", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.finallyBlockNotCompletingNormally", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedDeclaredThrownException", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unqualifiedFieldAccess", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.uncheckedTypeOperation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.rawTypeReference", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.finalParameterBound", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingSerialVersion", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.varargsArgumentNeedCast", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.autoboxing", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.annotationSuperInterface", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingOverrideAnnotation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingDeprecatedAnnotation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingHashCodeMethod", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.deadCode", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.incompleteEnumSwitch", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingDefaultCase", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedLabel", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.invalidJavadoc", "ignore");
    // Visibility values such as "public" pick the lowest member visibility the Javadoc checks
    // would examine. The related Javadoc checks are set to ignore here, so these only take effect
    // if a caller override turns those checks on.
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.invalidJavadocTagsVisibility", "public");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocTagDescription", " no_tag");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocTags", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocTagsVisibility", "public");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocComments", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingJavadocCommentsVisibility", "public");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.noImplicitStringConversion", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.parameterAssignment", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.reportMethodCanBeStatic", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.reportMethodCanBePotentiallyStatic", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unclosedCloseable", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.potentiallyUnclosedCloseable", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.annotation.missingNonNullByDefaultAnnotation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.explicitlyClosedAutoCloseable", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.nullAnnotationInferenceConflict", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.nullUncheckedConversion", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.redundantNullAnnotation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.nonnullParameterAnnotationDropped", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.discouragedReference", "ignore");
    // This is a switch rather than a severity: "enabled" makes JDT honor @SuppressWarnings
    // annotations in the parsed code.
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.suppressWarnings", "enabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unhandledWarningToken", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedWarningToken", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.nullReference", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.potentialNullReference", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.redundantNullCheck", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.overridingMethodWithoutSuperInvocation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.redundantSuperinterface", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.comparingIdentical", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.missingSynchronizedOnInheritedMethod", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.unusedObjectAllocation", "ignore");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.compiler.problem.redundantSpecificationOfTypeArguments", "ignore");
    // code completion preferences
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.camelCaseMatch", "disabled");
    // These entries turn off matching and filtering extras in JDT code completion and have no
    // bearing on which compile problems are reported.
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.forbiddenReferenceCheck", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.suggestStaticImports", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.visibilityCheck", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.deprecationCheck", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.forceImplicitQualification", "disabled");
    _DEFAULT_OPTIONS.put("org.eclipse.jdt.core.codeComplete.discouragedReferenceCheck", "disabled");
  }

  /**
   * Order matters: defaults come from the field initializer, then the three level keys, then
   * options. A caller map can therefore override any default and even the derived levels. Example:
   * complianceLevel "1.9" gives targetPlatform, compliance and source all "9", but an options
   * entry setting compliance to "11" would then win. A null level throws NullPointerException from
   * the string switch. The arrays are stored as given.
   */
  CompilerOptions(String complianceLevel, String[] sourcepath, String[] classpath, String[] encodings, String encoding, Map<String, String> options) {
    _optionsMap.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", correctComplianceLevel(complianceLevel));
    _optionsMap.put("org.eclipse.jdt.core.compiler.compliance", correctComplianceLevel(complianceLevel));
    _optionsMap.put("org.eclipse.jdt.core.compiler.source", correctSourceLevel(complianceLevel));
    _optionsMap.putAll(options);
    _sourcepath = sourcepath;
    _classpath = classpath;
    _encodings = encodings;
    _encoding = encoding;
  }

  /**
   * Rewrites the "1.9" and "1.10" labels to "9" and "10"; anything else, such as "1.8" or "11",
   * passes through unchanged.
   */
  private String correctComplianceLevel(String complianceLevel) {
    switch (complianceLevel) {
    case "1.9" :
      return "9";
    case "1.10" :
      return "10";
    default:
      return complianceLevel;
    }
  }

  /**
   * Same mapping as correctComplianceLevel, applied to the value stored under the source key.
   */
  private String correctSourceLevel(String sourceLevel) {
    switch (sourceLevel) {
    case "1.9" :
      return "9";
    case "1.10" :
      return "10";
    default:
      return sourceLevel;
    }
  }

  /**
   * Returns the live map, so a caller's changes alter this instance's options. Through Provider's
   * cache, those changes are also seen by every later caller that receives the same instance.
   */
  Map<String, String> getOptions() {
    return _optionsMap;
  }

  /**
   * Boot path entries come first, then classpath entries, with .class entries already removed when
   * built by Provider. The stored array itself is returned.
   */
  String[] getClasspath() {
    return _classpath;
  }

  String[] getSourcepath() {
    return _sourcepath;
  }

  String[] getEncodings() {
    return _encodings;
  }

  String getEncoding() {
    return _encoding;
  }

  /**
   * Keeps a one-entry cache per Provider object: the last compilation requested and the options
   * built for it. forCompilation is synchronized on the Provider, so this pair is read and
   * replaced together.
   */
  static class Provider {

    private IJtestCompilation _CURRENT_COMPILATION = null;
    private CompilerOptions _CURRENT_INSTANCE = null;
    private final static String _CLASS_EXT = ".class";
    
    /**
     * A compilation equal to the cached one returns the cached instance, even when
     * parserPreferences differ. Any other compilation rebuilds and replaces the cache. Example:
     * calls with A, A, B, A build three instances, because only the most recent compilation is
     * kept.
     */
    synchronized CompilerOptions forCompilation(@Nonnull IJtestCompilation compilation, @Nonnull IParserPreferences parserPreferences) {
      if ((_CURRENT_COMPILATION != null) && (_CURRENT_COMPILATION.equals(compilation))) {
        return _CURRENT_INSTANCE;
      }
      // Copying into a new ArrayList lets checkClassPath remove entries without touching the
      // compilation's own lists. Boot path entries are added first, so they come ahead of the
      // classpath in the joined list.
      List<String> lClasspath = new ArrayList<String>(compilation.getBootpath());
      lClasspath.addAll(compilation.getClasspath());
      // Setup problems are reported only when the preferences' context is an
      // IJtestApplicationContext. Otherwise null is passed, and .class entries are dropped without
      // a report.
      checkClassPath(lClasspath, parserPreferences.getContext() instanceof IJtestApplicationContext ? (IJtestApplicationContext)parserPreferences.getContext() : null);
      String[] aClasspaths = lClasspath.toArray(new String[lClasspath.size()]);
      List<String> lSourcepath = compilation.getSourcepath();
      String[] aSourcepaths = new String[lSourcepath.size()];
      String[] aEncodings = new String[lSourcepath.size()];
      String sEncoding = compilation.getEncoding();
      // Every source root gets the same encoding. For roots [src, test] and encoding "UTF-8", the
      // encodings array is ["UTF-8", "UTF-8"]. An empty source path yields two empty arrays.
      for (int ii = 0; ii < lSourcepath.size(); ii++) {
        aSourcepaths[ii] = lSourcepath.get(ii);
        aEncodings[ii] = sEncoding;
      }
      String sourcelevel = compilation.getSourcelevel();
      _CURRENT_COMPILATION = compilation;
      // The preference options are copied into a fresh map before the constructor lets them
      // override the defaults and derived levels.
      _CURRENT_INSTANCE = new CompilerOptions(sourcelevel, aSourcepaths, aClasspaths, aEncodings, sEncoding, new HashMap<String, String>(parserPreferences.getParserCompilerOptions()));
      return _CURRENT_INSTANCE;
    }
    
    /**
     * Edits classPath in place through the iterator, so removing entries during traversal does not
     * raise ConcurrentModificationException. Matching is a case-sensitive suffix test:
     * "lib/Foo.class" is removed and listed, while "lib/Foo.CLASS" or "classes/" stays. Example:
     * [rt.jar, Foo.class, bin] leaves [rt.jar, bin] and, with a context, reports one problem
     * naming Foo.class. A list without such entries reports nothing.
     */
    static void checkClassPath(List<String> classPath, IJtestApplicationContext context) {
      List<String> errors = new ArrayList<String>();
      Iterator<String> it = classPath.iterator();
      
      // class files are not valid classpath entries; collect and drop them
      while (it.hasNext()) {
        String sEntry = it.next();
        if (sEntry .endsWith(_CLASS_EXT)) {
          errors.add(sEntry);
          it.remove();
        }  
      }
      if (errors .size() > 0 && context != null) {
        context.reportSetupResult(new CompilerSetupProblem(errors));
      }
    }
    
    
    /**
     * Carries the rejected classpath entries themselves, not formatted messages, and keeps the
     * given list by reference.
     */
    public static class CompilerSetupProblem extends AbstractSetupProblem {
      private final List<String> _errorMessages;
      private static final String COMPILER_SETUP_PROBLEM = "CompilerSetupProblem";

      public CompilerSetupProblem(List<String> errorMessages) {
        super(COMPILER_SETUP_PROBLEM,  Messages.INVALID_ENTRIES, 1);
        _errorMessages = errorMessages;
        
      }

      /**
       * Builds a new array on each call, so callers cannot change the stored list through the
       * result.
       */
      public String[] getErrors() {
        return _errorMessages.toArray(new String[_errorMessages.size()]);
      }

    }
  }

}
