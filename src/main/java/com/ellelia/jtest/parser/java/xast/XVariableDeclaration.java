package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;

import java.util.List;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * XVariableDeclaration may be spawned from XVariableDeclarationStatement or XVariableDeclarationExpression
 */
public abstract class XVariableDeclaration extends XASTNode implements IXVariableDeclaration {
	/** Is XVariableDeclaration field or local variable. */
	private boolean _isFieldDeclaration = false;

	/** Optional extra dimension after array name (i.e. int i[] = new int[8]) */
	private volatile List<IXDimension> _extraDimensions;

	/**
	 * The flag starts false, so a declaration counts as a local variable until
	 * setIsFieldDeclaration(true) is called.
	 */
	XVariableDeclaration(IXAST ast, XASTNode parent, VariableDeclaration vdecl) {
		super(ast, parent, vdecl);
	}

	/** Sets this declaration as field or local variable. */
	void setIsFieldDeclaration(boolean bool) {
		_isFieldDeclaration = bool;
	}

	public boolean isFieldDeclaration() {
		return _isFieldDeclaration;
	}

	/** Gets Java AST variable declaration of this declaration. */
	public VariableDeclaration getVariableDeclaration() {
		return (VariableDeclaration) getASTNode();
	}

	public IXVariableBinding resolveBinding() {
		IBinding binding = getVariableDeclaration().resolveBinding();

		return (IXVariableBinding) BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
	}

	public List<IXDimension> extraDimensions() {
		// Extra dimensions are not exposed below API level JLS8, and callers get null there.
		if (getXAST().getApiLevel().isLower(ApiLevel.JLS8)) {
			return null;
		}

		// Built once on the first call. Later calls return the same list.
		if (_extraDimensions == null) {
			synchronized (this) {
				if (_extraDimensions == null) {
					_extraDimensions = getXAST().getXASTNodeList(this, getVariableDeclaration().extraDimensions());
				}
			}
		}
		return _extraDimensions;
	}

	/** Parse this AST node */
	protected final RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
		// This method is final, so subclasses supply their parsing through parse1 only.
		return parse1(resolver, current_position);
	}

	abstract RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException;

}
