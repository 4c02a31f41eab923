/*
 * Spell-checks property-file comments and entry value lines, then turns each misspelled word into
 * an error placed at its location in the file. Every build reloads the options from the rule
 * store, gets the spell checker for the rule context, and attaches SpellError. For each node,
 * SpellError routes comments to checkComment and value lines to checkPropertyValue. Both work out
 * the node's starting offset in the file text, ask SpellUtil for the positions of misspelled
 * words, and hand those positions to addErrors.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.prop.IXPropComment;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.api.spell.JavaSpellChecker;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SpellUtil;
import com.ellelia.xtest.common.text.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Spell-checks comment nodes and property value line nodes that are passed in as
 * the current node.
 */
public class SPELL extends AbstractParamPropRule{
	
	/**
	 * Held per instance. Each build sets it to the checker for this rule's context.
	 */
	private JavaSpellChecker SPELL_CHECKER = null;
	private static final String IGNORE_COMMENT = "IGNORE_COMMENT";
	private static final String IGNORE_ALL_UPPER = "IGNORE_ALL_UPPER";
	private static final String USER_LIB_WORD_LIST = "USER_LIB_WORD_LIST";
	private static final String MIN_SIZE = "MIN_SIZE";
	private static final String IGNORE_WORLD_WITH_UPPER_AND_LOWER = "IGNORE_WORLD_WITH_UPPER_AND_LOWER";
	// comment nodes and property value line nodes
	private static final int[] HEAD = { IXPropNodeType.COMMENT, IXPropNodeType.ENTRY_VALUE_LINE };
	private boolean _ignoreComment;
	private boolean _ignoreMixUppercaseAndLowerCase;
	private boolean _ignoreUppercase;
	private ListModel _wordList = null;
	private int _minTestSize;


	public SPELL( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );

	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	@Override
	protected void build( Node<IXPropNode, IXPropFile> head_node ) {
		// Options are read again on every build, so a change to the stored settings takes effect
		// the next time the rule is built.
		_ignoreComment = getBooleanStoreValue( IGNORE_COMMENT );
		_ignoreMixUppercaseAndLowerCase = getBooleanStoreValue( IGNORE_WORLD_WITH_UPPER_AND_LOWER );
		_ignoreUppercase = getBooleanStoreValue( IGNORE_ALL_UPPER );
		_wordList = new ListModel( ";" );
		_wordList.load( getStringStoreValue( USER_LIB_WORD_LIST ) );
		_minTestSize = getIntStoreValue( MIN_SIZE );
		SPELL_CHECKER = JavaSpellChecker.getInstance(getContext());
		head_node.setErrorDisplay( new SpellError() );
	}

	private final class SpellError implements IPropErrorDisplay {

		/**
		 * Returns the start line of the first comment, in order, in which SpellUtil finds a CVS
		 * comment position, or -1 if none does. A lone comment is checked on its own; a
		 * consecutive group is checked member by member.
		 */
		private int getFirstCVSCommentLine( IXPropComment pc ) {
			if(pc.isConsecutiveComment()) {
				IXPropComment[] comments = pc.getConsecutiveComment();
				for(int i=0; i<comments.length; i++){
					if(SpellUtil.getFirstCVSCommentPosition(comments[i].getComment()) != -1) {
						return comments[i].getStartLine();
					}
				}
				return -1;
			} else {
				if(SpellUtil.getFirstCVSCommentPosition(pc.getComment()) != -1) {
					return pc.getStartLine();
				}
				return -1;
			}
		}

		@Override
		public List<IJtestError> getErrors( List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node ) {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXPropNode pnode = node.getCurrentJavaNode();
			
			if( pnode.getNodeType() == IXPropNodeType.COMMENT ) {
				IXPropComment pc = (IXPropComment)pnode;
				int firstCVSCommentLine = getFirstCVSCommentLine(pc);
				// A comment is spell-checked only when no CVS marker exists in its group, or when
				// it starts on an earlier line than the first marker. Comments from the marker's
				// line onward are therefore skipped.
				if( firstCVSCommentLine == -1 || pc.getStartLine() < firstCVSCommentLine ) {
					checkComment( errors, pc );
				}
			} else if( pnode.getNodeType() == IXPropNodeType.ENTRY_VALUE_LINE ){
				checkPropertyValue( errors, (IXPropEntryValueLine) pnode );
			}
			return SPELL.toJtestErrorArray( errors );
		}
		
		/**
		 * Does nothing for a null node or an empty or null position array. Otherwise it adds one
		 * error per position, with the misspelled text taken from the file content as the message
		 * argument.
		 */
		private void addErrors( int msgid, List<JtestError> errors, IXPropNode propNode, Position[] positions ){
			if( propNode == null || positions == null || positions.length <= 0 )
				return;
			
			String content = propNode.getPropertyFile().getFileContent();
			LineInfo.FileInfo fileInfo = new LineInfo.FileInfo( propNode.getResource().getFileLocation().getPath(), content );
			for( int i = 0; i < positions.length; i++ ){
				// Each reported offset is reduced by one before use, and that same shifted offset
				// is used both for the line lookup and for extracting the word, so the two stay
				// consistent.
				int offset = positions[i].getOffset() - 1;
				int length = positions[i].getLength();
				ErrorPosition errorPosition = null;
				
				int[] computeLines = PositionUtil.computeLinesOffsets( fileInfo, offset, length );
				// When line offsets cannot be computed, the error still gets a default position,
				// so no misspelled word is dropped.
				if(computeLines != null) {
					errorPosition = new ErrorPosition( computeLines );
				} else {
					errorPosition = new ErrorPosition();					
				}
				
				errors.add( new JtestError( errorPosition, getErrorMessage( msgid, new Object[]{ content.substring( offset, length +offset ) } ) ) );
			}
		}
		
		private void checkPropertyValue( List<JtestError> errors, IXPropEntryValueLine value ){
			String content = value.getPropertyFile().getFileContent();
			LineInfo.FileInfo fileInfo = new LineInfo.FileInfo( value.getResource().getFileLocation().getPath(), content );
			// Only the key of the returned entry is used, as the file offset where the value line
			// starts. SpellUtil adds its word positions to that base. Comments are checked the
			// same way but pass true instead of false for the fourth argument.
			Map.Entry<Integer, Integer> startPosition = PositionUtil.computeOffset( fileInfo, value.getStartLine(), value.getStartColumn(), value.getEndLine(), value.getEndColumn() );
			
			Position[] positions = SpellUtil.getMisspelledWordPosition( SPELL_CHECKER, value.getEscapedBody(), startPosition.getKey().intValue(), false, _ignoreUppercase, _ignoreMixUppercaseAndLowerCase, _minTestSize, (String) null );
			addErrors( 1, errors, value, positions );
		}

		private void checkComment( List<JtestError> errors, IXPropComment comment ) {
			// When comments are ignored, nothing is added, but the caller has still done the
			// CVS-marker line check.
			if( _ignoreComment ) {
				return;
			}
			String content = comment.getPropertyFile().getFileContent();
			
			LineInfo.FileInfo fileInfo = new LineInfo.FileInfo( comment.getResource().getFileLocation().getPath(), content );			
			Map.Entry<Integer,Integer> startPosition = PositionUtil.computeOffset( fileInfo, comment.getStartLine(), comment.getStartColumn(), comment.getEndLine(), comment.getEndColumn() );
			Position[] aMisspelledWordPositions = SpellUtil.getMisspelledWordPosition( SPELL_CHECKER, comment.getComment(), startPosition.getKey().intValue(), true, _ignoreUppercase, _ignoreMixUppercaseAndLowerCase, _minTestSize, (String) null );
			addErrors( 1, errors, comment, aMisspelledWordPositions );
		}
	}
}
