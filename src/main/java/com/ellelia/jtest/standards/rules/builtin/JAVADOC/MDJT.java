/*
 * Reports Javadoc tags that carry no real description. These are an @return or @param tag whose
 * text is only the type name, or one of @since, @see, @author, @version, @exception and @throws
 * with neither a name nor a value. The checker casts each subscribed node to IXJavadocTag and
 * finds the declaration that owns its Javadoc. It drops the tag when that declaration's visibility
 * is switched off by the four boolean parameters, which build copies into fields. For a reported
 * tag, the checker builds the JtestError itself, stores it on the node under ERROR and returns
 * TRUE; the node's display is DefaultJavaSingleErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * The rule <code>MDJT</code> is used to find the method having {@code @return}, {@code @param} and others without correct description.
 */
public class MDJT extends AbstractParameterizedRule {

  /** CHECK parameter. */
  public static final String CHECK = "CHECK"; //$NON-NLS-N$
  /** CHECK_PUBLIC parameter. */
  public static final String CHECK_PUBLIC = "CHECK_PUBLIC"; //$NON-NLS-N$
  /** CHECK_PROTECTED parameter. */
  public static final String CHECK_PROTECTED = "CHECK_PROTECTED"; //$NON-NLS-N$
  /** CHECK_PACKAGE parameter. */
  public static final String CHECK_PACKAGE = "CHECK_PACKAGE"; //$NON-NLS-N$
  /** CHECK_PRIVATE parameter. */
  public static final String CHECK_PRIVATE = "CHECK_PRIVATE"; //$NON-NLS-N$

  /** DEFAULT_CHECK_PUBLIC parameter default value is true. */
  public static final boolean DEFAULT_CHECK_PUBLIC = true;
  /** DEFAULT_CHECK_PROTECTED parameter default value is true. */
  public static final boolean DEFAULT_CHECK_PROTECTED = true;
  /** DEFAULT_CHECK_PACKAGE parameter default value is true. */
  public static final boolean DEFAULT_CHECK_PACKAGE = true;
  /** DEFAULT_CHECK_PRIVATE parameter default value is false. */
  public static final boolean DEFAULT_CHECK_PRIVATE = false;
  
  /**
   * Visibility switches that build copies from the parameters; the checker reads them on every
   * call, so build must run before any check.
   */
  private boolean _bCheckPublicObj = false;
  private boolean _bCheckProtectedObj = false;
  private boolean _bCheckPackageObj = false;
  private boolean _bCheckPrivateObj = false;
  
  /**
   * Constructor.
   * 
   * @param ruleTemplate the rule template of current rule.
   */
  public MDJT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {

    head_node.setNodeChecker(new DescriptionChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    
    this._bCheckPublicObj = getBooleanStoreValue(CHECK_PUBLIC);
    this._bCheckPackageObj = getBooleanStoreValue(CHECK_PACKAGE);
    this._bCheckProtectedObj = getBooleanStoreValue(CHECK_PROTECTED);
    this._bCheckPrivateObj = getBooleanStoreValue(CHECK_PRIVATE);
  }

  @Override
  protected final int[] getHeadNodeTypes() {
    // The checker casts every subscribed node to IXJavadocTag, so only tag nodes may be listed
    // here.
    return new int[] { -118, };
  }

  private final class DescriptionChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode astnode) {
      IXJavadocTag tag = (IXJavadocTag) astnode;
      IXJavadocTagType tagType = tag.getType();
      String type = tagType.getType();
      // The tag's parent is its Javadoc, and that Javadoc's parent is the commented declaration; a
      // tag with no parent is skipped.
      IXASTNode jdoc = tag.getParent();

      if (jdoc == null)
        return ICheckerType.FALSE;

      IXASTNode jdocParent = jdoc.getParent();
      // When the Javadoc is not attached to a body declaration, there are no modifiers to test,
      // and the tag is checked whatever the switches say.
      if (jdocParent instanceof IXBodyDeclaration) {
        int modifiers = ((IXBodyDeclaration)jdocParent).getModifiers();
        
        // The tag is kept when some visibility of the declaration is present and also switched on;
        // with the declared defaults, tags on a private method are skipped while public, protected
        // and package-private ones are checked.
        if (!(XModifierUtil.isPublic(modifiers) && _bCheckPublicObj 
            || XModifierUtil.isProtected(modifiers) && _bCheckProtectedObj
            || XModifierUtil.isPackagePrivate(modifiers) && _bCheckPackageObj
            || XModifierUtil.isPrivate(modifiers) && _bCheckPrivateObj))
          return ICheckerType.FALSE;
      }
      
      if ("@return".equals(type)) { //$NON-NLS-1$
        IXJavadocTagValue tagValue = tag.getValue();

        // An @return with no value at all is reported with message 1 right away, before any type
        // lookup.
        if (tagValue == null) {
          // no value
          JtestError err = new JtestError(getPosition(tag), getErrorMessage(1));
          node.setAttribute("ERROR", err);
          return ICheckerType.TRUE;
        }
        
        String value = tagValue.getValue();
        if (value == null)
          return ICheckerType.FALSE;
        // Trimming lets a padded value such as " Foo " still match the type name below.
        value = value.trim();
        // Tags outside a METHOD_DECLARATION node, and return types that cannot be resolved, are
        // skipped rather than reported.
        IXMethodDeclaration mdecl = tag.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
        if (mdecl == null)
          return ICheckerType.FALSE;
        IXType retType = mdecl.getReturnType2();
        if (retType == null)
          return ICheckerType.FALSE;
        IXTypeBinding tbind = retType.resolveBinding();
        if (isNullBinding(tbind))
          return ICheckerType.FALSE;
        String name;
        String qualName;

        name = tbind.getName();
        qualName = tbind.getQualifiedName();

        // Both the simple and the qualified name count as no description: for a return type bound
        // to Foo with qualified name a.b.Foo, "@return Foo" and "@return a.b.Foo" are reported,
        // while "@return the new Foo" is not.
        if (name.equals(value) || qualName.equals(value)) {
          // no description
          JtestError err = new JtestError(getPosition(tag), getErrorMessage(1));
          node.setAttribute("ERROR", err);
          return ICheckerType.TRUE;
        }
      }
      else if ("@param".equals(type)) { //$NON-NLS-1$
        // A @param without a name is skipped, since there is no parameter to look it up against.
        IXJavadocTagName tagName = tag.getName();
        if (tagName == null)
          return ICheckerType.FALSE;
        String paramName = tagName.getName();
        IXMethodDeclaration mdecl = tag.getEnclosingMethod();
        IXTypeBinding paramType = null;

        // Every parameter is scanned, and the type kept is that of the parameter whose identifier
        // equals the tag name; parameters with unusable bindings are passed over, and if none
        // matches, paramType stays null and the tag is skipped below.
        if (mdecl != null) {
          @SuppressWarnings("unchecked")
          List<IXSingleVariableDeclaration> params = mdecl.parameters();
          for (int i = 0; i < params.size(); i++) {
            IXSingleVariableDeclaration svd = params.get(i);
            IXVariableBinding vbind = svd.resolveBinding();
            if (!isNullBinding(vbind)) {
              String name = svd.getName().getIdentifier();
              if (paramName.equals(name))
                paramType = vbind.getType();
            }
          }
        }

        if (isNullBinding(paramType))
          return ICheckerType.FALSE;

        // A @param that names a real parameter but has no value, such as a bare "@param count", is
        // reported with message 2.
        IXJavadocTagValue tagValue = tag.getValue();
        if (tagValue == null) {
          // no description
          JtestError err = new JtestError(getPosition(tag), getErrorMessage(2));
          node.setAttribute("ERROR", err);
          return ICheckerType.TRUE;
        }
        
        String value = tagValue.getValue();
        if (value == null)
          return ICheckerType.FALSE;
        value = value.trim();
        // The trimmed value is compared with the parameter type's simple and qualified names, so a
        // value that holds nothing but the type, such as "int" for an int parameter, is reported
        // with message 2.
        if (value.equals(paramType.getName()) || value.equals(paramType.getQualifiedName())) {
          // no description
          JtestError err = new JtestError(getPosition(tag), getErrorMessage(2));
          node.setAttribute("ERROR", err);
          return ICheckerType.TRUE;
        }
      }
      else if ("@since".equals(type) || "@see".equals(type) || "@author".equals(type)
          || "@version".equals(type) || "@exception".equals(type) || "@throws".equals(type)) {
        IXJavadocTagName name = tag.getName();
        IXJavadocTagValue value = tag.getValue();
        // A missing or blank part counts as empty, and the tag is reported with message 3 naming
        // its type only when both parts are empty; "@see Foo" passes, while a bare "@author" is
        // reported.
        boolean isNameEmpty = false;
        boolean isValueEmpty = false;

        if (value == null)
          isValueEmpty = true;
        else {
          String strValue = value.getValue();
          isValueEmpty = strValue == null || strValue.trim().length() == 0;
        }

        if (name == null)
          isNameEmpty = true;
        else {
          String strName = name.getName();
          isNameEmpty = strName == null || strName.trim().length() == 0;
        }

        if (isNameEmpty && isValueEmpty) {
          // no description
          JtestError err = new JtestError(getPosition(tag), getErrorMessage(3, type));
          node.setAttribute("ERROR", err);
          return ICheckerType.TRUE;
        }
      }

      // Tag types not listed above, and tags that pass their checks, are not reported.
      return ICheckerType.FALSE;
    }
  }
}
