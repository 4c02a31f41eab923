package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Flags an integer-typed method parameter that is used as an array subscript when no outermost
 * infix expression in the same method compares it with that array's length.
 */
public class CAI extends AbstractParameterizedRule implements IJtestLogger {

  private static final int[] HEAD_NODES = new int[]{ IXASTNode.METHOD_DECLARATION };

  public static final String IGNORE_PRIVATE = "IGNORE_PRIVATE";

  private static final String LENGTH = "length";

  public static final boolean IGNORE_PRIVATE_DEFAULT = true;

  /**
   * Overwritten in build from the store value IGNORE_PRIVATE, so this initial value only holds
   * until build runs.
   */
  private boolean _ignorePrivate = false;
  
  public CAI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new ArrayIndexChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    
    _ignorePrivate = getBooleanStoreValue(CAI.IGNORE_PRIVATE);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  private static final class ArrayIndexData {
    private final IXSimpleName _name;
    private final IXVariableBinding _indexBinding;
    private final IXVariableBinding _arrayBinding;
    private final int _dimension;
    
    ArrayIndexData(IXSimpleName name, IXVariableBinding indexBinding, 
                   IXVariableBinding arrayBinding, int dimension) {
      _name = name;
      _indexBinding = indexBinding;
      _arrayBinding = arrayBinding;
      _dimension = dimension;
    }
    
    ArrayIndexData(IXVariableBinding indexBinding, 
        IXVariableBinding arrayBinding, int dimension) {
      _name = null;
      _indexBinding = indexBinding;
      _arrayBinding = arrayBinding;
      _dimension = dimension;
    }
    
    /**
     * Only the index binding, array binding and dimension are compared. This lets a length
     * comparison, which has no name, remove a subscript use through removeAll.
     */
    @Override
    public boolean equals(Object object) {
      if (!(object instanceof ArrayIndexData)) {
        return false;
      }
      
      ArrayIndexData aiData = (ArrayIndexData)object;
      // Name data is not examined since array length accesses will
      // not have names
      if (!_indexBinding.equals(aiData._indexBinding)) {
        return false;
      }
      if (!_arrayBinding.equals(aiData._arrayBinding)) {
        return false;
      }
      if (_dimension != aiData._dimension) {
        return false;
      }
      return true;
    }
    
    @Override
    public int hashCode() {
      // Must hash the same fields that equals compares, and not the name, or removeAll and HashSet
      // lookups would miss matches.
      int result = 17;
      // Name data is not examined since array length accesses will
      // not have names
      int hashPart = (_indexBinding == null) ? 0 : _indexBinding.hashCode();
      result = 37 * result + hashPart;
      hashPart = (_arrayBinding == null) ? 0 : _arrayBinding.hashCode();
      result = 37 * result + hashPart;
      result = 37 * result + _dimension;
      return result;
    }
  }
  
  private final class ArrayIndexChecker implements IJavaNodeChecker, IJtestLogger {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {

      IXMethodDeclaration methDecl = (IXMethodDeclaration)javanode;

      // If ignorePrivate is true, private method declarations
      // are not checked.
      if (_ignorePrivate && XModifierUtil.isPrivate(methDecl.getModifiers())) {
        return ICheckerType.FALSE;
      }
      
      // Returns null when there are no parameters and an empty set when none has an integer type;
      // both end the check.
      Set<IXVariableBinding> indexParams = getPossibleIndexParams(methDecl);
      // Get possible index parameters.
      if (indexParams == null || indexParams.isEmpty()) {
        return ICheckerType.FALSE;
      }
      // Find all array index variables that match the index parameters.
      Set<ArrayIndexData> arrayIndexData = getArrayIndexData(methDecl, indexParams);
      if (arrayIndexData == null || arrayIndexData.isEmpty()) {
        return ICheckerType.FALSE;
      }
      // Find array length accesses compared with the index parameters.
      Set<ArrayIndexData> arrayLengthData = getArrayLengthData(methDecl, indexParams);
      // Whatever remains after removing the length matches is reported: one error per index, array
      // and dimension. Repeated uses collapse into the first one added to the set.
      if (arrayLengthData != null && !arrayLengthData.isEmpty()) {
        // Remove matches using the array length to be safe.
        arrayIndexData.removeAll(arrayLengthData);
        if (arrayIndexData.isEmpty()) {
          return ICheckerType.FALSE;
        }
      }
      
      List<JtestError> errors = new ArrayList<JtestError>();
      Iterator<ArrayIndexData> iter = arrayIndexData.iterator();
      while (iter.hasNext()) {
        ArrayIndexData aiData = iter.next();
        // The array and index are passed as message arguments, and the error is placed at the
        // subscript name that was kept.
        JtestError error = new JtestError(getPosition(aiData._name),
            getErrorMessage(1, aiData._arrayBinding.getName(), aiData._indexBinding.getName()));
        errors.add(error);
      }
      
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    /**
     * For a[i][j] this walks ((a[i])[j]) down to a and returns a's binding, so every level reports
     * the same array.
     */
    private IXVariableBinding getArrayBinding(IXExpression expr) {
      // Walk down nested array accesses to find the array.
      IXExpression array = expr;
      while (array != null && array.getNodeType() == IXASTNode.ARRAY_ACCESS) {
        array = ((IXArrayAccess)array).getArray();
      }
      return (array != null) ? RulesUtil.getVariableBinding(array) : null;
    }
    
    private List<ArrayIndexData> getArrayIndexData(IXArrayAccess arrayAccess, 
                                                   Set<IXVariableBinding> indexParams) {
      
      // Find the name of the array.
      IXVariableBinding arrayBind = getArrayBinding(arrayAccess);
      // No name so the array access can't be checked.
      if (isNullBinding(arrayBind)) {
        return null;
      }
      
      // Dimensions are counted back from getDimensions() of the array, so the subscript next to
      // the array always gets that count and a.length clears it. In a[i][j] on a two-dimensional
      // a, j gets dimension 1 and i gets dimension 2; in a[i] alone, i gets dimension 2.
      int depth = 0;
      IXExpression array = arrayAccess;
      while (array != null && array.getNodeType() == IXASTNode.ARRAY_ACCESS) {
        depth++;
        array = ((IXArrayAccess)array).getArray();
      }
      int dimension = arrayBind.getType().getDimensions() - depth + 1;
      array = arrayAccess;
      List<ArrayIndexData> arrayIndexData = new ArrayList<ArrayIndexData>();
      // Loop from the outermost array access to the innermost.
      // Also get the dimension as we traverse.
      while (array != null && array.getNodeType() == IXASTNode.ARRAY_ACCESS) {
        IXArrayAccess outerAccess = (IXArrayAccess)array;
        // Get array access index.
        IXExpression index = outerAccess.getIndex();
        // Get all simple names of the array access index.
        List<IXSimpleName> names = index.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
        Iterator<IXSimpleName> iter = names.iterator();
        while (iter.hasNext()) {
          IXSimpleName name = iter.next();
          IXVariableBinding varBind = RulesUtil.getVariableBinding(name);
          // Check to see if the simple name is a variable name that
          // matches a possible index parameter.
          if (isNullBinding(varBind) || !indexParams.contains(varBind)) {
            continue;
          }
          // Names inside another array access in this subscript belong to that access.
          if (name.getEnclosingNode(new int[]{IXASTNode.ARRAY_ACCESS}) != outerAccess) {
            continue;
          }
          ArrayIndexData aiData = 
            new ArrayIndexData(name, varBind, arrayBind, dimension);
          arrayIndexData.add(aiData);
        }
        // Go on to the next inner array access node.
        array = outerAccess.getArray();
        dimension++;
      }
      return arrayIndexData;
    }
    
    /**
     * Returns null when the method has no array access at all. The caller treats null and empty
     * the same way.
     */
    private Set<ArrayIndexData> getArrayIndexData(IXMethodDeclaration methDecl, 
        Set<IXVariableBinding> indexParams) {
      
      // Find array access nodes.
      List<IXArrayAccess> arrayAccesses = 
        methDecl.findNodes(new int[]{IXASTNode.ARRAY_ACCESS});
      if (arrayAccesses.isEmpty()) {
        return null;
      }
      // Find array access nodes and get variables that match
      // possible index parameters.
      Set<ArrayIndexData> arrayIndexData = new HashSet<ArrayIndexData>();
      Iterator<IXArrayAccess> iter = arrayAccesses.iterator();
      while (iter.hasNext()) {
        IXArrayAccess arrayAccess = iter.next();
        // Check enclosing nodes to make sure that this
        // array access node is not the array of another
        // array access node, as a[i] is in a[i][j].
        IXArrayAccess parentAccess =
                arrayAccess.getEnclosingNode(new int[]{IXASTNode.ARRAY_ACCESS});
        // Inner accesses are already covered by the loop over the outermost one. Processing them
        // again would count a different dimension for the same subscript.
        if (parentAccess != null && parentAccess.getArray() == arrayAccess) {
          continue;
        }
        List<ArrayIndexData> nestedIndexData = 
            getArrayIndexData(arrayAccess, indexParams);
        if (nestedIndexData != null && !nestedIndexData.isEmpty()) {
          arrayIndexData.addAll(nestedIndexData);
        }
      }
      return arrayIndexData;
    }
    
    private Set<ArrayIndexData> getArrayLengthData(IXMethodDeclaration methDecl, 
                                                   Set<IXVariableBinding> indexParams) {
      
      Set<ArrayIndexData> arrayLengthData = new HashSet<ArrayIndexData>();
      // Find all infix expression nodes.
      List<IXInfixExpression> infixExprs = 
        methDecl.findNodes(new int[]{IXASTNode.INFIX_EXPRESSION});
      Iterator<IXInfixExpression> iter = infixExprs.iterator();
      while (iter.hasNext()) {
        IXInfixExpression infixExpr = iter.next();
        // Check enclosing nodes to make sure this infix expression is not
        // a nested expression.
        IXInfixExpression parentInfix =
          infixExpr.getEnclosingNode(new int[]{IXASTNode.INFIX_EXPRESSION});
        // Only outermost infix expressions are used, so in i < a.length && j < n every index and
        // length anywhere in the whole condition is paired together.
        if (parentInfix != null) {
          continue;
        }
        // Array length expressions within the infix expression.
        List<IXExpression> arrayLengths = new ArrayList<IXExpression>();
        // Index parameters used within the infix expression.
        List<IXVariableBinding> indices = new ArrayList<IXVariableBinding>();
        List<IXQualifiedName> qualNames = 
          infixExpr.findNodes(new int[]{IXASTNode.QUALIFIED_NAME});
        Iterator<IXQualifiedName> qualIter = qualNames.iterator();
        while (qualIter.hasNext()) {
          IXQualifiedName qualName = qualIter.next();
          if (isArrayLength(qualName)) {
            arrayLengths.add(qualName);
          }
        }
        List<IXSimpleName> simpNames = 
          infixExpr.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
        Iterator<IXSimpleName> simpIter = simpNames.iterator();
        while (simpIter.hasNext()) {
          IXSimpleName simpName = simpIter.next();
          IXVariableBinding varBind = RulesUtil.getVariableBinding(simpName);
          if (isNullBinding(varBind)) {
            continue;
          }
          // Store the possible index parameter within the expression.
          if (indexParams.contains(varBind)) {
            // An index parameter is never also tested as a length alias.
            indices.add(varBind);
            continue;
          }
          // Check to see if the variable is initialized with an array length.
          IXVariableDeclaration varDecl = null;
          // A declaration that cannot be resolved is logged, and the name is then skipped like an
          // uninitialized one.
          try {
            varDecl = varBind.getVariableDeclaration();
          } catch (ParseException e) {
            debug(e);
          } catch (BigFileException e) {
            debug(e);
          }
          if (varDecl == null) {
            continue;
          }
          IXExpression init = varDecl.getInitializer();
          if (init == null) {
            continue;
          }
          init = RulesUtil.findExpression(init);
          // This covers a local such as n = a.length that is later compared with an index.
          if (isArrayLength(init)) {
            arrayLengths.add(init);
          }
        }
        // Add to the set of results.
        Set<ArrayIndexData> nestedLengthData = getArrayLengthData(arrayLengths, indices);
        // No pairs are produced when the expression has no index or no length.
        if (nestedLengthData == null || nestedLengthData.isEmpty()) {
          continue;
        }
        arrayLengthData.addAll(nestedLengthData);
      }
      return arrayLengthData;
    }
    
    /**
     * Builds the cross product: every length in the expression is paired with every index found
     * there. With two lengths and two indices this gives four entries.
     */
    private Set<ArrayIndexData> getArrayLengthData(
                    List<IXExpression> arrayLengths, List<IXVariableBinding> indices)  {
      
      Set<ArrayIndexData> arrayLengthData = new HashSet<ArrayIndexData>();
      Iterator<IXExpression> iter = arrayLengths.iterator();
      while (iter.hasNext()) {
        // Safe to cast because only expressions that passed isArrayLength, which requires a
        // qualified name, are in this list.
        IXQualifiedName qualName = (IXQualifiedName)iter.next();
        IXExpression array = qualName.getQualifier();
        IXVariableBinding arrayBind = getArrayBinding(array);
        if (isNullBinding(arrayBind)) {
          continue;
        }
        IXTypeBinding typeBind = arrayBind.getType();
        // This uses the declared dimension count of the variable, not the depth of the qualifier.
        // Both a.length and a[x].length on int[][] a give 2.
        int dimension = typeBind.getDimensions();
        Iterator<IXVariableBinding> indexIter = indices.iterator();
        while (indexIter.hasNext()) {
          IXVariableBinding varBind = indexIter.next();
          ArrayIndexData aiData = 
            new ArrayIndexData(varBind, arrayBind, dimension);
          arrayLengthData.add(aiData);
        }
      }
      return arrayLengthData;
    }
    
    private Set<IXVariableBinding> getPossibleIndexParams(IXMethodDeclaration methDecl) {
      
      List<IXSingleVariableDeclaration> params = methDecl.parameters();
      if (params.isEmpty()) {
        return null;
      }
      Set<IXVariableBinding> indexParams = new HashSet<IXVariableBinding>();
      Iterator<IXSingleVariableDeclaration> iter = params.iterator();
      while (iter.hasNext()) {
        IXSingleVariableDeclaration singVarDecl = iter.next();
        IXVariableBinding varBind = singVarDecl.resolveBinding();
        if (isNullBinding(varBind)) {
          continue;
        }
        IXTypeBinding typeBind = varBind.getType();
        // Verify that this method has an integer type parameter,
        // ORed with byte(s), short(s), integer(s), long(s).
        if (!(typeBind.isPrimitiveOrWrapperByte() || 
              typeBind.isPrimitiveOrWrapperShort() ||
              typeBind.isPrimitiveOrWrapperInteger() || 
              typeBind.isPrimitiveOrWrapperLong())) {
          continue;
        }
        indexParams.add(varBind);
      }
      return indexParams;
    }

    /**
     * Check to see if this is an expression that accesses an array
     * length.
     * @param expr expression to be checked
     * @return {@code true} if this expression accesses an array length,
     * {@code false} if otherwise.
     */
    private boolean isArrayLength(IXExpression expr) {
      // Only qualified names such as a.length qualify. The name must be exactly "length" and the
      // qualifier must resolve to an array type, which excludes a field called length on an
      // object.
      if (expr.getNodeType() != IXASTNode.QUALIFIED_NAME) {
        return false;
      }
      IXQualifiedName qualName = (IXQualifiedName)expr;
      String sName = qualName.getName().getIdentifier();
      if (!LENGTH.equals(sName)) {
        return false;
      }
      IXExpression qualifier = qualName.getQualifier();
      IXTypeBinding typeBind = qualifier.resolveTypeBinding();
      if (isNullBinding(typeBind) || !typeBind.isArray()) {
        return false;
      }
      return true;
    }
  }
}
