/*
 * Flags the static modifier written on an enum declaration. StaticChecker runs on every enum
 * declaration. On the first static modifier it finds, it stores that modifier node under the node
 * attribute ERROR_NODE and returns TRUE. StaticError then reads the attribute back and reports one
 * error at that modifier's position, so the checker and the display must agree on the attribute
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**<pre>
  Rule RSKE: Static Keyword in Enum Types
  
  static[1] enum e1 
     { 
      ... 
      }
  
  An error is reported against the static modifier of an enum declaration. 
  </pre>
*/
                    
public final class RSKE extends JavaRule
{
	//	 static fields
	private static final int [] ENUM_DECLS = new int[] { IXASTNode.ENUM_DECLARATION }; // enum declaration
	
	public RSKE( JtestRuleTemplate ruleTemplate ) 
	{
		super( ruleTemplate );
	}
	
	protected void build( Node head_node )
	{	
        head_node.setNodeChecker( 
			                new StaticChecker() );
		head_node.setErrorDisplay( 
			                new StaticError() );
	}

	protected int[] getHeadNodeTypes()
	{
		return ENUM_DECLS;
	}
	/** The verification step against all enum declarations. */
	private final static class StaticChecker implements IJavaNodeChecker
	{
		/**
		 * An enum with no modifier keyword keeps the empty list and falls through to FALSE.
		 * Entries that are not IXModifier are skipped, and the loop stops at the first static
		 * modifier.
		 */
		public CheckType.CType check( Node node, IXASTNode javanode )
		{
			IXEnumDeclaration enumDecl = (IXEnumDeclaration)javanode; 
			IXModifierKeyword modifier_keyword = enumDecl.getOptionalModifierKeyword(); 

			List mods = new ArrayList();
			
			if( modifier_keyword != null )
			{
			  mods = modifier_keyword.getModifiers();
			}

			Iterator iter = mods.iterator();
			while( iter.hasNext() )
			{
				Object obj = iter.next();

				if( obj instanceof IXModifier )
				{
					IXModifier mod = (IXModifier)obj;
					if( XModifierUtil.isStatic( mod.getModifierType() ))
                    {
                        // Records the modifier node itself rather than the declaration, so the
                        // error points at the keyword.
                        node.setAttribute( "ERROR_NODE", mod );
						return ICheckerType.TRUE;
					}
				}
			}

			return ICheckerType.FALSE;
		}
	}
	
	/** Reports an error at the static modifier found by the checker. */
	private final class StaticError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
		{
			// Relies on the checker having returned TRUE for this node, which set ERROR_NODE;
			// exactly one error is produced for each flagged enum.
			IXASTNode errNode = (IXASTNode) node.getAttribute( "ERROR_NODE" );
			JtestError  err = new JtestError( getPosition( errNode ),
					                  getErrorMessage( 1 ) );
			return toJtestErrorArray( err );
		}
	}
}
