/*
 * Checks that a compilation unit's top-level elements appear in this order: file header, package,
 * imports, public type javadoc and declaration, then non-public types. check admits top-level
 * package, import and type nodes, javadoc attached to a top-level declaration, and node types -119
 * and -120 that sit directly under the unit or a type. getErrors sorts those nodes by position
 * using compare, maps each one to a rank from the ELEMENT_ constants, and reports every node whose
 * rank is lower than its predecessor's. A single instance serves as checker, error display and
 * comparator.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rule ORCU: the elements of a compilation unit should appear in this order: file header, package declaration,
 * import declarations, public type javadoc and declaration, non-public types.
 */
public class ORCU extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay, Comparator<IXASTNode> {
  /**
   * The ranks follow the required order. A lower rank appearing after a higher one is a violation,
   * and the rank also selects the message template.
   */
  private static final int ELEMENT_FILE_HEADER = 1;
  private static final int ELEMENT_PACKAGE_DECLARATION = 2;
  private static final int ELEMENT_IMPORT_DECLARATION = 3;
  private static final int ELEMENT_PUBLIC_TYPE_JAVADOC = 4;
  private static final int ELEMENT_PUBLIC_TYPE_DECLARATION = 5;
  private static final int ELEMENT_NON_PUBLIC_TYPE = 6;

  /**
   * -119 is listed for the file header; every other entry is a parser node type.
   */
  private static final int[] HEAD_NODE_TYPES = new int[] {
    IXASTNode.PACKAGE_DECLARATION, // package declaration
    IXASTNode.IMPORT_DECLARATION, // import declaration
    IXASTNode.TYPE_DECLARATION, // type declaration
    IXASTNode.ENUM_DECLARATION, // enum declaration
    IXASTNode.ANNOTATION_TYPE_DECLARATION, // annotation type declaration
    IXASTNode.JAVADOC, // javadoc
    -119 // file header
  };

  private static final String RULE_NAME = "CODSTA.ORG.ORCU"; //$NON-NLS-1$

  public ORCU(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  public final CheckType.CType check(final Node node, final IXASTNode javaNode) {
    final int type = javaNode.getNodeType();

    final IXASTNode parent = javaNode.getParent();
    if (type == IXASTNode.JAVADOC) {
      // A javadoc's grandparent is the unit only when its parent is a top-level declaration, such
      // as the javadoc of a top-level class or of the package declaration.
      final IXASTNode superParent = parent.getParent();
      if (superParent.getNodeType() == IXASTNode.COMPILATION_UNIT) {
        // JAVADOC of type declaration
        return ICheckerType.TRUE;
      }
    } else if (type == -120 || type == -119) {
      if (parent.getNodeType() == IXASTNode.COMPILATION_UNIT || parent.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        // directly under the compilation unit or a type declaration
        return ICheckerType.TRUE;
      }
    } else if (parent.getNodeType() == IXASTNode.COMPILATION_UNIT) {
      // top-level element:
      // includes package declarations, import declaration and type declaration
      return ICheckerType.TRUE;
    }
    return ICheckerType.FALSE;
  }

  @Override
  public final int compare(final IXASTNode object1, final IXASTNode object2) {
    // A type declaration that has javadoc is placed at the javadoc's end, so the javadoc, which
    // starts earlier, sorts ahead of its own declaration.
    return getStartPosition(object1) - getStartPosition(object2);
  }

  @Override
  public List<IJtestError> getErrors(final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
    // Sorting changes the list that is passed in; both the rank loop and the error loop depend on
    // this position order.
    Collections.sort(javaNodes, this);
    final int length = javaNodes.size();

    if (length == 0) {
      return Collections.emptyList();
    }
    // Entries that are never assigned stay 0, which is below every rank. This happens, for
    // example, to a javadoc whose parent is null or is of another kind.
    final int[] order = new int[length];
    for (int index = 0; index < length; index++) {
      final IXASTNode element = javaNodes.get(index);
      final int type = element.getNodeType();
      switch (type) {
      case -119:
        order[index] = ELEMENT_FILE_HEADER;
        break;
      case IXASTNode.PACKAGE_DECLARATION:
        order[index] = ELEMENT_PACKAGE_DECLARATION;
        break;
      case IXASTNode.IMPORT_DECLARATION:
        order[index] = ELEMENT_IMPORT_DECLARATION;
        break;
      case IXASTNode.TYPE_DECLARATION: {
        final IXTypeDeclaration declaration = (IXTypeDeclaration) element;
        // Only the public modifier bit counts, so package-private and all other types rank as
        // non-public.
        final boolean publicT = (declaration.getModifiers() & Modifier.PUBLIC) != 0;
        order[index] = publicT ? ELEMENT_PUBLIC_TYPE_DECLARATION : ELEMENT_NON_PUBLIC_TYPE;
        break;
      }
      case IXASTNode.ENUM_DECLARATION: {
        final IXEnumDeclaration enum_declaration = (IXEnumDeclaration) element;
        final boolean publicT = (enum_declaration.getModifiers() & Modifier.PUBLIC) != 0;
        order[index] = publicT ? ELEMENT_PUBLIC_TYPE_DECLARATION : ELEMENT_NON_PUBLIC_TYPE;
        break;
      }
      case IXASTNode.ANNOTATION_TYPE_DECLARATION: {
        final IXAnnotationTypeDeclaration annotation_declaration = (IXAnnotationTypeDeclaration) element;
        final boolean publicT = (annotation_declaration.getModifiers() & Modifier.PUBLIC) != 0;
        order[index] = publicT ? ELEMENT_PUBLIC_TYPE_DECLARATION : ELEMENT_NON_PUBLIC_TYPE;
        break;
      }
      case IXASTNode.JAVADOC: {
        final IXASTNode parent = element.getParent();
        if (parent == null) {
          break;
        }
        if(parent.getNodeType() == IXASTNode.TYPE_DECLARATION || parent.getNodeType() == IXASTNode.ENUM_DECLARATION || parent.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION){
          final IXAbstractTypeDeclaration declaration = (IXAbstractTypeDeclaration)parent;
          final boolean publicT = (declaration.getModifiers() & Modifier.PUBLIC) != 0;
          // A non-public type's javadoc ranks with its type, so it is never flagged against its
          // own declaration.
          order[index] = publicT ? ELEMENT_PUBLIC_TYPE_JAVADOC : ELEMENT_NON_PUBLIC_TYPE;
        } else if (parent.getNodeType() == IXASTNode.PACKAGE_DECLARATION) {
          order[index] = ELEMENT_PACKAGE_DECLARATION;
        }
        break;
      }

      default: {
        error("Unexpected node type: " + type);
        // Any node type that has no rank stops the whole check after logging.
        throw new IllegalArgumentException("Unexpected node type: " +type);
      }
      }
    }

    final List<JtestError> errors = new ArrayList<JtestError>();
    // At most one misplaced file header is reported. If the unit starts with a header, none are
    // reported; otherwise the first out-of-order header is reported and later ones are skipped.
    boolean fileHeaderFound = order[0] == ELEMENT_FILE_HEADER;
    for (int index = 1; index < length; index++) {
      // Each node is compared only with its immediate predecessor. For example, a package (2)
      // after an import (3) is reported, while an import after an import passes.
      if (order[index] < order[index - 1]) {

        if (order[index] == ELEMENT_FILE_HEADER) {
          if (fileHeaderFound) {
            continue;
          }
          fileHeaderFound = true;
        }

        final int startLine = javaNodes.get(index).getStartLine();
        final int startLineOffset = javaNodes.get(index).getStartColumn();
        String info = "";
        IXASTNode astNode = javaNodes.get(index);
        // A javadoc is reported under the name of the declaration it documents.
        if (astNode.getNodeType() == IXASTNode.JAVADOC) {
          astNode = astNode.getParent();
        }
        if (astNode.getNodeType() == IXASTNode.TYPE_DECLARATION) {
          info = ((IXTypeDeclaration) astNode).getName().getIdentifier();
        } else if (astNode.getNodeType() == IXASTNode.ENUM_DECLARATION) {
          info = ((IXEnumDeclaration) astNode).getName().getIdentifier();
        } else if (astNode.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION) {
          info = ((IXAnnotationTypeDeclaration) astNode).getName().getIdentifier();
        }
        final String message = getErrorMessage(order[index], info);
        // The error marks a zero-width span at the node's start line and column.
        final JtestError error = new JtestError(startLine, startLineOffset, startLine, startLineOffset, message);
        errors.add(error);
      }
    }

    return toJtestErrorArray(errors);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void build(final Node headNode) {
    // The same instance acts as checker and display, and its compare method gives the sort order
    // used in getErrors.
    headNode.setNodeChecker(this);
    headNode.setErrorDisplay(this);

    headNode.setCollector(RULE_NAME, ICollectorScope.GLOBAL_SCOPE);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  private static int getStartPosition(final IXASTNode node) {
    // For class, enum and annotation declarations with attached javadoc, the javadoc's end offset
    // is returned; for everything else, the node's own start.
    if (node.getNodeType() == IXASTNode.TYPE_DECLARATION) {
      final IXTypeDeclaration declaration = (IXTypeDeclaration) node;
      final IXJavadoc javadoc = declaration.getJavadoc();
      if (javadoc != null) {
        return javadoc.getStartPosition() + javadoc.getLength();
      }
    } else if(node.getNodeType() == IXASTNode.ENUM_DECLARATION) {
      final IXEnumDeclaration declaration = (IXEnumDeclaration) node;
      final IXJavadoc javadoc = declaration.getJavadoc();
      if (javadoc != null) {
        return javadoc.getStartPosition() + javadoc.getLength();
      }
    } else if(node.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION) {
      final IXAnnotationTypeDeclaration declaration = (IXAnnotationTypeDeclaration) node;
      final IXJavadoc javadoc = declaration.getJavadoc();
      if (javadoc != null) {
        return javadoc.getStartPosition() + javadoc.getLength();
      }
    }
    return node.getStartPosition();
  }
}
