/*
 * Reports static, non-final fields that are initialized with a non-null value and whose type and
 * access level are enabled by the rule's parameters. The framework hands each field declaration to
 * FieldError, which walks the declaration's fragments. A declaration such as "public static int a
 * = 1, b;" is therefore judged per variable and here yields one error, for a. The type and access
 * switches are read into instance flags by build and consulted from the inner class through
 * SPFF.this, so the flags hold whatever the last build call stored.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SPFF extends LicensedJavaParameterizedRule {
   public static final String ACCESSIBILITY = "ACCESSIBILITY";
   public static final String PUBLIC_FIELD = "PUBLIC_FIELD";
   public static final String PROTECTED_FIELD = "PROTECTED_FIELD";
   public static final String PACKAGE_FIELD = "PACKAGE_FIELD";
   public static final String PRIVATE_FIELD = "PRIVATE_FIELD";
   public static final String CHECK_SCOPE = "CHECK_SCOPE";
   public static final String PRIMITIVE_CHECK = "PRIMITIVE_CHECK";
   public static final String PRIMITIVE_WRAPPER_CHECK = "PRIMITIVE_WRAPPER_CHECK";
   public static final String STRING_CHECK = "STRING_CHECK";
   /**
    * Switches for which field types count; each starts false and is replaced in build from the
    * matching stored parameter.
    */
   private boolean _bPrimitiveType = false;
   private boolean _bStringType = false;
   private boolean _bPrimitiveWrapperType = false;
   /**
    * Access-level switches; a field is matched against exactly one of these four by its modifiers.
    */
   private boolean _bPublicField = false;
   private boolean _bProtectedField = false;
   private boolean _bPrivateField = false;
   private boolean _bPackageField = false;
   /**
    * Only field declaration nodes are delivered to this rule as head nodes.
    */
   private static final int[] FIELD_DECLS = new int[]{IXASTNode.FIELD_DECLARATION};
   /**
    * With these defaults only public fields are checked, while all three type groups (primitive,
    * wrapper, String) are enabled.
    */
   public static final boolean PUBLIC_FIELD_DEFAULT = true;
   public static final boolean PROTECTED_FIELD_DEFAULT = false;
   public static final boolean PACKAGE_FIELD_DEFAULT = false;
   public static final boolean PRIVATE_FIELD_DEFAULT = false;
   public static final boolean PRIMITIVE_CHECK_DEFAULT = true;
   public static final boolean PRIMITIVE_WRAPPER_CHECK_DEFAULT = true;
   public static final boolean STRING_CHECK_DEFAULT = true;

   public SPFF(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * Registers a default for each of the seven parameters that build later reads.
    */
   public void initDefaults(ITestConfigurationFacade testConfiguration, IFormattingPreferences formatConfiguration) {
      testConfiguration.setDefault(getParameterKey(PACKAGE_FIELD), PACKAGE_FIELD_DEFAULT);
      testConfiguration.setDefault(getParameterKey(PRIMITIVE_CHECK), PRIMITIVE_CHECK_DEFAULT);
      testConfiguration.setDefault(getParameterKey(PRIMITIVE_WRAPPER_CHECK), PRIMITIVE_WRAPPER_CHECK_DEFAULT);
      testConfiguration.setDefault(getParameterKey(PRIVATE_FIELD), PRIVATE_FIELD_DEFAULT);
      testConfiguration.setDefault(getParameterKey(PROTECTED_FIELD), PROTECTED_FIELD_DEFAULT);
      testConfiguration.setDefault(getParameterKey(PUBLIC_FIELD), PUBLIC_FIELD_DEFAULT);
      testConfiguration.setDefault(getParameterKey(STRING_CHECK), STRING_CHECK_DEFAULT);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setErrorDisplay(new FieldError());
      this._bPackageField = this.getBooleanStoreValue(PACKAGE_FIELD);
      this._bPrimitiveType = this.getBooleanStoreValue(PRIMITIVE_CHECK);
      this._bPrimitiveWrapperType = this.getBooleanStoreValue(PRIMITIVE_WRAPPER_CHECK);
      this._bPrivateField = this.getBooleanStoreValue(PRIVATE_FIELD);
      this._bProtectedField = this.getBooleanStoreValue(PROTECTED_FIELD);
      this._bPublicField = this.getBooleanStoreValue(PUBLIC_FIELD);
      this._bStringType = this.getBooleanStoreValue(STRING_CHECK);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return FIELD_DECLS;
   }

   /**
    * Turns one field declaration into zero or more errors, one per qualifying variable fragment,
    * each placed on the fragment's name.
    */
   private final class FieldError implements IJavaErrorDisplay {
      private FieldError() {
      }

      @Override
      public List<IJtestError> getErrors(List<IXASTNode> javaNodes, Node<IXASTNode, IXCompilationUnit> node) {
         List<JtestError> errors = new ArrayList();
         IXFieldDeclaration fieldDecl = (IXFieldDeclaration)node.getCurrentJavaNode();
         List<IXVariableDeclarationFragment> frags = fieldDecl.fragments();
         Iterator iter = frags.iterator();

         while(iter.hasNext()) {
            IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment)iter.next();
            IXExpression initValue = frag.getInitializer();
            if (this.isAcceptableInitialValue(initValue)) {
               // Modifiers and type come from the resolved binding rather than the syntax, so a
               // fragment whose binding cannot be resolved is never reported.
               IXVariableBinding vb = frag.resolveBinding();
               if (this.isAcceptableField(vb)) {
                  // Message 1 takes the field's simple identifier, e.g. "count" for "public static
                  // int count = 0;".
                  errors.add(new JtestError(SPFF.this.getPosition(frag.getName()), SPFF.this.getErrorMessage(1, frag.getName().getIdentifier())));
               }
            }
         }

         return SPFF.toJtestErrorArray(errors);
      }

      /**
       * Decides in three stages: the field must be static and not final, its type must belong to
       * an enabled group, and its access level must be enabled. Example with defaults: "public
       * static Integer n = 5;" passes all three; "protected static int n = 5;" fails at the access
       * stage; "public static final int n = 5;" fails at the first.
       */
      private boolean isAcceptableField(IXVariableBinding vb) {
         if (SPFF.isNullBinding(vb)) {
            return false;
         } else {
            int modifier = vb.getModifiers();
            if (!XModifierUtil.isFinal(modifier) && XModifierUtil.isStatic(modifier)) {
               IXTypeBinding type = vb.getType();
               // Arrays are excluded whatever their element type, so "public static int[] a =
               // {1};" is never reported.
               if (!SPFF.isNullBinding(type) && !type.isArray()) {
                  if (type.isPrimitive()) {
                     if (!SPFF.this._bPrimitiveType) {
                        return false;
                     }
                  } else {
                     // Non-primitive types are compared by fully qualified name, so only String
                     // and the eight wrapper classes can pass; any other reference type, such as
                     // java.lang.Number or java.lang.Object, returns false here.
                     String qn = type.getQualifiedName();
                     if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
                        if (!SPFF.this._bStringType) {
                           return false;
                        }
                     } else if (!IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_BYTE.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_CHARACTER.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_LONG.equals(qn) && !IJavaCommonTypeNames.JAVA_LANG_SHORT.equals(qn)) {
                        return false;
                     } else if (!SPFF.this._bPrimitiveWrapperType) {
                        return false;
                     }
                  }

                  if (XModifierUtil.isPublic(modifier)) {
                     return SPFF.this._bPublicField;
                  } else if (XModifierUtil.isProtected(modifier)) {
                     return SPFF.this._bProtectedField;
                  } else {
                     // Neither public, protected nor private means package access, which uses the
                     // package flag.
                     return XModifierUtil.isPrivate(modifier) ? SPFF.this._bPrivateField : SPFF.this._bPackageField;
                  }
               } else {
                  return false;
               }
            } else {
               return false;
            }
         }
      }

      // Fields without an initializer or initialized with the null literal are skipped
      private boolean isAcceptableInitialValue(IXExpression value) {
         if (value == null) {
            return false;
         } else if (value.getNodeType() == IXASTNode.NULL_LITERAL) {
            return false;
         } else {
            return true;
         }
      }
   }
}
