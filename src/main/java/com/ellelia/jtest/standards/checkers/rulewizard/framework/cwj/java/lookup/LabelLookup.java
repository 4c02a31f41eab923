/*
 * Reports the label of a break or continue statement: the visitor from getJavaLookupVisitor
 * handles only these two node types and passes the label identifier to setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

//继承lookup类,主要是用来查找标号
public class LabelLookup extends JavaLookup 
{
	public LabelLookup(String menu)
	{
		super(menu);
	}

	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}

	private final JavaLookupVisitor _visitor = new JavaLookupVisitor () {
	
		private void setLabel(IXSimpleName name)
		{
			// An unlabeled break or continue has no label name, so setValue is not called for it.
			if (name != null)
				setValue(name.getIdentifier());
		}
		
		public boolean visit(IXBreakStatement node) 
		{
			setLabel(node.getLabel());
			return false;
		}

		public boolean visit(IXContinueStatement node) 
		{
			setLabel(node.getLabel());
			return false;
		}
	};
}
