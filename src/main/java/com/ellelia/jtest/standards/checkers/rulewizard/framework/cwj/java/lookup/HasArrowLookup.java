/*
 * Answers whether a switch statement or switch expression uses arrow-form cases, by checking one
 * statement from its body. Both handlers run the same stream pipeline and store whether anything
 * survived it as a boolean value.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;
import java.util.Optional;

/**
 * Switch has arrow
 */
public class HasArrowLookup extends JavaLookup {
		
	public HasArrowLookup(String menu) {
	    super(menu);
	}
	
	protected JavaLookupVisitor getJavaLookupVisitor() {
		return _visitor;
	}
	
  private final JavaLookupVisitor _visitor= new JavaLookupVisitor() {         
    
    public boolean visit(IXSwitchStatement xNode) {
    	Optional<IXStatement> first_case = null;
    	// The statement list feeds the stream below; an empty body makes findAny return an empty
    	// Optional, so the stored value becomes false.
    	List<IXStatement> statements = xNode.statements();
			// only the first statement is checked
			first_case = statements.stream().findAny()
					.filter(statement->{
						// Only a SWITCH_CASE node passes this filter, which makes the cast in the
						// next filter valid; any other node type empties the Optional and gives
						// false, and a colon-form case fails the arrow test next.
						if (statement.getNodeType()==IXASTNode.SWITCH_CASE) {
							return true;
						}
						else
							return false;
					})
					.filter(switchcase->((IXSwitchCase)switchcase).getArrow()!=null);
			setBooleanValue(first_case.isPresent());
			return false;
    }
   
    
    public boolean visit(IXSwitchExpression xNode) {
    	Optional<IXStatement> first_case = null;
    	// Same pipeline as the switch-statement handler: one statement is taken, and the value is
    	// true only for a switch case whose getArrow is non-null.
    	List<IXStatement> statements = xNode.statements();
			// only the first statement is checked
			first_case = statements.stream().findAny()
					.filter(statement->{
						if (statement.getNodeType()==IXASTNode.SWITCH_CASE) {
							return true;
						}
						else
							return false;
					})
					.filter(switchcase->((IXSwitchCase)switchcase).getArrow()!=null);
			setBooleanValue(first_case.isPresent());
			return false;
    }
  };

}
