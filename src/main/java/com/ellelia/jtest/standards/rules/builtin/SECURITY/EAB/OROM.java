package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SerialUtil;

import java.util.ArrayList;
import java.util.List;

/**
 Checks that serializable classes with fields define readObject / writeObject methods.
 */
public class OROM extends LicensedJavaParameterizedRule {

  //--------------------------------------
  // PRIVATE CONSTANTS
  //--------------------------------------
  // type declaration node type
  private final static int[] TYPE_DECLS
      = new int[] {IXASTNode.TYPE_DECLARATION};

  // Rule settings: require final readObject, check for readObject, check for writeObject
  boolean _mustBeFinal = false;
  boolean _checkForRead = false;
  boolean _checkForWrite = false;
  /**
   * Stays null until build runs, and check reads it unguarded, so build must come before any
   * check.
   */
  List<String> _ignoreTypes = null;

  public static final String CHECK_FOR_READ = "CHECK_FOR_READ";
  public static final String CHECK_FOR_WRITE = "CHECK_FOR_WRITE";
  public static final String MUST_BE_FINAL = "MUST_BE_FINAL";
  /**
   * Stored under "ERR_TYPE" when a serializable class with fields declares no methods at all.
   */
  static final Integer NOT_IMPLEMENTED = 1;
  public final static String IGNORE_TYPES = "IGNORE_TYPES";
  public final static String SEMICOLON = ";";
  public final static String EMPTY_DEFAULT_LIST = "";

  public static final boolean CHECK_FOR_READ_DEFAULT = true;
  public static final boolean MUST_BE_FINAL_DEFAULT = false;
  public static final boolean CHECK_FOR_WRITE_DEFAULT = false;


  //------------------------------------------------------
  // CONSTRUCTOR
  //------------------------------------------------------
  public OROM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  //------------------------------------------------------
  // IJavaNodeBasedRule METHODS
  // Called to build result tree
  //------------------------------------------------------
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new ImplementsChecker());
    head_node.setErrorDisplay(new ImplementsError());

    _mustBeFinal = getBooleanStoreValue(MUST_BE_FINAL);
    _checkForRead = getBooleanStoreValue(CHECK_FOR_READ);
    _checkForWrite = getBooleanStoreValue(CHECK_FOR_WRITE);

    // The IGNORE_TYPES setting is split on ";", so "a.B;c.D" gives two entries. Each entry is
    // matched against the whole type hierarchy.
    _ignoreTypes = new ListModel(SEMICOLON).load(getStringStoreValue(IGNORE_TYPES)).getList();
  }

  //------------------------------------------------------
  // IJavaNodeBasedRule METHODS
  // Called to get the start node type
  //------------------------------------------------------
  @Override
   protected int[] getHeadNodeTypes() {
     return TYPE_DECLS;
  }

  //------------------------------------------------------
  // INNER CLASSES
  //------------------------------------------------------
  /** Returns true if the node should be shown */
  private final class ImplementsChecker implements IJavaNodeChecker {
    /**
     * Flags a non-interface, named, serializable class that has fields and lacks the required
     * readObject or writeObject. Any errors go into the "ERRORS" attribute.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      boolean foundNonFinal = false;
      boolean hasReadObject = false;
      boolean hasWriteObject = false;
      IXMethodDeclaration nonFinalMeth = null;

      // We know the node is a type declaration
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;

      // if it is a class interface, return
      if (tdecl.isInterface())
        return FALSE;

      // Get the type binding and check for null
      IXTypeBinding tbind = tdecl.resolveBinding();
      // An unresolved binding or an anonymous class is never reported.
      if (isNullBinding(tbind) || tbind.isAnonymous())
        return FALSE;

      // Get type hierarchy
      List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);

      // if it does not implement serializable, return
      if (!(tbind.isHierarchyContain(hier, "java.io.Serializable")))
        return FALSE;

      // A match of any ignore entry anywhere in the hierarchy suppresses the whole check,
      // including the no-methods case below.
      for (int i = 0; i < _ignoreTypes.size(); i++) {
        final String currType = _ignoreTypes.get(i);
        if (tbind.isHierarchyContain(hier, currType))
          return FALSE;
      }

      // if there are no fields, return
      IXVariableBinding[] fields = tbind.getDeclaredFields();
      if (fields.length == 0)
        return FALSE;

      // if has only serialVersionUID, return
      if ((fields.length == 1) && ("serialVersionUID".equals(fields[0].getName())))
          return FALSE;

      // if it has no methods, set error type to not-implemented
      IXMethodBinding[] meths = tbind.getDeclaredMethods();
      // Such a type returns TRUE below regardless of _checkForRead and _checkForWrite, and ERRORS
      // then holds the errors that the enabled checks ask for (messages 1 and 3, as no readObject
      // or writeObject is found).
      if (meths.length == 0) {
        node.setAttribute("ERR_TYPE", OROM.NOT_IMPLEMENTED);
      }

      // check methods for readObject, writeObject with proper modifiers
      for (int i = 0; i < meths.length; i++) {
        IXMethodBinding mbind = meths[i];

        // Because this is an else-if, a method that counts as readObject is never also tested as
        // writeObject. When _checkForRead is off, every method goes straight to the writeObject
        // test.
        if (_checkForRead && SerialUtil.isReadObject(mbind)) {
          // A non-final readObject does not set hasReadObject. If several are found, the last
          // one's declaration is kept.
          if (_mustBeFinal && !XModifierUtil.isFinal(mbind.getModifiers())) {
            // final is required but missing, so mark that we found one
            foundNonFinal = true;
            try {
              // If this throws, nonFinalMeth keeps its earlier value, and while it stays null no
              // message 2 is added.
              nonFinalMeth = mbind.getMethodDeclaration();
            } catch (Exception ex) {

            }
          }
          else {
            hasReadObject = true;
          }
        } else if (_checkForWrite && SerialUtil.isWriteObject(mbind)) {
          hasWriteObject = true;
        }
      }

      List<JtestError> errors = new ArrayList<JtestError>();

      // if it doesn't implement (readobject or writeobject)
      // If there are still objects that had the right name but wrong
      // access, mark them
      if (!hasReadObject) {
        // One final readObject is enough to pass even if non-final ones also exist. Otherwise
        // message 2 points at the non-final method, and message 1 points at the type when no
        // readObject was found at all.
        if (_checkForRead && foundNonFinal) {
          if (nonFinalMeth != null) {
            errors.add(new JtestError(getPosition(nonFinalMeth.getName()),
                                      getErrorMessage(2, tbind.getName2())));
          }
        }
        else if (_checkForRead) {
          errors.add(new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, tbind.getName2())));
        }
      }

      if (_checkForWrite && !hasWriteObject) {
        errors.add(new JtestError(getPosition(tdecl.getName()), getErrorMessage(3, tbind.getName2())));
      }

      // The list is handed to ImplementsError through this attribute.
      if (errors.size() != 0 || meths.length == 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      else
        return FALSE;
    }
  }

  // Shows the error message.
  private final static class ImplementsError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // Reads the list that check stored under "ERRORS".
      List<JtestError> errors = (List<JtestError>) node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
  }
}
