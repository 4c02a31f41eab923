/*
 * Reports property values that write a line separator as the escape text backslash-n or
 * backslash-r. build attaches a LineSeparatorError to each entry head node. It reads the entry
 * from the first element of javanodes, skips entries without a value, and reports one error at the
 * value, naming the entry's key.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.prop.PropRule;

import java.util.List;

/**
 * Hardcoded line separator rule.
 * 
 */
public class HCLS extends PropRule {
	//property entry nodes
	private static final int[] HEAD_NODES = new int[] { IXPropNodeType.ENTRY };

	//~ Constructors -----------------------------------------------------------

	public HCLS( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	//~ Methods ----------------------------------------------------------------

	protected void build( Node<IXPropNode, IXPropFile> headNode ) {
		headNode.setErrorDisplay( new LineSeparatorError() );
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class LineSeparatorError implements IPropErrorDisplay {
		//~ Methods ------------------------------------------------------------

		public List<IJtestError> getErrors( List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node ) {
			IXPropNode javanode = javanodes.get( 0 );
			IXPropEntry xpe = (IXPropEntry)javanode;
			IXPropEntryValue xpv = xpe.getValue();
			if( xpv == null ) {
				return null;
			}
			String xpvStr = xpv.toEscapedEntryValue();
			
			if( !containsLineSeparator(xpvStr) ) {
				return null;
			}
			String name = xpe.getName().toEscapedEntryName();
			JtestError error = new JtestError( getPosition(xpv), getErrorMessage( 1, new Object[] { name } ) );

			return toJtestErrorArray( error );
		}
		
		private boolean containsLineSeparator(String str ) {
			// Removes each doubled backslash followed by n, and next by r, so that an escaped
			// backslash before a letter, as in "C:\\new", is not taken for a line separator.
			str = str.replaceAll( "\\\\\\\\n", "" );
			str = str.replaceAll( "\\\\\\\\r", "" );
			// What remains is searched for a single backslash followed by n or r: "line1\nline2"
			// returns true, while "C:\\new" was reduced to "C:ew" above and returns false.
			if( str.indexOf( "\\n" ) == -1 && str.indexOf( "\\r" ) == -1 ) {
				return false;
			}
			return true;
		}
	}
}
