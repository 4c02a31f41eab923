/*
 * Supplies the body of a Java construct to the rule lookup framework: a visitor with one overload
 * per node or binding kind picks out what that construct contains and passes it to setValue. The
 * value can be a single node (a method or catch body, an initializer, an expression), an existing
 * child list (statements, fragments, cases, members) or a list built here. Built lists keep a
 * fixed order: package, imports and types for a compilation unit; constants before members for an
 * enum; non-synthetic fields, methods and nested types for a type binding. The single visitor
 * instance lives in a field and is handed out by getJavaLookupVisitor.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

public class BodyLookup extends JavaLookup {

  public BodyLookup(String menu) {
    super(menu);
  }

  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }
  
  /**
   * Created with each lookup object and returned unchanged by every getJavaLookupVisitor call, so
   * all lookups through this object share one visitor.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

    @Override
	public boolean visit(IXEmptyDeclaration node){
    	// An empty declaration has no contents, so its semicolon token is given as the body.
    	setValue(node.getSemiColon());
		return false;
	}
    
    @Override
    public boolean visit(IXDefaultConstructor node){
    	setValue(node.getBody());
    	return false;
    }
    
    @Override
    public boolean visit(IXTypeDeclaration node) {
      // Type members come from the WithComment accessor, the same one used for anonymous classes
      // and annotation types below.
      setValue(node.bodyDeclarationsWithComment());
      return false;
    }

    @Override
    public boolean visit(IXMethodDeclaration node) {
      // The body node is passed on as returned, with no null check; catch, initializer,
      // synchronized, try and finally bodies are handled the same way.
      setValue(node.getBody());
      return false;
    }
    
    @Override
    public boolean visit(IXVariableDeclarationFragment node) {
      // A variable's body is its initializer expression; for `int x = 5` that is the literal 5.
      setValue(node.getInitializer());
      return false;
    }
    
    @Override
    public boolean visit(IXSingleVariableDeclaration node) {
      setValue(node.getInitializer());
      return false;
    }
    
    @Override
    public boolean visit(IXFieldDeclaration node) {
      // Field and local declarations give their fragment list, so `int a = 1, b;` yields two
      // fragments, and a further body lookup on the first fragment reaches 1 through the fragment
      // overload.
      setValue(node.fragments());
      return false;
    }
    
    @Override
    public boolean visit(IXVariableDeclarationStatement node) {
      setValue(node.fragments());
      return false;
    }
    
    @Override
    public boolean visit(IXAnonymousClassDeclaration node){
    	setValue(node.bodyDeclarationsWithComment());
    	return false;
    }
    
    @Override
    public boolean visit(IXInitializer node) {
      setValue(node.getBody());
      return false;
    }

    @Override
    public boolean visit(IXBlock node) {
      setValue(node.statementsWithComment());
      return false;
    }
    
    @Override
    public boolean visit(IXEmptyStatement node){
      // A fresh empty list rather than no value, so an empty statement reports a body with zero
      // elements.
      setValue(new ArrayList());
      return false;
    }

    @Override
    public boolean visit(IXExpressionStatement node) {
      setValue(node.getExpression());
      return false;
    }

    @Override
    public boolean visit(IXSwitchCase node) {
      // A case's body is the statements listed under its label, not the label expression.
      setValue(node.caseStatementsWithComment());
      return false;
    }

    @Override
    public boolean visit(IXCatchClause node) {
      setValue(node.getBody());
      return false;
    }
    
    @Override
    public boolean visit(IXDoStatement node) {
      // Loop and else bodies use getBodyWithComment, unlike the plain getBody of method, catch and
      // labeled statements.
      setValue(node.getBodyWithComment());
      return false;
    }
    
    @Override
    public boolean visit(IXForStatement node) {
      setValue(node.getBodyWithComment());
      return false;
    }
    
    @Override
    public boolean visit(IXElseStatement node) {
      setValue(node.getBodyWithComment());
      return false;
    }

    @Override
	public boolean visit(IXSwitchStatement node) {
		// Switch statements and switch expressions both report their case list; the statements
		// inside each case come from the switch-case overload.
		setValue(node.casesWithComment());
		return false;
	}
    
    @Override
    public boolean visit(IXSwitchExpression node) {
      setValue(node.casesWithComment());
      return false;
    }
    
    @Override
    public boolean visit(IXSynchronizedStatement node){
      setValue(node.getBody());
      return false;
    }
    
    @Override
    public boolean visit(IXThrowStatement node){
      setValue(node.getExpression());
      return false;
    }
    
    
    @Override
    public boolean visit(IXTryStatement node){
      // Only the try block; catch clauses are reached through CatchLookup and the finally part
      // through its own block node.
      setValue(node.getBody());
      return false;
    }
    @Override
    public boolean visit(IXFinallyBlock node){
      setValue(node.getBody());
      return false;
    }
    @Override
    public boolean visit(IXWhileStatement node){
      setValue(node.getBodyWithComment());
      return false;
    }
    @Override
    public boolean visit(IXLabeledStatement node){
      setValue(node.getBody());
      return false;
    }
    
    @Override
    public boolean visit(IXTypeBinding binding) {
      // An unresolved binding sets no value at all.
      if(!isNullBinding(binding)){
        // Members are grouped fields, then methods, then nested types, and synthetic ones are
        // dropped; a class with field f, method m and nested class N gives [f, m, N].
        List list = new ArrayList();

        IXVariableBinding[] fields = binding.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
          if(!fields[i].isSynthetic()) list.add(fields[i]);
        }
        IXMethodBinding[] methods = binding.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
          if(!methods[i].isSynthetic()) list.add(methods[i]);
        }
        IXTypeBinding[] types = binding.getDeclaredTypes();
        for (int i = 0; i < types.length; i++) {
          if(!types[i].isSynthetic()) list.add(types[i]);
        }
        
        setValue(list);
        return false;
      }
      
      return false;
    }
    
    @Override
    public boolean visit(IXJavadoc node) {
      setValue(node.getJavadocElements());
      return false;
    }
    
    @Override
    public boolean visit(IXCompilationUnit junit){
    	// Source order: optional package, then imports, then top-level types, so a file with a
    	// package, two imports and one class gives four entries. The size checks only skip empty
    	// addAll calls and do not change the result.
    	List<IXASTNode> list = new ArrayList<IXASTNode>();
    	if (junit.getPackage() != null){
    		list.add(junit.getPackage());
    	}
    	List<IXImportDeclaration> imports= junit.imports();
    	if(imports.size() >0){
    		list.addAll(imports);
    	}
    	List<IXAbstractTypeDeclaration>	types= junit.types();
    	if(types.size() > 0){
    		list.addAll(types);
    	}
    	setValue(list);
    	return false;
    }
    
    @Override
	public boolean visit(IXClassInstanceCreation node){
    	// Only an anonymous class body counts; a plain `new Foo()` leaves no value set.
    	IXAnonymousClassDeclaration anony=node.getAnonymousClassDeclaration();
    	if(anony != null){
    		setValue(anony);
    	}
		return false;
    	
    }
    
    @Override
	public boolean visit(IXSimpleName node){
    	IXBinding b=node.resolveBinding();
    	
    	if(!isNullBinding(b)){
    		// For an annotation name the body is its arguments: @A(x=1, y=2) gives the two
    		// member-value pairs, @A(5) gives the single value, and a marker @A matches neither
    		// parent type and yields an empty list.
    		if(node.isAnnotation()){
    			IXASTNode parent=node.getParent();
    			List body=new ArrayList();
    			if(parent.getNodeType()== IXASTNode.NORMAL_ANNOTATION){
    				IXNormalAnnotation nan=(IXNormalAnnotation)parent;
    				body.addAll(nan.values());
    			}else if(parent.getNodeType()== IXASTNode.SINGLE_MEMBER_ANNOTATION){
    				IXSingleMemberAnnotation sma=(IXSingleMemberAnnotation)parent;
    				body.add(sma.getValue());
    			}
    			setValue(body);
    		}else{
    			// Other names go to the binding overloads: a type name gives that type's member
    			// list, a method name goes to the IXMethodBinding visit inherited from
    			// JavaLookupVisitor, and any other binding kind sets nothing.
    			int kind=b.getKind();
    			if(kind == IXBinding.TYPE){
    				IXTypeBinding tb=(IXTypeBinding)b;
    				visit(tb);
    			}else if(kind == IXBinding.METHOD){
    				IXMethodBinding mb=(IXMethodBinding)b;
    				visit(mb);
    			}
    				
    		}
    	}
    	return false;
    }
    @Override
    public boolean visit(IXAnnotationTypeDeclaration node){
    	setValue(node.bodyDeclarationsWithComment());
    	return false;
    }
    
    @Override
    public boolean visit(IXEnumDeclaration node){
    	// Constants come before other members, so `enum E { A, B; int f; }` gives [A, B, f].
    	List body=new ArrayList();
    	body.addAll(node.enumConstantsWithComment());
    	body.addAll(node.bodyDeclarationsWithComment());
    	setValue(body);
    	return false;
    }
    
    @Override
    public boolean visit(IXEnumConstantDeclaration node){
    	// Only a constant with its own class body yields a value; `A(1)` without braces sets
    	// nothing.
    	IXAnonymousClassDeclaration anony=node.getAnonymousClassDeclaration();
    	if(anony != null){
    		setValue(anony);
    	}
		return false;
    	
    }
    @Override
    public boolean visit(IXEnhancedForStatement node){
    	setValue(node.getBodyWithComment());
    	return false;
    }

    @Override
    public boolean visit(IXLambdaExpression node) {
      setValue(node.getBody());
      return false;
    }
  };

}
