/*
 * Checks each non-interface class that SerialUtil treats as Serializable for problems: fields
 * whose types cannot be serialized, superclasses that are not serializable, and flagged collection
 * fields. build reads the rule options from the store and installs a SerializableChecker and a
 * SerializableError on the head node. The checker seeds shared node attributes that SerialUtil
 * fills while it walks the class, and stores the failing declarations under "ERROR". The display
 * then asks MyErrorUtil to sort those attributes into MyError entries by kind. Each entry becomes
 * a JtestError placed at the class name or at the field fragment.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SerialUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Determine if the all field types of a serializable class are serializable.
 */
public final class NSFSC extends AbstractParameterizedRule {

  /**
   * A Serializable Java Checker.
   */
  final private class SerializableChecker implements IJavaNodeChecker {

    /**
     * Rebuilt on every check call; the same list object is the one stored under "ERROR".
     */
    private List _errors = null;

    public CheckType.CType check(Node node, IXASTNode javanode) {

      // A fresh list each time, so the list already attached to a previously checked node is never
      // changed afterwards.
      _errors = new ArrayList();

      // These attributes are created only when absent, so whatever SerialUtil has gathered on this
      // node persists across calls and is later read by getMyErrorList.
      if (node.getAttribute("REAL_SERIALIZABLE") == null){
        node.setAttribute("REAL_SERIALIZABLE", new HashMap());
      }
      if (node.getAttribute("ERROR_CLASS_FIELD") == null) {
        node.setAttribute("ERROR_CLASS_FIELD", new HashMap());
      }
      if (node.getAttribute("NON_SERIALIZABLE_SUPERCLASS") == null) {
        node.setAttribute("NON_SERIALIZABLE_SUPERCLASS", new HashMap());
      }
      if (node.getAttribute("NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS") == null) {
        node.setAttribute("NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS", new HashSet());
      }
      if (node.getAttribute("ERROR_COLLECTION_FIELDS") == null) {
        node.setAttribute("ERROR_COLLECTION_FIELDS", new ArrayList());
      }
      IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javanode;
      // Interfaces are never reported.
      if (typeDeclaration.isInterface()) {
        return ICheckerType.FALSE;
      }

      // The explicit-only option is passed to SerialUtil inverted.
      if (!SerialUtil.isImplementsSerializable(typeDeclaration.resolveBinding(), !_checkOnlyExplicitSerializable)) {
        return ICheckerType.FALSE;
      }
      // A non-serializable superclass alone marks the class only when FLAG_EVEN_NO_FIELD is on;
      // otherwise the field check below decides.
      if (!SerialUtil.areSuperclassesAllSerializable(typeDeclaration.resolveBinding(), node))  {
        if (_flagEvenNoField) {
          _errors.add(typeDeclaration);
        }
      }
      SerialUtil.MyBoolean areSerializable = SerialUtil.areFieldsAllSerializable(typeDeclaration.resolveBinding(), new HashMap(), true, 
                                                      new ArrayList(),  node, _skipClasses, _ignoreNoSource, _checkNonSerializableSuperclass, _flagEvenNoField, _checkForMapsAndCollections);
      // A null result counts as no failure, and the contains test keeps the class from being added
      // twice.
      if (areSerializable != null && areSerializable.isFalse() && !_errors.contains(typeDeclaration)) {
        _errors.add(typeDeclaration);
      }

      if (!_errors.isEmpty()) {
        node.setAttribute("ERROR", _errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
  }

  /**
   * Turns the attributes gathered by the checker into MyError entries, one group per kind of
   * problem.
   */
  private final class MyErrorUtil {
    /**
     * Sorts superclasses by qualified name so the class list in the message has a stable order.
     */
    private final class QualifiedNameComparator implements Comparator {
      public int compare(Object o1, Object o2) {
        return ((IXTypeBinding)o1).getQualifiedName().compareTo(((IXTypeBinding)o2).getQualifiedName());
      }
    }

    /**
     * Emits one COLLECTION_TRIVIAL error per recorded variable declaration, placed at the class
     * name, with the variable name as message.
     */
    private void generateCollectionErrors(IXTypeDeclaration tdecl, List collectionErrorNodes, List myErrorList) {
      Iterator iter = collectionErrorNodes.iterator();
      while(iter.hasNext()) {
        IXVariableDeclaration varDecl = (IXVariableDeclaration)iter.next();
        IXSimpleName sn = varDecl.getName();
        String id = sn.getIdentifier();
        myErrorList.add(new MyError(tdecl, id, MyError.COLLECTION_TRIVIAL));
      }
    }
    
    /**
     * Groups the inherited fields by declaring class and emits one error per class. For example,
     * fields b and a from Base become "'a', 'b'" and "'Base'" in the NSFSC__0__from__1_ pattern.
     * Classes are emitted in HashMap order, not sorted.
     */
    private void generateInheritedFieldsError(IXTypeDeclaration typeDeclaration, List errorInheritedFields, List myErrorList, int inheritedType) {
      Map superClassTable = new HashMap();
      // More than one field bumps the kind by one: INHERIT_NON_TRIVIAL 3 becomes 4 and
      // INHERIT_TRIVIAL 5 becomes 6, values with no named constant.
      inheritedType = (errorInheritedFields.size() == 1)? inheritedType : (inheritedType+1);
      
      // The TreeSet sorts the fields by name. Bindings the comparator finds equal, meaning the
      // same name and declaring class, or the same name with an unresolved class, collapse into
      // one.
      Set sortedErrorInheritedFields = new TreeSet(VAR_BINDING_COMPARATOR);
      sortedErrorInheritedFields.addAll(errorInheritedFields);
      Iterator sortedIter = sortedErrorInheritedFields.iterator();
      while(sortedIter.hasNext()) {
        IXVariableBinding currentField = (IXVariableBinding)sortedIter.next();
        if (isNullBinding(currentField)) {
          continue;
        }

        if (!superClassTable.containsKey(currentField.getDeclaringClass())) {
          String message = new StringBuilder().append('\'').append(currentField.getName()).append('\'').toString();
          superClassTable.put(currentField.getDeclaringClass(), message);
        } else {
          String message = (String)superClassTable.get(currentField.getDeclaringClass());
          message = new StringBuilder(message).append(", '").append(currentField.getName()).append('\'').toString();
          superClassTable.put(currentField.getDeclaringClass(), message);
        }
      }
      Iterator iter = superClassTable.entrySet().iterator();
      while(iter.hasNext()) {
        Map.Entry currentEntry = (Map.Entry)iter.next();
        myErrorList.add(new MyError(typeDeclaration, MessageFormat.format(Messages.NSFSC__0__from__1_, (String)currentEntry.getValue(), new StringBuilder()
        .append('\'').append(((IXTypeBinding)currentEntry.getKey()).getName()).append('\'').toString()), inheritedType));
      }

    }
    /**
     * Maps each field binding to the first fragment in this class's field declarations with the
     * same identifier, and places the error at that fragment. A binding with no matching fragment
     * produces no error.
     */
    private void generateLocalFieldsError(IXTypeDeclaration typeDeclaration, List errorLocalFields, List myErrorList, int errorType) {
      IXFieldDeclaration[] fieldDeclarations = typeDeclaration.getFields();
      Iterator iter = errorLocalFields.iterator();
      while(iter.hasNext()) {
        IXVariableBinding currentField = (IXVariableBinding)iter.next();
        if (isNullBinding(currentField)) {
          continue;
        }

        boolean continueFlag = true;
        // continueFlag stops both loops after the first match, so each binding yields at most one
        // error.
        for(int j = 0; j < fieldDeclarations.length && continueFlag; j++) {
          List<IXVariableDeclarationFragment> currentDeclaration = fieldDeclarations[j].fragments();
          for(int k = 0, size2 = currentDeclaration.size(); k < size2 && continueFlag; k++) {
            IXVariableDeclarationFragment currentFragment = currentDeclaration.get(k);
            if (currentFragment.getName().getIdentifier().equals(currentField.getName())) {
              myErrorList.add(new MyError(currentFragment, errorType));
              continueFlag = false;
            }
          }
        }
      }

    }

    /**
     * Produces a single error listing every superclass, e.g. "'A', 'B'", sorted by qualified name.
     * The kind is SUPERCLASSES when more than one was collected, otherwise SUPERCLASS.
     */
    private void generateSuperclassesError(IXTypeDeclaration typeDeclaration, Set errorSuperclasses, List myErrorList) {
      List sortedSuperclasses = new ArrayList(errorSuperclasses);
      Collections.sort(sortedSuperclasses, SUPER_COMP);
      Iterator iter = sortedSuperclasses.iterator();
      int errorType = (sortedSuperclasses.size() > 1) ? MyError.SUPERCLASSES : MyError.SUPERCLASS;
      StringBuffer classList = new StringBuffer("");
      while(iter.hasNext()) {
        IXTypeBinding currentSuperclass = (IXTypeBinding)iter.next();
        if (isNullBinding(currentSuperclass)) {
          continue;
        }

        if (classList.length() == 0) {
          classList.append('\'').append(currentSuperclass.getName()).append('\'');
        } else {
          classList.append(", '").append(currentSuperclass.getName()).append('\'');
        }
      }
      myErrorList.add(new MyError(typeDeclaration, classList.toString(), errorType));
    }

    /**
     * Sorts this class's recorded fields into local and inherited, then into non-trivial and
     * trivial, and adds superclass and collection errors. The order of the result is: local
     * non-trivial, local trivial, inherited non-trivial, inherited trivial, superclasses,
     * collections. An unresolved class yields an empty list.
     */
    private List getMyErrorList(IXTypeDeclaration typeDeclaration, Node node) {
      List myErrorList = new ArrayList();
      List errorLocalFieldsNonTrivial = new ArrayList();
      List errorLocalFieldsTrivial = new ArrayList();
      List errorInheritedFieldsNonTrivial = new ArrayList();
      List errorInheritedFieldsTrivial = new ArrayList();
      List errorCollectionFields = (List)node.getAttribute("ERROR_COLLECTION_FIELDS");
      Set errorSuperclasses = new HashSet();
      IXTypeBinding currentClassType = typeDeclaration.resolveBinding();
      if (isNullBinding(currentClassType)) {
        return myErrorList;
      }
      Map errorClassFieldMap = (Map)node.getAttribute("ERROR_CLASS_FIELD");
      List fields = (List)errorClassFieldMap.get(typeDeclaration.resolveBinding());
      if (fields != null) {
        Iterator iter = fields.iterator();
        while(iter.hasNext()) {
          IXVariableBinding currentField = (IXVariableBinding)iter.next();
          if (isNullBinding(currentField)) {
            continue;
          }
          // A field is local when its declaring class is the class being reported; otherwise it is
          // inherited.
          if (currentField.getDeclaringClass().equals(currentClassType)) { // local
            // Arrays are judged by their element type, so a field of type Foo[] where Foo
            // explicitly implements Serializable counts as non-trivial.
            IXTypeBinding elementType = (currentField.getType().isArray())? currentField.getType().getElementType(): currentField.getType();
            if (SerialUtil.isImplementsSerializable(elementType, true)) { // Explicit Serializable
              errorLocalFieldsNonTrivial.add(currentField);
            } else if (_flagEvenNoField || SerialUtil.hasFieldsToBeSerialized(elementType)) {
              errorLocalFieldsTrivial.add(currentField);
            }
          } else { // inherited
            IXTypeBinding elementType = (currentField.getType().isArray())? currentField.getType().getElementType(): currentField.getType();
            if (SerialUtil.isImplementsSerializable(elementType, true)) { // Explicit Serializable
              errorInheritedFieldsNonTrivial.add(currentField);
            } else if (!elementType.isPrimitive() && (_flagEvenNoField || SerialUtil.hasFieldsToBeSerialized(elementType))) {
              errorInheritedFieldsTrivial.add(currentField);
            }
          }
        }
      }
      if (_checkNonSerializableSuperclass) {
        Map nonSerializableSuperclassesMap = (Map)node.getAttribute("NON_SERIALIZABLE_SUPERCLASS");
        List nonSerializableSuperclasses = (List)nonSerializableSuperclassesMap.get(currentClassType);
        Iterator iter = nonSerializableSuperclasses.iterator();
        while(iter.hasNext()) {
          IXTypeBinding currentSuperclass = (IXTypeBinding)iter.next();
          if (isNullBinding(currentSuperclass)) {
            continue;
          }

          // Only superclasses built from source are reported. They count when they have fields to
          // serialize, or in every case when FLAG_EVEN_NO_FIELD is on.
          if (currentSuperclass.isFromSource()) {
            Set nonSerialSuperclassesWithFields = (Set)node.getAttribute("NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS");
            if (nonSerialSuperclassesWithFields.contains(currentSuperclass)) {
              // errorSuperclasses is a Set, so a superclass recorded twice is listed once.
              errorSuperclasses.add(currentSuperclass);
            } else if (_flagEvenNoField){
              errorSuperclasses.add(currentSuperclass);
            }
          }
        }
      }

      if (errorLocalFieldsNonTrivial.size() > 0) {
        generateLocalFieldsError(typeDeclaration, errorLocalFieldsNonTrivial, myErrorList, MyError.LOCAL_NON_TRIVIAL);
      }
      if (errorLocalFieldsTrivial.size() > 0) {
        generateLocalFieldsError(typeDeclaration, errorLocalFieldsTrivial, myErrorList, MyError.LOCAL_TRIVIAL);
      }
      if (errorInheritedFieldsNonTrivial.size() > 0) {
        generateInheritedFieldsError(typeDeclaration, errorInheritedFieldsNonTrivial, myErrorList, MyError.INHERIT_NON_TRIVIAL);
      }
      if (errorInheritedFieldsTrivial.size() > 0) {
        generateInheritedFieldsError(typeDeclaration, errorInheritedFieldsTrivial, myErrorList, MyError.INHERIT_TRIVIAL);
      }
      if (errorSuperclasses.size() > 0) {
        generateSuperclassesError(typeDeclaration, errorSuperclasses, myErrorList);
      }
      if (errorCollectionFields.size() > 0) {
        generateCollectionErrors(typeDeclaration, errorCollectionFields, myErrorList);
      }

      return myErrorList;
    }

    /**
     * Shared by every generateSuperclassesError call.
     */
    private final Comparator SUPER_COMP = new QualifiedNameComparator();
  }

  /**
   * Holds one reported problem: its source range, its kind and the two strings passed to
   * getErrorMessage. Kinds 4 and 6 are the plural inherited forms produced by
   * generateInheritedFieldsError.
   */
  static private class MyError {
    private static final int NA                 = 0;

    private static final int LOCAL_NON_TRIVIAL  = 1;

    private static final int LOCAL_TRIVIAL      = 2;

    private static final int INHERIT_NON_TRIVIAL = 3;

    private static final int INHERIT_TRIVIAL    = 5;

    // Superclass not Serializable
    private static final int SUPERCLASS         = 7;

    // Superclasses not Serializable
    private static final int SUPERCLASSES       = 8;

    // Collection fields
    private static final int COLLECTION_TRIVIAL = 9;

    int _errorType = NA;
    int startLine = 0;
    int startCol  = 0;
    int endLine   = 0;
    int endCol    = 0;
    String _sErrorClass   = "";
    String _sErrorMessage = "";

    /**
     * Places the error on the class's simple name. The class name comes from the type's binding.
     */
    MyError(IXTypeDeclaration typeDeclaration, String sErrorMessage, int errorType) {
      IXSimpleName simpleName = typeDeclaration.getName();
      startLine = simpleName.getStartLine();
      startCol  = simpleName.getStartColumn();
      endLine   = simpleName.getEndLine();
      endCol    = simpleName.getEndColumn();
      _errorType    = errorType ;
      _sErrorMessage = sErrorMessage;
      _sErrorClass   = typeDeclaration.resolveBinding().getName();
    }

    /**
     * Places the error on the field fragment. The message is the field name, and the class is the
     * field's declaring class.
     */
    MyError(IXVariableDeclarationFragment fieldDeclarationFragment, int errorType) {
      startLine = fieldDeclarationFragment.getStartLine();
      startCol  = fieldDeclarationFragment.getStartColumn();
      endLine   = fieldDeclarationFragment.getEndLine();
      endCol    = fieldDeclarationFragment.getEndColumn();
      _errorType    = errorType;
      _sErrorMessage = fieldDeclarationFragment.getName().getIdentifier();
      _sErrorClass   = fieldDeclarationFragment.resolveBinding().getDeclaringClass().getName();
    }
  }



  /**
   * Expands each declaration the checker stored under "ERROR" into positioned JtestErrors.
   */
  private class SerializableError implements IJavaErrorDisplay {
    final private MyErrorUtil _errorUtil;

    SerializableError() {
      _errorUtil = new MyErrorUtil();
    }


    public final List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node)
    {
      List<JtestError> errorList = new ArrayList<JtestError>();

      List nonSerializableClassList = (List)node.getAttribute("ERROR");
      // With no "ERROR" attribute the result is empty.
      if (nonSerializableClassList != null)  {
        Iterator iter = nonSerializableClassList.iterator();
        while(iter.hasNext()) {
          List currentErrorList = _errorUtil.getMyErrorList((IXTypeDeclaration)iter.next(), node);
          Iterator iter2 = currentErrorList.iterator();
          while(iter2.hasNext()) {
            MyError currentError = (MyError)iter2.next();
            // The message is built from the kind, the class name and the detail text, in that
            // order.
            JtestError error = new JtestError(currentError.startLine, currentError.startCol,
                                              currentError.endLine, currentError.endCol,
                                              getErrorMessage(currentError._errorType, currentError._sErrorClass, currentError._sErrorMessage));
            errorList.add(error);
          }
        }
      }

      return NSFSC.toJtestErrorArray(errorList);
    }
  }

  /**
   * Orders variable bindings by simple name, then by declaring class. Any other pair compares
   * equal (0).
   */
  private final static class VariableBindingComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if ((o1 instanceof IXVariableBinding) && (o2 instanceof IXVariableBinding)) {
        IXVariableBinding variable1 = (IXVariableBinding)o1;
        IXVariableBinding variable2 = (IXVariableBinding)o2;
        
        int result = variable1.getName().compareTo(variable2.getName());
        IXTypeBinding class1 = variable1.getDeclaringClass();
        IXTypeBinding class2 = variable2.getDeclaringClass();
        // The class tie-break runs only when both declaring classes resolve; otherwise same-named
        // fields compare as equal.
        if (result == 0 && !isNullBinding(class1) && !isNullBinding(class2)) {
          result = class1.getQualifiedName().compareTo(class2.getQualifiedName());
        }
        return result;
      } else {
        // Objects that are not variable bindings all compare as equal.
        return 0;
      }

    }
  }

  /**
   * The rule is only entered at type declarations, which the checker casts to IXTypeDeclaration.
   */
  private static final int[] TYPE_DECLS = new int[] { IXASTNode.TYPE_DECLARATION };

  /** Rule options */
  public static final String CHECK_ONLY_EXPLICIT = "CHECK_ONLY_EXPLICIT";
  /**
   * Store keys read by build; each sets one of the option fields below.
   */
  public static final String FLAG_NON_SERIALIZABLE_SUPERCLASS = "FLAG_NON_SERIALIZABLE_SUPERCLASS";
  public static final String FLAG_EVEN_NO_FIELD = "FLAG_EVEN_NO_FIELD";
  public static final String IGNORE_NO_SOURCE = "IGNORE_NO_SOURCE";
  public static final String SKIP_CLASSES = "SKIP_CLASSES";
  public static final String CHECK_MAPS_AND_COLLECTIONS = "CHECK_MAPS_AND_COLLECTIONS";

  /** List separator */
  public static final String LS = ";";

  /** Parameter defaults. */
  public static final String DEFAULT_SKIP_CLASSES = "";
  /**
   * Used by generateInheritedFieldsError to order and deduplicate fields.
   */
  private static final Comparator VAR_BINDING_COMPARATOR = new VariableBindingComparator();
  public static final boolean CHECK_ONLY_EXPLICIT_DEFAULT              = true;
  public static final boolean FLAG_NON_SERIALIZABLE_SUPERCLASS_DEFAULT = true;
  public static final boolean FLAG_EVEN_NO_FIELD_DEFAULT               = false;
  public static final boolean IGNORE_NO_SOURCE_DEFAULT                 = true;
  public static final boolean CHECK_MAPS_AND_COLLECTIONS_DEFAULT       = false;

  
  /**
   * These values hold only until build overwrites them from the store.
   */
  private boolean _checkOnlyExplicitSerializable = CHECK_ONLY_EXPLICIT_DEFAULT;
  private boolean _checkNonSerializableSuperclass = CHECK_MAPS_AND_COLLECTIONS_DEFAULT;
  private boolean _flagEvenNoField = FLAG_EVEN_NO_FIELD_DEFAULT;
  private boolean _checkForMapsAndCollections = CHECK_MAPS_AND_COLLECTIONS_DEFAULT;
  private boolean _ignoreNoSource = IGNORE_NO_SOURCE_DEFAULT;
  private List<String> _skipClasses = new ArrayList<String>();

  /**
   * Constructor.
   *
   * @param ruleTemplate rule template
   */
  public NSFSC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build (Node head_node)
  {
    // Every build re-reads all options, so the checker always sees the current settings.
    _checkOnlyExplicitSerializable = (getBooleanStoreValue(CHECK_ONLY_EXPLICIT));
    _checkNonSerializableSuperclass = (getBooleanStoreValue(FLAG_NON_SERIALIZABLE_SUPERCLASS));
    _flagEvenNoField = (getBooleanStoreValue(FLAG_EVEN_NO_FIELD));
    _ignoreNoSource = (getBooleanStoreValue(IGNORE_NO_SOURCE));
    // The skip list is loaded from the SKIP_CLASSES string through a ListModel, with LS as the
    // separator.
    _skipClasses = new ListModel(LS).load(getStringStoreValue(SKIP_CLASSES)).getList();
    _checkForMapsAndCollections = (getBooleanStoreValue(CHECK_MAPS_AND_COLLECTIONS));

    head_node.setNodeChecker(new SerializableChecker());
    head_node.setErrorDisplay(new SerializableError());
  }

  @Override 
  protected void cleanup() {
    // Clears the list, which the next build replaces with a new one.
    if (_skipClasses != null) {
      _skipClasses.clear();
    }
  }
  
  protected int[] getHeadNodeTypes() {
    return TYPE_DECLS;
  }

}
