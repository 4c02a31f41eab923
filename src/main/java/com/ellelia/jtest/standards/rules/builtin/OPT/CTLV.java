/*
 * Reports private, non-final, non-static fields whose every reference sits inside one single
 * method, under conditions that make the field act like a local. TypeChecker runs on each type
 * declaration, collects field references across the outermost enclosing type and publishes them as
 * the global attribute VARIABLE_REFS. FieldNameChecker then picks candidate field fragments under
 * each field declaration, and FieldNameError reads that shared array to decide, field by field,
 * whether to report and with which message. The IGNORE_CONST store option, read in build,
 * suppresses reports when the single method is a constructor.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.builtin.visitors.FieldReferenceVisitor;
import com.ellelia.jtest.standards.rules.builtin.visitors.SuperAndMethodInvocationVisitor;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.VariableReferenceInfo;

import java.util.ArrayList;
import java.util.List;

public final class 
CTLV
extends AbstractParameterizedRule
implements IJtestLogger
{
  
  /**
   * Head-node checker that never filters, always returning TRUE; its job is to fill the shared
   * reference table before any field is examined.
   */
  private static final class TypeChecker implements IJavaNodeChecker
  {

    @Override
    public CheckType.CType check(
        Node node, IXASTNode javanode)
    {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      FieldReferenceVisitor visitor = new FieldReferenceVisitor(tdecl);
      // References are gathered from the outermost type, so uses of a field inside nested or
      // enclosing classes are counted too.
      IXTypeDeclaration topLevel = getTopLevelType(tdecl);
      
      if (topLevel != null)
        topLevel.accept(visitor);
      
      IXSimpleName[] names = visitor.getMatchingFieldReferences();
      IXVariableBinding[] bindings = visitor.getMatchingFieldBindings();
      // Pairs each reference name with its binding, giving the array that FieldNameError searches.
      VariableReferenceInfo[] vinfos = RulesUtil.makeVRI(names, bindings);

      // Stored globally rather than on the node so FieldNameError can read it; each type
      // declaration checked afterwards overwrites it.
      Node.setGlobalAttribute(VARIABLE_REFS, vinfos);
      
      return ICheckerType.TRUE;
    }

    private static IXTypeDeclaration getTopLevelType(IXTypeDeclaration typeDecl)
    {
      IXTypeDeclaration prevNode = null;
      // Climbs enclosing type declarations until none is left, with prevNode one step behind, so
      // it ends on the outermost type, e.g. Outer for Outer.Inner.Deep; since the loop starts at
      // typeDecl itself, a non-null argument never yields null.
      for (IXTypeDeclaration parent = typeDecl; parent != null; prevNode = parent, parent = parent.getEnclosingNode(IXASTNode.TYPE_DECLARATION));

      return prevNode;
    }
  }
  
  private static final class FieldNameChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(
        Node node, IXASTNode javanode)
    {
      IXASTNode astnode = javanode;
 
      // variable declaration fragment
      if (astnode.getNodeType() != IXASTNode.VARIABLE_DECLARATION_FRAGMENT)
        return ICheckerType.DONT_CARE;
 
      IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)astnode;
      IXVariableBinding vb = frag.resolveBinding();
      if (isNullBinding(vb) || !vb.isField())
        return ICheckerType.DONT_CARE;

      int modifier = vb.getModifiers();
      // Passes only fields that are private and neither final nor static; a private static
      // counter, for example, yields DONT_CARE.
      if (!XModifierUtil.isPrivate(modifier) || XModifierUtil.isFinal(modifier) || XModifierUtil.isStatic(modifier))
        return ICheckerType.DONT_CARE;
      
      return ICheckerType.TRUE;
    }
  }
  
  
  private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };
  /**
   * Set from the store in build; holds false until build runs.
   */
  private boolean _ignoreConst = false;
  
  private static final String VARIABLE_REFS = "VARIABLE_REFS";

  /**
   * Store key of the option that, when <b>true</b>, skips fields
   * used only inside a constructor.
   */
  public static final String IGNORE_CONST = 
    "IGNORE_CONST";
  public static final boolean IGNORE_CONST_DEFAULT = true;

  
  public
  CTLV(JtestRuleTemplate template)
  {
    super(template);
  }

  
  @Override
  protected void build(Node head_node)
  {
    // field declaration -> variable declaration fragment
    Node field_decl = new Node(IXASTNode.FIELD_DECLARATION, this, head_node.getFilePath());
    // Node chain is type declaration, then field declaration, then fragment; only the fragment
    // node gets a checker and the error display.
    Node fields = new Node(IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, head_node.getFilePath());
    
    fields.setNodeChecker(new FieldNameChecker());
    fields.setErrorDisplay(new FieldNameError());
    
    head_node.setNodeChecker(new TypeChecker());
    
    head_node.next(field_decl);
    field_decl.next(fields);
    
    // Read once here, so the option value stays fixed for this rule instance.
    _ignoreConst = getBooleanStoreValue(IGNORE_CONST);
  }

  
  @Override
  protected int[] getHeadNodeTypes()
  {
    return TYPE_DECLS;
  }

  /**
   * Non-static inner class so it can read _ignoreConst of the enclosing rule.
   */
  private final class 
  FieldNameError
  implements IJavaErrorDisplay, IJtestLogger
  {

    /**
     * Node attribute key telling getErrors which message to use: METH selects message 1 with the
     * method name, CONST selects message 2.
     */
    private static final String METH_TYPE = "METH_TYPE";
    private static final String METH = "METH";
    private static final String CONST = "CONST";
        
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception
    {
      List<JtestError> errors = new ArrayList<JtestError>();
        
      for (int i = 0; i < javanodes.size(); i++)
      {
        IXVariableDeclarationFragment field = (IXVariableDeclarationFragment)javanodes.get(i);
        IXSimpleName name = field.getName();
        // Null when TypeChecker has not run; the helper's loop then does nothing and the field is
        // not reported.
        VariableReferenceInfo[] vinfos = (VariableReferenceInfo[])Node.getGlobalAttribute(VARIABLE_REFS);
        IXMethodBinding mb = getFieldOnlyOccurInOneMethod(vinfos, name, node);
        // Meaningful only when mb is non-null: every helper path that returns a binding sets this
        // attribute just before, so a value left by a previous field is never used.
        String methType = (String) node.getAttribute(METH_TYPE);
        if (!isNullBinding(mb)) 
        {
          JtestError error;
          if (METH.equals(methType))
            error = new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier(), mb.getName()));
          else
            error = new JtestError(getPosition(name), getErrorMessage(2, name.getIdentifier()));
          errors.add(error);
        }
      }
      
      return toJtestErrorArray(errors);
    }
    
    /**
     * Returns the binding of the one method that holds every reference to the field, or null when
     * the field must not be reported. References are matched by identifier text among field
     * references; any reference outside a method, or one in a second method (compared by binding
     * string), ends the search with null.
     */
    private IXMethodBinding getFieldOnlyOccurInOneMethod(VariableReferenceInfo[] vinfos, IXSimpleName field_name, Node node) 
    {
      boolean writeAccess = false;
      boolean rightHandSide = false;
      IXMethodDeclaration method = null;
      IXMethodBinding mb = null;
      for (int i = 0; vinfos != null && i < vinfos.length; i++) 
      {
        IXSimpleName vn = vinfos[i].getVariableName();
        
        if (vinfos[i].isField() && vn.getIdentifier().equals(field_name.getIdentifier())) 
        {
          if (!RulesUtil.isInMethod(vn))
            return null;
          
          if (XDomUtil.isVariableWriteAccess(vn))
            writeAccess = true;
          
          // Records whether the field's value is ever read as an assignment right-hand side or
          // variable initializer; such a read blocks the void-method case below.
          if (XDomUtil.isAssignmentRHS(vn, false) || XDomUtil.isVariableInitializer(vn, false))
            rightHandSide = true;

          IXMethodDeclaration mdecl = RulesUtil.getMethodDeclaration(vn);
          if (mdecl != null)
          {
            if (isNullBinding(mb)) 
            {
              mb = mdecl.resolveBinding();
              method = mdecl;
            } 
            else if (!mb.toString().equals(mdecl.resolveBinding().toString())) 
              return null;
          }
        }
      }

      // A null binding means no matching reference carried a method declaration.
      if (isNullBinding(mb) || (_ignoreConst && mb.isConstructor())) 
        return null;
      
      
      boolean primitive = field_name.resolveTypeBinding().isPrimitive();
      // A primitive field that is never written is reported at once, without the leaf-method test.
      if (primitive && !writeAccess) 
      {
        if (mb.isConstructor())
          node.setAttribute(METH_TYPE, CONST);
        else
          node.setAttribute(METH_TYPE, METH);
        
        return mb;
      } 
      else if (method == null) 
      {
        warn("CTLV rule, method object is null"); //$NON-NLS-1$
        return null;
      }
      
      // Leaf means the method body calls no methods or super methods, e.g. a void method that only
      // assigns the field and calls nothing.
      boolean voidAndLeaf = XDomUtil.isVoidType(mb.getReturnType()) && isLeafMethod(method);
      // A constructor qualifies whenever it is a leaf, regardless of reads of the field.
      if (mb.isConstructor() && isLeafMethod(method)) {
        node.setAttribute(METH_TYPE, CONST);
        return mb;
      } else if (!rightHandSide && voidAndLeaf) {
        node.setAttribute(METH_TYPE, METH);
        return mb;
      }
      
      return null;
    }
    
    private boolean isLeafMethod(IXMethodDeclaration method) 
    {
      // Collects every method and super invocation in the body; zero of them makes the method a
      // leaf.
      SuperAndMethodInvocationVisitor visitor = new SuperAndMethodInvocationVisitor();
      method.accept(visitor);
      if (visitor.getMatchingMethodInvocations().length == 0)
        return true;
      else
        return false;
    }
  }
}
