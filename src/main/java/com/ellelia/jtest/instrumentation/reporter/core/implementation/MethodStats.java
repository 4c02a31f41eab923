/*
 * A method node in the coverage tree keeps bytecode attributes, executable lines and executed
 * lines per test case. It builds a readable display name from the qualified name, showing a static
 * initializer as "class initialization".
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.MethodNamingUtil;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMethod;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;
import com.ellelia.jtest.instrumentation.reporter.core.util.DescriptionDecoder;
import com.ellelia.jtest.instrumentation.util.InstrumentationUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

class MethodStats extends AbstractLanguageElement implements IMethod {

  private final Set<BytecodeAttributes> _attributes;
  private List<Integer> _executableLines;
  private Map<ITestCaseId, List<Integer>> _executedLines;

  MethodStats(String sMethodName, final Set<BytecodeAttributes> attributes, List<Integer> executableLines,
      Map<ITestCaseId, List<Integer>> executedLines) {
    super(sMethodName);
    _attributes = attributes;
    // The caller's list is sorted in place, so callers see their own list reordered; a null list
    // fails here.
    Collections.sort(executableLines);
    _executableLines = executableLines;
    _executedLines = executedLines;
  }

  @Override
  public Set<BytecodeAttributes> getBytecodeAttributes() {
    return _attributes;
  }

  @Override
  public String getDisplayName() {
    // The bare name is taken from the qualified name so the static-initializer check sees only the
    // method name.
    String sName = MethodNamingUtil.getName(getQualifiedName());
    if (InstrumentationUtil.isStaticInitializer(sName)) {
      sName = "class initialization";
    }
    // The decoded descriptor is appended to the name, so the display name reads as name plus
    // decoded signature.
    return sName + DescriptionDecoder.decode(MethodNamingUtil.getDescriptor(getQualifiedName()));
  }

  @Override
  public List<Integer> getExecutableLines() {
    return _executableLines;
  }

  @Override
  public Map<ITestCaseId, List<Integer>> getExecutedLines() {
    return _executedLines;
  }

  @Override
  @Nonnull
  public String getType() {
    return "method";
  }

  @Override
  protected String getName(@Nonnull String sQualifiedName) {
    // The qualified name is returned unchanged, so getQualifiedName keeps the descriptor that
    // getDisplayName decodes.
    return sQualifiedName;
  }
}
