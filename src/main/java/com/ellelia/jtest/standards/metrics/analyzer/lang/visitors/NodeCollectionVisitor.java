/*
 * Tallies the operators and operands found while an AST is traversed, keeping running hit counts,
 * the distinct values in first-seen order, and a list of every recorded hit. Each visit method
 * classifies its node: literals, names, primitive and simple types, this and super are operands,
 * while punctuation pairs, modifiers, other syntax keywords and operator tokens are operators.
 * Some statement and type visits change only the running operator count or only the distinct set,
 * so the count need not equal the list size. Every visit returns true, so children are always
 * visited. Nothing is ever reset, so reusing an instance adds to earlier totals.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class NodeCollectionVisitor extends XASTVisitor{
	/**
	 * LinkedHashSet drops repeated values and keeps insertion order, so toString lists distinct
	 * values in the order they were first met.
	 */
	private final Set<String> _totalDistinctOperands = new LinkedHashSet<>();
	private final Set<String> _totalDistinctOperators = new LinkedHashSet<>();
	/**
	 * Keeps every hit, repeats included; only toString reads these lists.
	 */
	private final List<String> _totalOperandsList = new ArrayList<>();
	private final List<String> _totalOperatorsList = new ArrayList<>();
	
	/**
	 * Kept apart from the list sizes because some visits adjust these counts directly without
	 * touching the lists.
	 */
	private long _totalOperands = 0; // total hits of operands 
	private long _totalOperators = 0; // total hits of operators 

	public NodeCollectionVisitor() {
	}

	/**
	 * The set's int size is widened to long to match the other getters.
	 */
	public long getTotalDistinctOperandsSize(){
		return  _totalDistinctOperands.size();
	}
	
	public long getTotalDistinctOperatorsSize(){
		return  _totalDistinctOperators.size();
	}
	
	public long getTotalOperands(){
		return _totalOperands;
	}
	
	public long getTotalOperators(){
		return _totalOperators;
	}

	/**
	 * Updates all three operator records together, e.g. visiting "+" twice gives a count of 2, one
	 * distinct "+", and the list [+, +].
	 */
	private void addOperator(String sOperator){
		_totalOperators++;
		_totalDistinctOperators.add(sOperator);
		_totalOperatorsList.add(sOperator);
	}
	
	private void addOperand(String sOperand){
		_totalOperands++;
		_totalDistinctOperands.add(sOperand);
		_totalOperandsList.add(sOperand);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints counts next to the full lists, which makes gaps between a count and its list size
		// visible.
		sb.append("_totalOperators=" + _totalOperators).append("\n");
		sb.append("_totalDistinctOperators=" + _totalDistinctOperators.size()).append(" "+_totalDistinctOperators).append("\n");
		sb.append("_totalOperands=" + _totalOperands).append("\n");
		sb.append("_totalDistinctOperands=" + _totalDistinctOperands.size()).append(" "+_totalDistinctOperands).append("\n");
		
		sb.append("total operators instances "+_totalOperatorsList).append("\n");
		sb.append("total operands instances "+_totalOperandsList).append("\n");
		return sb.toString();
	}

	@Override
	public boolean visit(IXBooleanLiteral node) {
		// Recorded as the text "true" or "false", so every true literal shares one distinct
		// operand.
		addOperand(Boolean.toString(node.booleanValue()));
		return true;
	}

	@Override
	public boolean visit(IXBrace node) {
		// Only the opening brace records, so a matched pair counts once as "{}".
		if (node.isOpenScope()) addOperator("{}");
		return true;
	}

	@Override
	public boolean visit(IXBracket node) {
		if (node.isOpenScope()) addOperator("[]");
		return true;
	}

	@Override
	public boolean visit(IXSyntaxKeyword node) {
		// this and super are operands; every other syntax keyword is an operator named by its own
		// text.
		if (node instanceof IXThisKeyword || node instanceof IXSuperKeyword) {
			addOperand(node.toString());
		} else {
			addOperator(node.toString());
		}
		return true;
	}

	@Override
	public boolean visit(IXBreakStatement node) {
		// Adds nothing itself; returning true still lets its children be visited and counted.
		return true;
	}

	@Override
	public boolean visit(IXCatchClause node) {
		// Lowers only the running count; the distinct set and list are left as they are.
		_totalOperators--; // keyword not counted as operator
		return true;
	}

	@Override
	public boolean visit(IXCharacterLiteral node) {
		// Stored as the bare character, so 'a' and a string literal "a" share one distinct
		// operand.
		addOperand(String.valueOf(node.charValue()));
		return true;
	}

	@Override
	public boolean visit(IXDot node) {
		addOperator(".");
		return true;
	}

	@Override
	public boolean visit(IXComma node) {
		return true;
	}

	@Override
	public boolean visit(IXConditionalExpression node) {
		addOperator("?:");
		return true;
	}

	@Override
	public boolean visit(IXAnnotationSign node) {
		addOperator("@");
		return true;
	}
	@Override
	public boolean visit(IXArrow xArrow) {
		addOperator("->");
		return true;
	}
	@Override
	public boolean visit(IXColonColon node) {
		addOperator("::");
		return true;
	}
	@Override
	public boolean visit(IXVarargs node) {
		addOperator("...");
		return true;
	}


	@Override
	public boolean visit(IXContinueStatement node) {
		return true;
	}

	@Override
	public boolean visit(IXDoStatement node) {
		_totalOperators--; // keyword not counted as operator
		return true;
	}

	@Override
	public boolean visit(IXEnhancedForStatement node) {
		// Adds ":" to the distinct set only, with no hit counted.
		_totalDistinctOperators.add(":"); // not counted
		return true;
	}

	@Override
	public boolean visit(IXFieldDeclaration node) {
		return true;
	}

	@Override
	public boolean visit(IXForStatement node) {
		_totalOperators--; // keyword not counted as operator
		return true;
	}

	@Override
	public boolean visit(IXIfStatement node) {
		_totalOperators--; // keyword not counted as operator
		return true;
	}

	@Override
	public boolean visit(IXInfixExpression node) {
		return true;
	}

	@Override
	public boolean visit(IXInitializer node) {
		// A static initializer block has no modifier node to record, so "static" is added here
		// from the reflect-style modifier bitmask.
		if (Modifier.isStatic(node.getModifiers())) {
			addOperator("static");
		}
		return true;
	}

	@Override
	public boolean visit(IXModifier node) {
		addOperator(node.toString());
		return true;
	}

	@Override
	public boolean visit(IXNullLiteral node) {
		// A null literal is counted only when it is a switch case label, and then as an operator;
		// elsewhere it is not counted at all.
		if (node!=null) {
			IXASTNode parent = node.getParent();
			if (parent!=null && parent instanceof IXSwitchCase)
				addOperator(node.toString());
		}
		return true;
	}

	@Override
	public boolean visit(IXNumberLiteral node) {
		// Uses the source token as written, so 10 and 0xA become two distinct operands.
		addOperand(node.getToken());
		return true;
	}

	@Override
	public boolean visit(IXOperator node) {
		addOperator(node.toString());
		return true;
	}

	@Override
	public boolean visit(IXParenthesis node) {
		if (node.isOpenScope()) {
			addOperator("()");
		}
		return true;
	}

	@Override
	public boolean visit(IXPostfixExpression node) {
		return true;
	}

	@Override
	public boolean visit(IXPrefixExpression node) {
		return true;
	}

	@Override
	public boolean visit(IXPrimitiveType node) {
		// The primitive type code's text is the operand, e.g. int is recorded as the code's string
		// form.
		addOperand(node.getPrimitiveTypeCode().toString());
		return true;
	}

	@Override
	public boolean visit(IXSimpleName node) {
		// Names inside Javadoc are skipped.
		if (node.isInJavadoc()) {
			return true;
		}
		// With no binding the name is not counted. Variable and method names are stored by name
		// alone, so two variables named i in different scopes share one distinct operand.
		IXBinding b = node.resolveBinding();
		if (b != null) {
			if (b.getKind() == IXBinding.VARIABLE) { // variable binding
				IXVariableBinding vb = (IXVariableBinding)b;
				addOperand(vb.getName());
			}
			else if (b.getKind() == IXBinding.METHOD) { // method binding
				IXMethodBinding mb = (IXMethodBinding)b;
				addOperand(mb.getName());
			}
			else if (node.isClass() || node.isInterface() || node.isEnum()) {
				// A type name is an operand unless its parent is a SIMPLE_TYPE.
				if(node.getParent().getNodeType()!=IXASTNode.SIMPLE_TYPE)
					addOperand(node.getXSimpleName().getFullyQualifiedName());
			}
		}
		return true;
	}

	@Override
	public boolean visit(IXSimpleType node) {
		IXName name = node.getName();
		String sVisibleName = name.toString();
		// A written name containing a dot, e.g. java.util.List, is not counted at all.
		if (sVisibleName != null && sVisibleName.indexOf('.') != -1) {
			return true; // do not count parts of qualified simple types
		}

		
		// re fetch IXSimpleName from simple type as for IXQualifiedName - extract just simple name
		if (name.isQualifiedName()) {
			IXQualifiedName qn = (IXQualifiedName)name;
			name = qn.getName(); // extract simple name
		}
		
		// The cast expects a simple name at this point; the identifier alone is the operand.
		IXSimpleName sn = (IXSimpleName)name;
		String sIdentifier = sn.getIdentifier();
		addOperand(sIdentifier);
		return true;
	}

	@Override
	public boolean visit(IXStringLiteral node) {
		addOperand(node.getLiteralValue());
		return true;
	}

	@Override
	public boolean visit(IXSwitchCase node) {
		return true;
	}

	@Override
	public boolean visit(IXSwitchStatement node) {
		_totalOperators--; // keyword not counted as operator
		return true;
	}

	@Override
	public boolean visit(IXSynchronizedStatement node) {
		return true;
	}

	@Override
	public boolean visit(IXThrowStatement node) {
		return true;
	}

	@Override
	public boolean visit(IXTryStatement node) {
		return true;
	}

	@Override
	public boolean visit(IXTypeDeclaration node) {
		return true;
	}

	@Override
	public boolean visit(IXWhileStatement node) {
		_totalOperators--; // keyword not counted as operator
		return true;
	}

	@Override
	public boolean visit(IXThisExpression node) {
		addOperand(node.toString());
		return true;
	}
	@Override
	public boolean visit(IXParameterizedType node) {
		// One "<>" per parameterized type whatever the number of arguments, e.g. Map<String,
		// Integer> adds a single hit.
		addOperator("<>");
		return true;
	}

	@Override
	public boolean visit(IXAbstractUnionType node) {
	    // A union of n alternatives adds n - 1 operator hits, e.g. A | B | C adds 2, while "|"
	    // goes only into the distinct set and never into the list.
	    int iUnionTypesNumber = node.getTypes().size();
	    _totalOperators += iUnionTypesNumber - 1;
		_totalDistinctOperators.add("|");
		return true;
	}
	
	@Override
	public boolean visit(IXRecordDeclaration node) {
		return true;
	}
	
	@Override
	public boolean visit(IXSwitchExpression node) {
		// Handled like a switch statement: lowers only the running count.
		_totalOperators--; // keyword not counted as operator
		return true;
	}
    
    @Override
	public boolean visit(IXYieldStatement node) {
		return true;
	}
	
    @Override
    public boolean visit(IXTextBlock node) {
        // Uses the text block's literal value when present, otherwise its escaped value.
        addOperand(node.getLiteralValue().orElseGet(node::getEscapedValue));
        return true;
    }
}
