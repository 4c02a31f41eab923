/*
 * Reports private static non-final fields that constructors or instance initializers assign and
 * that are used only from non-static code. FieldChecker runs once per type declaration. It first
 * gathers such fields from assignments in constructor bodies and non-static initializers, and
 * returns FALSE if it finds none. findFieldAccess then sorts every field-name use in the type into
 * a static or a non-static set by binding. A field is listed when its binding is in the non-static
 * set and absent from the static set. check stores that list as the "ERRORS" attribute, and
 * FieldError turns it into one error per field.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PB-ISF, reports private static non-final fields that are assigned in
 * constructors or instance initializers and accessed only from non-static code.
 */
public final class ISF extends JavaRule {

   /**
    * The checker is handed whole type declarations, so check casts its node to IXTypeDeclaration.
    */
   private static final int[] TYPE_DECLS = {IXASTNode.TYPE_DECLARATION};

   public ISF(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setNodeChecker(new FieldChecker());
      head_node.setErrorDisplay(new FieldError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return TYPE_DECLS;
   }

   private final class FieldError implements IJavaErrorDisplay {
      /**
       * Reads the list that check stored. A missing attribute gives an empty list and no errors.
       * Each entry is cast to IXSimpleName because check stores field declaration names.
       */
      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) {
         @SuppressWarnings("unchecked")
         List<IXASTNode> errorFields = (List<IXASTNode>)node.getAttribute("ERRORS");
         if (errorFields == null) {
           errorFields = new ArrayList<IXASTNode>();
         }
         final List<JtestError> jtestErrors = new ArrayList<JtestError>();
         for (final Iterator<IXASTNode> it = errorFields.iterator(); it.hasNext();) {
            final IXASTNode n = it.next();
            // Message slot 1 is the field's identifier, and the error sits at its declaration
            // name.
            final String errorMessage = getErrorMessage(1, ((IXSimpleName)n).getIdentifier());
            jtestErrors.add(new JtestError(getPosition(n), errorMessage));
         }
         return toJtestErrorArray(jtestErrors);
      }
   }

   static final class FieldChecker implements IJavaNodeChecker {

      private FieldChecker(){}
      
      /**
       * Node-type filter passed to findSubNodes so that only assignment nodes are collected.
       */
      private static final int[] ASSIGNMENT_TYPE = {
        IXASTNode.ASSIGNMENT
      };

      public CheckType.CType check(Node node, IXASTNode javanode) {
        IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javanode;

        // find the assigned static fields in instance initializers and
        // constructors
        Set<IXSimpleName> staticNonFinalFields = new HashSet<IXSimpleName>();
        List<IXBodyDeclaration> bodyDeclarations = typeDeclaration.bodyDeclarations();
        for (IXBodyDeclaration bodyDeclaration : bodyDeclarations) {
          if (bodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION) {
            IXMethodDeclaration method = (IXMethodDeclaration)bodyDeclaration;
            // Only constructors seed the set; assignments in ordinary methods are ignored here.
            if (method.isConstructor()) {
              IXBlock body = method.getBody();
              if (body != null) {
                staticNonFinalFields.addAll(findAssignedStaticField(body));
              }
            }
          } else if (bodyDeclaration.getNodeType() == IXASTNode.INITIALIZER) {
            // skip static initializers
            IXInitializer initializer = (IXInitializer)bodyDeclaration;
            // Static initializers are excluded because assigning a static field there is the
            // expected place.
            if (!initializer.isStaticInitializer()) {
              staticNonFinalFields.addAll(findAssignedStaticField(initializer));
            }
          }
        }
        
        // Without candidate fields, the full access walk below is skipped.
        if (staticNonFinalFields.isEmpty()) {
          return ICheckerType.FALSE;
        }
        
        // find the field access in static contents & nonstatic contents - method, static init and initializers
        Set<IXBinding> staticAccess = new HashSet<IXBinding>();
        Set<IXBinding> nonStaticAccess = new HashSet<IXBinding>();
        // Constructors are non-static method declarations. A field that is only assigned in a
        // constructor therefore already shows up in nonStaticAccess.
        findFieldAccess(javanode, staticAccess, nonStaticAccess);

        // only report error when field is accessed in nonstatic contents
        // and never accessed in static contents
        List<IXSimpleName> errorFields = new ArrayList<IXSimpleName>();
        Iterator<IXSimpleName> staticFieldIter = staticNonFinalFields.iterator();
        while (staticFieldIter.hasNext()) {
          IXSimpleName fieldName = staticFieldIter.next(); 
          IXBinding staticFieldBinding = fieldName.resolveBinding();
          // For example, a field set in the constructor and read only in an instance method is
          // reported, but one also read in a static method is not. The match relies on the
          // declaration name's binding equaling the bindings collected from its uses.
          if (!staticAccess.contains(staticFieldBinding) && nonStaticAccess.contains(staticFieldBinding)) {
            errorFields.add(fieldName);
          }
        }
        
        if (errorFields.isEmpty()) {
          return ICheckerType.FALSE;
        } else {
          node.setAttribute("ERRORS", errorFields);
          return ICheckerType.TRUE;
        }
      }

      /**
       * A first pass sorts methods and initializers by their static modifier. Because the visits
       * return true, members of nested and local types inside the declaration are sorted as well.
       */
      private void findFieldAccess(IXASTNode javanode, final Set<IXBinding> staticAccess, final Set<IXBinding> nonStaticAccess) {
        final List<IXBodyDeclaration> staticContents = new ArrayList<IXBodyDeclaration>();
        final List<IXBodyDeclaration> nonStaticContents = new ArrayList<IXBodyDeclaration>();
        
        // separate static contents and non static contents
        javanode.accept(new XASTVisitor() {
          @Override
          public boolean visit(IXInitializer initializer) {
            if (XModifierUtil.isStatic(initializer.getModifiers())) {
              staticContents.add(initializer);
            } else {
              nonStaticContents.add(initializer);
            }
            return true;
          }
          
          @Override
          public boolean visit(IXMethodDeclaration method) {
            if (XModifierUtil.isStatic(method.getModifiers())) {
              staticContents.add(method);
            } else {
              nonStaticContents.add(method);
            }
            return true;
          }
        });
        
        {
          // Fixed flag captured by the visitor; it selects the set for unqualified names in static
          // members.
          final boolean isStaticContent = true;
          // find the field access in static contents
          XASTVisitor staticVisitor = new XASTVisitor() {
            @Override
            public boolean visit(IXSimpleName name) {
              if (name.isField()) {
                IXBinding name_b = name.resolveBinding();
                if (!isNullBinding(name_b)) {
                  IXASTNode parent = name.getRidOfParenthesizedExpressionParent();
                  // For a name qualified by another, the qualifier's binding kind decides the set;
                  // an unresolved qualifier records nothing.
                  if (parent.getNodeType() == IXASTNode.QUALIFIED_NAME && ((IXQualifiedName)parent).getQualifier() != name) {
                    IXQualifiedName parentName = (IXQualifiedName)parent;
                    IXName qualifier = parentName.getQualifier();

                    IXBinding b = qualifier.resolveBinding();
                    if (!isNullBinding(b)) {
                      if (b.getKind() == IXBinding.TYPE) {
                        staticAccess.add(name_b);
                      } else {
                        nonStaticAccess.add(name_b);
                      }
                    }
                  } else if (parent.getNodeType() == IXASTNode.FIELD_ACCESS) {
                    // instance.staticField
                    nonStaticAccess.add(name_b);
                  } else if (isStaticContent) {
                    // An unqualified field name inside a static method or static initializer
                    // counts as static access.
                    staticAccess.add(name_b);
                  } else {
                    nonStaticAccess.add(name_b);
                  }
                }
              }
              return true;
            }
          };
          
          Iterator<IXBodyDeclaration> iter = staticContents.iterator();
          while (iter.hasNext()) {
            IXBodyDeclaration content = iter.next();
            content.accept(staticVisitor);
          }
        }

        {
          // Same visitor logic as above; only this flag differs, so unqualified names land in
          // nonStaticAccess.
          final boolean isStaticContent = false;
          // find the field access in nonstatic contents
          XASTVisitor nonStaticVisitor = new XASTVisitor() {
            @Override
            public boolean visit(IXSimpleName name) {
              if (name.isField()) {
                IXBinding name_b = name.resolveBinding();
                if (!isNullBinding(name_b)) {
                  IXASTNode parent = name.getRidOfParenthesizedExpressionParent();
                  // name qualified by another
                  if (parent.getNodeType() == IXASTNode.QUALIFIED_NAME && ((IXQualifiedName)parent).getQualifier() != name) {
                    IXQualifiedName parentName = (IXQualifiedName)parent;
                    IXName qualifier = parentName.getQualifier();

                    IXBinding b = qualifier.resolveBinding();
                    if (!isNullBinding(b)) {
                      if (b.getKind() == IXBinding.TYPE) {
                        staticAccess.add(name_b);
                      } else {
                        nonStaticAccess.add(name_b);
                      }
                    }
                  } else if (parent.getNodeType() == IXASTNode.FIELD_ACCESS) {
                    // instance.staticField
                    nonStaticAccess.add(name_b);
                  } else if (isStaticContent) {
                    staticAccess.add(name_b);
                  } else {
                    nonStaticAccess.add(name_b);
                  }
                }
              }
              return true;
            }
          };
          
          // Constructors, instance methods and instance initializers are all walked here.
          Iterator<IXBodyDeclaration> iter = nonStaticContents.iterator();
          while (iter.hasNext()) {
            IXBodyDeclaration content = iter.next();
            content.accept(nonStaticVisitor);
          }
        }
      }

      /**
       * find the set of assigned static non-final private fields
       */
      private static Set<IXSimpleName> findAssignedStaticField(IXASTNode startNode) {
        // findSubNodes also returns assignments nested deeper in the body, and each one is
        // examined.
        List<IXAssignment> assignments = startNode.findSubNodes(ASSIGNMENT_TYPE);
        Set<IXSimpleName> assignedStaticFields = new HashSet<IXSimpleName>();
        for (Iterator<IXAssignment> iter = assignments.iterator(); iter.hasNext();) {
          IXAssignment assignment = iter.next();
          IXExpression lhs = assignment.getLeftHandSide().getRidOfParenthesizedExpression();

          // only consider assigned static private nonfinal field
          if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
            IXSimpleName name = (IXSimpleName)lhs;
            if (name.isField()) {
              int modifier = name.resolveBinding().getModifiers();
              // All three tests must hold: static, not final, and private.
              if (XModifierUtil.isStatic(modifier) && !XModifierUtil.isFinal(modifier) && XModifierUtil.isPrivate(modifier)) {
                IXVariableDeclaration varDeclaration = null;
                try {
                  varDeclaration = ((IXVariableBinding)name.resolveBinding()).getVariableDeclaration();
                } catch (ParseException | BigFileException e) {
                  // A parse failure is logged at debug level and the field is skipped.
                  StaticLogger.debug(e);
                }
                if (varDeclaration != null) {
                  assignedStaticFields.add(varDeclaration.getName());
                }
              }
            }
          }
        }
        return assignedStaticFields;
      }
      
   }
}
