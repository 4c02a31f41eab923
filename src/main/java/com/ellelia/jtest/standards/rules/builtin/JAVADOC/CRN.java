/*
 * Reports methods whose non-primitive return type is not documented as possibly null. The Javadoc
 * passes if a return tag mentions <code>null</code> or a post tag mentions $result==null or
 * $result!=null, ignoring whitespace and case. build installs NullChecker and NullError on every
 * method-declaration head node. NullChecker's check stores a failure code under the node attribute
 * ERR_TYPE, and NullError later reads that attribute to place one error on the method name. With
 * ALLOW_OVERRIDE on, an @Override method without Javadoc is judged by following override bindings
 * to an ancestor's Javadoc.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * The rule holds one setting, allowOverride, which the inner NullChecker reads directly from its
 * enclosing instance.
 */
public class CRN extends AbstractParameterizedRule implements IJtestLogger
{
  /**
   * Store key read as a boolean in build; it controls whether overridden methods' Javadoc may
   * stand in for a missing one.
   */
  public static final String ALLOW_OVERRIDE = "ALLOW_OVERRIDE";

  /**
   * Per instance, so each CRN's NullChecker sees the value read by that instance's build.
   */
  private boolean allowOverride;

  private final class NullChecker implements IJavaNodeChecker, IJtestLogger
  {
    /**
     * Matches one space, newline, tab or carriage return; used with replaceAll it deletes them
     * all, so "$result != null" becomes "$result!=null".
     */
    private static final String _WHITE_CHARS_REGEX = "[ \n\t\r]";
    private static final String NULL = "<code>null</code>";
    private static final String RESULT_NULL = "$result==null";

    /**
     * Returns TRUE for a violation and sets ERR_TYPE first, so NullError can pick the message;
     * FALSE leaves the attribute unset.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) throws ParseException, BigFileException {

      IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
      IXType retType = mdecl.getReturnType2();
      // the return type could be blank in some cases
      if (retType == null || retType.isPrimitiveType()) 
        return ICheckerType.FALSE; // should only advise to return null if return type is an Object

      IXJavadoc javadoc = mdecl.getJavadoc();

      // with ALLOW_OVERRIDE, an undocumented overriding method is judged by the method it overrides
      List<IXMarkerAnnotation> annotList = mdecl.findNodes(new int[]{IXASTNode.MARKER_ANNOTATION});
      for (IXMarkerAnnotation annot: annotList) {
        IXName annotXName = annot.getTypeName();
        String annotName = annotXName.getFullyQualifiedName();
        // Only the simple name "Override" matches here, and the branch needs both the setting on
        // and no Javadoc on this method.
        if (allowOverride && "Override".equals(annotName) && javadoc == null) 
        {
          // When the ancestor chain also fails, the loop goes on and the method falls through to
          // the NO_JAVADOC report below; otherwise an ancestor documents null and the method
          // passes.
          if (returnError(mdecl))
            continue;
          return ICheckerType.FALSE;
        }
      }
      if (javadoc == null) {
        node.setAttribute("ERR_TYPE", NO_JAVADOC);
        return ICheckerType.TRUE;
      }

      
      boolean isError = isError(node, javadoc);
      if (isError) {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    /**
     * Detects whether the target method fails to document a possible null return.
     * An undocumented method annotated with "@Override" is judged by the method it
     * overrides.
     * 
     * @param mdecl
     *          the target method to be detected
     * @return true if the target method (or, when it has no Javadoc, the
     *         overridden method) is missing or lacks a correct null return
     *         description, or if there is no method; otherwise, false.
     * @throws ParseException
     * @throws BigFileException
     */
    private boolean returnError(IXMethodDeclaration mdecl) throws ParseException, BigFileException {
      // A null declaration, such as an overridden method whose declaration could not be obtained,
      // counts as an error.
      if (mdecl == null)
        return true;

      IXType retType = mdecl.getReturnType2();
      if (retType == null || retType.isPrimitiveType())
        return false; // should only advise to return null if return type is an Object
      
      IXJavadoc javadoc = mdecl.getJavadoc();
      List<IXMarkerAnnotation> annotList = mdecl.findNodes(new int[] { IXASTNode.MARKER_ANNOTATION });
      if (javadoc == null)
      {
        for (IXMarkerAnnotation annot : annotList)
        {
          IXName annotXName = annot.getTypeName();
          String annotName = annotXName.getFullyQualifiedName();
          if ("Override".equals(annotName))
          {
            // Failing to resolve the binding is logged and the next annotation is tried; if none
            // leads anywhere, the missing Javadoc below makes this an error.
            IXMethodBinding xMethodBinding = mdecl.resolveBinding();
            if (xMethodBinding == null)
            {
              error("Could not resolve overriding method for: " + mdecl.getName().getFullyQualifiedName());
              continue;
            }
            // Only the first @Override annotation that resolves to an overridden method is
            // followed, and the result is that method's own verdict.
            IXMethodBinding overriddenMethodBinding = xMethodBinding.getOverriddenMethodBinding(true, true);
            if (XASTNodeUtil.isNullBinding(overriddenMethodBinding))
            {
              error("Could not resolve overriding method for: " + mdecl.getName().getFullyQualifiedName());
              continue;
            }
            IXMethodDeclaration parentmdecl = overriddenMethodBinding.getMethodDeclaration();
            // Recursion walks up the override chain until a level has Javadoc, is not an object
            // return, or cannot be found.
            return returnError(parentmdecl);
          }
        }
      }
      if (javadoc == null)
        return true;
      boolean isError = isError(javadoc);
      if (isError)
        return true;
      return false;
    }

    /**
     * Same tag test as the two-argument isError, but it records no ERR_TYPE, since returnError
     * only needs a yes or no for an ancestor.
     */
    private static boolean isError(IXJavadoc javadoc) {
      List<IXJavadocTag> tags = javadoc.getTags();
      Iterator<IXJavadocTag> iter = tags.iterator();
      while (iter.hasNext()) {
        IXJavadocTag tag = iter.next();
        // Tag names are lowercased so "@Return" or "@POST" count the same as "@return" and
        // "@post".
        String tagType = tag.getType().getType().toLowerCase();
        if ("@return".equals(tagType) || "@post".equals(tagType))
        {
          IXJavadocTagValue val = tag.getValue();
          if ("@return".equals(tagType))
          {
            if (val != null) {
              String value = val.getValue();
              value = value.replaceAll(_WHITE_CHARS_REGEX, "");
              value = value.toLowerCase();
              // Example: "or <CODE>Null</CODE> if absent" becomes "or<code>null</code>ifabsent"
              // after stripping and lowercasing, so it contains NULL and there is no error.
              if (value.indexOf(NULL) != -1)
                return false;
            }
          }
          else if ("@post".equals(tagType))
          {
            if (val != null) {
              String value = val.getValue();
              value = value.replaceAll(_WHITE_CHARS_REGEX, "");
              value = value.toLowerCase();
              // Either form passes, since both state what the result may be with respect to null.
              if (value.indexOf("$result!=null") != -1)
                return false;
              if (value.indexOf(RESULT_NULL) != -1)
                return false;
            }
          }
        }
      }
      return true;
    }

    private static boolean isError(Node node, IXJavadoc javadoc) {

      boolean hasReturn = false;
      boolean hasPost = false;
      List<IXJavadocTag> tags = javadoc.getTags();
      Iterator<IXJavadocTag> iter = tags.iterator();
      while (iter.hasNext()) {
        IXJavadocTag tag = iter.next();
        String tagType = tag.getType().getType().toLowerCase();
        if ("@return".equals(tagType) || "@post".equals(tagType))
        {
          IXJavadocTagValue val = tag.getValue();
          if ("@return".equals(tagType))
          {
            hasReturn = true;
            if (val != null) {
              String value = val.getValue();
              value = value.replaceAll(_WHITE_CHARS_REGEX, "");
              value = value.toLowerCase();
              if (value.indexOf(NULL) != -1)
                return false;
            }
          }
          else if ("@post".equals(tagType))
          {
            hasPost = true;
            if (val != null) {
              String value = val.getValue();
              value = value.replaceAll(_WHITE_CHARS_REGEX, "");
              value = value.toLowerCase();
              if (value.indexOf("$result!=null") != -1)
                return false;
              if (value.indexOf(RESULT_NULL) != -1)
                return false;
            }
          }
        }
      }
      // Example: one @return reading "the value" gives hasReturn true and no match, so the code is
      // CONTENTS_INCORRECT (3); with neither tag it is NO_CORRECT_TAG (2).
      if (hasReturn || hasPost)
        node.setAttribute("ERR_TYPE", CONTENTS_INCORRECT);
      else
        node.setAttribute("ERR_TYPE", NO_CORRECT_TAG);
      return true;
    }

  }

  private final class NullError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // The attribute is set only when check found a violation, so its absence means this method
      // has nothing to report.
      Object errTypeAttr = node.getAttribute("ERR_TYPE");
      if (errTypeAttr == null) {
        return null; // target node is valid
      }
      // The stored values are the Integer constants below, so this cast holds for every code check
      // sets.
      int errType = ((Integer)errTypeAttr).intValue();

      IXMethodDeclaration mdecl = (IXMethodDeclaration)javanodes.get(0);
      // The error is anchored at the method's name so it points at the declaration rather than the
      // whole body.
      IXASTNode errNode = mdecl.getName();

      JtestError err = new JtestError(getPosition(errNode),
          getErrorMessage(errType, mdecl.getName().getIdentifier()));

      return toJtestErrorArray(err);
    }
  }

  /**
   * Head nodes are method declarations only, which is why check and getErrors cast their nodes to
   * IXMethodDeclaration.
   */
  private static final int[] METHOD_TYPE = { IXASTNode.METHOD_DECLARATION };
  
  /**
   * Failure codes stored under ERR_TYPE and passed to getErrorMessage: no Javadoc at all, no
   * return or post tag, or such tags without a null statement.
   */
  final static Integer NO_JAVADOC = 1;
  final static Integer NO_CORRECT_TAG = 2;
  final static Integer CONTENTS_INCORRECT = 3;

  public CRN(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    // Read on every build before the checker is installed, so checks use the current setting.
    allowOverride = getBooleanStoreValue(ALLOW_OVERRIDE);
    // A new checker and display are installed per build, both reading state from this rule
    // instance.
    head_node.setNodeChecker(new NullChecker());
    head_node.setErrorDisplay(new NullError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METHOD_TYPE;
  }

  public static final boolean ALLOW_OVERRIDE_DEFAULT = false;
}
