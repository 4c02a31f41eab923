/*
 * Holds the identity of one class in the coverage tree: its bytecode attributes, class id, CRC and
 * project name, all fixed at construction, while the base element keeps the qualified name.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.reporter.core.api.IClass;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;
import com.ellelia.jtest.instrumentation.reporter.core.util.ReportingUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Collects statistics for single code class.
 *
 */
class ClassStats extends AbstractLanguageElement implements IClass {

  private final Set< BytecodeAttributes > _attributes;
  private final long _classId;
  private final long _classCRC;
  private final String _projectName;

  /**
   * Constructor for given class full name
   * @param projectName name of the project the class belongs to
   */
  ClassStats( final String sClassName, String projectName, final Set< BytecodeAttributes > attributes, final long classId, final long classCRC ) {
    super( sClassName );
    _attributes = attributes;
    _classId = classId;
    _classCRC = classCRC;
    _projectName = projectName;
  }

  @Override
  public Set< BytecodeAttributes > getBytecodeAttributes() {
    // Returns the set given to the constructor, not a copy, in place of the base element's empty
    // set.
    return _attributes;
  }

  @Override
  public List< Integer > getExecutableLines() {
    return null;
  }

  @Override
  public Map< ITestCaseId, List< Integer > > getExecutedLines() {
    return null;
  }

  @Override @Nonnull
  public String getType() {
    // Fixed type label shared by every class element.
    return "class";
  }

  @Override
  public long getClassId() {
    return _classId;
  }

  @Override
  public long getCRC() {
    return _classCRC;
  }

  @Override
  public String getProjectName() {
    return _projectName;
  }

  /**
   * Inner class names are reduced to their last part; any other name is returned whole with its
   * package, e.g. a.b.C stays a.b.C.
   */
  @Override
  protected String getName( @Nonnull final String sQualifiedName ) {
    if( ReportingUtil.isInnerClass( sQualifiedName ) ) {
      List< String > strings = ReportingUtil.splitInnerClassName( sQualifiedName );
      return strings.get( strings.size() - 1 );
    } else {
      return sQualifiedName;
    }
  }

}
