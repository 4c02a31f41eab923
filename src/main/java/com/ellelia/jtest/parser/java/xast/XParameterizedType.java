/*
 * Wraps a JDT parameterized type such as List<String> as an XAST node whose children are the base
 * type and an angle-bracket block built from the type arguments. The base type and argument list
 * are built from the JDT node on first access, and the bracket block is created at most once,
 * during parse1 or on first request. Output text and highlight position come from the base type
 * alone. For a diamond, where the argument list is empty, getDeclarationTypeArguments recovers the
 * arguments from the declared type of the variable being assigned or initialized.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ParameterizedType;

public class XParameterizedType extends XType implements IXParameterizedType {

  /**
   * An empty argument list gets a bracket block only when the JDT node's text ends with this
   * suffix.
   */
  private static final String _EMPTY_ARGS_SUFFIX = "<>";

  private XType _type = null;
  private XAngleBracketBlock _angleBracketBlock;
  private List _typeArguments;

  /**
   * Set on the first call to createAngleBracketBlock so the block is built once, even when that
   * call leaves it null.
   */
  private boolean _bAngleBracketSet = false;

  XParameterizedType(IXAST ast, XASTNode parent, ParameterizedType ptype) {
    super(ast, parent, ptype);
  }


  @Override
  public final XAngleBracketBlock getAngleBracketBlock() {
    createAngleBracketBlock();
    return _angleBracketBlock;
  }

	/**
	 * Explicit arguments are returned as written. For a diamond the node's grandparent decides: in
	 * `m = new HashMap<>()` it is the assignment, whose left-hand simple name resolves to m's
	 * binding, and in `Map<K, V> m = new HashMap<>()` it is the declaration fragment. Any other
	 * grandparent, or a missing parent or binding, throws SourceUnavailableException.
	 */
	public List<IXType> getDeclarationTypeArguments() throws SourceUnavailableException {
  	if (isDiamond()) {
  		IXASTNode firstParent = getParent();
  		if (firstParent == null) {
  			throw new SourceUnavailableException("getDeclarationTypeArguments() method working only when XParameterizedType has parent node"); //$NON-NLS-1$
  		}
  		IXASTNode secondParent = firstParent.getParent();
  		if (secondParent == null) {
  			throw new SourceUnavailableException("getDeclarationTypeArguments() method working only when parent XParameterizedType has parent node"); //$NON-NLS-1$
  		}
  		IXVariableBinding binding = null;
  		if (secondParent instanceof IXAssignment) {
				IXExpression leftHand = ((IXAssignment) secondParent)
						.getLeftHandSide();
				if (leftHand != null) {
					IXSimpleName simpleName = leftHand.getXSimpleName();
					if (simpleName != null) {
						binding = (IXVariableBinding) simpleName.resolveBinding();
					}
				}
				if (binding == null) {
  				throw new SourceUnavailableException("Unknown left hand in assigment"); //$NON-NLS-1$
  			}
  		} else if (secondParent instanceof IXVariableDeclarationFragment) {
  			binding = ((XVariableDeclarationFragment)secondParent).resolveBinding();
  			if (binding == null) {
  				throw new SourceUnavailableException("Unknown binding of variable declaration fragment"); //$NON-NLS-1$
  			}
  		} else {
  			throw new SourceUnavailableException("Unknown declaration type arguments"); //$NON-NLS-1$
  		}
  		return getTypeArgumentsFromVariable(binding);
  	}
  	return typeArguments();
  }


  @Override
  public final INodeLocation getHighlightPosition() {
    // Position and output both come from the base type node, so the type arguments take no part in
    // them.
    return getParameterizedType().getHighlightPosition();
  }

  @Override
  public final int getNodeType() {
    return PARAMETERIZED_TYPE;
  }

  @Override
  public final String getOutputString() {
    return getParameterizedType().getOutputString();
  }

  @Override
  public final XType getParameterizedType() {
    initType();
    return _type;
  }

  public final ParameterizedType getParameterizedTypeNode() {
    return (ParameterizedType) getASTNode();
  }

  public boolean isDiamond() {
  	// Any parameterized type with no type arguments counts as a diamond.
  	if (typeArguments().size() == 0) {
      return true;
  	}
    return false;
  }

  @Override
  public final List typeArguments() {
    initTypeArguments();
    return _typeArguments;
  }

  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      // Visits the base type first and then the angle-bracket block, which is null when no block
      // was built.
      acceptChild(visitor, getParameterizedType(), visit_type);
      acceptChild(visitor, getAngleBracketBlock(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
    throws InvalidSyntaxException {
    traceAccessToRemovedMethod();

    // Only the base type is parsed against the source; the bracket block is then built from the
    // existing argument list without advancing current_position.
    XType type = getParameterizedType();
    if (type != null) {
      current_position = parse(resolver, type, this, current_position, null, false, false, -1);
    }

    createAngleBracketBlock();
    return current_position;
  }

  @Override
  public IXASTNode getFirstNonWhitespaceToken() {
    return getParameterizedType()!=null ? getParameterizedType().getFirstNonWhitespaceToken() : null;
  }

  @Override
  public IXASTNode getLastNonWhitespaceToken() {
    // Reads the field directly, so the block must already exist through parse1 or
    // getAngleBracketBlock.
    return _angleBracketBlock.getLastNonWhitespaceToken();
  }

  private void createAngleBracketBlock() {
    if (_bAngleBracketSet) {
      return;
    }
    _bAngleBracketSet = true;
    // With arguments a normal bracket block is built; with none, a block flagged as empty is built
    // only for a trailing "<>", and otherwise the field stays null.
    if (typeArguments().isEmpty()) {
      ParameterizedType parameterizedTypeNode = getParameterizedTypeNode();

      // empty argument!
      if (parameterizedTypeNode.toString().endsWith(_EMPTY_ARGS_SUFFIX)) {
        _angleBracketBlock = XFactory.createBracketBlock(this, typeArguments(), true);
      }
    }
    else {
      _angleBracketBlock = XFactory.createBracketBlock(this, typeArguments());
    }
  }

  /**
   * Returns an empty list when the binding has no declaration or the declared type is not
   * parameterized. A single variable declaration, such as a method parameter, carries its own
   * type; any other declaration takes the type from its enclosing statement or field declaration.
   * For `Map<K, V> m;` the statement type is Map<K, V>, so the result is [K, V]. Parse and
   * big-file failures are rethrown as SourceUnavailableException.
   */
  private static List<IXType> getTypeArgumentsFromVariable(IXVariableBinding binding) throws SourceUnavailableException {
  	List<IXType> result = new ArrayList<IXType>(0);
  	try {
  		IXVariableDeclaration xVariableDeclaration = binding.getVariableDeclaration();
  		if (xVariableDeclaration == null) {
  			StaticLogger.warn("Got null xVariableDeclaration from binding");
  			return result;
  		}
    	IXType xVariableType = null;
  		if (xVariableDeclaration instanceof IXSingleVariableDeclaration) {
  	  	xVariableType = ((IXSingleVariableDeclaration)xVariableDeclaration).getType();
  		} else {
  			IXASTNode xVariableDeclarationParent = ((XVariableDeclaration)xVariableDeclaration).getParent();
  			if (xVariableDeclarationParent instanceof IXVariableDeclarationStatement) {
  				xVariableType = ((IXVariableDeclarationStatement)xVariableDeclarationParent).getType();
  			} else if (xVariableDeclarationParent instanceof IXFieldDeclaration) {
  				xVariableType = ((IXFieldDeclaration)xVariableDeclarationParent).getType();
  			} else {
  				throw new SourceUnavailableException("Unknown variable declaration nature"); //$NON-NLS-1$
  			}
  		}
  		if (xVariableType.isParameterizedType()) {
  			result = ((IXParameterizedType)xVariableType).typeArguments();
  		}
  	} catch (ParseException e) {
			throw new SourceUnavailableException("Problem with obtaining variable declaration from variable binding", e); //$NON-NLS-1$
		} catch (BigFileException e) {
			throw new SourceUnavailableException("Problem with obtaining variable declaration from variable binding - too big file", e); //$NON-NLS-1$
		}
  	return result;
  }

  //---------------------------------------------------------------------------------------------------
  // Init Child Functions
  //---------------------------------------------------------------------------------------------------

  private void initType() {
    // Both init methods cache the wrappers the XAST builds for the JDT children, so repeated calls
    // return the same objects.
    if (_type == null) {
      _type = (XType) getXAST().getXASTNode(this, getParameterizedTypeNode().getType());
    }
  }

  private void initTypeArguments() {
    if (_typeArguments == null) {
      _typeArguments = getXAST().getXASTNodeList(this, getParameterizedTypeNode().typeArguments());
    }
  }

}
