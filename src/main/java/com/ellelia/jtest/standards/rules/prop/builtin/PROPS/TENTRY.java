/*
 * Flags entries in a localized property file whose value is the same as the value of the same key
 * in the default-locale file, meaning text that looks untranslated. Only localized, property-like
 * files are checked, and PropRuleUtil locates their default file. Both files are turned into maps
 * from a value with all spaces removed to the entries carrying that value, keyed by escaped name.
 * A key that appears under the same value in both maps produces an error naming the value and both
 * files.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryName;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TENTRY extends AbstractParamPropRule {
	private final static int MAX_ERROR_MESSAGE_LEN = 30;
	/**
	 * Values trimmed and matched against any of these patterns are skipped: signed or decimal
	 * numbers, a single letter, dot- or slash-separated segments, and text with no letters at all.
	 */
	private static final String[] IGNORE_VALUE_REG_EXP = { "^[-+]?\\d+([\\.]?\\d+)?$", "^[a-zA-Z]$", "^[^/\\\\\\. ]+([/\\\\\\.][^/\\\\\\. ]+)+$", "^[^a-zA-Z]+$" };

	// file nodes
	private static final int[] HEAD = { IXPropNodeType.FILE };

	public TENTRY( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	@Override
	protected void build( Node head_node ) {
		super.build( head_node );
		head_node.setErrorDisplay( new PropertyError() );
	}

	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	private final class PropertyError implements IPropErrorDisplay {
		/**
		 * One character longer than the limit. A 40-character value is therefore shown as its
		 * first 31 characters followed by "...", and values of exactly 30 characters are shown
		 * whole.
		 */
		private static final int MAX_DISPLAY_ERROR_LEN = MAX_ERROR_MESSAGE_LEN + 1;

		@Override
		public List<IJtestError> getErrors( List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node ) {
			List<JtestError> errors = new ArrayList<JtestError>();

			IXPropFile file = (IXPropFile)node.getCurrentJavaNode();
			if( !file.isLocalizedFile() || !file.isPropertyLikeFile() ) {
				return TENTRY.toJtestErrorArray( errors );
			}
			IXPropFile default_file = PropRuleUtil.getDefaultPropertyFile( getContext(), file );
			if( default_file == null ) {
				return TENTRY.toJtestErrorArray( errors );
			}
			Map default_values = toEntries( default_file );
			Map local_values = toEntries( file );
			String local_fname = file.getPropertyFile().getFile().getName();
			String default_fname = default_file.getPropertyFile().getFile().getName();
			Iterator iter = local_values.entrySet().iterator();
			// Only value groups present in both files are compared. Within a group, each default
			// key that also exists locally produces one error at the local value's position.
			while( iter.hasNext() ) {
				Map.Entry entry = (Map.Entry)iter.next();
				String valueKey = (String)entry.getKey();
				Map default_keys = (Map)default_values.get( valueKey );
				if( default_keys == null ) {
					continue;
				}
				Map local_keys = (Map)entry.getValue();
				Iterator keyIter = default_keys.entrySet().iterator();
				while( keyIter.hasNext() ) {
					Map.Entry keyEntry = (Map.Entry)keyIter.next();
					String defaultKey = (String)keyEntry.getKey();
					IXPropEntry localEntry = (IXPropEntry)local_keys.get( defaultKey );
					if( localEntry == null ) {
						continue;
					}
					if( localEntry.getValue() == null ) {
						continue;
					}
					IXPropEntryValue pv = localEntry.getValue();
					String valueText = pv.toEscapedEntryValue();
					if( valueText.length() > MAX_ERROR_MESSAGE_LEN ) {
						valueText = new StringBuilder( valueText.substring( 0, MAX_DISPLAY_ERROR_LEN ) ).append( "..." ).toString();
					}

					JtestError err = new JtestError( getPosition( pv ), getErrorMessage( 1, new Object[]{valueText, local_fname, default_fname} ) );
					errors.add( err );
				}
			}
			return TENTRY.toJtestErrorArray( errors );
		}

		/**
		 * Builds a map from a space-free value to a map from escaped key name to entry. Entries
		 * without a value, an ignored value, or a name are left out. If the same key appears twice
		 * with the same value, the later entry wins. Any exception ends the scan quietly, and what
		 * was collected so far is returned.
		 */
		private Map toEntries( IXPropFile file ) {
			Map map = new HashMap();
			try {
				if( file == null ) {
					return map;
				}
				List body = file.getBody();
				Iterator iter = body.iterator();

				while( iter.hasNext() ) {
					IXPropNode n = (IXPropNode)iter.next();
					if( n.getNodeType() != IXPropNodeType.ENTRY ) {
						continue;
					}
					IXPropEntry entry = (IXPropEntry)n;
					IXPropEntryValue value = entry.getValue();
					if( value == null ) {
						continue;
					}

					String valueText = value.toEscapedEntryValue();
					if( isIgnoreValue( valueText ) ) {
						continue;
					}

					// Removing spaces lets values that differ only in spacing, such as "OK Cancel"
					// and "OKCancel", fall into the same group.
					valueText = valueText.replaceAll( " ", "" );
					Map keys = (Map)map.get( valueText );
					if( keys == null ) {
						keys = new HashMap();
					}

					IXPropEntryName name = entry.getName();
					if( name != null ) {
						String keyText = name.toEscapedEntryName();
						if( keyText != null ) {
							keys.put( keyText, entry );
							map.put( valueText, keys );
						}
					}
				}
			} catch( Exception e ) {
				// no op
			}
			return map;
		}

		private boolean isIgnoreValue( String v ) {
			if( v == null ) {
				return true;
			}

			v = v.trim();
			if( v.length() == 0 ) {
				return true;
			}

			// The first pattern that isValidRegExp accepts for the trimmed value makes it ignored.
			// The later patterns are not tried.
			for( int i = 0; i < IGNORE_VALUE_REG_EXP.length; ++i ) {
				if( isValidRegExp( IGNORE_VALUE_REG_EXP[i], v, false ) ) {
					return true;
				}
			}
			return false;
		}
	}
}
