/*
 * For classes that JUnitUtil treats as JUnit 5 tests, reports each field variable whose type is
 * org.junit.rules.TemporaryFolder and whose declaration carries org.junit.Rule. The checker
 * collects one error per such variable and stores the list under the node's "ERRORS" attribute.
 * DefaultJavaErrorDisplay reports that list.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Reports TemporaryFolder fields annotated with @Rule in JUnit 5 tests.
 */
public class TDIR extends JavaRule {

  ///////////////////
  // CONSTRUCTORS  //
  ///////////////////

  public TDIR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }


  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
  {
    // The rule's own check method serves as the node checker through a method reference.
    headNode.setNodeChecker( this::check );
    headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  private CheckType.CType check( Node<IXASTNode,IXCompilationUnit> node, IXASTNode xJavanode ) {
    IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) xJavanode;
    // Classes that are not JUnit 5 tests are skipped entirely.
    if (!JUnitUtil.isJUnit5Test(xTypeDeclaration)) {
      return ICheckerType.FALSE;
    }
    List<JtestError> errors = new ArrayList<>();
    IXFieldDeclaration[] xFields = xTypeDeclaration.getFields();
    if (xFields.length == 0) {
      return ICheckerType.FALSE;
    }

    // Every fragment of every field declaration is checked, so a declaration such as "@Rule
    // TemporaryFolder a, b;" gives two errors.
    Stream.of(xFields).forEach(xField -> {
      List<IXVariableDeclarationFragment> xFragments = xField.fragments();
      xFragments.stream().forEach(f -> {
        IXVariableBinding xFieldBinding = f.resolveBinding();
        // Fragments whose binding or type cannot be resolved are skipped rather than reported.
        if (xFieldBinding == null) {
          return;
        }
        IXTypeBinding xTypeBinding = xFieldBinding.getType();
        if (xTypeBinding == null) {
          return;
        }

        // This is an exact qualified-name comparison, so subclasses of TemporaryFolder are not
        // matched.
        if (!xTypeBinding.getQualifiedName().equals(TEMPORARY_FOLDER_CLASS)) {
          return;
        }
        // The annotation is looked up on the field declaration, which all of its fragments share.
        if (xField.getAnnotations(new String[] { RULE_ANNOTATION }).size() == 0) {
          return;
        }
        // Each error is placed at the variable's name, not at the annotation.
        errors.add(new JtestError(getPosition(f.getName()), getErrorMessage(1)));
      });
    });

    // TRUE only when at least one field matched. Otherwise no attribute is set.
    if (errors.size() > 0) {
      node.setAttribute("ERRORS", errors);
      return ICheckerType.TRUE;
    }


    return ICheckerType.FALSE;
  }

  ///////////
  // FIELDS /
  ///////////
  private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };
  private static final String RULE_ANNOTATION = "org.junit.Rule";
  private static final String TEMPORARY_FOLDER_CLASS = "org.junit.rules.TemporaryFolder";
}
