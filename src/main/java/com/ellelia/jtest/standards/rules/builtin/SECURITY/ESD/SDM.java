/*
 * Reports, in each type declaration, code that turns password-style character data into a String
 * or reads a password field's text as a String. build reads two boolean parameters and loads a
 * two-column table of type names and method-name patterns. SensitiveDataChecker.check scans every
 * method invocation in the type: a call to a configured char[]-returning method is reported at
 * once when it sits inside a String(char[]) construction, and otherwise the char[] variable
 * receiving its result is remembered. getText and getSelectedText on a JPasswordField receiver are
 * reported separately. A second pass then reports String(char[]) constructions whose first
 * argument names a remembered variable.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checkers:
 * javax.swing.JPasswordField.getText() -- deprecated, but reliable
 * and
 * javax.swing.JPasswordField.getPassword() -- array, but irreliable or error prone
 *
 */
public class SDM extends LicensedJavaParameterizedRule {
   /**
    * Findings gather in a list made for each call of check, which stores that list under ERRORS
    * whenever it is non-empty.
    */
   private class SensitiveDataChecker implements IJavaNodeChecker {
      /**
       * Check the node.  Save messages in the node.
       * @param node  this tree node
       * @param javanode A type declaration
       */
      public CheckType.CType check( Node node, IXASTNode javanode ) {
         IXTypeDeclaration xtd = (IXTypeDeclaration)javanode;
         List<JtestError> errors = new ArrayList<JtestError>();

         // When both parameters are off, the table is not consulted and the type yields FALSE.
         if (_checkJPasswordFieldString || _checkStringInitialize) {
            // Maps each type name to a list of method-name regular expressions.
            Map<String,List<String>> checkedMethods = getCheckedMethods();
            checkMethodInvocations(xtd, checkedMethods, errors);
         }

         if (errors.size()>0) {
            node.setAttribute( "ERRORS", errors );
            return TRUE;
         } else
            return FALSE;
      }

      /**
       * Called only for calls that matched the checked-method table. A call inside a String
       * construction built from a char[] is reported with message 2; otherwise the variable
       * receiving the result is remembered, but only if its type is char[].
       */
      private void checkMethodInvocation(IXMethodInvocation xmi, List<IXVariableBinding> ixvbs, List<JtestError> errors) {
         if (isEnclosedStringConstructor(xmi)) {
            errors.add(new JtestError( getPosition(xmi), getErrorMessage(2) ));
         } else {
            // A null binding means the result is not assigned to a variable, and nothing is
            // remembered.
            IXVariableBinding ixvb = SensitiveDataUtil.getAssigneeBinding(xmi);
            if (!isNullBinding(ixvb) && SensitiveDataUtil.isCharArray(ixvb.getType()))
               ixvbs.add(ixvb);
         }
      }

      /**
       * All invocations are scanned first so that the list of remembered char[] variables is
       * complete before checkStringConstructors compares constructor arguments against it.
       */
      private void checkMethodInvocations(IXTypeDeclaration xtd, Map<String,List<String>> checkedMethods, List<JtestError> errors) {
         List<IXVariableBinding> ixvbs = new ArrayList<IXVariableBinding>();
         // method invocations
         List<IXMethodInvocation> xmis = xtd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
         Iterator<IXMethodInvocation> iter = xmis.iterator();
         while (iter.hasNext()) {
            IXMethodInvocation xmi = iter.next();
            IXMethodBinding ixmb = xmi.resolveMethodBinding();
            if (isNullBinding(ixmb)) continue;
            String name = ixmb.getName();

            IXExpression xe = xmi.getExpression();
            // Calls with no explicit receiver, such as getText() called from inside a subclass,
            // are skipped for both tests.
            if (xe == null) continue;

            IXTypeBinding ixtb = xe.resolveTypeBinding();
            if (isNullBinding(ixtb)) continue;

            // Both tests run independently, so one call can match either or both.
            if (_checkStringInitialize && isCheckedMethod(ixmb, checkedMethods)) {
               checkMethodInvocation(xmi, ixvbs, errors);
            }

            // Matched by method name plus the receiver's static type; pw.getText() on a
            // JPasswordField pw gives message 1 naming the receiver expression.
            if (_checkJPasswordFieldString && ("getSelectedText".equals(name) || "getText".equals(name)) && SensitiveDataUtil.isJPasswordField(ixtb)) {
               errors.add(new JtestError( getPosition(xe), getErrorMessage(1, xe.toString() )));
            }
         }

         if (_checkStringInitialize)
            checkStringConstructors(xtd, ixvbs, errors);
      }

      /**
       * Only the first argument is inspected, and only when it is a name resolving to a variable,
       * whose declaration binding is then looked up among the remembered ones. Because the whole
       * type was scanned beforehand, new String(pw) is reported with message 3 wherever pw was
       * assigned from a checked method in the type.
       */
      private void checkStringConstructors(IXTypeDeclaration xtd, List<IXVariableBinding> ixvbs, List<JtestError> errors) {
         // class instance creations
         List<IXClassInstanceCreation> xcics = xtd.findNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION});
         Iterator<IXClassInstanceCreation> iter = xcics.iterator();
         while (iter.hasNext()) {
            IXClassInstanceCreation xcic = iter.next();
            if (!isStringFromCharArray(xcic)) continue;

            List<IXExpression> arguments = xcic.arguments();
            // Guards get(0) against an empty argument list.
            if (arguments.size() == 0) continue;

            IXExpression xe = arguments.get(0);
            if (xe instanceof IXName) {
               IXBinding ixb = ((IXName)xe).resolveBinding();
               if (isNullBinding(ixb)) continue;

               // variable binding
               if (ixb.getKind() == IXBinding.VARIABLE) {
                  IXVariableBinding ixvb = (IXVariableBinding)ixb;
                  ixvb = ixvb.getVariableDeclarationBinding();

                  if (ixvbs.contains(ixvb)) {
                     String name = ixvb.getName();
                     errors.add(new JtestError( getPosition(xe), getErrorMessage(3, name) ));
                  }
               }
            }
         }
      }

      /**
       * Reads the map stored under SLR_SDM_CHECKED_METHODS while holding SLR_SDM_LOCK; when none
       * is stored there, one is built from this rule's table for the current call.
       */
      private Map<String, List<String>> getCheckedMethods() {
         synchronized (SLR_SDM_LOCK) {
            Map<String,List<String>> checkedMethods = (Map<String, List<String>>)getCrossRuleAttribute(SLR_SDM_CHECKED_METHODS);
            if (checkedMethods == null) {
               checkedMethods = new HashMap<String,List<String>>();
               initCheckedMethods(checkedMethods);
            }
            return checkedMethods;
         }
      }

      /**
       * Each row with both cells present adds its trimmed pattern to the list for its trimmed
       * type, and rows repeating a type extend the same list: rows (java.io.Console,
       * ^readPassword$) and (javax.swing.JPasswordField, ^getPassword$) give two keys with one
       * pattern each. The map stays empty when string-initialize checking is off.
       */
      private void initCheckedMethods(Map<String,List<String>> checkedMethods) {
         if (_checkStringInitialize) {
            List<TableRowModel> rows = _tableModel.getTableRows();
            Iterator<TableRowModel> iter = rows.iterator();
            while (iter.hasNext()) {
               TableRowModel row = iter.next();
               TableCellModel typeCell = row.getCell(0);
               TableCellModel methodCell = row.getCell(1);
               if (typeCell != null && methodCell != null) {
                  String typeString = typeCell.getStringValue().trim();
                  String methodString = methodCell.getStringValue().trim();
                  List<String> checkedMethodsList = checkedMethods.get(typeString);
                  if (checkedMethodsList == null) checkedMethodsList = new ArrayList<String>();
                  checkedMethodsList.add(methodString);
                  checkedMethods.put(typeString, checkedMethodsList);
               }
            }
         }
      }

      private boolean isCheckedMethod(IXMethodBinding ixmb, Map<String,List<String>> checkedMethods) {
         if (checkedMethods.size() == 0) return false; // all methods are invalid if no checked methods set

         IXTypeBinding xReturnType = ixmb.getReturnType();
         if (isNullBinding(xReturnType)) return false;
         // Only methods declared to return char[] are considered, whatever the table holds.
         if (!SensitiveDataUtil.isCharArray(ixmb.getReturnType())) return false;

         String name = ixmb.getName();

         IXTypeBinding ixtb = ixmb.getDeclaringClass();
         // A table type matches when isHierarchyContain finds it in the declaring class's
         // hierarchy, so an entry can name a supertype of the class that declares the method.
         List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

         Set<Map.Entry<String,List<String>>> checkedTypes = checkedMethods.entrySet();
         for (Iterator iterator = checkedTypes.iterator(); iterator.hasNext();) {
            Map.Entry<String,List<String>> entry = (Map.Entry<String, List<String>>)iterator.next();
            String checkedType = entry.getKey();
            if (ixtb.isHierarchyContain(hierarchy, checkedType)) {
               List<String> nameList = entry.getValue();
               Iterator<String> iter = nameList.iterator();
               while (iter.hasNext()) {
                  // Each entry is applied as a regular expression to the simple method name
                  // through isValidRegExp; the first match ends the search with true.
                  String regExp = iter.next();
                  if (isValidRegExp(regExp, name, false))
                     return true;
               }
            }
         }

         return false;
      }

      /**
       * True when the call lies inside a class instance creation that isStringFromCharArray
       * accepts, for example new String(field.getPassword()).
       */
      private boolean isEnclosedStringConstructor(IXMethodInvocation xmi) {
         IXClassInstanceCreation xcic = xmi.getEnclosingNode(new int[]{IXASTNode.CLASS_INSTANCE_CREATION});
         if (xcic != null && isStringFromCharArray(xcic))
            return true;
         return false;
      }

      /**
       * Accepts any constructor declared by java.lang.String whose first parameter is char[]; an
       * unresolved constructor binding yields false.
       */
      private boolean isStringFromCharArray(IXClassInstanceCreation xcic) {
         //String(char[] value), String(char[] value, int offset, int count)
         IXMethodBinding ixmb = xcic.resolveConstructorBinding();
         if (!isNullBinding(ixmb)) {
            IXTypeBinding ixtb = ixmb.getDeclaringClass();
            String qn = ixtb.getQualifiedName2();
            if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn)) {
               IXTypeBinding[] ixtbs = ixmb.getParameterTypes();
               if (ixtbs.length > 0 && SensitiveDataUtil.isCharArray(ixtbs[0]))
                  return true;
            }
         }
         return false;
      }
   }

//-------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------
//-------------------------------------------------------------------------------------------------------

   // type declaration node type
   private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION};

   /**
    * Parameter-store keys: the first two are read as booleans and the third as the string loaded
    * into the method table in build.
    */
   public static final String CHECK_JPASSWORDFIELD_STRING = "CHECK_JPASSWORDFIELD_STRING";
   public static final String CHECK_STRING_INITIALIZE = "CHECK_STRING_INITIALIZE";
   public static final String CHECKED_METHODS = "CHECKED_METHODS";

   /**
    * Key of the type-to-patterns map read through getCrossRuleAttribute.
    */
   public static final String SLR_SDM_CHECKED_METHODS = "SLR_SDM_CHECKED_METHODS";
   public static final String TYPE = "TYPE";
   public static final String METHOD = "METHOD";
   public static final String SEPARATOR = ";";
   /**
    * Static, so one lock is shared by every SDM instance for access to that attribute.
    */
   private static final Object SLR_SDM_LOCK = new Object();

   public final static boolean CHECK_JPASSWORDFIELD_STRING_DEFAULT = true;
   public final static boolean CHECK_STRING_INITIALIZE_DEFAULT = true;

   public static final String JAVA_IO_CONSOLE = "java.io.Console";
   public static final String READ_PASSWORDS = "^readPassword$";

   public static final String JAVAX_SWING_JPASSWORD_FIELD = "javax.swing.JPasswordField";
   public static final String GET_PASSWORD = "^getPassword$";

  //---------------------------------------------------------------------------------

   private boolean _checkJPasswordFieldString = false;
   /**
    * Set by build; check and initCheckedMethods read them, so they hold configured values only
    * after build.
    */
   private boolean _checkStringInitialize = false;
   private TableModel _tableModel = null;

//-------------------------------------------------------------------------------------------------------

   public SDM(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

//-------------------------------------------------------------------------------------------------------

   /**
    * set rule parameters
    */
   @Override
   protected void build( Node head_node )
   {
      // get rule parameters
      _checkJPasswordFieldString = getBooleanStoreValue(CHECK_JPASSWORDFIELD_STRING);
      _checkStringInitialize = getBooleanStoreValue(CHECK_STRING_INITIALIZE);

      // build rule logic
      head_node.setNodeChecker(new SensitiveDataChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());

      // init utilities
      _tableModel = new TableModel(
            new TableColumnModel[] {
                  new TableColumnTextModel(), new TableColumnTextModel()
            });
      // The stored string becomes rows whose first column initCheckedMethods reads as the type
      // name and whose second it reads as the method pattern.
      _tableModel.load(getStringStoreValue(CHECKED_METHODS));
   }

//-------------------------------------------------------------------------------------------------------

   /**
    * Determine what our head node is.
    * @return int[] - node type
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }
}
