/*
 * ruleSpecificBuild splits the CHECKED_CONSTRUCTORS parameter into regular expressions. MyVisitor,
 * handed to the base rule through getMutableParameterVisitor, uses them to pick which class
 * instance creations to inspect. For each argument the base visitor names, the argument's type is
 * looked up in the constructed type's hierarchy, and the creation is reported into the shared
 * _errors list when the type is absent. cleanup empties the pattern list afterwards.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reports construction of a checked type that is passed a mutable argument
 * whose type is not part of the constructed type's hierarchy.
 * CHECKED_CONSTRUCTORS is a semicolon separated list of regular expressions;
 * types whose hierarchy matches one of them are checked. By default
 * java.security.PrivilegedAction and java.security.PrivilegedExceptionAction.
 */
public class MPT extends AbstractMutableParameterRule {
   
   public static final String CHECKED_CONSTRUCTORS = "CHECKED_CONSTRUCTORS";//$NON-NLS-1$
   public static final String SEPARATOR = ";";//$NON-NLS-1$
   /**
    * Dots are escaped so each pattern matches the literal qualified name.
    */
   public static final String DEFAULT_CHECKED_CONSTRUCTORS = "java\\.security\\.PrivilegedAction;java\\.security\\.PrivilegedExceptionAction";//$NON-NLS-1$
   
   private List<String> _checkedConstructors = null;
   
   public MPT(JtestRuleTemplate rt){
      super(rt);
   }
   
   AbstractMutableParameterRule.MutableParameterVisitor getMutableParameterVisitor() {
      return new MyVisitor();
   }

   void ruleSpecificBuild() {
      final List<String> checkedList = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_CONSTRUCTORS)).getList();

      final List<String> trimmedList = new ArrayList<String>();
      final int size = checkedList.size();
      String value;
      for (int i = 0; i < size; ++i) {
         value = checkedList.get(i);
         // Whitespace around entries is trimmed and empty entries are dropped, so they never
         // become patterns.
         value = value.trim();
         if (value.length() != 0) {
            trimmedList.add(value);
         }
      }

      _checkedConstructors = trimmedList;
   }

   protected void cleanup() {
      if (_checkedConstructors != null) {
         _checkedConstructors.clear();
      }
   }

   private final class MyVisitor extends MutableParameterVisitor {
      public boolean visit(IXClassInstanceCreation xcic) {
         final IXTypeBinding ixtb = xcic.resolveTypeBinding();
         // Unresolved or unchecked types return true so the visitor still descends into their
         // children, such as creations nested in the arguments.
         if (isNullBinding(ixtb) || !isCheckedType(ixtb)) {
            return true;
         }

         final List<IXExpression> arguments = xcic.arguments();
         final Iterator<IXExpression> iter = arguments.iterator();
         while (iter.hasNext()) {
            final IXExpression xe = iter.next();
            final String name = this.getCheckedName(xe);
            // Arguments for which getCheckedName gives null are skipped.
            if (name == null) {
               continue;
            }

            // One error is added per offending argument, placed on the written type of the
            // creation. Example: MyAction implements java.security.PrivilegedAction, so new
            // MyAction(list) matches the default patterns. If list is an ArrayList, which is not
            // in MyAction's hierarchy, the creation is reported whenever getCheckedName names
            // list.
            if (!isSubclass(ixtb, xe)) {
               final IXType xt = xcic.getType();
               final String type = ixtb.getName2();
               _errors.add(new JtestError(getPosition(xt), getErrorMessage(1, type, name)));
            }
         }

         return true;
      }

      private boolean isCheckedType(IXTypeBinding ixtb) {
         // Every type in the hierarchy is tried against every pattern, and the first match ends
         // the search.
         final IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
         for (int i = 0; i < hierarchy.length; ++i) {
            String sQualifiedName = hierarchy[i].getQualifiedName2();

            for (Iterator<String> iter = _checkedConstructors.iterator(); iter.hasNext();) {
               String regExp = iter.next();
               if (isValidRegExp(regExp, sQualifiedName, false)) {
                  return true;
               }
            }
         }

         return false;
      }

      private boolean isSubclass(IXTypeBinding ixtb, IXExpression xe) {
         final IXTypeBinding argType = xe.resolveTypeBinding();
         // An argument whose type does not resolve is treated as outside the hierarchy, so it is
         // reported.
         if (!isNullBinding(argType)) {
            final String qn = argType.getQualifiedName2();
            final List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            if (ixtb.isHierarchyContain(hierarchy, qn)) {
               return true;
            }
         }

         return false;
      }
   }
}
