package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// This class is used to define the rule SNNAC

public final class SNNAC extends JavaRule 
{

  /**
   * This rule is used to warn if a serializable class is extending a non-serializable
   * class that has no zero-argument constructor.
   *
   */
	private static final boolean EXPLICIT_SERIALIZABLE = true;
	
	  private final class ClassChecker implements IJavaNodeChecker
	  {
      public ClassChecker()
	    {
	      super();
	    }
      
      /**
       * Flags a class that lists java.io.Serializable in its own implements clause when some
       * ancestor below Object is not serializable and declares no zero-argument constructor. The
       * attribute holds the simple names of those ancestors, nearest first.
       */
      public CheckType.CType check(Node node, IXASTNode javanode)
	    {
	      IXTypeBinding currentClassBinding = ((IXTypeDeclaration) javanode).resolveBinding();

	      if (isNullBinding(currentClassBinding))
	      {
	        return FALSE;
	      }
	      // Only first-level interfaces are checked. A class that gets Serializable only through a
	      // superclass or a superinterface is never reported.
	      Set<String> implementsSet = getInterfacesName(currentClassBinding, false);
	      if (!implementsSet.contains("java.io.Serializable"))
	      {
	        return FALSE;
	      }
	      List<IXTypeBinding> nonSerializableSuperclasses = getNonSerializableSuperclasses(currentClassBinding);
	      Iterator<IXTypeBinding> iter = nonSerializableSuperclasses.iterator();
	      List<String> errorClassNames = new ArrayList<String>();
	      while (iter.hasNext())	      
	      {
	        IXTypeBinding nextClass = iter.next();
	        if (isNullBinding(nextClass))
	          continue;

	        if (!superclassHasZeroCtor(nextClass))
	        {
	          errorClassNames.add(nextClass.getName());
	        }
	      }
	      
	      // The attribute is set only when at least one name was collected. An empty result leaves
	      // the node without an ERROR attribute.
	      if (!errorClassNames.isEmpty())
	      {
	        node.setAttribute("ERROR", errorClassNames);
	        return TRUE;
	      }
	      else
	      return FALSE;
	      
	    }

      /**
       * find all the interfaces that the class object inherits by 
       * searching both the implements and super chains.
       * 
       * @param typeBinding - the Type Binding's superClass, null is not accepted
       * @return a Set object which contains the String class name the parameter type objective inherits.
       */
      private Set<String> getAllInterfaces(IXTypeBinding typeBinding)
      {
        // Recurses through superinterfaces and every superclass. The set keeps a single entry for
        // an interface reached along several paths.
        Set<String> implementSet = new HashSet<String>();
        IXTypeBinding tempArray[] = typeBinding.getInterfaces();
        for (int i = 0; i < tempArray.length; i++) 
        {
          implementSet.add(tempArray[i].getQualifiedName());
          // search the super implements chain.
          implementSet.addAll(getAllInterfaces(tempArray[i]));
        }
        
        // search the super class type binding for superclass.
        IXTypeBinding superClass = typeBinding.getSuperclass();
        if (!isNullBinding(superClass))
        {
          implementSet.addAll(getAllInterfaces(superClass));
        }
        return implementSet;
      }

      /**
       * find all the interfaces that the class object inherits, you can choose
       * get all interfaces which inherit, or get the first level interfaces
       * which it inherits.
       * 
       * @param binding - the Type Binding, null is allowed
       * @param getAll - find all interfaces if true, otherwise just first
       * level.
       * @return a Set object which contains the String class name the parameter
       * type objective inherits.
       */
      private Set<String> getInterfacesName(IXTypeBinding binding, boolean getAll)
      {
        Set<String> resultSet = new HashSet<String>();
        IXTypeBinding interfaceArray[] = null;

        if (isNullBinding(binding))
        {
          return resultSet;
        }

        if (!getAll)
        {
          interfaceArray = binding.getInterfaces();
          for (int i = 0; i < interfaceArray.length; i++)
          {
            resultSet.add(interfaceArray[i].getQualifiedName());
          }
          return resultSet;
        }
        else
        {
          return getAllInterfaces(binding);
        }

      }
        
      /**
       * Compose a List of class bindings for the parent non-serializable classes of
       * this type.
       * 
       * @param currentClassBinding the ITypeBinding of the current class
       * @return a List of ITypeBinding objects which inherits superClass except
       *         Serializable and Object object.
       */
      private List<IXTypeBinding> getNonSerializableSuperclasses(IXTypeBinding currentClassBinding)
      {
        IXTypeBinding superclassBinding;
        
        List<IXTypeBinding> nonSerializableSuperclasses = new ArrayList<IXTypeBinding>();
        
        if (isNullBinding(currentClassBinding))
        {
          return nonSerializableSuperclasses;
        }
        
        superclassBinding = currentClassBinding.getSuperclass();
        
        // Every non-serializable ancestor is collected, not only the nearest. For example,
        // serializable C extends B extends A, where neither A nor B is serializable, gives [B, A].
        // The walk stops at Object or at a null superclass, so Object itself is never checked.
        while (superclassBinding != null && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(superclassBinding.getQualifiedName()))
        {
          if (!getAllInterfaces(superclassBinding).contains("java.io.Serializable"))
          {
            nonSerializableSuperclasses.add(superclassBinding);
          }
          superclassBinding = superclassBinding.getSuperclass();
        }
        return nonSerializableSuperclasses;
      }
      
      /**
       * Compose a flag indicate if the current super class is assigned a zero
       * constructor.
       * 
       * @param superclassBinding ITypeBinding object of the current class
       * @return boolean value that indicate if the current class satisfy the
       *         condition
       */
      private boolean superclassHasZeroCtor(IXTypeBinding superclassBinding)
      {
        // Only constructors returned by getDeclaredMethods count. A null entry is skipped rather
        // than treated as a match.
        IXMethodBinding methods[] = superclassBinding.getDeclaredMethods();
        
        for (int i = 0; i < methods.length; i++)
        {
          if (isNullBinding(methods[i]))
            continue;
          
          if (methods[i].isConstructor() && methods[i].getParameterTypes().length == 0)
          {
            return true;
          }
        }
        
        return false;
      }
      
	 }

	private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

	/**
	 * @param ruleTemplate the rule template
	 */
	public SNNAC(JtestRuleTemplate ruleTemplate) 
	{
	  super(ruleTemplate);
	}
	
  protected int[] getHeadNodeTypes()
  {
    return NODE_TYPES;
  }

  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new ClassChecker());
    head_node.setErrorDisplay(new ClassError());
  }
  
  private final class ClassError implements IJavaErrorDisplay
  {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node)
    {
      List<JtestError> jErrorList = new ArrayList<JtestError>();
      // This is the list of simple names stored by ClassChecker.check.
      List errorClassNames = (List) node.getAttribute("ERROR");

      // Exactly one name uses message 1 with the bare name. Any other count uses message 2 with a
      // quoted list, e.g. ["A", "B"] becomes "'A' , 'B' ".
      if (errorClassNames.size() != 1)
      {
        StringBuilder errorClassesString = new StringBuilder("");
        int i = 0;
        int size = errorClassNames.size();

        while (i < size)
        {
          if (i == 0)
          {
            errorClassesString.append('\'').append((String) errorClassNames.get(i)).append(
                "' ");
          }
          else
          {
            errorClassesString.append(", '").append(
                (String) errorClassNames.get(i)).append("' ");
          }
          i++;
        }

        jErrorList.add(new JtestError(getPosition(((IXTypeDeclaration) node
            .getCurrentJavaNode()).getName()), getErrorMessage(2, errorClassesString
            .toString())));
      }
      else
      {
        jErrorList.add(new JtestError(getPosition(((IXTypeDeclaration) node
            .getCurrentJavaNode()).getName()), getErrorMessage(1,
            (String) errorClassNames.get(0))));
      }
      return toJtestErrorArray(jErrorList);
    }
	  
	}
	
}
