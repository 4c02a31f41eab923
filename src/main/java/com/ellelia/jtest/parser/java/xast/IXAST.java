/*
 * Contract for a parsed Java source. It exposes the text, resource, preferences, API level,
 * resolver and compile error text, maps JDT ASTNodes to XASTNode wrappers under a given parent
 * (singly or as a list), and releases state through cleanup.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.ApiLevel;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public interface IXAST{
	
	public String getContent();
	
	public IFile getResource();
	
	public IParserPreferences getPreference();
	
	public IJavaFile getContextJavaFile();
	
	public ApiLevel getApiLevel();
	
	public XASTNode getXASTNode(XASTNode parent, ASTNode node);
	
	public XJavaResolver getResolver();
	
	public List getXASTNodeList(XASTNode parent, List<? extends ASTNode> list);
	
	public void cleanup();
	
	public String getCompilationError();
	
	public boolean isVirtualMode();
}
