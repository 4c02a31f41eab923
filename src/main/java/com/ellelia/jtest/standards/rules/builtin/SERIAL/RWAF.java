package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.SerialUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * RWAF -- Reports non-transient, non-static, non-final fields of Serializable
 * classes that a <code>readObject</code> method never assigns or a
 * <code>writeObject</code> method never reads, unless the method calls
 * <code>defaultReadObject/defaultWriteObject</code> on its stream parameter.
 */
public class RWAF extends AbstractParameterizedRule {

  // type declarations
  private static final int[] TYPE_DECLS = new int[] {IXASTNode.TYPE_DECLARATION};

  /**
   * Reports each readObject or writeObject method separately, with one error per unhandled field,
   * placed at the method name.
   */
  private final class SerializableChecker implements IJavaNodeChecker {     
    
    private static final String DEFAULT_READ_OBJECT = "defaultReadObject";
    private static final String DEFAULT_WRITE_OBJECT = "defaultWriteObject";

    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBinding = typeDecl.resolveBinding();
      
      List<JtestError> errors = new ArrayList<JtestError>();
      //check implements Serializable
      if (isNullBinding(typeBinding)) {
        return FALSE;
      }
      
      List<IXTypeBinding> hier = typeBinding.getTypeHierarchyList( IXTypeBinding.INTERFACE, false, true );      
      if (!typeBinding.isHierarchyContain( hier, "java.io.Serializable" ) ) {
        return FALSE;        
      }
      
      IXMethodDeclaration[] methodDecls = typeDecl.getMethods();
      // A method matching neither check, or whose check is disabled, leaves unusedFields null and
      // is skipped.
      for (int i = 0; i < methodDecls.length; i++) {//for,methods
        IXMethodDeclaration methodDecl = methodDecls[i];
        Set<IXVariableBinding> unusedFields = null; 
        int errNum = READ_OBJECT;
        if (_checkRead && SerialUtil.isReadObject(methodDecl.resolveBinding())) {
          unusedFields = getUnusedFields(methodDecl, typeBinding, true);
          // The field scan runs first, but a call to defaultReadObject on the stream parameter
          // suppresses every report for this method.
          if (hasCallToMethod(methodDecl, "java.io.ObjectInputStream", DEFAULT_READ_OBJECT))
            continue;
          errNum = READ_OBJECT;
        } else if (_checkWrite && SerialUtil.isWriteObject(methodDecl.resolveBinding())) {
          unusedFields = getUnusedFields(methodDecl, typeBinding, false);
          if (hasCallToMethod(methodDecl, "java.io.ObjectOutputStream", DEFAULT_WRITE_OBJECT))
            continue;
          errNum = WRITE_OBJECT;
        } 
        
        if (unusedFields != null) {
          for (Iterator<IXVariableBinding> iter = unusedFields.iterator(); iter.hasNext();) {
            IXVariableBinding vbind = iter.next();
            int mods = vbind.getModifiers();
            // Only non-transient, non-static, non-final fields are reported.
            if ((!SerialUtil.isTransient(vbind) && !XModifierUtil.isStatic(mods)) && !XModifierUtil.isFinal(mods)) {
              JtestError err = new JtestError( getPosition(methodDecl.getName()), getErrorMessage(errNum, vbind.getName()));
              errors.add(err);
            }//if
          }//for,unusedFields          
        }//if
      }//for,methods
      
      
      //log and return
      if (errors.size() != 0) {
        // SerializableError reads back this same "ERRORS" key.
        node.setAttribute( "ERRORS", errors );
        return TRUE;
      }
      
      return FALSE;
    }//check
    
    /**
     * Starts from the fields declared directly in this type. In read mode a field is removed once
     * it is written; in write mode, once it is read. Returns null for a method without a body,
     * which then reports nothing.
     */
    private Set<IXVariableBinding> getUnusedFields( IXMethodDeclaration methodDecl, IXTypeBinding typeBinding, boolean checkAssigned){
      List<IXVariableBinding> fieldList = Arrays.asList(typeBinding.getDeclaredFields());
      
      Set<IXVariableBinding> fieldSet = new HashSet<IXVariableBinding>(fieldList);
      IXBlock body = methodDecl.getBody();
      if (body != null) {
        // simple names and method invocations
        List nodes = body.findNodes(new int[] {
            IXASTNode.SIMPLE_NAME, 
            IXASTNode.METHOD_INVOCATION });
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
          IXASTNode currNode = (IXASTNode)nodes.get(i);
          if(currNode.getNodeType() == IXASTNode.SIMPLE_NAME) {
            removeFromFieldSet(checkAssigned, fieldSet, currNode);
          } else if (currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
            // Called methods are followed up to _maxLevel nested calls. With 5, a chain of five
            // calls is scanned and the sixth is not; with 0, none are.
            removeUsedFields((IXMethodInvocation)currNode, fieldSet, _maxLevel, checkAssigned);
          }
        }
        return fieldSet;
      }
      
      return null;
    }

    private void removeFromFieldSet(boolean checkAssigned,
        Set<IXVariableBinding> fieldSet, IXASTNode currNode) {
      IXSimpleName simpleName = (IXSimpleName)currNode;
      IXBinding binding = simpleName.resolveBinding();
      if (checkAssigned) {
        if (!isNullBinding(binding) && XDomUtil.isVariableWriteAccess(simpleName))
          fieldSet.remove(binding);
      } else {
        if (!isNullBinding(binding) && XDomUtil.isVariableReadAccess(simpleName))
          fieldSet.remove(binding);
      }
    }
    
    /**
     * Matches by method name and exact declaring class name. Only a receiver that is a plain
     * parameter name counts; an unqualified call, a field, a local variable or a longer expression
     * does not.
     */
    private boolean hasCallToMethod(IXMethodDeclaration methodDecl,
                                    String qualName,
                                    String methName) {
      // method invocations
      List methodInvs = methodDecl.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      int size = methodInvs.size();
      for (int i = 0; i < size; i++) {
        IXMethodInvocation methodInv = (IXMethodInvocation)methodInvs.get(i);
        IXMethodBinding methodBinding = methodInv.resolveMethodBinding();
        if (isNullBinding(methodBinding) || !methName.equals(methodBinding.getName()))
          continue;
        IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
        if (!qualName.equals(typeBinding.getQualifiedName()))
          continue;
        IXExpression expr = RulesUtil.findExpression(methodInv.getExpression());
        if (expr != null && expr.getNodeType() == IXASTNode.SIMPLE_NAME) {
          IXBinding bind = ((IXSimpleName)expr).resolveBinding();
          // the receiver must be a variable that is a parameter
          if (bind.getKind() == IXBinding.VARIABLE && ((IXVariableBinding)bind).isParameter()) {
            return true;
          }
        }
      }
      
      return false;
    }

    /**
     * The level bounds recursion, so mutually recursive methods still terminate. A method without
     * a declaration or body ends that branch, and exceptions fetching declarations are ignored.
     */
    private void removeUsedFields(IXMethodInvocation methodInv, Set<IXVariableBinding> fieldSet, int level, boolean checkAssigned) {
      if (level <= 0)
        return;
      IXMethodBinding methodBinding = methodInv.resolveMethodBinding();
      if (isNullBinding(methodBinding)) {
        return;
      }
      else {
        IXMethodDeclaration methodDecl = null;
        try {
          methodDecl = methodBinding.getMethodDeclaration();
        } catch (Exception e1) {}
        
        if (methodDecl == null)
          return;
        IXBlock body = methodDecl.getBody();
        if (body == null)
          return;
        
        List nodes = body.findNodes(new int[] {
            IXASTNode.SIMPLE_NAME, 
            IXASTNode.METHOD_INVOCATION });
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
          IXASTNode currNode = (IXASTNode)nodes.get(i);
          if(currNode.getNodeType() == IXASTNode.SIMPLE_NAME) {
            removeFromFieldSet(checkAssigned, fieldSet, currNode);
          } else {
            removeUsedFields((IXMethodInvocation)currNode, fieldSet, level - 1, checkAssigned);
          }
        }
      }
    }

  }// class,SerializableChecker

  
  private final static class SerializableError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> errors = (List<JtestError>)node.getAttribute( "ERRORS" );
      return toJtestErrorArray(errors);
    }
  }// class,SerializableError
  
  /**
   * These double as message numbers for getErrorMessage.
   */
  private static final int READ_OBJECT = 1;
  private static final int WRITE_OBJECT = 2;
  
  public static final String DEFAULT_MAX_LEVEL = "5";
  
  public static final String MAX_LEVEL = "MAX_LEVEL";
  public static final String CHECK_WRITE = "CHECK_WRITE";
  public static final String CHECK_READ = "CHECK_READ";
  
  private int _maxLevel = 0;
  private boolean _checkWrite;
  private boolean _checkRead;

  public RWAF( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }//RWAF

  /**
   * The checker reads these fields at check time, so they only need to be set before any check
   * runs.
   */
  protected void build( Node head_node ) {
    head_node.setNodeChecker( new SerializableChecker() );
    head_node.setErrorDisplay( new SerializableError() );
    // One failing read skips the rest. If MAX_LEVEL fails, both checks stay false and the rule
    // reports nothing.
    try {
      _maxLevel = getIntStoreValue(MAX_LEVEL);
      _checkWrite = getBooleanStoreValue(CHECK_WRITE);
      _checkRead = getBooleanStoreValue(CHECK_READ);
    } catch (Exception e) {
      //ignore
    }
  }//build

  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }//getHeadNodeTypes

}//RWAF
