/*
 * Base for property rules that can skip files by name. build loads the semicolon-separated
 * IGNORE_NAME_LIST setting into a list. isCheckableFile first applies the parent's check, then
 * rejects any file whose name without its extension matches an entry of that list. Subclasses that
 * override build must call super.build, or the list stays empty and no file is skipped.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.PropRule;

import java.util.ArrayList;
import java.util.List;

/**
 * IGNORE_NAME_LIST
 */
abstract class AbstractParamPropRule extends PropRule {
	protected final static String IGNORE_NAME_LIST = "IGNORE_NAME_LIST";
	protected final static String SEPARATOR = ";";

	//file name is no checkable file
	protected List<String> _ignoreNameList = new ArrayList<String>(0);
	
	AbstractParamPropRule(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(final Node<IXPropNode, IXPropFile> headNode) {
		//ignore file name list
		_ignoreNameList = (new ListModel(SEPARATOR)).load( 
				getStringStoreValue(IGNORE_NAME_LIST)).getList();
	}

	@Override
	protected boolean isCheckableFile(final IFile file) {
		if(super.isCheckableFile(file)) {
			String fname = file.getName();
			// Strips the dot and the extension, so patterns are written against the bare name:
			// "messages.properties" with extension "properties" becomes "messages".
			fname = fname.substring(0, fname.length() - ("." + file.getExtension()).length());
			//check if valid 
			for(int i=0; i<_ignoreNameList.size(); i++) {
				if(isValidRegExp(_ignoreNameList.get(i), fname, false)) {
					//not checkable file
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
