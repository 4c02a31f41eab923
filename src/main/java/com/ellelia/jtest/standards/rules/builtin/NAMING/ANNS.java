/*
 * Checks type declarations against rows of a stored two-column table, each giving a name regex and
 * an annotation's qualified name. A type that carries that annotation must have a simple name that
 * fully matches the regex. Each row it fails is passed to the inherited checker, which turns it
 * into an error.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class ANNS extends AbstractCheckHierarchy {
  
  public static String EXPECTED_NAMES = "EXPECTED_NAMES";
  public static String ANNOTATIONS_TYPES = "ANNOTATIONS_TYPES";

  public final static String SET_CLASS_NAME = "SET_CLASS_NAME";

  /**
   * The table has no check-box column, since hasCheckHierarchyHeader returns false, so this index
   * is never read; names sit in column 0 and the annotation name in column 1.
   */
  public static int      CHECK_HIERARCHY_INDEX   = -1;
  public static int      EXPECTED_NAMES_INDEX    = 0;
  public static int      EXPECTED_SUPERTYPE_INDEX    = 1;

  public ANNS (final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  public List<HierarchyBean> checkAnnotation (final IXTypeDeclaration typeDeclaration) {
    IXTypeBinding typeBind = typeDeclaration.resolveBinding();

    List<HierarchyBean> failedHierarchyBeans = new ArrayList<>();

    // A row is added once for each matching annotation, so a repeated annotation adds it again.
    // For example, with regex Test.* and a type named FooTest, matches() needs the whole name to
    // fit, so the row fails.
    for (HierarchyBean hierarchyBean : getHierarchyBeans()) {
      for (IXAnnotationBinding annotation : typeBind.getAnnotations()) {
        if (annotation.getAnnotationType().getQualifiedName2().equals(hierarchyBean.getExpectedSuperType())) {
          if (!hierarchyBean.getExpectedNames().matcher(typeBind.getName2()).matches()) {
            failedHierarchyBeans.add(hierarchyBean);
          }
        }
      }
    }
    return failedHierarchyBeans;

  }

  @Override
  public int getCheckHierarchyIndex () {
    return CHECK_HIERARCHY_INDEX;
  }

  @Override
  public int getExpectedNameIndex () {
    return EXPECTED_NAMES_INDEX;
  }

  @Override
  public int getExpectedSuperTypeIndex() {
    return EXPECTED_SUPERTYPE_INDEX;
  }

  @Override
  public String getTableKey () {
    return SET_CLASS_NAME;
  }

  @Override
  protected void build (final Node headNode) {
    // The parent loads the table rows and sets the error display; this line only adds the
    // annotation checker.
    super.build(headNode);
    headNode.setNodeChecker(new AnnsChecker());
  }

  @Override
  protected int[] getHeadNodeTypes () {
    return new int[] {
                     IXASTNode.TYPE_DECLARATION
    };
  }

  @Override
  protected boolean hasCheckHierarchyHeader () {
    return false;
  }

  private final class AnnsChecker extends HierarchyChecker {

    private AnnsChecker () {
      super();
    }

    @Override
    public List<HierarchyBean> checkHierarchy (final IXTypeDeclaration typeDeclaration) {
      return checkAnnotation(typeDeclaration);
    }
  }

}
