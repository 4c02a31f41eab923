/*
 * Reports constructor and method calls that rely on the platform default character encoding,
 * driven by two semicolon-separated lists read from the rule's settings. build loads the lists
 * into _forbiddenTypes and _forbiddenMeths, and cleanup drops them again, so check works only
 * after build. For each call, EncodingChecker builds a "qualified.Type#signature" key and matches
 * it against the lists. Calls inside a catch of UnsupportedEncodingException or IOException, and
 * getBytes() on a constant String, are exempt. A found error is stored on the node under "ERROR",
 * and EncodingError later reads it back from there.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.INode;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SEO extends AbstractParameterizedRule {
  public SEO(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Nulls both lists; check would fail on them until build runs again.
   */
  @Override
  public void cleanup() {
    _forbiddenMeths = null;
    _forbiddenTypes = null;
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new EncodingChecker());
    head_node.setErrorDisplay(new EncodingError());
    // Each setting is split on ";" as in DEFAULT_METHS, giving one list entry per type or method
    // key.
    _forbiddenMeths = new ListModel(";").load(getStringStoreValue(METHODS_TO_CHECK)).getList();
    _forbiddenTypes = new ListModel(";").load(getStringStoreValue(TYPES_TO_CHECK)).getList();
  }

  private final class EncodingChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      // type holds the node that an error is positioned on: the created type for a constructor, or
      // the method name for an invocation.
      IXMethodBinding mbind = null;IXTypeBinding tbind = null;
      INode type;
      // Any head node that is not a class instance creation is taken as a method invocation,
      // matching METH_INVS.
      if (javanode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        IXClassInstanceCreation cic = (IXClassInstanceCreation) javanode;
        mbind = cic.resolveConstructorBinding();
        type = cic.getType();
      } else {
        mbind = ((IXMethodInvocation) javanode).resolveMethodBinding();
        type = ((IXMethodInvocation) javanode).getName();
      }
      
      // Calls whose method or declaring class cannot be resolved cannot form a key and are never
      // reported.
      if (isNullBinding(mbind)) {
        return FALSE;
      }
      tbind = mbind.getDeclaringClass();
      if (isNullBinding(tbind)) {
        return FALSE;
      }
      //TODO: is this check for InterruptedIOException?
      if (catchesUnsupportedEncoding(javanode)) {
        return FALSE;
      }
      
      String typeName = tbind.getQualifiedName();
      
      // TODO: unify the types vs meths,  probably use the same configuration
      // and that would reduce the code to use the same type-processing method
      String methDef = new StringBuilder(String.valueOf(typeName)).append("#").
                            append(mbind.getMethodDefinition(true)).toString();
      
      // The key joins the declaring class and the signature with '#', so a match needs the
      // DEFAULT_METHS layout, e.g. java.lang.String#getBytes().
      JtestError err = null;
      // For constructors the type list wins: new FileWriter(f) gives message 3 with the simple
      // class name, whether or not a matching method entry exists.
      if (mbind.isConstructor()) {
        if (_forbiddenTypes.contains(typeName)) {
          err = new JtestError(getPosition(type), getErrorMessage(3, tbind.getName()));
        } else if (_forbiddenMeths.contains(methDef)) {
          err = new JtestError(getPosition(type), getErrorMessage(1, tbind.getName()));
        }
      } else if (_forbiddenMeths.contains(methDef) && !isGetBytesOnStringLiteral(javanode, mbind)){
          err = new JtestError(getPosition(type), getErrorMessage(2,  mbind.getName()));
      }
      
      if (err != null) {
        // Only the five java.io and java.lang signatures in QUICKFIXABLE get the extra marker
        // attribute; the javax.mail entries never do.
        if (QUICKFIXABLE.contains(methDef)) {
          err.addExtraMarkerAttribute("IS_QUICKFIXABLE", "true");
        }
        // The error travels to EncodingError through this node attribute, so the display depends
        // on this checker having run first on the same node.
        node.setAttribute("ERROR", err);
        return TRUE;
      }
      
      return FALSE;
    }

    /**
     * Starts at the catch clause around the call and moves outward through each enclosing catch
     * clause; the exception type must equal one of the two names exactly.
     */
    private boolean catchesUnsupportedEncoding(IXASTNode astnode) {
      IXCatchClause catchCl = astnode.getEnclosingNode(IXASTNode.CATCH_CLAUSE);
      while (catchCl != null) {
        IXSingleVariableDeclaration svd = catchCl.getException();
        IXType type = svd.getType();
        IXTypeBinding tbind = type.resolveBinding();
        if (!isNullBinding(tbind) && (UNSUPPORTED_ENCODING_EXCEPT.equals(tbind.getQualifiedName())
                                   || IO_EXCEPTION.equals(tbind.getQualifiedName())))
        {
          return true;
        }
        catchCl = catchCl.getEnclosingNode(IXASTNode.CATCH_CLAUSE);
      }
      return false;
    }

    // TODO: should resolve not only the 1-st argument, but also the expression
    // that is evaluated as a string, if any:
    //  (bytes = msg.getBytes()).toString();
    private boolean isGetBytesOnStringLiteral(IXASTNode javanode, IXMethodBinding mbind) {
      // Constructor calls cannot be getBytes(), so the exemption is only tried for method
      // invocations.
      if (javanode.getNodeType() != IXASTNode.METHOD_INVOCATION) {
        return false;
      }
      // Only the no-argument getBytes() is exempt; getBytes(charset) keeps the normal list match.
      if ("getBytes".equals(mbind.getName()) && mbind.getParameterTypes().length == 0) {
        // this is a getBytes()
        IXExpression expr = ((IXMethodInvocation) javanode).getExpression();
        try {
          // The receiver is evaluated statically: "abc".getBytes() resolves to a String and is
          // exempt, while s.getBytes() with an unresolvable s throws and is reported.
          Object value = ExprEvaluateUtil.evaluateComplex(expr);
          if (!(value instanceof String)) {
            return false;
          }
        } catch (VariableException e) {
          return false;
        } catch (ValueCannotBeResolvedException e) {
          return false;
        }
        return true;
      }
      return false;
    } 
  }

  private static final class EncodingError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // Returns the error that EncodingChecker stored, so it only shows nodes for which the
      // checker returned TRUE.
      JtestError err = (JtestError) node.getAttribute("ERROR");
      return toJtestErrorArray(err);
    }
  }

  // class instance creation, method invocation
  private static final int[] METH_INVS = new int[] { IXASTNode.CLASS_INSTANCE_CREATION, IXASTNode.METHOD_INVOCATION };

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_INVS;
  }

  /**
   * Setting keys read in build; DEFAULT_METHS and DEFAULT_TYPES hold values in the form those
   * settings take.
   */
  public static final String METHODS_TO_CHECK = "METHODS_TO_CHECK";
  public static final String TYPES_TO_CHECK   = "TYPES_TO_CHECK";
  
  /**
   * Entries are "qualified.Type#name(paramTypes)", with constructors named after their class and
   * no space after the commas.
   */
  public static final String DEFAULT_METHS =
      "java.io.InputStreamReader#InputStreamReader(java.io.InputStream);"               +
      "java.io.OutputStreamWriter#OutputStreamWriter(java.io.OutputStream);"            +
      "java.lang.String#getBytes();"                      + 
      "java.lang.String#String(byte[]);"                  + 
      "java.lang.String#String(byte[],int,int);"          + 
      "javax.mail.internet.MimeBodyPart#setDescription(java.lang.String);"          +
      "javax.mail.internet.MimeBodyPart#setText(java.lang.String);"                 + 
      "javax.mail.internet.MimeMessage#setDescription(java.lang.String);"           + 
      "javax.mail.internet.MimeMessage#setSubject(java.lang.String);"               + 
      "javax.mail.internet.MimeMessage#setText(java.lang.String)";
  
  /**
   * Whole types whose constructors are all reported, matched against the declaring class of the
   * constructor.
   */
  public static final String DEFAULT_TYPES =
      "java.io.FileReader;"                               + 
      "java.io.FileWriter";                              
  
  public static final String SEPARATOR = ";";
  
  private static final String UNSUPPORTED_ENCODING_EXCEPT = 
                                "java.io.UnsupportedEncodingException";

  private static final String IO_EXCEPTION =
                              "java.io.IOException";

  /**
   * Filled in build and emptied in cleanup.
   */
  private List<String> _forbiddenMeths                 = null;
  private List<String> _forbiddenTypes                 = null;
  
  /**
   * Holds keys in the same form as the method list; errors whose key appears here are marked as
   * quick-fixable.
   */
  private static final Set<String> QUICKFIXABLE = new HashSet<String>();
  
  static {
    QUICKFIXABLE.add("java.io.InputStreamReader#InputStreamReader(java.io.InputStream)");
    QUICKFIXABLE.add("java.io.OutputStreamWriter#OutputStreamWriter(java.io.OutputStream)");
    QUICKFIXABLE.add("java.lang.String#getBytes()");
    QUICKFIXABLE.add("java.lang.String#String(byte[])");
    QUICKFIXABLE.add("java.lang.String#String(byte[],int,int)");
  }  

}
