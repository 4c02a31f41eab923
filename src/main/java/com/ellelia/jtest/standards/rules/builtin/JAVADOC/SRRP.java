/*
 * Reports annotation type declarations that carry @Documented but have no
 * @Retention(RetentionPolicy.RUNTIME). The head node types limit checking to annotation type
 * declarations. RetentionChecker first scans the declaration's modifiers for a resolved
 * @Documented and stores it under the ANNOT attribute. It then calls hasCorrectRetention, which
 * looks for a @Retention whose value resolves to the RUNTIME constant of RetentionPolicy. When the
 * checker returns TRUE, RetentionError reads ANNOT and places one error on that @Documented
 * annotation.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

public class SRRP extends JavaRule {
  
  /**
   * Static nested class with no outer instance, so its helper hasCorrectRetention can also be
   * static.
   */
  private static final class RetentionChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node node, IXASTNode astnode) {
      
      // The cast assumes every head node type in ANNOT_DECLS yields an IXBodyDeclaration.
      IXBodyDeclaration bdecl = (IXBodyDeclaration)astnode;
      List<IXExtendedModifier> mods = bdecl.modifiers();
      boolean hasDocumented = false;
      
      // If @Documented appears more than once, the last one is stored under ANNOT and the error is
      // reported there.
      for (Iterator<IXExtendedModifier> iterator = mods.iterator(); iterator.hasNext();) {
        IXExtendedModifier currElem = iterator.next();
        if (currElem instanceof IXAnnotation) {
          IXAnnotation annot = (IXAnnotation)currElem;
          IXTypeBinding tbind = annot.resolveTypeBinding();
          // Annotations whose type binding isNullBinding rejects are ignored, so an unresolved
          // @Documented is not seen.
          if (!isNullBinding(tbind)) {
            // Matching on the binding's qualified name finds the annotation whether the source
            // writes it imported or fully qualified.
            if (DOCUMENTED.equals(tbind.getQualifiedName())) {
              hasDocumented = true;
              node.setAttribute(ANNOT, annot);
            }
          } 
        }
      }

      // Without @Documented the declaration is never reported, whatever its retention.
      if (!hasDocumented) {
        return ICheckerType.FALSE; 
      }

      // TRUE is reached only when hasDocumented is set, so ANNOT is always present for the error
      // display.
      if(!hasCorrectRetention(bdecl)) {
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    private static boolean hasCorrectRetention(IXBodyDeclaration bdecl) {
      boolean foundRetentionPolicy = false;
      List mods = bdecl.modifiers();
      for (Iterator iterator = mods.iterator(); iterator.hasNext();) {
        IXExtendedModifier currElem = (IXExtendedModifier) iterator.next();
        if (currElem instanceof IXAnnotation) {
          IXAnnotation annot = (IXAnnotation)currElem;
          IXTypeBinding tbind = annot.resolveTypeBinding();
          if (!isNullBinding(tbind)) {
            if (RETENTION.equals(tbind.getQualifiedName())) {
               // bind stays null for a marker @Retention or for a value that is not a name, and
               // the null test below then returns false.
               IXBinding bind = null;
               if( annot instanceof IXSingleMemberAnnotation) {
                  IXSingleMemberAnnotation single = (IXSingleMemberAnnotation)annot;
                  IXExpression value = single.getValue();
                  if (value instanceof IXName) {
                    bind = ((IXName) value).resolveBinding(); 
                    if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
                      IXVariableBinding vbind = (IXVariableBinding)bind;
                      IXTypeBinding declClass = vbind.getDeclaringClass();
                      // A constant whose declaring class does not resolve is skipped, and the next
                      // modifier is examined.
                      if (isNullBinding(declClass)) {
                        continue;
                      }
                      if (RUNTIME.equals(vbind.getName()) && RETENTION_POLICY.equals(declClass.getQualifiedName())) {
                        foundRetentionPolicy = true;
                        // This break leaves the modifier loop at once, so the result is true
                        // without reaching the shared test below.
                        break;
                      }
                    }
                  }
                
                } else if (annot instanceof IXNormalAnnotation) {
                  // Only the value member is read; any other members are skipped.
                  List<IXMemberValuePair> values = ((IXNormalAnnotation)annot).values();
                  for (IXMemberValuePair pair : values) {
                    IXSimpleName sn = pair.getName();
                    // Pairs not named "value" are skipped; the first "value" pair whose value is a
                    // name gives the binding.
                    if (!"value".equals(sn.getIdentifier())) {
                    //Incorrect Annotation
                      continue;
                    } else {
                      IXExpression expr = pair.getValue();
                      if (expr instanceof IXName) {
                        bind = ((IXName)expr).resolveBinding();
                        // This break leaves only the member-value-pair loop, and bind is then
                        // tested below.
                        break;
                      }
                    }
                  }
                }
                
                // A @Retention whose value does not resolve ends the search as a violation, even
                // if later modifiers remain.
                if (isNullBinding(bind)) {
                  return false;
                }
                // Both forms reach this test. A value that resolves to something other than a
                // variable, such as a type name, leaves foundRetentionPolicy false and the scan
                // continues.
                if (bind.getKind() == IXBinding.VARIABLE) {
                  IXVariableBinding vbind = (IXVariableBinding)bind;
                  IXTypeBinding declClass = vbind.getDeclaringClass();
                  if (isNullBinding(declClass)) {
                    continue;
                    }
                  if (RUNTIME.equals(vbind.getName()) && RETENTION_POLICY.equals(declClass.getQualifiedName())) {
                    foundRetentionPolicy = true;
                    break;
                  }
                }
            }
          }
        }
      }
      
      // Without any @Retention this stays false, so the declaration is reported.
      if (foundRetentionPolicy) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * These are fully qualified names, compared with what type bindings return from
   * getQualifiedName.
   */
  private static final String DOCUMENTED = "java.lang.annotation.Documented";
  private static final String RETENTION = "java.lang.annotation.Retention";
  private static final String ANNOT = "ANNOT";
  /**
   * Compared with the constant's simple name, while RETENTION_POLICY checks its declaring class,
   * so a field called RUNTIME in another class does not count.
   */
  private static final String RUNTIME = "RUNTIME";
  private static final String RETENTION_POLICY = "java.lang.annotation.RetentionPolicy";

  // annotation type declaration nodes
  private static final int[] ANNOT_DECLS = {IXASTNode.ANNOTATION_TYPE_DECLARATION};


  public SRRP (final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Each build installs a fresh checker and error display on the head node.
   */
  protected void build(Node head_node) {
    head_node.setNodeChecker(new RetentionChecker());
    head_node.setErrorDisplay(new RetentionError());
  }

  /**
   * Only annotation type declaration nodes are handed to RetentionChecker.
   */
  protected int[] getHeadNodeTypes() {
    return ANNOT_DECLS;
  }

  private final class RetentionError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      // Cast is safe because the checker stores an IXAnnotation under ANNOT before returning TRUE.
      IXAnnotation errNode = (IXAnnotation)node.getAttribute(ANNOT);
      // Only message variant 1 is used. The position is the @Documented annotation, not the
      // declaration's name.
      JtestError err = new JtestError(getPosition(errNode), getErrorMessage(1));
      return toJtestErrorArray(err);
    }
  }

}
