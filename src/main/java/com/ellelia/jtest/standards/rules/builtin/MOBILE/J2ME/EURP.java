package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Reports methods that create and return a new instance of a reusable type.
 */
public class EURP extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {

  /**
   * Message index passed to getErrorMessage together with the method name and the simple name of
   * its return type.
   */
  private static final int       DEFAULT_MESSAGE   = 1;

  // class instance creation nodes
  private static final int[]     HEAD_NODE_TYPES   = {
                                                       IXASTNode.CLASS_INSTANCE_CREATION
  };

  /**
   * Both sets are keyed by fully qualified class name and are filled once, at class load.
   */
  private static final Set<String> TRIVIAL_REJECT   = initializeTrivialReject();
  private static final Set<String> TRIVIAL_ACCEPT   = initializeTrivialAccept();
  
  /**
   * Compared with the superclass's qualified name, so only types whose direct superclass is Object
   * get the setter analysis.
   */
  private static final String    JAVA_LANG_OBJECT  = Object.class.getName();
  private static final String    UNDERSCORE        = "_";

  public EURP (final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes () {
    return HEAD_NODE_TYPES;
  }

  @Override
  protected void build (final Node<IXASTNode, IXCompilationUnit> headNode) {
    // The rule is both checker and display, so check and getErrors work from the same enclosing
    // method.
    headNode.setNodeChecker(this);
    headNode.setErrorDisplay(this);
  }

  /**
   * This node check simply checks to make sure the returned object's class
   * matches the returning class, and that the returning class is accessible by
   * calling the type's set methods.
   */
  @Override
  public final CheckType.CType check (final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode) throws Exception {
    IXClassInstanceCreation newStatement = (IXClassInstanceCreation)javaNode;
    IXMethodDeclaration method = newStatement.getEnclosingMethod();

    // Creations outside any method body are skipped, and so are creations inside constructors.
    if ((method != null) && !method.isConstructor()) {
      // get return type
      IXType returnType = method.getReturnType2();
      if (returnType != null) {
        IXTypeBinding binding = returnType.resolveBinding();

        // A rejected return type is never reported, even if it also appears in the accept list. An
        // unresolved (null) return binding is not rejected here, but the equals test below then
        // fails, so nothing is reported.
        if (!trivialReject(binding)) { // don't check for string, wrapper,
                                       // collection, ... types

          IXTypeBinding typeBinding = newStatement.getType().resolveBinding();
          // check new operation class type
          if ((typeBinding != null) && (typeBinding.equals(binding))) {
            // check trivial accepts here
            if (trivialAccept(binding)) {
              // Only an exact type match gets here. Returning a new subtype of the declared return
              // type is not reported. Accepted types skip the setter analysis.
              return ICheckerType.TRUE;
            }

            // check setter methods
            if (typeIsReusable(binding)) {
              return ICheckerType.TRUE;
            }
          }
        }
      }
    }
    // Everything else is not a violation, including any case where a binding could not be
    // resolved.
    return ICheckerType.FALSE;
  }

  /**
   * Get the errors for the node.
   */
  @Override
  public final List<IJtestError> getErrors (final List<IXASTNode> javaNodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
    List<JtestError> errors = new ArrayList<JtestError>();

    // Only the first node is used to build the single error.
    if (javaNodes.size() > 0 && javaNodes.get(0) instanceof IXClassInstanceCreation) {
      IXMethodDeclaration method = javaNodes.get(0).getEnclosingMethod();

      // should not be null
      if (method != null) {
        IXType returnType = method.getReturnType2();

        // should not be null
        if (returnType != null) {
          IXTypeBinding returnTb = returnType.resolveBinding();

          if (!isNullBinding(returnTb)) {
            // Simple name for the message, e.g. "Point" rather than "java.awt.Point".
            String type = returnTb.getName();
            IXName methodName = method.getName();

            // Reduce a qualified name to its last segment so the cast below holds.
            if(methodName.isQualifiedName())
              methodName = ((IXQualifiedName)methodName).getName();
            
            String name = ((IXSimpleName)methodName).getIdentifier();
            
            // get the error message
            String message = getErrorMessage(DEFAULT_MESSAGE, name, type);
            // The error is placed on the method name, not on the new expression.
            errors.add(new JtestError(getPosition(methodName), message));
          }
        }
      }
    }
    return toJtestErrorArray(errors);
  }

  
  /**
   * Checks to see if a new object of the passed in type can be accessed by
   * someone else. I.e. that it's fields can be accessed by set methods.
   * 
   * @param type the new object to check
   * @return true if the object can be reused, false otherwise
   */
  private static boolean typeIsReusable (final IXTypeBinding type) {
    // if object only allow modifications to public fields, then it can be set.
    // Otherwise, check to see if the set*** methods exist for the fields

    boolean isReusable = false; // guilty until proven innocent

    IXTypeBinding superclass = type.getSuperclass();

    // only types directly extending java.lang.Object are checked: fields
    // inherited from a custom superclass cannot be inferred to be modifiable
    if (isNullBinding(superclass) || !JAVA_LANG_OBJECT.equals(superclass.getQualifiedName())) {
      // Fields inherited from any other superclass are not visible through getDeclaredFields, so
      // such types are never treated as reusable.
      return false;
    }
    
    // A type with no declared fields, or only public or static ones, counts as reusable.
    isReusable = true; // don't know until the tests start appearing false
    
    IXVariableBinding[] field = type.getDeclaredFields();
    for (int index=0, number=field.length; index<number; index++) {
      IXVariableBinding variable = field[index];
      
      if (!isNullBinding(variable)) {
        // public and static fields are skipped; public ones are assumed
        // directly modifiable
        int modifiers = variable.getModifiers();
        
        if(((modifiers & Modifier.PUBLIC) == 0) && ((modifiers & Modifier.STATIC) == 0)) {
          IXTypeBinding fieldType = variable.getType();
          String name = variable.getName();
          // Skip one leading underscore unless the name is just "_". Examples: "_count" gives
          // "setCount", "x" gives "setX", "_" gives "set_".
          int in = name.startsWith(UNDERSCORE) && name.length() > 1 ? 1 : 0;
  
          // set method name is "set" + the first letter of the var capitalized
          // (a leading underscore is skipped). The setter takes the field's
          // type as its only parameter.
          String setter = new StringBuilder("set").append(name.substring(in, in+1).toUpperCase(Locale.ROOT)).append(name.substring(in + 1)).toString();
  
          // A setter matches if its single parameter is spelled either way, e.g. "Date" or
          // "java.util.Date".
          String[] simpleParameters = {fieldType.getName()};
          String[] qualifiedParameters = {fieldType.getQualifiedName()};
          
          // if no set method for the current type matching the name and
          // signature, then all is lost
          if (!(XDomUtil.isMethodContainedInType(setter, simpleParameters, type) || XDomUtil.isMethodContainedInType(setter,qualifiedParameters, type))) {
            // The first private or package field without a matching setter ends the check. Later
            // fields are not examined.
            return false;
          }
        }
      }
    }

    return isReusable;
  }

  /**
   * Return true if the passed in object is in the trivial reject list.
   */
  private static boolean trivialReject (final IXTypeBinding type) {
    // A null binding is neither rejected nor accepted.
    if(isNullBinding(type))
      return false;
    
    return TRIVIAL_REJECT.contains(type.getQualifiedName());
  }

  /**
   * Return true if the passed in object is in the trivial accept list.
   */
  private static boolean trivialAccept(final IXTypeBinding type) {
    if (isNullBinding(type))
      return false;

    return TRIVIAL_ACCEPT.contains(type.getQualifiedName());
  }
  
  /**
   * The trivial accept list set must be initialized.
   */
  private static Set<String> initializeTrivialAccept() {
    // A method returning a new instance of exactly one of these types is reported without looking
    // for setters.
    Set<String> accept = new HashSet<String>();
    // add trivial accepts
    accept.add("java.awt.Point");
    accept.add("java.awt.Dimension");
    accept.add("java.awt.Rectangle");
    accept.add(Date.class.getName());

    return accept;
  }

  /**
   * The trivial reject list set must be initialized.
   */
  private static Set<String> initializeTrivialReject() {
    // A method returning one of these types is never reported, whatever its body creates.
    Set<String> reject = new HashSet<String>();
    // add trivial rejects
    reject.add(String.class.getName());
    reject.add(Byte.class.getName());
    reject.add(Short.class.getName());
    reject.add(Integer.class.getName());
    reject.add(Long.class.getName());
    reject.add(Float.class.getName());
    reject.add(Double.class.getName());
    reject.add(Character.class.getName());
    reject.add(Boolean.class.getName());
    reject.add(URL.class.getName());
    reject.add("java.awt.Font");
    reject.add(StringBuffer.class.getName());
    reject.add(Vector.class.getName());
    reject.add(Hashtable.class.getName());
    reject.add(HashSet.class.getName());
    reject.add(File.class.getName());
    return reject;
  }
}
