/*
 * Reports members of classes, interfaces, enums and annotation types that are declared out of a
 * configured order. build reads four stored tables (priority, member type, accessibility,
 * final/non-final), turns their names into short codes and asks MemberOrderingUtil for one
 * combined order. OrderChecker ranks each body declaration against that order and records each
 * member whose rank drops below the rank of the last in-order member. The recorded pairs reach
 * OrderError through the ERR_INFO attribute on the head node. OrderError turns each pair into a
 * message, a highlight position and marker attributes that describe where the misplaced member
 * could go. The checker is attached in build and relies on the fields that build fills.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.MemberOrderingUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * FO -- Class members should be declared in a predetermined order.
 */
public final class FO extends AbstractParameterizedRule {
      
  /**
   * check casts every head node to IXAbstractTypeDeclaration, so each node kind listed here must
   * be one.
   */
  private final static int      HEAD_NODES[] = { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION }; 
  /**
   * Key of the head-node attribute that carries the List of ErrInfo from OrderChecker.check to
   * OrderError.getErrors.
   */
  private static final String   ERR_INFO     = "ERR_INFO";   //$NON-NLS-1$
    
  /**
   * Store keys for the rule's parameters; of these, build reads only IGNORE_MAIN, MORE_THAN_ONE
   * and the four keys ending in _TAB.
   */
  public static final String    IGNORE_MAIN  = "IGNORE_MAIN"; //$NON-NLS-1$
  public static final String    SORTING_PRIORITY_TABLE = "SORTING_PRIORITY_TABLE"; //$NON-NLS-1$  
  public static final String    SORTING_PRIORITY = "SORTING_PRIORITY"; //$NON-NLS-1$  
  public static final String    SORTING_IGNORE = "SORTING_IGNORE"; //$NON-NLS-1$  
  public static final String    MEMBER_TYPE_TABLE = "MEMBER_TYPE_TABLE"; //$NON-NLS-1$  
  public static final String    FINAL_NON_FINAL_TABLE = "FINAL_NON_FINAL_TABLE"; //$NON-NLS-1$  
  public static final String    ACCESSIBILITY_TABLE = "ACCESSIBILITY_TABLE"; //$NON-NLS-1$  
  public static final String    MEMBER_TYPE_CHECK_BOX = "MEMBER_TYPE_CHECK_BOX"; //$NON-NLS-1$  
  public static final String    MEMBER_TYPE_COL = "MEMBER_TYPE_COL"; //$NON-NLS-1$  
  public static final String    ACCESSIBILITY_COL = "ACCESSIBILITY_COL"; //$NON-NLS-1$  
  public static final String    FINAL_NON_FINAL_COL = "FINAL_NON_FINAL_COL"; //$NON-NLS-1$  
  public static final String    FINAL_NON_FINAL_TAB = "FINAL_NON_FINAL_TAB"; //$NON-NLS-1$  
  public static final String    ACCESSIBILITY_TAB = "ACCESSIBILITY_TAB"; //$NON-NLS-1$  
  public static final String    MEMBER_TYPE_TAB = "MEMBER_TYPE_TAB"; //$NON-NLS-1$  
  public static final String    PRIORITY_TAB = "PRIORITY_TAB"; //$NON-NLS-1$
  public static final String    SEPARATOR  = ";"; //$NON-NLS-1$
  
  /**
   * Localized labels for member kinds, used in messages; FIRST_VIOL is prepended only to the first
   * violation of a type.
   */
  private static final String   FIRST_VIOL   = Messages.FIRST_VIOLATION;
  private static final String   CLASS_TEXT   = Messages.FO_CLASS; 
  private static final String   INTERFACE_TEXT = Messages.FO_INTERFACE; 
  private static final String   ENUM_TEXT    = Messages.FO_ENUM;
  private static final String   ANNOTATION_TEXT = Messages.FO_ANNOTATION; 
  private static final String   METHOD_TEXT  = Messages.FO_METHOD; 
  private static final String   ANNOTATION_MEMBER_TYPE_TEXT = Messages.FO_ANNOTATION_MEMBER_TYPE; 
  public static final boolean   DEFAULT_IGNORE_MAIN = true;
  public static final String    MORE_THAN_ONE = "MORE_THAN_ONE"; //$NON-NLS-1$
  public static final boolean   MORE_THAN_ONE_DEFAULT = false;
  
  public static final String SORTING_IGNORE_DEFAULT = "false"; //$NON-NLS-1$
  public static final String SORTING_PRIORITY_DEFAULT = ""; //$NON-NLS-1$
  public static final String MEMBER_TYPE_CHECK_BOX_DEFAULT = "true"; //$NON-NLS-1$  
  public static final String MEMBER_TYPE_COL_DEFAULT = ""; //$NON-NLS-1$  
  public static final String ACCESSIBILITY_COL_DEFAULT = ""; //$NON-NLS-1$
  
  /**
   * Display names that appear in the tables. NAME_TO_PROPERTY_MAP is keyed by these exact strings,
   * so table text must match them for a code to be found; constructor, field and initializer also
   * serve as message labels.
   */
  private static final String CONSTRUCTOR_STRING = "constructor"; //$NON-NLS-1$
  private static final String FIELD_STRING = "field"; //$NON-NLS-1$
  private static final String STATIC_METHOD_STRING = "static method"; //$NON-NLS-1$
  private static final String TYPE_STRING = "member type"; //$NON-NLS-1$
  private static final String INITIALIZER_STRING = "initializer"; //$NON-NLS-1$
  private static final String METHOD_OR_ANNOTATION_MEMBER_TYPE_STRING = "method/annotation member type"; //$NON-NLS-1$
  
  private static final String STATIC_FIELD_STRING = "static field"; //$NON-NLS-1$
  private static final String STATIC_INITIALIZER_STRING = "static initializer"; //$NON-NLS-1$
  private static final String PACKAGE_STRING = "default"; //$NON-NLS-1$
  private static final String NON_FINAL_STRING = "non-final"; //$NON-NLS-1$
  /**
   * Names of rows in the priority table; build looks them up to read each row's checkbox, and
   * morphSortingPriorityNames renames them.
   */
  private static final String MEMBER_TYPE_STRING = "member type"; //$NON-NLS-1$
  private static final String ACCESSIBILITY_STRING = "accessibility"; //$NON-NLS-1$
  private static final String FINAL_NON_FINAL_STRING = "final/non-final"; //$NON-NLS-1$
  
  /**
   * Instance map from display names to the short codes passed to MemberOrderingUtil; it is filled
   * once, in the constructor.
   */
  private final Map<String, String> NAME_TO_PROPERTY_MAP = new Hashtable<String, String>();
  
  /**
   * Copied from the store by build. The three _ignore flags take the checkbox of the matching
   * priority row and stay unchanged when that row or its cell is null.
   */
  boolean _ignoreMain = DEFAULT_IGNORE_MAIN; 
  boolean _ignoreMemberType = false;
  boolean _ignoreAccessibility = false;
  boolean _ignoreFinalNonFinal = false;
  boolean _moreThanOne = MORE_THAN_ONE_DEFAULT;
  /**
   * Filled from the priority table's text column in table order, then renamed in place by
   * morphSortingPriorityNames.
   */
  private String [] _sortingPriority; //The order of sorting
  private List<MemberOrderingUtil.OrderingInfo> _memberSortOrder; //The final Order of member types based on the final list.
  private TableModel _priorityTable;
  private TableModel _memberTypeTable;
  private TableModel _accessibilityTable;
  private TableModel _finalNonFinalTable;
  
  /**
   * The name map is filled here, so it is ready before build calls
   * getSortingPropertyFromParameter.
   */
  public FO(@Nonnull JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
    initNameMap();
  }

  /**
   * Codes cover member kinds (SF, SI, SM, T, I, F, C, M), accessibility (B, R, D, V) and finality
   * (FN, NFN); each table entry must map to one of these.
   */
  private void initNameMap() {
    NAME_TO_PROPERTY_MAP.put(STATIC_FIELD_STRING, "SF"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(STATIC_INITIALIZER_STRING, "SI"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(STATIC_METHOD_STRING, "SM"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(TYPE_STRING, "T"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(INITIALIZER_STRING, "I"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(FIELD_STRING, "F"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(CONSTRUCTOR_STRING, "C"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put(METHOD_OR_ANNOTATION_MEMBER_TYPE_STRING, "M"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put("public", "B"); //$NON-NLS-1$ //$NON-NLS-2$
    NAME_TO_PROPERTY_MAP.put("protected", "R"); //$NON-NLS-1$ //$NON-NLS-2$
    NAME_TO_PROPERTY_MAP.put(PACKAGE_STRING, "D"); //$NON-NLS-1$
    NAME_TO_PROPERTY_MAP.put("private", "V"); //$NON-NLS-1$ //$NON-NLS-2$
    NAME_TO_PROPERTY_MAP.put("final", "FN"); //$NON-NLS-1$ //$NON-NLS-2$
    NAME_TO_PROPERTY_MAP.put(NON_FINAL_STRING, "NFN"); //$NON-NLS-1$
  }


  @Override
  protected int[] getHeadNodeTypes(){
    return HEAD_NODES;
  }

  /**
   * Wires the checker and error display to the head node, then reads the parameters that they use.
   * Step order matters: _sortingPriority is built from the priority table and renamed before
   * MemberOrderingUtil combines it with the three property lists.
   */
  @Override
  protected void build(Node head_node){
    head_node.setNodeChecker(new OrderChecker());
    head_node.setErrorDisplay(new OrderError());
    
    _ignoreMain = getBooleanStoreValue(IGNORE_MAIN);
    
    // The priority and member-type tables have a checkbox column and a text column, while the
    // accessibility and final tables have only a text column. getSortingPropertyFromParameter
    // tells the two layouts apart by this column count.
    _priorityTable = new TableModel(new TableColumnModel[]{new TableColumnCheckBoxModel(), 
    		new TableColumnTextModel()}).load(getStringStoreValue(PRIORITY_TAB));
    
    _memberTypeTable = new TableModel(new TableColumnModel[]{new TableColumnCheckBoxModel(), 
    		new TableColumnTextModel()}).load(getStringStoreValue(MEMBER_TYPE_TAB));
    
    _accessibilityTable = new TableModel(new TableColumnModel[]{new TableColumnTextModel()})
    		.load(getStringStoreValue(ACCESSIBILITY_TAB)); 
    
    _finalNonFinalTable = new TableModel(new TableColumnModel[]{new TableColumnTextModel()})
    		.load(getStringStoreValue(FINAL_NON_FINAL_TAB)); 
    
    // Column 1 holds the category names; a null result is treated as an empty priority list.
    List<String> sortingPriorityStringList = _priorityTable.getColumnAsList(1,true);
    if(sortingPriorityStringList == null) {
    	sortingPriorityStringList = new ArrayList<String>();
    }
    
    // The array is a separate copy, so renaming its entries later leaves the list used by the
    // indexOf lookups below unchanged.
    _sortingPriority = sortingPriorityStringList.toArray(new String[sortingPriorityStringList.size()]);
    
    // indexOf yields -1 when the name is not in the table; the null checks on row and cell leave
    // the flag unchanged in that case.
    TableRowModel row = _priorityTable.getTableRow(sortingPriorityStringList.indexOf(MEMBER_TYPE_STRING));    	
    if(row != null) {
    	TableCellModel cell = row.getCell(0);
    	if(cell != null) {
    		_ignoreMemberType = cell.getBooleanValue();
    	}
    }
    
    row = _priorityTable.getTableRow(sortingPriorityStringList.indexOf(ACCESSIBILITY_STRING));    	
    if(row != null) {
    	TableCellModel cell = row.getCell(0);
    	if(cell != null) {
    		_ignoreAccessibility = cell.getBooleanValue();
    	}
    }
    
    row = _priorityTable.getTableRow(sortingPriorityStringList.indexOf(FINAL_NON_FINAL_STRING));    	
    if(row != null) {
    	TableCellModel cell = row.getCell(0);
    	if(cell != null) {
    		_ignoreFinalNonFinal = cell.getBooleanValue();
    	}
    }
    
    morphSortingPriorityNames();
    
    // Combines the priority order with the checked codes of each category into one ordering that
    // OrderChecker ranks members against.
    _memberSortOrder = MemberOrderingUtil.getOrderFromProvidedLists(_sortingPriority, 
    	getSortingPropertyFromParameter(_memberTypeTable), 
    	getSortingPropertyFromParameter(_accessibilityTable), 
    	getSortingPropertyFromParameter(_finalNonFinalTable));
    
    _moreThanOne = getBooleanStoreValue(MORE_THAN_ONE);
  }
  
  
  /**
   * Rewrites display names into the keys MemberOrderingUtil expects. For example,
   * ["accessibility", "member type"] becomes ["ACCESSIBILITY", "MEMBER_TYPE"]; any other entry is
   * left as it is.
   */
  private void morphSortingPriorityNames() {
	  for(int i = 0; i < _sortingPriority.length; i++) {
		 if(_sortingPriority[i].equals(MEMBER_TYPE_STRING)) {
			 _sortingPriority[i] = "MEMBER_TYPE"; //$NON-NLS-1$
		 }else if(_sortingPriority[i].equals(ACCESSIBILITY_STRING)) {
			_sortingPriority[i] = "ACCESSIBILITY"; //$NON-NLS-1$
		 }else if(_sortingPriority[i].equals(FINAL_NON_FINAL_STRING)) {
			_sortingPriority[i] = "FINAL_NON_FINAL"; //$NON-NLS-1$
		 }
	  }
  }
  
  /**
   * Returns the short codes of a table's entries in row order. For a two-column table only checked
   * rows count: rows [true, "static field"], [false, "field"], [true, "constructor"] give ["SF",
   * "C"]. A one-column table uses every row, so ["public", "private"] gives ["B", "V"].
   */
  private List<String> getSortingPropertyFromParameter(TableModel table){
	  List<String> orderList;
	  if(table.getColumns().length != 1) {
		  List<String> checkBoxColumn = table.getColumnAsList(0,true);
		  List<String> elementColumn = table.getColumnAsList(1,true);
		  orderList = new ArrayList<String>();
		  // The checkbox and text columns come from the same rows, so they are walked in step by
		  // index.
		  int size = checkBoxColumn.size();
		  for(int i = 0; i < size; i++) {
			  // Boolean.valueOf(String) is true only for "true", ignoring case; any other text
			  // leaves the row out.
			  if(Boolean.valueOf(checkBoxColumn.get(i))) {
				  orderList.add(elementColumn.get(i));
			  }
		  }
	  }else {
		  orderList = table.getColumnAsList(0,true);
	  }
	  
	  // A null or empty list yields a fresh empty list, never null.
	  if(orderList == null || orderList.isEmpty()) {
		  return new ArrayList<String>();
	  }else {
		  List<String> sortingProperty = new ArrayList<String>();
		  for(Iterator<String> iter = orderList.iterator(); iter.hasNext();) {
			  // A name with no entry in the map adds a null element at its position.
			  sortingProperty.add(NAME_TO_PROPERTY_MAP.get(iter.next()));
		  }
		  return sortingProperty;
	  }
  }

  /**
   * One violation: _bdecl is the member found out of order, and _value is an earlier member that
   * ranks after it.
   */
  private static final class ErrInfo {

    IXBodyDeclaration _bdecl;
    IXBodyDeclaration _value;
    
  }

  private final class OrderChecker implements IJavaNodeChecker {

    /**
     * Walks the body declarations in source order. It returns TRUE and stores the ErrInfo list
     * under ERR_INFO when at least one member is out of order, and FALSE otherwise.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode){
      IXAbstractTypeDeclaration xdecl = (IXAbstractTypeDeclaration)javanode; 
      List<IXBodyDeclaration> body = xdecl.bodyDeclarations();
      // Ascending by rank; it holds the first member seen at each rank and is used to name the
      // member a misplaced one should precede.
      Map<Integer, IXBodyDeclaration> orderTable = new TreeMap<Integer,IXBodyDeclaration>();
      // Rank of the last member that was in order; -1 before any member is ranked.
      int lastIndex = -1;
      List<ErrInfo> errList = new ArrayList<ErrInfo>();
      for(IXBodyDeclaration bodyDeclaration:body){
        if(bodyDeclaration.isVirtualNode()){
          continue;
        }
    	
        boolean isError = false;
      	if(_ignoreMain && isMain(bodyDeclaration)) {
            continue;
      	}
        // A result of -1 means the member takes no part in the ordering, and it is skipped without
        // touching lastIndex.
        int i = MemberOrderingUtil.getOrder(bodyDeclaration, _ignoreMemberType, _ignoreAccessibility, _ignoreFinalNonFinal, _memberSortOrder);
        	
		if(i == -1) {
		  //skip the ignorable members. 
		  continue;
		}
        
        // Only a strictly lower rank is a violation; a member with the same rank as the previous
        // one is in order.
        if(i < lastIndex){
          ErrInfo errInfo = new ErrInfo();
          errInfo._bdecl = bodyDeclaration;
          
          IXBodyDeclaration value = null;
          // The TreeMap iterates by ascending rank, so the first key above i is the lowest-ranked
          // member seen so far that belongs after this one. For example, ranks 0, 2, 1 report the
          // rank-1 member against the rank-2 member. The key lastIndex is always in the table once
          // set, so a match exists.
          Iterator<Map.Entry<Integer, IXBodyDeclaration>> orderIter = orderTable.entrySet().iterator();
          while(orderIter.hasNext()) {
             Map.Entry<Integer, IXBodyDeclaration> entry = orderIter.next();
             if(((Integer)entry.getKey()).intValue() > i) {
               value = (IXBodyDeclaration)entry.getValue();
               break;
             }
          }
          errInfo._value = value;
          errList.add(errInfo);
          
          // With MORE_THAN_ONE off, the scan stops at the first violation.
          if(!_moreThanOne){
            //we just need the first error
            node.setAttribute(ERR_INFO, errList);
            return ICheckerType.TRUE;
          }
          else{
            // A misplaced member does not update lastIndex, so later members are still compared
            // with the last in-order rank. For example, ranks 0, 3, 1, 2 report both 1 and 2
            // against 3.
            isError = true;
          }
          
        }else{
          // Only the first member of each rank is kept, so messages point at the earliest member.
          if(!orderTable.containsKey(Integer.valueOf(i))) {
            orderTable.put(Integer.valueOf(i), bodyDeclaration);
          }
        }
        if(!isError) {
        	lastIndex = i;
        }
      }
      if(errList.size() != 0){
        node.setAttribute(ERR_INFO, errList);
        return ICheckerType.TRUE;
      }
      
      return ICheckerType.FALSE;
    }

    /**
     * True only for a non-constructor method named main that is public and static, returns void
     * and takes exactly one parameter resolved to a one-dimensional array of java.lang.String. Any
     * unresolved part makes it false.
     */
    private boolean isMain(IXBodyDeclaration bodyDeclaration) {
      if(bodyDeclaration.getNodeType() != IXASTNode.METHOD_DECLARATION){
        return false;
      }
      IXMethodDeclaration md = (IXMethodDeclaration)bodyDeclaration;
      //is main?
      if(!"main".equals(md.getName().toString()) || md.isConstructor()){ //$NON-NLS-1$
        return false;
      }
      int modifier = md.getModifiers();
      //public
      if(!XModifierUtil.isPublic(modifier)){
        return false;
      }
      //static
      if(!XModifierUtil.isStatic(modifier)){
        return false;
      }
      //return type: void?
      IXType returnType = md.getReturnType2();
      if(returnType == null) {
        return false;
      }
      // The primitive check comes first; the text comparison then singles out void among the
      // primitive types.
      if(!returnType.isPrimitiveType() || !"void".equals(md.getReturnType2().toString())){ //$NON-NLS-1$
        return false;
      }
      //Parameter: String[]
      if(md.parameters().size() != 1){
        return false;
      }
      IXSingleVariableDeclaration variableDeclaration = (IXSingleVariableDeclaration)md.parameters().get(0);
      IXVariableBinding vbind = variableDeclaration.resolveBinding();
      // Without a resolved binding the parameter type cannot be checked, so the method is not
      // treated as main.
      if(FO.isNullBinding(vbind)){
        return false;
      }
      IXTypeBinding tbind = vbind.getType();
      //must be a one-dimensional array
      int dimens = tbind.getDimensions();
      if(dimens != 1){
        return false;
      }
      IXTypeBinding elemType = tbind.getElementType();
      if(elemType == null){
        return false;
      }
      
      if(!IJavaCommonTypeNames.JAVA_LANG_STRING.equals(elemType.getQualifiedName())) {
        return false;
      }
      
      return true;
    }
    
  }
  
  /**
   * Turns the ErrInfo list left by OrderChecker into JtestErrors, one for each recorded violation
   * and in the same order.
   */
  private final class OrderError implements IJavaErrorDisplay {

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node){

      // A missing attribute yields an empty list and so no errors.
      List<ErrInfo> errInfoList = (List<ErrInfo>)node.getAttribute(ERR_INFO);
      if(errInfoList == null){
        errInfoList = new ArrayList<ErrInfo>();
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      int size = errInfoList.size();
      IXAbstractTypeDeclaration typeDeclaration = (IXAbstractTypeDeclaration) node.getCurrentJavaNode();
      for(int i = 0; i < size; i++){
        ErrInfo currInfo = errInfoList.get(i);
        IXBodyDeclaration errorNode1 = currInfo._bdecl;
        IXBodyDeclaration errorNode2 = currInfo._value;
        
        String additionalName1 = getAdditionalName(errorNode1);
        String additionalName2 = getAdditionalName(errorNode2);
        
        // The index picks the first-violation prefix for the first entry only.
        String errorMessage = getErrorMessageBaseOnInfoAvailable(typeDeclaration.getName().getIdentifier(), errorNode1, additionalName1,
        		errorNode2, additionalName2, i);
        IXASTNode highlightNode = getHighlightNode(errorNode1);
        // If any misplaced member has no node to highlight, the whole call returns null, and
        // errors already built for this type are dropped.
        if(highlightNode == null) {
          return null;
        }
        
        JtestError error = new JtestError(FO.this.getPosition(highlightNode), errorMessage);

        // insert at the start of errorNode2's line, unless either node shares
        // its line with a preceding node; then insert at errorNode2 itself
        IXLine startLine = errorNode2.getStartLineNode();
        
        // NODE_BEFORE records whether the member to be preceded shares its first line with the end
        // of an earlier node.
        if(hasNodeBefore(errorNode2)) {
          error.addExtraMarkerAttribute("NODE_BEFORE", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }else {
          error.addExtraMarkerAttribute("NODE_BEFORE", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        int insertPos;
        // INSERT_POS is a character offset. For example, with "int a; int b;" on one line and b as
        // errorNode2, the offset is b's own start rather than the start of the line.
        if (hasNodeBefore(errorNode1) || hasNodeBefore(errorNode2)) {
            insertPos = errorNode2.getStartPosition();
        } else {
            insertPos = startLine.getStartPosition();
        }
        
        error.addExtraMarkerAttribute("INSERT_POS", String.valueOf(insertPos)); //$NON-NLS-1$
        
        errors.add(error);
      }
      
      return FO.toJtestErrorArray(errors);
    }
    
    /**
     * Returns true if the previous non-whitespace node ends on the line
     * where {@code bodyDecl} starts.
     *
     * @param bodyDecl the declaration to check
     */
    private boolean hasNodeBefore(IXBodyDeclaration bodyDecl) {
        int startLineNum = bodyDecl.getStartLine();
        IXASTNode prevNode = bodyDecl.getPreviousNonWhitespaceNode();
        // For "int a; int b;" on one line, b's previous node a ends on b's start line, so the
        // result is true for b.
        if(prevNode != null && prevNode.getEndLine() == startLineNum) {
        	return true;
        }
        
        return false;

    }
    
    /**
     * Picks the node the marker covers: the name for methods, annotation members and member types,
     * the whole declaration for fields, and the opening brace for initializers. Any other kind
     * yields null.
     */
    private IXASTNode getHighlightNode(IXBodyDeclaration node) {
      if(node.getNodeType() == IXASTNode.METHOD_DECLARATION){
        return ((IXMethodDeclaration)node).getName();
      }else if(node.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION){
        return ((IXAnnotationTypeMemberDeclaration)node).getName();
      }else if(node.getNodeType() == IXASTNode.FIELD_DECLARATION){
        return node;
      }else if(node.getNodeType() == IXASTNode.INITIALIZER){
        return ((IXInitializer)node).getBody().getOpenBrace();
      }else if (node instanceof IXAbstractTypeDeclaration) {
        return ((IXAbstractTypeDeclaration) node).getName();
      }
      
      return null;
    }

    /**
     * Chooses message variant 1 to 4 by which names are known: 1 has neither name, 2 has only the
     * misplaced member's name, 3 has only the other member's name, and 4 has both. Each variant
     * passes the member kinds and start lines, with the available names in between.
     */
    private String getErrorMessageBaseOnInfoAvailable(String typeName, 
                                                      IXBodyDeclaration errorNode1, 
                                                      String additionalName1, 
                                                      IXBodyDeclaration errorNode2, 
                                                      String additionalName2,
                                                      int index) {
      // Only the first violation of a type carries the FIRST_VIOL prefix; the others get an empty
      // prefix.
      String firstViol = (index == 0) ? FIRST_VIOL : ""; //$NON-NLS-1$
      if(additionalName1 == null && additionalName2 == null) {
        return getErrorMessage(1, 
                               typeName,
                               firstViol, 
                               identifyMemberType(errorNode1),
                               String.valueOf(errorNode1.getStartLine()),
                               identifyMemberType(errorNode2),
                               String.valueOf(errorNode2.getStartLine()));
      }
      else if(additionalName1 != null && additionalName2 == null) {
        return getErrorMessage(2,
                               typeName,
                               firstViol, 
                               identifyMemberType(errorNode1),
                               additionalName1,
                               String.valueOf(errorNode1.getStartLine()),
                               identifyMemberType(errorNode2),
                               String.valueOf(errorNode2.getStartLine()));
      }
      else if(additionalName1 == null && additionalName2 != null) {
        return getErrorMessage(3,
                               typeName,
                               firstViol, 
                               identifyMemberType(errorNode1),
                               String.valueOf(errorNode1.getStartLine()),
                               identifyMemberType(errorNode2),
                               additionalName2,
                               String.valueOf(errorNode2.getStartLine()));
      }
      else {
        return getErrorMessage(4,
                               typeName,
                               firstViol, 
                               identifyMemberType(errorNode1),
                               additionalName1,
                               String.valueOf(errorNode1.getStartLine()),
                               identifyMemberType(errorNode2),
                               additionalName2,
                               String.valueOf(errorNode2.getStartLine()));
      }
    }

    /**
     * Returns the identifier of methods, annotation members, member types and single-variable
     * fields. It returns null for initializers and for fields that declare several variables, and
     * that null selects a message variant without that name.
     */
    private String getAdditionalName(IXBodyDeclaration node) {
      IXSimpleName name = null;
      if(node.getNodeType() == IXASTNode.METHOD_DECLARATION){
        IXMethodDeclaration method = (IXMethodDeclaration)node;
        name = method.getName();
      }else if(node.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION){
        IXAnnotationTypeMemberDeclaration amdecl = (IXAnnotationTypeMemberDeclaration)node;
        name = amdecl.getName();
      }else if(node.getNodeType() == IXASTNode.FIELD_DECLARATION){
        IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)node;
        // A declaration such as "int a, b;" has two fragments and so no single name.
        if(fieldDeclaration.fragments().size() == 1){
          name = ((IXVariableDeclarationFragment)fieldDeclaration.fragments().get(0)).getName();
        }
      }else if (node instanceof IXAbstractTypeDeclaration) {
        IXAbstractTypeDeclaration abtdecl = (IXAbstractTypeDeclaration)node; 
        name = abtdecl.getName();
      }
      
      if(name == null) {
        return null;
      }
      
      return name.getIdentifier();
    }
    
    /**
     * Returns the kind label used in messages. Constructors, fields and initializers use the plain
     * internal strings, methods and type kinds use the localized texts, and classes are told from
     * interfaces by isInterface.
     */
    private String identifyMemberType(IXBodyDeclaration node){
      if(node.getNodeType() == IXASTNode.METHOD_DECLARATION){
        IXMethodDeclaration method = (IXMethodDeclaration)node;
        if(method.isConstructor()){
          return CONSTRUCTOR_STRING;
        }else
          return METHOD_TEXT;
      }else if(node.getNodeType() == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION){
        return ANNOTATION_MEMBER_TYPE_TEXT;
      }else if(node.getNodeType() == IXASTNode.FIELD_DECLARATION){
        return FIELD_STRING;
      }else if(node.getNodeType() == IXASTNode.INITIALIZER){
        return INITIALIZER_STRING;
      }else if(node.getNodeType() == IXASTNode.TYPE_DECLARATION){
        IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
        return tdecl.isInterface() ? INTERFACE_TEXT : CLASS_TEXT;
      }else if(node.getNodeType() == IXASTNode.ENUM_DECLARATION){
        return ENUM_TEXT;
      }else if(node.getNodeType() == IXASTNode.ANNOTATION_TYPE_DECLARATION){
        return ANNOTATION_TEXT;
      }else{ // Should never happen
        return ""; //$NON-NLS-1$
      }
    }
  }

}
