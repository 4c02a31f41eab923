/*
 * Reports a serializable class whose direct superclass is not serializable when the class does not
 * declare both writeObject and readObject methods. The checker runs on each type declaration and
 * stops early for unresolved types, interfaces, non-serializable types and types whose parent
 * already counts as serializable. Only the classes left are scanned for the two method names, and
 * the result picks one of three error messages. The checker stores the error on the node under
 * "ERROR", and DefaultJavaSingleErrorDisplay shows it.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.Iterator;
import java.util.List;

//This class is used to define the rule SCBNP

public class SCBNP extends JavaRule
{
  
  /**
   * This rule is used to make sure that a serializable class whose superclass
   * is not serializable defines readObject and writeObject methods.
   *
   */
	
	  private final class SerializableChecker implements IJavaNodeChecker
	  {
      public CheckType.CType check(Node node, IXASTNode javanode)
	    {
	      // getHeadNodeTypes returns only TYPE_DECLARATION, so every node this checker receives
	      // can be cast this way.
	      IXTypeDeclaration typeInv = (IXTypeDeclaration) javanode;
	      
	      // An unresolved type cannot be judged, so it is skipped.
	      if (typeInv.resolveBinding() == null)
	      {
	        return ICheckerType.FALSE;
	      }
	      
	      // isInterface calls resolveBinding again, so it can only be called after the null check
	      // above has passed.
	      if (isInterface(typeInv))
	      {
	        return ICheckerType.FALSE;
	      }
	      
	      if (!isSerializeable(typeInv))
	      {
	        return ICheckerType.FALSE;
	      }
	      
	      // A class that reaches the method scan is serializable and has a parent that does not
	      // count as serializable. For example, class A extends Object implements Serializable
	      // stops here.
	      if (parentImplementsSerializable(typeInv))
	      {
	        return ICheckerType.FALSE;
	      }
	      
	      // Methods match by identifier alone, so the parameters, return type and modifiers of
	      // writeObject or readObject are not looked at.
	      List methodList = typeInv.findNodes(METHOD_NODES);
	      
	      boolean noWrite = true;
	      boolean noRead  = true;
	      
	      for (Iterator methodIterator = methodList.iterator(); methodIterator.hasNext();)
	      {
	        IXMethodDeclaration method = (IXMethodDeclaration) methodIterator.next();
	        
	        if ("writeObject".equals(method.getName().getIdentifier()))
	        {
	          noWrite = false;
	        }
	        if ("readObject".equals(method.getName().getIdentifier()))
	        {
	          noRead = false;
	        }
	      }
	      
	      // The missing methods choose the message id: 1 when both are missing, 2 when only
	      // readObject is missing, 3 when only writeObject is missing.
	      if (noRead && noWrite)
	      {
	        IXSimpleName name = typeInv.getName();
	        JtestError error = new JtestError(
	            getPosition(name),
	            getErrorMessage(1,name.getIdentifier()));
	        node.setAttribute("ERROR", error);
	        return ICheckerType.TRUE;        
	      }
	      else if (noRead)
        {
	        IXSimpleName name = typeInv.getName();	        
	        JtestError error = new JtestError(
	            getPosition(name),
	            getErrorMessage(2,name.getIdentifier()));
	        node.setAttribute("ERROR", error);
	        return ICheckerType.TRUE;
        }
	      else if (noWrite)
        {
	        IXSimpleName name = typeInv.getName();          
	        JtestError error = new JtestError(
	            getPosition(name),
	            getErrorMessage(3,name.getIdentifier()));
	        node.setAttribute("ERROR", error);
	        return ICheckerType.TRUE;
        }
	      else
	      {
	        return ICheckerType.FALSE;
	      }
	    }
      
      private boolean isInterface(IXTypeDeclaration typeInv)
      {
        IXTypeBinding binding = typeInv.resolveBinding();
        return binding.isInterface();
      }
      
      /**
       * Compares each entry of the interface list from getTypeHierarchyList with
       * java.io.Serializable by qualified name, and returns false for an empty list.
       */
      private boolean isSerializeable(IXTypeDeclaration typeDecl)
      {
        List<IXTypeBinding> parentList = typeDecl.resolveBinding().getTypeHierarchyList(
            IXTypeBinding.INTERFACE, true, true);
        
        Iterator<IXTypeBinding> listIterator = parentList.iterator();
        IXTypeBinding binding;
        
        while (listIterator.hasNext())
        {
          binding = listIterator.next();
          
          if (JAVA_IO_SERIALIZABLE.equals(binding.getQualifiedName()))
          {
            return true;
          }
        }
        
        return false;
      }
      
      /**
       * A true result means the class is not reported. A missing extends clause and an explicit
       * java.lang.Object parent both return true, so classes that extend only Object are skipped.
       */
      private boolean parentImplementsSerializable(IXTypeDeclaration typeInv)
      {
        IXType superclassType = typeInv.getSuperclassType();
        
        if (superclassType == null)
        {
          return true;
        }
        
        IXTypeBinding superClass = superclassType.resolveBinding();
        
        if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(superClass.getQualifiedName2()))
        {
          return true;
        }
        
        // The superclass's own interface list is searched the same way as in isSerializeable.
        List<IXTypeBinding> parentList = superClass.getTypeHierarchyList(
            IXTypeBinding.INTERFACE, true, true);
        
        Iterator<IXTypeBinding> listIterator = parentList.iterator();
        IXTypeBinding binding;
        
        while (listIterator.hasNext())
        {
          binding = listIterator.next();
          
          if (JAVA_IO_SERIALIZABLE.equals(binding.getQualifiedName()))
          {
            return true;
          }
        }
        
        return false;
      }
	  }
	  
	  private static final String JAVA_IO_SERIALIZABLE = "java.io.Serializable";
	  
	  /**
	   * HEAD_NODES selects the nodes passed to check, and METHOD_NODES is the filter that
	   * findNodes uses inside a type.
	   */
	  private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};
	  private static final int[] METHOD_NODES = { IXASTNode.METHOD_DECLARATION };
	  
	  /**
	   * @param ruleTemplate the rule template
	   */
	  public SCBNP(JtestRuleTemplate ruleTemplate) 
	  {
	    super(ruleTemplate);
	  }
	  
	  protected void build(Node head_node)
	  {
	    head_node.setNodeChecker(new SerializableChecker());
	    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	  }
	  
	  protected int[] getHeadNodeTypes()
	  { 
	    return HEAD_NODES; 
	  }

	}
