/*
 * Turns one Java compilation unit into a sequence of duplicate-code tokens passed to an
 * ITokenCollector. The outer visitor handles type declarations: it adds a "{" token with
 * BEGINNING_CLASS_SCOPE, gives nested types to new visitors and every other member to an inner
 * DupCodeLookup, and adds a "}" token with END_CLASS_SCOPE when the type ends. The end of the
 * compilation unit adds the shared end-of-file token. DupCodeLookup adds tokens for types, names
 * and leaf nodes, and opens and closes method and logic scopes around method bodies and control
 * statements. All visitors for one unit share the scope stack, the type stack, the collector and
 * the end-of-file token, so open and close tokens must pair in stack order.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhitespaces;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.xtest.dupcode.api.DupCodeToken;
import com.ellelia.xtest.dupcode.api.EndOfFileToken;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.ITokenCollector;
import com.ellelia.xtest.dupcode.api.TestableInputKey;
import com.ellelia.xtest.dupcode.api.util.FlagsUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class DupCodeJavaVisitor extends SimpleXASTVisitor implements IJtestLogger {
	
	/**
	 * One open scope: the "{" token created for it, the AST node that opened it, the scope count
	 * when it opened, and the scope hash read back from that token; addCloseBrace pops it and
	 * checks its node against the closing node.
	 */
	private static class BreakScope {
		private IXASTNode _node;
		private int _index;
		JavaDupCodeToken _scopeNode;
		/**
		 * Tokens added by DupCodeLookup copy this value through replaceScopeHashCode, so every
		 * token inside a scope carries the hash of the innermost open scope.
		 */
		private int _hashCode;
		
		BreakScope(JavaDupCodeToken scopeNode, IXASTNode node, int index) {
			_scopeNode = scopeNode;
			_node = node;
			_index = index;
		}
		
		final JavaDupCodeToken getScopeNode(){
			return _scopeNode;
		}
		
		final IXASTNode getXASTNode(){
			return _node;
		}
		
		final int getIndex(){
			return _index;
		}
		
		final void setHashCode(int hcode){
			_hashCode = hcode;
		}
		
		final int getHashCode(){
			return _hashCode;
		}
	}
	
	/*
	 * Parameters
	 */
	private IXCompilationUnit _unit;
	/**
	 * Input key given to every token this visitor creates.
	 */
	private TestableInputKey _appFile;
	/**
	 * Receives every token through addToken; DupCodeLookup also reads tokens back from it and
	 * rewrites them with updateToken.
	 */
	private ITokenCollector _counter;
	
	/*
	 * ID stack
	 */
	private Stack<BreakScope> _scopeDeclaration;
    /**
     * Holds the scope token of each type that is currently open; it is pushed for
     * BEGINNING_CLASS_SCOPE and popped for END_CLASS_SCOPE.
     */
    private Stack<DupCodeToken> _typeDeclaration;
    /**
     * Incremented on each open brace and stored as the BreakScope index; a nested visitor starts
     * from the value at its creation and counts on its own int copy.
     */
    private int _scopeCount;
    /**
     * A single end-of-file token, created by the public constructor and handed to nested visitors,
     * added when a COMPILATION_UNIT ends.
     */
    private EndOfFileToken _endFile;
    /**
     * Last token actually given to the collector; DupCodeLookup.endCheckNode marks it as the end
     * of a statement.
     */
    private IDupCodeToken _lastInsertedToken;
	
	/**
	 * Entry point for a unit: empty stacks, scope count 0 and a new end-of-file token for the
	 * input key.
	 */
	public DupCodeJavaVisitor(IXCompilationUnit unit, TestableInputKey inputKey, ITokenCollector collector) {
		this(unit,inputKey,collector,new Stack<BreakScope>(),new Stack<DupCodeToken>(),0,new EndOfFileToken(inputKey));
	}
	
	/**
	 * Used for nested and local types so that they append to the parent's stacks and collector
	 * instead of starting new ones.
	 */
	DupCodeJavaVisitor(IXCompilationUnit unit, TestableInputKey appFile, ITokenCollector counter, Stack<BreakScope> scope_stack, Stack<DupCodeToken> type_stack, int scope_count, EndOfFileToken end_file) {
		_unit = unit;
		_appFile = appFile;
		_counter = counter;
		_scopeDeclaration = scope_stack;
		_typeDeclaration = type_stack;
		_scopeCount = scope_count;
		_endFile = end_file;
	}

	/**
	 * Empties both stacks; the collector and the end-of-file token are left as they are.
	 */
	public final void cleanup(){
		_scopeDeclaration.clear();
		_typeDeclaration.clear();
	}
	
	public static final void finalCleanup() {

	}
	
	/**
	 * Non-AST nodes are not descended into.
	 */
	public boolean checkNode(IXNode node) {
		if( !(node instanceof IXASTNode)) return false;
			
		IXASTNode xastnode = (IXASTNode)node;
		
		// A type declaration opens a BEGINNING_CLASS_SCOPE and walks its members here. Returning
		// false keeps the default walk from visiting them again. The scope is closed with
		// END_CLASS_SCOPE in endCheckNode.
		if( xastnode.getNodeType() == IXASTNode.TYPE_DECLARATION ) {
			IXTypeDeclaration tdecl = (IXTypeDeclaration)xastnode;
			
			addOpenBrace(xastnode, IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE);
			
			//Nested types get their own visitor, other members are walked by the lookup
			for( IXBodyDeclaration next : tdecl.bodyDeclarations()){
				if( next.getNodeType() == IXASTNode.TYPE_DECLARATION ){
					// The new visitor shares the stacks, so its class scope nests under this one
					// and its own endCheckNode closes it.
					DupCodeJavaVisitor visitor = new DupCodeJavaVisitor(_unit,_appFile,_counter,_scopeDeclaration, _typeDeclaration, _scopeCount, _endFile);
					next.accept(visitor);
				} else {
					// A new lookup per member starts with BEGINNING_LOGIC_SCOPE pending, so the
					// first token of each member opens a logic scope.
					DupCodeLookup lookup = new DupCodeLookup();
					next.accept(lookup);
				}
			}
			
			return false;
		}
		// Other nodes, such as the compilation unit, are walked normally, so the type declarations
		// inside them reach this method.
		return true;
	}

	public void endCheckNode(IXNode node) {
		if( node instanceof IXASTNode) {
			IXASTNode xastnode = (IXASTNode)node;
			// When a COMPILATION_UNIT ends, the shared end-of-file token is added as a break point.
			if( xastnode.getNodeType() == IXASTNode.COMPILATION_UNIT ){
				addEFBreakPoint();
			} else if( xastnode.getNodeType() == IXASTNode.TYPE_DECLARATION ) {
				addCloseBrace(xastnode,IJtestDupCodeConstants.END_CLASS_SCOPE);
			}
		}
	}
//----------------------------------------------------------------------------	

	private void addOpenBrace(IXASTNode node, int scope_id){
		// Position defaults to the node's start. For type, method and field declarations the start
		// without Javadoc is used, so the brace token begins at the declaration rather than at its
		// doc comment.
		int sl = node.getStartLine();
		int sc = node.getStartColumn();
		
		if( node instanceof IXAbstractTypeDeclaration ){
			IXAbstractTypeDeclaration tdecl = (IXAbstractTypeDeclaration)node;
			
			sl = tdecl.getStartLineWithoutJavadoc();
			sc = tdecl.getStartColumnWithoutJavadoc();
			
		} else if( node instanceof IXMethodDeclaration ){
			IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
			
			sl = mdecl.getStartLineWithoutJavadoc();
			sc = mdecl.getStartColumnWithoutJavadoc();
			
		} else if( node instanceof IXFieldDeclaration ){
			IXFieldDeclaration fdecl = (IXFieldDeclaration)node;
			
			sl = fdecl.getStartLineWithoutJavadoc();
			sc = fdecl.getStartColumnWithoutJavadoc();
		}
		
		addOpenBrace(node, sl, sc, scope_id);
	}
	
	/**
	 * Returns null for a null node, a node that is not a type declaration, or an unresolved
	 * binding; otherwise returns the names that setHierarchy collects.
	 */
	private Set<String> getHierarchy(IXASTNode node){
		if( node == null || node.getNodeType() != IXASTNode.TYPE_DECLARATION ) return null;
		
		IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
		IXTypeBinding tb = tdecl.resolveBinding();
		
		if(tb != null){
			Set<String> hier = new HashSet<String>();
			setHierarchy(tb,hier);
			return hier;
		}
		
		return null;
	}
	
	private void setHierarchy(IXTypeBinding tb, Set<String> hier){
		if(XASTNodeUtil.isNullBinding(tb)) return;
		if(tb.isSynthetic()) return;
		if(!tb.isFromSource()) return;
		
		hier.add(tb.getQualifiedName());
		
		setHierarchy(tb.getSuperclass(), hier);
		IXTypeBinding[] interfaces = tb.getInterfaces();
		for(int i = 0; i < interfaces.length; i++){
			setHierarchy(interfaces[i], hier);	
		}
	}
	
	private void addOpenBrace(IXASTNode node, int sl, int sc, int scope_id){
		_scopeCount += 1;
		
		// addNode runs before the push, so the brace takes its parent key and scope level from the
		// enclosing scope, e.g. a method brace inside one open class gets level 1.
		JavaDupCodeToken dc = addNode(sl, sc, sl, sc, node, "{", scope_id);
		
		if(dc != null) {
		    BreakScope bscope = new BreakScope(dc, node, _scopeCount);
			
		    JavaLightTokenUtil.setScopeNodeToken(dc);
		    
			// From here on, new tokens see this scope as the top of the stack and use it as their
			// parent.
			_scopeDeclaration.push(bscope);
			// The hash is computed from the token and the index first and then copied into the
			// BreakScope, which is where later tokens read it.
			dc.getScope().setScopeHashCode(dc,bscope.getIndex());
			
			bscope.setHashCode(dc.getScope().getScopeHashCode());
			
			// Only type scopes go on the type stack; a close with END_CLASS_SCOPE pops them again.
			if( scope_id == IJtestDupCodeConstants.BEGINNING_CLASS_SCOPE ) {
				// The hierarchy may be null (unresolved type); it is stored as is.
				Set<String> hierarchy = getHierarchy(node);
				if( dc instanceof ScopeDupCodeToken ) {
					((ScopeDupCodeToken)dc).setHierarchy(hierarchy);
				}
				
				_typeDeclaration.push(dc);
			}
			
			// The token reaches the collector only after the stack and the hash are set.
			addToken(dc,node);
		}
	}
	
	private void addCloseBrace(IXASTNode node,int scope_id){
		addCloseBrace(node, node.getEndLine(),node.getEndColumn(), scope_id);
	}

	/**
	 * The "}" token is built while its scope is still on the stack, so its parent key is the
	 * matching open token's key.
	 */
	private void addCloseBrace(IXASTNode node,int el, int ec,int scope_id){
    
		JavaDupCodeToken dc = addNode(el, ec,el, ec, node,"}",scope_id);
		
		if( !_scopeDeclaration.isEmpty() ){
			
		    // Pops whatever is on top. The index is reapplied only when the closing node equals
		    // the node that opened the scope, which is why the if handling opens and closes on the
		    // same then-statement node.
		    BreakScope d = _scopeDeclaration.pop();
			
			if(node.equals(d.getXASTNode())){
				dc.getScope().setScopeHashCode(dc,d.getIndex());
			}
		}
		
		// A class close also pops the type stack; if that stack is empty an error is logged and
		// the token is still added.
		if( scope_id == IJtestDupCodeConstants.END_CLASS_SCOPE ){
			if(!_typeDeclaration.isEmpty()){
				_typeDeclaration.pop();
			} else {
				error("Type scope shouldn't be empty");
			}
		}
		addToken(dc,node);			
	}
	
	/*
	 *Inserts a break token at the end of the file
	 */
	private void addEFBreakPoint(){

		// The end-of-file token has no AST node, so null is passed.
		addToken(_endFile,null);
	}
	
	/**
	 * A type declaration with a resolved binding becomes a ScopeDupCodeToken named by its
	 * qualified name and flagged TYPE_SCOPE_FLAG. A method with a resolved binding uses its method
	 * definition and METHOD_SCOPE_FLAG. Anything else becomes a plain token over the given range.
	 * Returns null only when the name is null.
	 */
	private JavaDupCodeToken addNode( int startLine, int startColumn, int endLine, int endColumn, IXASTNode node, String node_name, int scope_id){
		if(node_name != null){
			
			node_name = node_name.trim();
			
			JavaDupCodeToken dn = null;
			
			if( node != null ) {
				
				if( node.getNodeType() == IXASTNode.TYPE_DECLARATION ){
					IXTypeDeclaration tdecl = (IXTypeDeclaration)node;

					IXTypeBinding tb = tdecl.resolveBinding();
					if(!XASTNodeUtil.isNullBinding(tb)){
						dn = new ScopeDupCodeToken(startLine,startColumn,endLine,endColumn,node_name,tb.getQualifiedName(),_appFile);
						FlagsUtil.DupCodeTokenFlags.setFlag(dn, TokenFlags.TYPE_SCOPE_FLAG);
					}
					
				} else if( node.getNodeType() == IXASTNode.METHOD_DECLARATION ){
					IXMethodDeclaration mdecl = (IXMethodDeclaration)node;

					IXMethodBinding mb = mdecl.resolveBinding();
					if(!XASTNodeUtil.isNullBinding(mb)){
						dn = new ScopeDupCodeToken(startLine,startColumn,endLine,endColumn,node_name,mb.getMethodDefinition(true),_appFile);
						FlagsUtil.DupCodeTokenFlags.setFlag(dn, TokenFlags.METHOD_SCOPE_FLAG);
					}
				}
			}
            if( dn == null ){
				dn = new JavaDupCodeToken(_appFile,new JtestSourceRange(startLine, startColumn, endLine, endColumn),node_name);
			}
			
			if(!_scopeDeclaration.isEmpty()){
				BreakScope peekscope = _scopeDeclaration.peek();
				JavaDupCodeToken scopeNode = peekscope.getScopeNode();
				dn.setParentTokenKey(scopeNode.getTokenKey());
			}
			
			// Scope IDs of zero or below leave the token's scope ID unset.
			if( scope_id > 0 ){
				dn.setNodeScopeId(scope_id);
			}
			
			// The level is the current stack depth, e.g. 0 for a class brace in a file with no
			// enclosing scope.
			dn.getScope().setScopeLevel(_scopeDeclaration.size());
			return dn;
		}
		return null;
	}

    /**
     * Adds a token to the token collector
     * 
     * @param token the token to add to the collector
     * @param node the ASTNode that represents this token
     */
    final void addToken(IDupCodeToken token, IXASTNode node){
    	// Null tokens are dropped, so _lastInsertedToken only moves when a token is really
    	// collected.
    	if( token != null ){

  	    	_counter.addToken(token, node);
	        _lastInsertedToken = token;
    	}
    }
    
//----------------------------------------------------------------------------    
    
	private class DupCodeLookup extends SimpleXASTVisitor{
		
		/**
		 * The pending scope ID goes to the next token added and is then set to -1. Only the first
		 * token after a scope boundary or statement start carries BEGINNING_LOGIC_SCOPE.
		 */
		private int _nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
		
		public DupCodeLookup(){
		}
		
		/**
		 * Returning false skips a node's children. Leaf nodes and resolved names become tokens,
		 * and control statements open logic scopes that endCheckNode closes.
		 */
		public boolean checkNode(IXNode node) {
			if( !(node instanceof IXASTNode)) return false;

			IXASTNode xastnode = (IXASTNode)node;

			//Skip comments and whitespaces
			if( xastnode instanceof IXWhitespaces || xastnode instanceof IXComment ){
				return false;
			}
			
			// Package, import and modifier nodes and the other listed node types are skipped with
			// all their children, so they never produce tokens.
			if( xastnode.getNodeType() == IXASTNode.PACKAGE_DECLARATION ||
				xastnode.getNodeType() == IXASTNode.IMPORT_DECLARATION ||
				xastnode.getNodeType() == -137 ||
				xastnode.getNodeType() == IXASTNode.MODIFIER ||
				xastnode.getNodeType() == -146 ||
				xastnode.getNodeType() == -109 ||
				xastnode.getNodeType() == -108 ||
				xastnode.getNodeType() == -107 ||
				xastnode.getNodeType() == -105
			){
				return false;
			}
			
			//Only opening braces directly under a switch statement are walked
			if( xastnode.getNodeType() == -104 ){
				IXBrace brace = (IXBrace)xastnode;
				if( !brace.isOpenScope() || !(brace.getParent() instanceof IXSwitchStatement) ){
					return false;
				}
			}

			/********Scope ID Handling ********/
			if( xastnode.getNodeType() == IXASTNode.METHOD_DECLARATION ){
				
				IXMethodDeclaration mdecl = (IXMethodDeclaration)xastnode;
				IXBlock block = mdecl.getBody();
		
				// Only methods with a body open a scope. The body is walked by a fresh lookup, and
				// the closing token with END_METHOD_SCOPE is added in endCheckNode.
				if(block != null){
					// Because this lookup returns false and only the body is walked, the return
					// type, name and parameters produce no tokens. Methods without a body fall
					// through and are walked normally.
					addOpenBrace(mdecl,IJtestDupCodeConstants.BEGINNING_METHOD_SCOPE);	
					_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
					
					DupCodeLookup lookup = new DupCodeLookup();
					block.accept(lookup);
					return false;
				}
			
			} else if(xastnode.getNodeType() == IXASTNode.TYPE_DECLARATION_STATEMENT ) {
				
				// A local type declaration is walked by a new outer visitor that shares the
				// stacks, so a local class gets a class scope nested inside the method scope.
				DupCodeJavaVisitor visitor = new DupCodeJavaVisitor(_unit,_appFile,_counter,_scopeDeclaration, _typeDeclaration, _scopeCount, _endFile);
				xastnode.accept(visitor);
				
				return false;
				
			} else if( xastnode.getNodeType() == -113 ){
				
				// Nodes of this type are skipped with their children when their parent is a super
				// field access, a super method invocation or the other listed parent type.
				IXASTNode parent = xastnode.getParent();
				
						if( parent != null 
								&&
							(
								parent.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS 
								||
								parent.getNodeType() == -123
								||
								parent.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION
							)
						){
					return false;
				}
				
			} else if( xastnode.getNodeType() == -114
					) {
				// The same skip applies when the parent is a this expression.
				IXASTNode parent = xastnode.getParent();
				if( parent != null 
						&& parent.getNodeType() == IXASTNode.THIS_EXPRESSION ){
					return false;
				}
			}
			
			switch( xastnode.getNodeType() ){
				// Deliberate fall-through: after closing the then scope, an else opens its own
				// BEGINNING_LOGIC_SCOPE, like the node types below.
				case -125:{
					//Close the then statement scope before the else scope is opened
					IXElseStatement else_stmt = (IXElseStatement) xastnode;
					// The then-statement scope was opened on the then node in the IF_STATEMENT
					// case, so closing on that same node lets addCloseBrace match it.
					IXIfStatement if_parent = (IXIfStatement) else_stmt.getParent();
					if( if_parent != null ){
						addCloseBrace(if_parent.getThenStatement(), IJtestDupCodeConstants.END_LOGIC_SCOPE);
					}
				}
					
				case -126:
					
				case IXASTNode.CATCH_CLAUSE:
					
				case IXASTNode.DO_STATEMENT:

				case IXASTNode.FOR_STATEMENT:
					
				case IXASTNode.SWITCH_CASE:
					
				case IXASTNode.SWITCH_STATEMENT:
					
				case IXASTNode.TRY_STATEMENT:
					
				case IXASTNode.WHILE_STATEMENT:
					
				case IXASTNode.ENHANCED_FOR_STATEMENT:
					
					// The scope opens at the statement's own start; endCheckNode closes it with
					// END_LOGIC_SCOPE.
					addOpenBrace(xastnode, IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE);
					_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
					break;
					
				case -104:{
					addOpenBrace(xastnode, IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE);
					_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
					// Returning here skips the statement and leaf checks below, so the brace adds
					// only its scope token and not a leaf token.
					return true;
				}
					
				case IXASTNode.BLOCK:{
					IXBlock block = (IXBlock) xastnode;
					if( block.getParent() instanceof IXBodyDeclaration ){
						// A block directly under a body declaration makes its first token begin a
						// logic scope; blocks add no token of their own.
						_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
					}
					return true;
				}
					
				case IXASTNode.IF_STATEMENT:
					//Open the then statement scope at the start of the if statement
					IXIfStatement if_stmt = (IXIfStatement) xastnode;
					// The scope is keyed on the then statement but placed at the if's start. For
					// "if (a) x(); else y();": "{" at the if, then the tokens of the condition and
					// of x(), then "}" when the else is visited, then the else opens its own
					// scope.
					addOpenBrace(if_stmt.getThenStatement(),if_stmt.getStartLine(),if_stmt.getStartColumn(), IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE);
					_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
					break;
					
				default:
					break;
			}
			
			// Every statement resets the pending ID so that its first token carries
			// BEGINNING_LOGIC_SCOPE.
			if( xastnode instanceof IXStatement || xastnode.getNodeType() == IXASTNode.FIELD_DECLARATION){
				_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
			}
			
			// A type becomes one token named by its resolved qualified name, so short and
			// qualified spellings compare equal. Void and unresolved types add nothing, and the
			// children are skipped either way.
			if(xastnode instanceof IXType) {

				IXType xtype = (IXType)xastnode;
				IXTypeBinding tb = xtype.resolveBinding();
				if(!XASTNodeUtil.isNullBinding(tb) && !tb.isVoidType()){
					String node_name = tb.getQualifiedName();
					
					addNode(xtype, node_name, false);
				}
				return false;
			} else if(xastnode.getNodeType() == IXASTNode.SIMPLE_NAME
						){
				
				IXSimpleName sn = (IXSimpleName)xastnode;				
				IXASTNode parent = xastnode.getParent();
				
				// Simple names under a QUALIFIED_NAME are dropped unless they resolve to a
				// variable.
				if(parent.getNodeType() == IXASTNode.QUALIFIED_NAME && !isVariableBinding(sn)){
					return false;
				}
				
				IXBinding b = sn.resolveBinding();
				if(!XASTNodeUtil.isNullBinding(b)){
					// A type name adds one token with its qualified name.
					if( b.getKind() == IXBinding.TYPE){
						IXTypeBinding tb = (IXTypeBinding)b;
						String node_name = tb.getQualifiedName();
						
						addNode(sn, node_name, false);
						return false;
						
					} else if( b.getKind() == IXBinding.VARIABLE ){
						// A variable adds a label token and then its name, e.g. a field read gives
						// "<qualified type>#field:R" followed by the field name, and a local
						// declaration gives "<qualified type>#local:D".
						boolean is_decl = sn.isDeclaration();
						
						IXVariableBinding vb = (IXVariableBinding)b;
						String qualifiedName = vb.getType().getQualifiedName();
						// A variable whose type has no qualified name adds no tokens.
						if(qualifiedName == null) return false;
						StringBuilder vn = new StringBuilder(qualifiedName);
						
						if(vb.isField()){
							vn.append("#field:");
						} else {
							vn.append("#local:");
						}
						vn.append(is_decl ? "D" : "R");
						
						// The label token is added without ignore markers; the name on the next
						// line goes through the three-argument overload, which applies them.
						addNode(sn, vn.toString(), false, true);
						addNode(sn, vb.getName(),false);
						return false;

					} else if( b.getKind() == IXBinding.METHOD){
						// A method name adds the label "<declaring class>#method" followed by the
						// method's name.
						IXMethodBinding mb = (IXMethodBinding)b;
						
						String mtb = mb.getDeclaringClass().getQualifiedName();
						addNode(sn, mtb+"#method", false, true);
						
						addNode(sn, mb.getName(),false);
						return false;
					}
				}

			}
			
			// Leaf nodes reaching this point, including names with no binding or with other
			// binding kinds, become a token built from toString.
			if( xastnode.isLeafNode() ){
				String node_name = xastnode.toString();
				addNode(xastnode, node_name, false);
				return true;
			}
			return true;
		}
		
		/**
		 * Returns true only when the name resolves to a binding of kind VARIABLE.
		 */
		private boolean isVariableBinding(IXSimpleName cname) {
			if(cname == null ) return false;
			
			IXBinding b = cname.resolveBinding();
			if(!XASTNodeUtil.isNullBinding(b))
			{
				if( b.getKind() == IXBinding.VARIABLE ){
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Closes the scopes opened in checkNode, in the same node order, so the shared stack stays
		 * balanced.
		 */
		public void endCheckNode(IXNode node) {
			if( !(node instanceof IXASTNode)) return;
			
			IXASTNode xastnode = (IXASTNode)node;
			
			switch( xastnode.getNodeType() ){
				case -126:
					
				case -125:
					
				case IXASTNode.CATCH_CLAUSE:
					
				case IXASTNode.DO_STATEMENT:
					
				case IXASTNode.FOR_STATEMENT:
					
				case IXASTNode.SWITCH_CASE:
					
				case IXASTNode.SWITCH_STATEMENT:
					
				case IXASTNode.TRY_STATEMENT:
					
				case IXASTNode.WHILE_STATEMENT:
					
				case IXASTNode.ENHANCED_FOR_STATEMENT:
					
					// Also closes the else scope, which checkNode opened through the fall-through.
					addCloseBrace(xastnode, IJtestDupCodeConstants.END_LOGIC_SCOPE);
					break;

				case -104:
					{
						IXBrace brace = (IXBrace)node;
						if( brace.isOpenScope() == false 
								&& 
							brace.getParent() instanceof IXSwitchStatement
						){
							//Make sure that the Braces around multiple statements
							//under a switch statement are grouped
							addCloseBrace(xastnode, IJtestDupCodeConstants.END_LOGIC_SCOPE);
						}
					}
					break;

				case IXASTNode.BLOCK:
					break;
					
				case IXASTNode.IF_STATEMENT:{
					IXIfStatement if_stmt = (IXIfStatement) xastnode;
					// With no else, the then scope closes at the then statement's end; with an
					// else, the else case in checkNode has already closed it.
					if(if_stmt.getElseStatementBody()==null){
						IXStatement then_stmt = if_stmt.getThenStatement();
						addCloseBrace(if_stmt.getThenStatement(),then_stmt.getEndLine(),then_stmt.getEndColumn(), IJtestDupCodeConstants.END_LOGIC_SCOPE);
					}
				}
					break;
					
				default:
					// Any other statement or field declaration ends by marking its last collected
					// token, so statement boundaries need no extra token.
					if( xastnode.getNodeType() != IXASTNode.BLOCK 
							&& 
						xastnode.getNodeType() != IXASTNode.TYPE_DECLARATION_STATEMENT
						&& 
						( xastnode instanceof IXStatement || xastnode.getNodeType() == IXASTNode.FIELD_DECLARATION )
					){
						//Mark the last token of the statement as closing it
						if( _lastInsertedToken != null && _lastInsertedToken instanceof JavaDupCodeToken ){
							// The last token is read back from the collector by its index, marked
							// with END_LOGIC_SCOPE and written back with updateToken. The type
							// check excludes the end-of-file token.
							JavaDupCodeToken dupCodeToken = (JavaDupCodeToken) _counter.getTokens().get(_lastInsertedToken.getIndex());
							dupCodeToken.setNodeScopeId(IJtestDupCodeConstants.END_LOGIC_SCOPE);
							_counter.updateToken(dupCodeToken);
				
							_nextScopeID = IJtestDupCodeConstants.BEGINNING_LOGIC_SCOPE;
						}
					} else if( xastnode.getNodeType() == IXASTNode.METHOD_DECLARATION ){
						IXMethodDeclaration mdecl = (IXMethodDeclaration)xastnode;
						// Mirrors checkNode: only methods that opened a scope, because they have a
						// body, close one.
						if(mdecl.getBody() != null){
							addCloseBrace(mdecl,IJtestDupCodeConstants.END_METHOD_SCOPE);
						}
					}
					break;
			}
		}	
		
		/**
		Adds a node to the token collector and applies the ignore markers to it
		*/
		private IDupCodeToken addNode(IXASTNode node, String node_name, boolean isLabel) { 
			// Applies ignore markers; the third argument here is isLabel, not set_ignore_node.
			return addNode(node, node_name, true, isLabel);
		}
		
		/**
		Adds a node to the token collector
	    
	    @param node the node to represent the node object
	    @param node_name the name to tag the node with
	    @param set_ignore_node if true the ignore markers are applied to the token
	    @param isLabel whether the token is a label
		*/
		private IDupCodeToken addNode(IXASTNode node, String node_name, boolean set_ignore_node, boolean isLabel){
			// A null name or node returns null and leaves the pending scope ID untouched.
			if(node_name != null && node != null){
				
				node_name = node_name.trim();
				
				JavaDupCodeToken dn = null;
				
				// The range comes from the node itself, unlike the outer addNode, which takes
				// explicit positions.
				JtestSourceRange sourceRange = new JtestSourceRange(node);
				if( node.getNodeType() == IXASTNode.TYPE_DECLARATION ){
					IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
	
					IXTypeBinding tb = tdecl.resolveBinding();
					if(!XASTNodeUtil.isNullBinding(tb)){
						dn = new ScopeDupCodeToken(sourceRange,node_name,tb.getQualifiedName(),_appFile);
						FlagsUtil.DupCodeTokenFlags.setFlag(dn, TokenFlags.TYPE_SCOPE_FLAG);
					}
				} else if( node.getNodeType() == IXASTNode.METHOD_DECLARATION ){
					IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
	
					IXMethodBinding mb = mdecl.resolveBinding();
					if(!XASTNodeUtil.isNullBinding(mb)){
						dn = new ScopeDupCodeToken(sourceRange,node_name,mb.getMethodDefinition(true),_appFile);
						FlagsUtil.DupCodeTokenFlags.setFlag(dn, TokenFlags.METHOD_SCOPE_FLAG);
					}
				}
				
	            if( dn == null ){
					dn = new JavaDupCodeToken(_appFile,sourceRange,node_name);
				}
				
				if(!_scopeDeclaration.isEmpty()){
					BreakScope peekscope = _scopeDeclaration.peek();
					//set the parent
					dn.setParentTokenKey(peekscope.getScopeNode().getTokenKey());
				}
				
				//set scope ID
				if( _nextScopeID > 0 ){
					// Only the first token after a reset carries the pending ID, because it is
					// cleared to -1 below.
					dn.setNodeScopeId(_nextScopeID);
				}
				
				//set scope level
				dn.getScope().setScopeLevel(_scopeDeclaration.size());
				
		        //set the hashcode
				BreakScope bs = _scopeDeclaration.peek(); 
				// Ties the token to the innermost open scope by copying that scope's stored hash.
				dn.getScope().replaceScopeHashCode(bs.getHashCode());
				
				//reset scope ID
				_nextScopeID = -1;
				
		        //set markers
				if(set_ignore_node) {
					// Markers are derived from the AST node by JavaDupCodeUtil.
					JavaDupCodeUtil.setIgnoreNode(node, dn);
				}
				
				dn.setIsLabel(isLabel);

	            //add token
				addToken(dn,node);
				return dn;
			}
			return null;
		}
	}
}
