package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Duplicate property value rule.
 */
public class DUPV extends AbstractParamPropRule
{	
	private static final int MAX_ERROR_MESSAGE_LEN = 30 ;
	private static final String CLASS_GROUP_REG_EXP = "CLASS_GROUP_REG_EXP";
	private static final String MIN_NUMBER_OCCURS = "MIN_NUMBER_OCCURS";
	private static final String IGNORE_VALUE = "IGNORE_VALUE";
	//property file nodes
	private static final int[] HEAD_NODE = { IXPropNodeType.FILE };
	
	private List<String> _ignoreValueList; //value should be ignored
    private String _classGroupRegExp;  //expression group
    private int _minNumOccurField; //Minimum number of occurrences
	
	public DUPV(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node headNode) {
		// Does not call super.build, so IGNORE_NAME_LIST is not loaded for this rule.
		_ignoreValueList = (new ListModel(SEPARATOR)).load( getStringStoreValue(IGNORE_VALUE)).getList();
		headNode.setErrorDisplay(new FileError());
		_classGroupRegExp = getStringStoreValue(CLASS_GROUP_REG_EXP);
		_minNumOccurField = getIntStoreValue(MIN_NUMBER_OCCURS);
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODE;
	}

	/**
	 * Counts repeated values within each class group and reports occurrences once the count
	 * reaches MIN_NUMBER_OCCURS.
	 */
	private final class FileError implements IPropErrorDisplay
	{
		/**
		 * Default class group name
		 */
		private static final String DEFAULT_GROUP = ""; 
		
		private static final int MAX_ERROR_MESSAGE_LEN_PLUS_ONE = MAX_ERROR_MESSAGE_LEN + 1 ;
        public List<IJtestError> getErrors(final List<IXPropNode> javanodes, final Node<IXPropNode, IXPropFile> node)
        {
			final List<IJtestError> errors = new ArrayList<IJtestError>() ; 			
			final IXPropFile file = (IXPropFile)node.getCurrentJavaNode() ;			
			if (!file.isPropertyLikeFile()) 
				return errors;	
				
			List<String> ignoredValueList = _ignoreValueList;
			//Will hold, per class group, the values (e.g. trimmed) and their line numbers
			Map<String, Map<String, Integer>> firstValueDeclarationLines = new HashMap<String, Map<String, Integer>>();
			//Use grouping to check for duplicates.
			Map<String, Map<String, Integer>> groupmap = new HashMap<String, Map<String, Integer>>();					
				
			List<IXPropNode> body = file.getBody();	
			for(IXPropNode n : body) {
				//property entry
				if(n.getNodeType() == IXPropNodeType.ENTRY) {
					IXPropEntry key = (IXPropEntry)n;
					final IXPropEntryValue value = key.getValue();
					//it has a key, but has no value (e.g. "some.key = ")... skip it
					if(value == null) {
						continue;
					}
	
					//trim the value
					String sEspacedValue = value.toEscapedEntryValue().trim();
					
					// Ignore patterns are tested against the trimmed value before spaces are
					// removed.
					if(sEspacedValue.length() == 0 || isIgnored(sEspacedValue, ignoredValueList)) {
						//skip if the value is blank or is ignored
						continue;
					}
					//compare values with spaces removed
					String sValue = sEspacedValue.replaceAll(" ", "");

					String class_group = getClassGroup(key.getName());
					//see if the group is already in the map
					Map<String, Integer> keymap = groupmap.get(class_group);
					if(keymap == null) {
						//check value declaration in different group, put into different group
						keymap = new HashMap<String, Integer>();
						groupmap.put(class_group, keymap);
						firstValueDeclarationLines.put(class_group, new HashMap<String, Integer>());
					}
					//check if the same value exists twice or more
					Integer num = keymap.get(sValue);
					if (num == null) {
						num = new Integer(1);
						//first occurrence: keep track of where the value is declared
						firstValueDeclarationLines.get(class_group).put(sValue, new Integer(value.getStartLine()));
					} else {
						num = new Integer(num.intValue() + 1);
					}

					//for duplicate value numbers more than threshold,
					//generate one error marker for each occurrence and associating the first instance. 
					if(num.intValue() >= _minNumOccurField) {
						Integer line = firstValueDeclarationLines.get(class_group).get(sValue);//get the first declaration line
						if (line != null) {
							// The length above 30 guarantees at least 31 characters, so
							// substring(0, 31) cannot go out of range; a 40-character value shows
							// as its first 31 characters plus "...". This runs after sValue is
							// built, so shortening never changes the comparison key.
							if (sEspacedValue.length() > MAX_ERROR_MESSAGE_LEN)
	                            sEspacedValue = sEspacedValue.substring(0, MAX_ERROR_MESSAGE_LEN_PLUS_ONE) + "..." ;
	                        JtestError err = new JtestError(getPosition(value), getErrorMessage(1, new Object[] {sEspacedValue, line})) ;
							errors.add(err) ;
						}
					}
					
					// Stored after the check so the next occurrence sees this one counted.
					keymap.put(sValue, num);
				} 
			}
			return errors;
        }

		/**
		 * If the trimmed value is in the ignored value list, return true.
		 * @param sValue
		 * @param ignoredValueList
		 * @return 
		 */
		private boolean isIgnored(final String sValue, final List<String> ignoredValueList) {

			// Each ignore entry is a regular expression. One match is enough.
			for(int i=0; i<ignoredValueList.size(); i++) {
				if(isValidRegExp(ignoredValueList.get(i), sValue, false)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Get class group name: Use EntryName group to form class group.
		 * @param pn entry name, may be null
		 * @return class group name: return "" if no group name matches.
		 */
		private String getClassGroup(IXPropEntryName pn)
		{
			if (pn == null)
				return DEFAULT_GROUP;
			String regExp = _classGroupRegExp;
			if ((regExp == null) || (regExp.trim().length() <= 0))
				return DEFAULT_GROUP;

			String keyName = pn.toEscapedEntryName() ;

			// CLASS_GROUP_REG_EXP needs at least one capturing group, because Matcher.group(1)
			// throws IndexOutOfBoundsException otherwise. find() accepts a match anywhere in the
			// name. Names that do not match share the "" group.
			Matcher nameMatcher = Pattern.compile( regExp ).matcher( keyName);
			if (nameMatcher == null || !nameMatcher.find())
				return DEFAULT_GROUP;

			String group = nameMatcher.group(1);
			if (group == null)
				return DEFAULT_GROUP;

			return group;
		}
	}
}
