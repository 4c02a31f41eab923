/*
 * Reports values passed as the second argument of HttpSession.setAttribute(String, Object) whose
 * static type is not serializable. For each type declaration, the checker walks all method
 * invocations and keeps those that resolve to that exact method. It then decides from the rule's
 * boolean options whether the argument's type is checked at all. A checked type passes when its
 * interface list contains Serializable or Externalizable, or when it is primitive, or, if the
 * option allows it, the null type. build loads the options into fields that the checker reads
 * during each check, and all errors for one type are stored together under "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//This class is used to define Rule: SNSO


/**
 * Check that no non-serializable objects are added to an HttpSession 
 * via setAttribute().
 *
 */
public final class SNSO extends AbstractParameterizedRule
{
  private final class HttpSessionChecker implements IJavaNodeChecker
  {
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      // One type declaration can yield several errors, one for each offending setAttribute call,
      // and they are collected here before they are stored.
      List<JtestError> errors = new ArrayList<JtestError>();
      
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
      
      List xmis = xtd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      
      for (Iterator iter0 = xmis.iterator(); iter0.hasNext();)
      {
        IXMethodInvocation xmi = (IXMethodInvocation)iter0.next();
        
        if(isSetAttribute(xmi))
        {
          checkArguments(xmi, errors);
        }
      }
      if(errors.isEmpty())
      {
        return FALSE;
      }
      else
      {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      
    }

    private void checkArguments(IXMethodInvocation xmi, List<JtestError> errors)
    {
      List<IXExpression> arguments = xmi.arguments();
      
      // Index 1 is the Object value. isSetAttribute matched the two-parameter signature, so the
      // list has two entries.
      IXExpression xe = arguments.get(1);
      
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      
      if(isNullBinding(ixtb))
      {
        return; //skip checking if type is unknown
      }
      
      // The interface list is computed once here and shared by isCheckedType and isSerializable.
      List<IXTypeBinding> ifaces = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
      
      if(isCheckedType(ixtb, ifaces))
      { //if type is nonserializable, report error
        if(!isSerializable(ixtb, ifaces))
        {
          errors.add(new JtestError(getPosition(xe), getErrorMessage(1, xe.toString())));
        }
      }
    }

    /**
     * Determines if binding should be checked for serializability.
     * @param ixtb - the binding to check.
     * @param ifaces - the list of superinterfaces for ixtb.
     * @return true if the binding should be checked for serializability, false otherwise.
     */
    private boolean isCheckedType(IXTypeBinding ixtb, List<IXTypeBinding> ifaces)
    {
      // This is set only when Collection or Map is found and checking for it is enabled. A
      // disabled match returns false at once, so a type that is both a Collection and a Map is
      // skipped if either option is off.
      boolean isCollectionOrMap = false; //object is instance of Collection or Map
      
      Iterator<IXTypeBinding> iter = ifaces.iterator();
      while(iter.hasNext())
      {
        String name = iter.next().getQualifiedName();
        
        if(JAVA_UTIL_COLLECTION.equals(name))
        {
          if(_checkCollection)
          {
            isCollectionOrMap = true;
          }
          else
          {
            return false;
          }
        }
        if(JAVA_UTIL_MAP.equals(name))
        {
          if(_checkMap)
          {
            isCollectionOrMap = true;
          }
          else
          {
            return false;
          }
        }
      }
      
      // Collections and maps that are enabled are checked whatever their abstractness. For
      // example, an ArrayList argument is checked only when CHECK_COLLECTION is on.
      if (isCollectionOrMap)
      {
        return true;
      }
      
      //pick object by its abstractness and interfaceness
      if(_checkAbstract || !XModifierUtil.isAbstract(ixtb.getModifiers()))
      {
        // A type that is not a collection must pass both filters. With CHECK_ABSTRACT off, an
        // abstract class type is skipped, and with CHECK_INTERFACE off, an interface type is
        // skipped.
        if(_checkInterface || !ixtb.isInterface())
        {
          return true;
        }
      }
      
      return false;
    }

    private boolean isSerializable(IXTypeBinding ixtb, List ifaces)
    {
      // For an array, the element type decides the null and primitive cases. The interface list is
      // still the one computed for the array binding itself.
      if(ixtb.isArray())
      {
       ixtb =  ixtb.getElementType();
      }
      if(_ignoreNull && ixtb.isNullType())
      {
        return true; //null not accepted if ignore_null disabled
      }
      if(ixtb.isPrimitive())
      {
        return true; //primitives are serializable
      }
      
      String name;
      // Either java.io.Serializable or java.io.Externalizable in the list is enough, and the match
      // is by qualified name.
      for(Iterator iter = ifaces.iterator(); iter.hasNext();)
      {
        name  = ((IXTypeBinding)iter.next()).getQualifiedName();

        if("java.io.Serializable".equals(name) ||
           EXTERNALIZABLE.equals(name))
        {
         return true;
        }
      }
      return false;
    }

    private boolean isSetAttribute(IXMethodInvocation xmi)
    {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      
      if(isNullBinding(ixmb))
      {
        return false;
      }
      
      IXTypeBinding ixtb = ixmb.getDeclaringClass();
      
      // Both the signature string and the declaring type must match, so only calls whose resolved
      // method is declared on HttpSession itself are counted.
      return SET_ATTRIBUTE.equals(ixmb.getMethodDefinition(true)) &&
             HTTP_SESSION.equals(ixtb.getQualifiedName2());
    }
  }
  
  private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };

  private static final String SET_ATTRIBUTE = "setAttribute(java.lang.String,java.lang.Object)";
  
  private static final String HTTP_SESSION = "javax.servlet.http.HttpSession";
  
  private static final String EXTERNALIZABLE = "java.io.Externalizable";
  
  
  public static final String IGNORE_NULL = "IGNORE_NULL";
  public static final String CHECK_ABSTRACT = "CHECK_ABSTRACT";
  public static final String CHECK_INTERFACE = "CHECK_INTERFACE";
  public static final String CHECK_COLLECTION = "CHECK_COLLECTION";
  public static final String CHECK_MAP = "CHECK_MAP";
  
  private static final String JAVA_UTIL_COLLECTION =
    IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
  private static final String JAVA_UTIL_MAP = "java.util.Map";
  
  public static final boolean IGNORE_NULL_DEFAULT = true;
  public static final boolean CHECK_ABSTRACT_DEFAULT = true;
  public static final boolean CHECK_INTERFACE_DEFAULT = true;
  public static final boolean CHECK_COLLECTION_DEFAULT = false;
  public static final boolean CHECK_MAP_DEFAULT = false;
  
  /**
   * These fields stay false until build loads the stored values, and the checker reads them at
   * check time.
   */
  private boolean _ignoreNull = false;
  private boolean _checkAbstract = false;
  private boolean _checkInterface = false;
  private boolean _checkCollection = false;
  private boolean _checkMap = false;
  
  public SNSO(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new HttpSessionChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    
    // Each flag comes from the rule's stored parameter under the matching public key name.
    _ignoreNull = getBooleanStoreValue(IGNORE_NULL);
    _checkAbstract = getBooleanStoreValue(CHECK_ABSTRACT);
    _checkInterface = getBooleanStoreValue(CHECK_INTERFACE);
    _checkCollection = getBooleanStoreValue(CHECK_COLLECTION);
    _checkMap = getBooleanStoreValue(CHECK_MAP);
  }
  
  protected int[] getHeadNodeTypes()
  { 
    return TYPE_DECLS; 
  }

}
