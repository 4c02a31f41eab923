package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RRSC -- Use <code>readResolve()</code> for Singleton Classes
 * <p/>
 * If you have a singleton class, use <code>readResolve</code> to ensure that a singleton is
 * still a singleton when serialized.
 */
public class RRSC extends AbstractParameterizedRule implements IJtestLogger {

  private static final String READ_RESOLVE = "readResolve";
  

  private static final String SERIALIZABLE = "java.io.Serializable";

 
  public static final String CHECK_PUBLIC = "CHECK_PUBLIC";
  public static final String CHECK_PROTECTED = "CHECK_PROTECTED";
  public static final String CHECK_PACKAGE_PRIVATE = "CHECK_PACKAGE_PRIVATE";
  public static final String CHECK_PRIVATE = "CHECK_PRIVATE";

  /**
   * With these defaults only private constructors are allowed. A class with any public, protected
   * or package-private constructor is not treated as a singleton unless that option is enabled.
   */
  public static final boolean DEFAULT_CHECK_PUBLIC = false;
  public static final boolean DEFAULT_CHECK_PROTECTED = false;
  public static final boolean DEFAULT_CHECK_PACKAGE_PRIVATE = false;
  public static final boolean DEFAULT_CHECK_PRIVATE = true;

  
  /**
   * Inner, non-static class so it can read the rule's option store. The four options are read
   * once, when build creates the checker.
   */
  private class ReadResolveChecker implements IJavaNodeChecker, IJtestLogger {

    private final boolean _checkPublic;
    private final boolean _checkProtected;
    private final boolean _checkPackagePrivate;
    private final boolean _checkPrivate;

    ReadResolveChecker() {
      _checkPublic = getBooleanStoreValue(CHECK_PUBLIC);
      _checkProtected = getBooleanStoreValue(CHECK_PROTECTED);
      _checkPackagePrivate = getBooleanStoreValue(CHECK_PACKAGE_PRIVATE);
      _checkPrivate = getBooleanStoreValue(CHECK_PRIVATE);
    }

    /**
     * Check the type and find any errors.
     */
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXTypeDeclaration typeDecl = (IXTypeDeclaration) javanode;
      IXTypeBinding typeBinding = typeDecl.resolveBinding();
      // Types that cannot be resolved are skipped and nothing is reported.
      if (isNullBinding(typeBinding)) {
        return FALSE;
      }

      // Class must implement Serializable
      List<IXTypeBinding> hier = typeBinding.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
      if (!typeBinding.isHierarchyContain(hier, SERIALIZABLE)) {
        return FALSE;
      }

      // Constructors should not be invalid.
      if (!hasValidConstructors(typeBinding)) {
        return FALSE;
      }

      // Field types and instance creations are matched against this name by exact string equality.
      String tName = typeBinding.getQualifiedName();

      // Get the singleton fields in this type.
      List<IXVariableDeclarationFragment> fields = getSingletonFields(typeDecl, tName);

      // Constructor calls must be in the form of a variable assignment.
      Map<String, IXClassInstanceCreation> instances = getInstances(typeDecl, tName, fields);

      // A null map means some creation of this type is not stored into a singleton field, or one
      // field is assigned twice. Then the class is not a singleton and nothing is reported.
      if (instances == null || instances.size() > fields.size()) {
        return FALSE;
      }

      // A class with no static field of its own type gets no errors, because errors are collected
      // per field.
      List<JtestError> errors = checkReadResolve(typeDecl, fields, instances);

      if (!errors.isEmpty()) {
        // The attribute is set only when there are errors.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }

      return FALSE;
    }

    private void checkMethods(IXTypeDeclaration typeDecl,
      IXVariableDeclarationFragment fieldFragment,
      List<IXMethodDeclaration> methods,
      List<JtestError> errors) {

      List<IXMethodDeclaration> wrongRets = new ArrayList<IXMethodDeclaration>();
      List<IXMethodDeclaration> wrongSigs = new ArrayList<IXMethodDeclaration>();
      // These codes must stay equal to the literals hasCorrectSignature returns.
      final int CORRECT   = 0;
      final int WRONG_RET = 1;
      final int WRONG_SIG = 2;

      for (Iterator<IXMethodDeclaration> iter = methods.iterator(); iter.hasNext();) {
        IXMethodDeclaration method = iter.next();
        String methodName = method.getName().getIdentifier();
        if (!READ_RESOLVE.equals(methodName)) {
          continue;
        }

        // If the field cannot be resolved, every candidate is skipped. The field is then reported
        // as having no readResolve at all.
        IXVariableBinding fieldBinding = fieldFragment.resolveBinding();
        if (isNullBinding(fieldBinding)) {
          continue;
        }

        // One correct readResolve for this field ends the search with no error, even if other
        // candidates are wrong.
        switch (hasCorrectSignature(fieldBinding, method)) {
        case CORRECT:
          return;
        case WRONG_RET:
          wrongRets.add(method);
          break;
        case WRONG_SIG:
          wrongSigs.add(method);
          break;
        }
      }

      // At most one error per field. A wrong return value outranks a wrong signature, and among
      // several candidates only the first is reported. Message 1 (none found) points at the type
      // name; messages 2 and 3 point at the method name.
      IXSimpleName typeName = typeDecl.getName();
      if (wrongRets.isEmpty()) {
        if (wrongSigs.isEmpty()) {
          errors.add(new JtestError(getPosition(typeName), getErrorMessage(1, typeName.getIdentifier())));
        } else {
          IXMethodDeclaration method = wrongSigs.get(0);
          errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(3, typeName.getIdentifier())));
        }
      } else {
        IXMethodDeclaration method = wrongRets.get(0);
        errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(2, typeName.getIdentifier())));
      }
    }

    private List<JtestError> checkReadResolve(IXTypeDeclaration typeDecl, List<IXVariableDeclarationFragment> fields, Map<String, IXClassInstanceCreation> instances) {
      List<JtestError> errors = new ArrayList<JtestError>();

      List<IXMethodDeclaration> localMethods = getLocalMethods(typeDecl);

      for (Iterator<IXVariableDeclarationFragment> iter = fields.iterator(); iter.hasNext();) {
        IXVariableDeclarationFragment fieldFragment = iter.next();

        // A fresh copy per field, so methods from one field's anonymous class body are never
        // considered for another field.
        List<IXMethodDeclaration> methods = new ArrayList<IXMethodDeclaration>();
        methods.addAll(localMethods);

        String fName = fieldFragment.getName().getIdentifier();
        // Null when this field is never instantiated in the type; then only the type's own methods
        // are candidates.
        IXClassInstanceCreation creation = instances.get(fName);
        if (creation != null) {
          IXAnonymousClassDeclaration anonDecl = creation.getAnonymousClassDeclaration();
          if (anonDecl != null) {
            // method declarations of the anonymous class
            methods.addAll(anonDecl.<IXMethodDeclaration>findNodes(new int[] { IXASTNode.METHOD_DECLARATION }));
          }
        }

        checkMethods(typeDecl, fieldFragment, methods, errors);
      }

      return errors;
    }

    /**
     * Returns the singleton field a creation is stored into, or null. An assignment with a simple
     * name on the left wins; any other left side falls through to the enclosing declaration
     * fragment.
     */
    private String getEnclFieldName(IXASTNode astNode, List<IXVariableDeclarationFragment> fields) {
      String fName = null;
      List<String> fieldNames = new ArrayList<String>();
      for (Iterator<IXVariableDeclarationFragment> iter = fields.iterator(); iter.hasNext();) {
        IXVariableDeclarationFragment fieldFragment = iter.next();
        fieldNames.add(fieldFragment.getName().getIdentifier());
      }

      // enclosing assignment
      IXAssignment assignment = astNode.getEnclosingNode(new int[] {IXASTNode.ASSIGNMENT});
      if (assignment != null) {
        IXExpression expression = assignment.getLeftHandSide();
        // simple name on the left hand side
        if (expression.getNodeType() == IXASTNode.SIMPLE_NAME) {
          fName = ((IXSimpleName) expression).getIdentifier();
        }
      }

      if (fName == null) {
        // enclosing variable declaration fragment
        IXVariableDeclarationFragment fieldFragment = astNode.getEnclosingNode(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
        if (fieldFragment != null) {
          fName = fieldFragment.getName().getIdentifier();
        }
      }

      // A name outside the singleton fields, or a null name, ends as null.
      if (!fieldNames.contains(fName)) {
        fName = null;
      }

      return fName;
    }

    /**
     * Only creations whose resolved type name equals tName count; unresolved ones are skipped.
     */
    private Map<String, IXClassInstanceCreation> getInstances(IXTypeDeclaration typeDecl, String tName, List<IXVariableDeclarationFragment> fields) {
      Map<String, IXClassInstanceCreation> instances = new HashMap<String, IXClassInstanceCreation>();
      // class instance creations
      List<IXClassInstanceCreation> creations = typeDecl.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION });
      for (Iterator<IXClassInstanceCreation> iter = creations.iterator(); iter.hasNext();) {
        IXClassInstanceCreation creation = iter.next();
        IXTypeBinding typeBinding = creation.resolveTypeBinding();
        if (isNullBinding(typeBinding)) {
          continue;
        }

        String qualifiedName = typeBinding.getQualifiedName();
        if (!qualifiedName.equals(tName)) {
          continue;
        }

        String fName = getEnclFieldName(creation, fields);
        // Example: INSTANCE = new X() at its declaration and again inside a method maps INSTANCE
        // twice, so the whole result becomes null.
        if (fName == null || instances.containsKey(fName)) {
          instances = null;
          break;
        }
        instances.put(fName, creation);
      }
      return instances;
    }

    /**
     * Returns only readResolve methods whose declaration is available. A failure fetching a
     * declaration is logged and that binding is skipped. An unresolved type gives an empty list.
     */
    private List<IXMethodDeclaration> getLocalMethods(IXTypeDeclaration typeDecl) {
      List<IXMethodDeclaration> localMethods = new ArrayList<IXMethodDeclaration>();
      IXTypeBinding typeBinding = typeDecl.resolveBinding();
      if (isNullBinding(typeBinding)) {
        return localMethods;
      }

      List<IXMethodBinding> methodBindings = typeBinding.findMethods(READ_RESOLVE, true);
      for (Iterator<IXMethodBinding> iter = methodBindings.iterator(); iter.hasNext();) {
        IXMethodBinding methodBinding = iter.next();
        try {
          IXMethodDeclaration declaration = methodBinding.getMethodDeclaration();
          if (declaration != null) {
            localMethods.add(declaration);
          }
        } catch (Exception e) { debug(e); }
      }
      return localMethods;
    }

    /**
     * Each fragment is checked on its own, so static X a, b; yields two fields. Instance fields
     * and unresolved fragments are ignored.
     */
    private List<IXVariableDeclarationFragment> getSingletonFields(IXTypeDeclaration typeDecl, String tName) {
      List<IXVariableDeclarationFragment> singletonFields = new ArrayList<IXVariableDeclarationFragment>();
      IXFieldDeclaration[] fieldDecls = typeDecl.getFields();
      for (int i = 0; i < fieldDecls.length; i++) {
        IXFieldDeclaration fieldDecl = fieldDecls[i];
        int mods = fieldDecl.getModifiers();
        if (!XModifierUtil.isStatic(mods)) {
          continue;
        }
        List<IXVariableDeclarationFragment> fragments = fieldDecl.fragments();
        for (Iterator<IXVariableDeclarationFragment> iter = fragments.iterator(); iter.hasNext();) {
          IXVariableDeclarationFragment fieldFragment = iter.next();
          IXVariableBinding fieldBinding = fieldFragment.resolveBinding();
          if (isNullBinding(fieldBinding)) {
            continue;
          }
          String fieldTypeName = fieldBinding.getType().getQualifiedName();
          if (fieldTypeName.equals(tName)) {
            singletonFields.add(fieldFragment);
          }
        }
      }
      return singletonFields;
    }

    /**
     * Returns 0 (correct), 1 (wrong return value) or 2 (wrong signature). Parameters, or a
     * resolved return type other than java.lang.Object, give 2. An unresolved return type is not
     * held against the method.
     */
    private int hasCorrectSignature(IXVariableBinding fieldBinding, IXMethodDeclaration method) {
      if (!method.parameters().isEmpty()) {
        return 2;
      }

      IXType returnType = method.getReturnType2();
      IXTypeBinding returnBinding = returnType.resolveBinding();
      if (!isNullBinding(returnBinding)) {
        String returnTypeName = returnBinding.getQualifiedName();
        if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(returnTypeName)) {
          return 2;
        }
      }

      // return statements
      List<IXReturnStatement> returns = method.findNodes(new int[] {IXASTNode.RETURN_STATEMENT});
      // Every return must yield a name of the field's type; any other expression gives 1. Returns
      // with no expression or an unresolved name are skipped, so a method with none left counts as
      // correct.
      for (Iterator<IXReturnStatement> iter = returns.iterator(); iter.hasNext();) {
        IXReturnStatement returnStmt = iter.next();
        IXExpression expression = RulesUtil.findExpression(returnStmt.getExpression());
        if (expression == null) {
          continue;
        } else if (!(expression instanceof IXName)) {
          return 1;
        }

        IXBinding binding = ((IXName) expression).resolveBinding();
        if (isNullBinding(binding)) {
          continue;
        }

        IXVariableBinding returnTypeBinding = (IXVariableBinding) binding;

        if (!returnTypeBinding.getType().isEqualTo(fieldBinding.getType())) {
          return 1;
        } else if (!returnTypeBinding.getName().equals(fieldBinding.getName())) {
          return returnTypeBinding.isEqualTo(fieldBinding) ? 0 : 1;
        }
      }
      return 0;
    }

    /**
     * A constructor fails when the option for its access level is off. With the defaults, one
     * public constructor makes this false. A type with no constructor bindings passes.
     */
    private boolean hasValidConstructors(IXTypeBinding typeBinding) {
      IXMethodBinding[] methodBindings = typeBinding.getDeclaredMethods();
      for (int i = 0; i < methodBindings.length; i++) {
        IXMethodBinding methodBinding = methodBindings[i];
        if (!methodBinding.isConstructor()) {
          continue;
        }//if,constructor method
        
        int mods = methodBinding.getModifiers();
        if (  (!_checkPublic && XModifierUtil.isPublic(mods)) ||
              (!_checkProtected && XModifierUtil.isProtected(mods)) ||
              (!_checkPackagePrivate && XModifierUtil.isPackagePrivate(mods)) ||
              (!_checkPrivate && XModifierUtil.isPrivate(mods))
           )
          return false;
      }//for,bindings
      
      return true;
    }//hasValidConstructors

  }//class,ReadResolveChecker

  public RRSC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }//RRSC

  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new ReadResolveChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }//build

  protected int[] getHeadNodeTypes() {
    // type declarations
    return new int[] { IXASTNode.TYPE_DECLARATION };
  }//getHeadNodeTypes

}//RRSC
