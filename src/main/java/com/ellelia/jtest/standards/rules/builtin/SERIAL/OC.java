/*
 * Flags a non-static nested class that is serializable while one or more of its enclosing
 * non-static classes are not. The framework hands each type declaration to SerializableChecker.
 * build must run first, because it reads the CHECK_INDIRECT setting into _checkIndirect, and the
 * checker uses that flag to decide whether the inner class must name Serializable directly or may
 * inherit it. Enclosing classes are always checked through their whole hierarchy. The error,
 * placed at the inner class's name, lists every offending enclosing class, separated by commas.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * OC Rule Implementation
 */
public class OC extends AbstractParameterizedRule
{
   /** Head nodes type array (type declarations) */
   private static final int[] HEAD_NODES = {
         IXASTNode.TYPE_DECLARATION,
         };

   /**
    * Store key for the option: when true, the inner class may reach Serializable through
    * superclasses or superinterfaces; when false, it must list Serializable among its own declared
    * interfaces.
    */
   public final static String CHECK_INDIRECT = "CHECK_INDIRECT";
   private boolean _checkIndirect = DEFAULT_CHECK_INDIRECT;
   public final static boolean DEFAULT_CHECK_INDIRECT = false;

    /**
     * Constructor
     */
    public OC(JtestRuleTemplate ruleTemplate)
    {
        super(ruleTemplate);
    }

    // overrided methods
    @Override
    protected void build(Node headNode)
    {
       // The value is read on each build, so the checker created below sees the configured setting
       // rather than the field's default.
       _checkIndirect = getBooleanStoreValue(CHECK_INDIRECT);
       headNode.setNodeChecker(new SerializableChecker());
       headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    }

    @Override
    protected int[] getHeadNodeTypes()
    {
        return HEAD_NODES;
    }
    
   private final class SerializableChecker implements IJavaNodeChecker
   {
      public SerializableChecker(){}
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
      {
        IXTypeDeclaration innerTypeDecl = (IXTypeDeclaration)javanode;
        IXTypeBinding innerTypeBinding = innerTypeDecl.resolveBinding();
        // Only non-static, non-interface nested types go on, so a top-level class or a static
        // nested class is never reported.
        if (!isNonStaticClass(innerTypeBinding) || !innerTypeBinding.isNested()) {
               return ICheckerType.FALSE;
        }
        if (!implementsSerializable(innerTypeBinding, _checkIndirect)) {
           return ICheckerType.FALSE;
        }

        // check enclosing nodes
        List<String> outerNames = new ArrayList<String>();
        List<IXTypeDeclaration> outerTypeDecls = innerTypeDecl.getEnclosingNodes(new int[]{IXASTNode.TYPE_DECLARATION});
        for (Iterator<IXTypeDeclaration> iterator = outerTypeDecls.iterator(); iterator.hasNext();) {
           IXTypeDeclaration outerTypeDecl = iterator.next();
           IXTypeBinding outerTypeBinding = outerTypeDecl.resolveBinding();
           // Static enclosing types, interfaces and bindings flagged by isNullBinding are skipped.
           // An enclosing class counts as serializable if Serializable appears anywhere in its
           // hierarchy, whatever the option says.
           if (isNonStaticClass(outerTypeBinding) && !implementsSerializable(outerTypeBinding, true)) {
              outerNames.add(outerTypeBinding.getName2());
           }
        }
        // With no offending enclosing class, the inner class is fine and no error attribute is
        // set.
        if (outerNames.size() > 0) {
           JtestError error = new JtestError(getPosition(innerTypeDecl.getName()),
              getErrorMessage(1, getErrorStr(outerNames)));
           node.setAttribute("ERROR", error);
           return ICheckerType.TRUE;
        }
        return ICheckerType.FALSE;
      }

      /**
       * Joins the names with ", " in list order, so [A, B, C] gives "A, B, C". It returns null on
       * an empty list, which the caller never passes because it checks the size first.
       */
      private String getErrorStr(List<String> names)
      {
          if(names.size() == 0) { return null;}
          StringBuffer sb = new StringBuffer(names.get(0));
          for (int i = 1; i< names.size(); i++){
              sb.append(", ").append(names.get(i));
          }
          return sb.toString();
      }

      /**
       * Without indirect, only the interfaces the type itself declares are compared by qualified
       * name, so a class inheriting Serializable from a superclass or a parent interface gives
       * false. With indirect, the full type hierarchy list is searched.
       */
      private boolean implementsSerializable(IXTypeBinding typeBinding, boolean indirect)
      {
      	if(!indirect){
      		IXTypeBinding[] interfaces = typeBinding.getInterfaces();
	        for (int i = 0; i< interfaces.length; i++){
	        	String qualifiedName = interfaces[i].getQualifiedName2();
	            if(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE.equals(qualifiedName)){
	                return true;
	            }
	        }
      		return false;
      	}
      	else{
	        List<IXTypeBinding> hierarchy = 
	        	 typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, indirect);
	        if(typeBinding.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE)){
	              return true;                
	        }
	        return false;                
      	}
      }

      /**
       * A binding flagged by isNullBinding makes this false, so such a type is neither checked as
       * the inner class nor counted as an offending outer class.
       */
      private boolean isNonStaticClass(IXTypeBinding typeBinding)
      {
        if (isNullBinding(typeBinding) || typeBinding.isInterface() || XModifierUtil.isStatic(typeBinding.getModifiers())) {
          return false;
        }
        return true;
      }
   }
}
