/*
 * Reads three configured sets of annotation qualified names, for fields, methods and method
 * parameters, and uses them to decide whether a field is injected. Each property value is loaded
 * as a two-column table of an enabled checkbox and a name, and only checked rows are kept. A field
 * counts as injected when one of its own annotations is in the field set. A method qualifies
 * through a listed method annotation or a listed parameter annotation, but only if following a
 * parameter shows it assigned to the field.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class IOCAnnotationInject implements IIOCAnnotationInject {

  // @formatter:off

  private static final int CHECKBOX_COLUMN_INDEX = 0;
  /**
   * Both indexes must match the column order built in parseTable: the checkbox first, the text
   * second.
   */
  private static final int DATA_COLUMN_INDEX = 1;

  /** List of all method annotation injections */
  private Set<String> _injectedMethod = new HashSet<String>();

  /** List of all field annotation injections */
  private Set<String> _injectedField = new HashSet<String>();

  /** List of all method parameter annotation injections */
  private Set<String> _injectedParameter = new HashSet<String>();

  /**
   * Option key put into the options map with TRUE and passed to StandardsUtil.followWithVariable
   * on every parameter follow.
   */
  private static final String IS_PARAMETER = "isParameter";

  /**
   * Shared by every follow this instance starts, and filled only by the no-argument constructor.
   */
  private final Map<String, Object> options = new HashMap<>();

  /**
   * Leaves all three annotation sets empty, so checkField and checkMethod return false for any
   * input.
   */
  public IOCAnnotationInject() {
    options.put(IS_PARAMETER, Boolean.TRUE);
  }

  /**
   * Calls this() first, so the options map is filled before any set is replaced. A missing
   * property leaves the matching set empty rather than failing.
   */
  public IOCAnnotationInject(IJtestApplicationContext context) {
    this();

    Properties generalPreference = context.getTestConfiguration().getProperties();

    String injectedMethodAnnProperty =
        generalPreference.getProperty("com.ellelia.jtest.ioc.method.annotations");
    String injectedFieldAnnProperty =
        generalPreference.getProperty("com.ellelia.jtest.ioc.field.annotations");
    String injectedParamAnnProperty =
        generalPreference.getProperty("com.ellelia.jtest.ioc.parameter.annotations");

    if (injectedMethodAnnProperty != null) {
      _injectedMethod = filterEnabledAnnotations(parseTable(injectedMethodAnnProperty));
    }
    if (injectedFieldAnnProperty != null) {
      _injectedField = filterEnabledAnnotations(parseTable(injectedFieldAnnProperty));
    }
    if (injectedParamAnnProperty != null) {
      _injectedParameter = filterEnabledAnnotations(parseTable(injectedParamAnnProperty));
    }
  }

  /**
   * The column order given here fixes what CHECKBOX_COLUMN_INDEX and DATA_COLUMN_INDEX point at.
   */
  private List<TableRowModel> parseTable(String sValue) {
    TableModel configTable = new TableModel(new TableColumnModel[] {
        new TableColumnCheckBoxModel(),
        new TableColumnTextModel()
    }).load(sValue);

    return configTable.getTableRows();
  }

  /**
   * Collecting into a set drops duplicate names. For example, rows (checked, A), (unchecked, B),
   * (checked, A) give {A}.
   */
  private Set<String> filterEnabledAnnotations(List<TableRowModel> tableRows) {
    return tableRows.stream()
        .filter(this::isAnnotationEnabled)
        .map(this::getDataColumnValue)
        .collect(Collectors.toSet());
  }

  private boolean isAnnotationEnabled(TableRowModel tableRow) {
    return tableRow.getCell(CHECKBOX_COLUMN_INDEX).getBooleanValue();
  }

  private String getDataColumnValue(TableRowModel tableRow) {
    return tableRow.getCell(DATA_COLUMN_INDEX).getStringValue();
  }

  @Override
  public boolean checkField(IXFieldDeclaration xFieldDeclaration) {
    List<IXAnnotation> xFieldAnnotations = xFieldDeclaration.getAnnotations();
    for (IXAnnotation xFieldAnnotation : xFieldAnnotations) {
      // An annotation whose binding cannot be resolved yields null and is skipped, so it never
      // counts as injection.
      final String sQualifiedName = getQNameAnnotation(xFieldAnnotation);
      if (sQualifiedName != null && _injectedField.contains(sQualifiedName)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean checkMethod(IXVariableDeclarationFragment xVariableDeclarationFragment,
      IXMethodDeclaration xMethod) {
    List<IXAnnotation> xMethodAnnotations = xMethod.getAnnotations();
    for (IXAnnotation xMethodAnnotation : xMethodAnnotations) {
      final String sQualifiedName = getQNameAnnotation(xMethodAnnotation);

      // A listed method annotation alone is not enough: processMethod must also find a parameter
      // that is assigned to the field.
      if (sQualifiedName != null && _injectedMethod.contains(sQualifiedName) &&
          processMethod(xVariableDeclarationFragment, xMethod)) {
        return true;
      }
    }

    // Skips the parameter scan entirely when no parameter annotations are configured.
    if (_injectedParameter.size() < 1) {
      return false;
    }
    List<IXSingleVariableDeclaration> xParameters = xMethod.parameters();

    for (IXSingleVariableDeclaration xParameter : xParameters) {
      IXExtendedModifierKeyword modifiers = xParameter.getOptionalExtendedModifierKeyword();
      // A parameter without an extended-modifier node has no annotations to check.
      if (modifiers != null) {
        List<IXAnnotation> xParameterAnnotations = modifiers.getAnnotations();
        for (IXAnnotation xParameterAnnotation : xParameterAnnotations) {
          final String sParamQualifiedName = getQNameAnnotation(xParameterAnnotation);

          if (sParamQualifiedName != null && _injectedParameter.contains(sParamQualifiedName)) {
            // Only the annotated parameter is followed here, unlike processMethod, which tries
            // every parameter.
            if (processParameter(xVariableDeclarationFragment, xParameter)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns null, which callers treat as no match, when either the annotation binding or its type
   * binding cannot be resolved.
   */
  private static String getQNameAnnotation(IXAnnotation xAnnotation) {
    IXAnnotationBinding xAnnotationBinding = xAnnotation.resolveAnnotationBinding();
    if (xAnnotationBinding == null) {
      return null;
    }
    IXTypeBinding xAnnotationTypeBinding = xAnnotationBinding.getAnnotationType();
    if (xAnnotationTypeBinding == null) {
      return null;
    }
    return xAnnotationTypeBinding.getQualifiedName2();
  }

  /**
   * Tries parameters in declaration order and returns true at the first one shown assigned to the
   * field.
   */
  private boolean processMethod(IXVariableDeclarationFragment xVariableDeclarationFragment,
      IXMethodDeclaration xMethodDeclaration) {
    List<IXSingleVariableDeclaration> xParameters = xMethodDeclaration.parameters();
    for (IXSingleVariableDeclaration xParameter : xParameters) {
      if (processParameter(xVariableDeclarationFragment, xParameter)) {
        return true;
      }
    }
    return false;
  }

  private boolean processParameter(IXVariableDeclarationFragment xVariableDeclarationFragment,
      IXSingleVariableDeclaration xParameter) {
    // A new follower per parameter, because its assigned flag and stop state are never reset.
    IOCFollowerVariable iocFollower = new IOCFollowerVariable(xVariableDeclarationFragment, xParameter);

    // The answer is read from the follower's flag afterwards, not from this call.
    StandardsUtil.followWithVariable(xParameter, iocFollower, options);

    if (iocFollower.isAssigned()) {
      return true;
    }
    return false;
  }

}
