package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Verifies that initialization vectors for encryption
 * are randomly generated.
 *
 */
public class IVR extends LicensedJavaRule {
  /**
   * Reports an IvParameterSpec whose byte argument is a named variable that no
   * SecureRandom.nextBytes call in the same compilation unit fills. It also reports two kinds of
   * inline argument expressions.
   */
  private static final String JAVAX_CRYPTO_SPEC_IVPARAMETERSPEC = "javax.crypto.spec.IvParameterSpec";
  private static final String JAVA_SECURITY_SECURERANDOM = "java.security.SecureRandom";

  private final class InitializationVectorChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode ) {
      IXClassInstanceCreation xcic = (IXClassInstanceCreation)javanode;
      if( !isIvParameterSpec(xcic) ) {
        return FALSE;
      }

      boolean isError = false;
      // Safe because isIvParameterSpec accepted only constructors with at least one parameter. The
      // byte array is the first argument of every IvParameterSpec constructor.
      IXExpression xe = xcic.arguments().get(0);
      if( xe instanceof IXName ) {
        IXVariableBinding ixvb = getNameBinding( xe );
        // A name that does not resolve to a variable is never reported.
        if( !isNullBinding( ixvb ) ) {
          IXCompilationUnit xcu = xcic.getXCompilationUnit();
          // Any nextBytes call on the same variable anywhere in the unit clears it, regardless of
          // order or of which method makes it. Without a compilation unit nothing is reported.
          if( xcu != null && !isPassedRandomNextBytes( xcu, ixvb ) ) {
            isError = true;
          }
        }
      }
      else if( xe.getNodeType() == IXASTNode.ARRAY_CREATION ) {
        // an array created in place holds fixed bytes.
        isError = true;
      }
      else if( xe.getNodeType() == IXASTNode.NULL_LITERAL ) {
        isError = true;
      }

      if( isError ) {
        JtestError error = new JtestError(getPosition(xe), getErrorMessage(1, xe.toString()));
        node.setAttribute("ERROR", error);
        return TRUE;
      }

      return FALSE;
    }


    private IXVariableBinding getNameBinding(IXExpression xe) {
      if(xe instanceof IXName) {
        IXName xn = (IXName) xe;
        IXBinding ixb = xn.resolveBinding();
        // Only bindings of the variable kind are accepted. Other names, such as fields reached
        // through a type or method names, give null.
        if( !isNullBinding( ixb ) && ixb.getKind() == IXBinding.VARIABLE ) {
          IXVariableBinding ixvb = (IXVariableBinding)ixb;
          // Both the constructor argument and the nextBytes argument are mapped to the declaration
          // binding. This lets two references to the same variable compare equal.
          ixvb = ixvb.getVariableDeclarationBinding();
          return ixvb;
        }
      }

      return null;
    }


    /**
     * Get a boolean indicating whether the specified instance creation
     * calls an IvParameterSpec constructor with arguments.
     * @param xcic an { @link IXClassInstanceCreation } object.
     * @return a boolean indicating whether an IvParameterSpec is created.
     */
    private boolean isIvParameterSpec(IXClassInstanceCreation xcic) {
      IXMethodBinding ixmb = xcic.resolveConstructorBinding();
      if( !isNullBinding( ixmb ) ) {
        String qn = ixmb.getDeclaringClass().getQualifiedName2();
        if( JAVAX_CRYPTO_SPEC_IVPARAMETERSPEC.equals( qn ) ) {
          // The parameter count check is what guarantees that the first argument read in check
          // exists.
          if( ixmb.getParameterTypes().length > 0 ) {
            return true;
          }
        }
      }

      return false;
    }


    /**
     * Get a boolean indicating whether the specified compilation unit
     * contains a random bytes generation call that use the specified var binding.
     * If so, then the param in question has randomly initialized bytes in it.
     * @param xcu a { @link IXCompilationUnit } object.
     * @param ixvb an { @link IXVariableBinding } object.
     * @return a boolean indicating whether the specified compilation unit
     * contains a random bytes generation call that use the specified var binding.
     */
    private boolean isPassedRandomNextBytes(IXCompilationUnit xcu, IXVariableBinding ixvb) {
      List<IXMethodInvocation> xmis = xcu.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
      for( Iterator<IXMethodInvocation> iter = xmis.iterator(); iter.hasNext(); ) {
        IXMethodInvocation xmi = iter.next();
        if( isRandomNextBytes( xmi ) ) {
          // Safe because isRandomNextBytes accepted only one-parameter methods. An argument that
          // is not a plain variable name gives a null binding and is skipped.
          IXExpression xe0 = xmi.arguments().get(0);
          IXVariableBinding ixvb0 = getNameBinding( xe0 );
          if( !isNullBinding( ixvb0 ) ) {
            if( ixvb0.equals( ixvb ) ) {
              return true;
            }
          }
        }
      }

      return false;
    }

    /**
     * Get a boolean indicating if the specified method
     * name is one of the nextBytes methods.
     * @param xmi an  { @link IXMethodInvocation } object.
     * @return a boolean indicating if the specified method
     *         name is one of the nextBytes methods.
     */
    private boolean isRandomNextBytes(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if( !isNullBinding( ixmb ) ) {
        if( "nextBytes".equals( ixmb.getName() ) ) {
          if( ixmb.getParameterTypes().length == 1 ) {
            IXTypeBinding ixtb = ixmb.getDeclaringClass();
            // A nextBytes declared in SecureRandom, or in a type whose hierarchy contains
            // SecureRandom, counts as random generation.
            IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy( ixtb, true, true );
            for( int i = 0; i < hierarchy.length; i++ ) {
              String qn = hierarchy[i].getQualifiedName2();
              if( JAVA_SECURITY_SECURERANDOM.equals( qn ) ) {
                return true;
              }
            }
          }
        }
      }

      return false;
    }

  }


  private static final int[] HEAD_NODES = new int[]{IXASTNode.CLASS_INSTANCE_CREATION};

  public IVR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new InitializationVectorChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
