/*
 * Flags Hibernate-mapped classes whose instance fields lack a getter or setter, or which have no
 * field named id. MappingChecker runs on each type declaration. HibernateUtil.isMapped decides
 * from the project's mappings whether the class is mapped, and fields are examined only after
 * that. Every missing getter, missing setter and missing id is collected into one list. That list
 * is stored on the node under ERRORS, and the checker returns TRUE when the list is non-empty.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 The Hibernate persistent class follows the JavaBeans design pattern.

 Each instance variable (field) <code>bamm</code> on the
 Hibernate persistent class <code>Foo</code> should have a
 "getter" <code>getBamm</code> and a "setter" <code>setBamm</code>.

 Also, there should be a field defined called <code>id</code>.


 */
public final class GSIM extends JavaRule implements IJtestLogger {
  /**
   * The Types of Nodes this checker is interested in (type declarations).
   */
  private static final int[] NODE_TYPES = {IXASTNode.TYPE_DECLARATION};

  /**
   * Compared case-insensitively with each instance field name, so fields named id, Id or ID all
   * satisfy the identifier check; the id name taken from the mapping file is not consulted here.
   */
  static final private String ID="id";

  private final class MappingChecker implements IJavaNodeChecker, IJtestLogger {

    /**
     * Returns TRUE when at least one error was collected; for an unmapped class the list stays
     * empty and FALSE is returned.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      List<JtestError> errors = new ArrayList<JtestError>();
      // Index 0 of the returned array is a Boolean telling whether the class's qualified name was
      // found in the mappings; index 1, the mapped id name, is not used by this rule.
      Object[] mapArray = HibernateUtil.isMapped(tdecl, GSIM.this.getContext());
      boolean isMapped = ((Boolean) mapArray[0]).booleanValue();
      if (isMapped) {
        IXFieldDeclaration[] fields=tdecl.getFields();
        boolean foundID=false;
        int i;
        for (i=0;i<fields.length;i++) {
          IXFieldDeclaration fdecl=fields[i];
          // Static fields are skipped before their fragments are read, so they need no accessors
          // and a static field named id does not count as the identifier.
          if (XModifierUtil.isStatic(fdecl.getModifiers())) {
            continue;
          }
          // One declaration can declare several variables, as in int a, b; each fragment is
          // checked as a field of its own.
          List<IXVariableDeclarationFragment> frags = fdecl.fragments();
          Iterator<IXVariableDeclarationFragment> iter = frags.iterator();
          while (iter.hasNext()) {
            IXVariableDeclarationFragment frag = iter.next();
            IXVariableBinding vbind = frag.resolveBinding();
            // The getter name is derived from the variable binding by RulesUtil.toName with true;
            // the setter below uses false.
            String getterName = RulesUtil.toName(true, vbind);
            try {
              boolean bIsGetter= vbind.hasMethod(getterName);
              if (!bIsGetter) {
                //bad not found
                JtestError err = new JtestError(getPosition(frag.getName()),
                                      getErrorMessage(1,
                                                      getterName,
                                                      frag.getName().getIdentifier()));
                errors.add(err);
              }
            }
            catch (NullBindingException e) {
              // A NullBindingException here is only logged, so that field gets no getter error;
              // the setter check still runs because it has its own try block.
              debug(e);
            }

            boolean bIsSetter;
            String setterName = RulesUtil.toName(false, vbind);
            try {
              bIsSetter = vbind.hasMethod(setterName);
              if (!bIsSetter) {
                //bad not found
                JtestError err = new JtestError(getPosition(frag.getName()),
                                                getErrorMessage(2,setterName,
                                                      frag.getName().getIdentifier()));
                errors.add(err);
              }
            }
            catch (NullBindingException e2) {
              debug(e2);
            }

            // The id test runs after both accessor checks, so an id field that lacks its getter or
            // setter is still reported for those.
            if (ID.equalsIgnoreCase(frag.getName().getIdentifier())) {
              foundID=true;
            }
          }
        }

        // Reported once per class, at the class name, with message 3; a mapped class whose fields
        // are all static always gets it.
        if (!foundID) {
          //warn if there is no identifier
          JtestError err = new JtestError(getPosition(tdecl.getName()),
                                          getErrorMessage(3, tdecl.getName().getIdentifier()));
          errors.add(err);
        }
      }
      if (errors.size() != 0) {
        // The list is attached to the node under ERRORS, while the method itself returns only the
        // TRUE or FALSE outcome.
        node.setAttribute("ERRORS",errors);
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }
  }

  public GSIM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * The checker keeps no state between calls and builds a fresh error list in each check, so one
   * instance serves every type declaration.
   */
  protected void build(Node head_node) {
    head_node.setNodeChecker(new MappingChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }


}
