/*
 * Counts, for each named type declaration, the calls to AccessController.doPrivileged made
 * directly in that type, and reports the type when the count exceeds the configured limit. build
 * reads the MAX_CALLS parameter into _maxCalls before installing DoPrivilegedChecker and
 * DefaultJavaSingleErrorDisplay on the type node. The checker stores its error on the node under
 * ERROR before returning TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Reports a non-anonymous class whose own code calls
 * java.security.AccessController.doPrivileged more than MAX_CALLS times.
 */
public class LDP extends LicensedJavaParameterizedRule implements IJtestLogger {
   private final class DoPrivilegedChecker implements IJavaNodeChecker {
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
         IXTypeBinding ixtb = xtd.resolveBinding();
         // Anonymous classes and unresolved types are never reported.
         if (isNullBinding(ixtb) || ixtb.isAnonymous()) {
            return ICheckerType.FALSE;
         }
   
         int count = 0;
         final List<IXMethodInvocation> xmis = xtd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
         Iterator<IXMethodInvocation> iter = xmis.iterator();
         while (iter.hasNext()) {
            IXMethodInvocation xmi = iter.next();
            final IXAbstractTypeDeclaration xatd = xmi.getEnclosingType2();
            // findNodes also returns calls inside nested and anonymous classes. Comparing the
            // enclosing type keeps only calls made by this declaration's own code, so a call in a
            // nested class is not counted for the outer class.
            if (xatd!=null && xatd.equals(xtd)) {
               IXMethodBinding ixmb = xmi.resolveMethodBinding();
               if (!isNullBinding(ixmb)) {
                  final String name = ixmb.getName();
                  final String qn = ixmb.getDeclaringClass().getQualifiedName2();
                  // Both the method name and the declaring class must match, so a doPrivileged
                  // method declared in some other class is not counted.
                  if (DO_PRIVILEGED.equals(name) && JAVA_SECURITY_ACCESSCONTROLLER.equals(qn)) {
                     ++count;
                  }
               }
            }
         }
         
         // Reaching the limit is allowed: with MAX_CALLS 3, three calls pass, and a fourth causes
         // the type to be reported with 3 in the message.
         if (count <= _maxCalls) {
            return ICheckerType.FALSE;
         }
         
         IXSimpleName xsn = xtd.getName();
         JtestError error = new JtestError(getPosition(xsn),
                                           getErrorMessage(1, xsn.getIdentifier(), String.valueOf(_maxCalls)));
         node.setAttribute("ERROR", error); //$NON-NLS-1$
         return ICheckerType.TRUE;
      }
   }
   
   private static final int[] HEAD_NODES = new int[]{IXASTNode.TYPE_DECLARATION};
   
   private static final String DO_PRIVILEGED = "doPrivileged";//$NON-NLS-1$
   private static final String JAVA_SECURITY_ACCESSCONTROLLER = "java.security.AccessController";//$NON-NLS-1$
   
   /**
    * Parameter key for the maximum number of doPrivileged calls allowed in a class.
    */
   public static final String  MAX_CALLS     = "MAX_CALLS";//$NON-NLS-1$
   /**
    * The default maximum number of calls equals to 3.
    */
   public static final int     DEFAULT_MAX_CALLS = 3;
   
   private int _maxCalls = 0;
   
   public LDP(JtestRuleTemplate rt){
      super(rt);
   }
   
   protected void build(Node head_node) {
      try {
         // A null or non-numeric value makes parseInt throw NumberFormatException, so _maxCalls
         // falls back to DEFAULT_MAX_CALLS. A negative value is kept, and then even a type with no
         // calls exceeds it.
         final String numberLinesStr = getStringStoreValue(MAX_CALLS);
         _maxCalls = Integer.parseInt(numberLinesStr);
      }
      catch (NumberFormatException nfe) {
         debug(nfe);
         _maxCalls = DEFAULT_MAX_CALLS;
      }

      head_node.setNodeChecker(new DoPrivilegedChecker());
      head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }
}
