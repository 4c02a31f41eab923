/*
 * Checks each property value as a message-format pattern. Every value line is scanned for numbered
 * arguments, and their indexes are gathered across all lines of the entry. A brace-matching walk
 * over each line reports simple or typed arguments placed inside single quotes, and stray or
 * unclosed braces when the value has a simple argument. After all lines are parsed, the sorted
 * index set is scanned for gaps, and each missing index from zero up to the highest one found gets
 * its own error. getErrors sets _fileInfo first, and getErrorPosition reads it to turn string
 * offsets into file positions.
 */
package com.ellelia.jtest.standards.rules.prop.builtin.PROPS;

import com.ellelia.jtest.parser.api.prop.IXPropEntryValue;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueLine;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.prop.IXPropNodeType;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.IPropErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IARG extends AbstractParamPropRule {

	/**
	 * Natural ascending order, so the TreeSet of argument indexes yields them smallest first,
	 * which the gap scan in getErrors relies on.
	 */
	private static final class IntegerComparator implements Comparator<Integer> {
		public int compare(Integer o1, Integer o2) {
			return o1.compareTo(o2);
		}
	}
	
	private static final Comparator<Integer> INTEGER_COMPARATOR = new IntegerComparator();
	
	/** config specific keys */
	public static final String ERROR_TYPE = "ERROR_TYPE";
	public static final int INVALID_ARG = 1;
	public static final int QUOTE_NOT_MATCH = 2;
	

	/**
	 * The rule is attached to entry value nodes, so getErrors sees one whole value, possibly
	 * spread over several lines.
	 */
	private static final int[] HEAD = new int[] { IXPropNodeType.ENTRY_VALUE };
	
	/**
	 * Shared between getErrors and getErrorPosition; it is replaced on each getErrors call before
	 * any error position is computed.
	 */
	private LineInfo.FileInfo _fileInfo = null;
	
	public IARG(JtestRuleTemplate ruleTemplate){
		super(ruleTemplate);
	}

	protected int[] getHeadNodeTypes() {
		return HEAD;
	}

	@Override
	protected void build(Node head_node) {
		head_node.setErrorDisplay(new SpellError()); 
	}

	private final class SpellError implements IPropErrorDisplay {

		public List<IJtestError> getErrors(List<IXPropNode> javanodes, Node<IXPropNode, IXPropFile> node) {			
			Set<Integer> indexset = new TreeSet<Integer>(INTEGER_COMPARATOR);
			List errors = new ArrayList();

			IXPropEntryValue pv = (IXPropEntryValue) node.getCurrentJavaNode();
			_fileInfo = new LineInfo.FileInfo(pv.getResource().getFileLocation().getPath(), pv.getPropertyFile().getFileContent());
			List plist = pv.getEntryValueLines();

			for (Iterator pviter = plist.iterator(); pviter.hasNext();) {
				IXPropEntryValueLine vl = (IXPropEntryValueLine) pviter.next();
				String value = vl.getEscapedBody();
				// Only the key of the returned pair is used: the file offset where this line
				// starts, which is added to character indexes within the line to place errors.
				Map.Entry<Integer, Integer> startPosition = PositionUtil.computeOffset(_fileInfo, vl.getStartLine(), vl.getStartColumn(), vl.getEndLine(), vl.getEndColumn());
				parseString(errors, indexset, value, startPosition.getKey(), false);
			}

			// Gap scan over the sorted indexes. For {1, 3} the first pass reports 0 and the second
			// reports 2, since each loop covers the numbers strictly between neighbours, or from
			// zero to the smallest.
			Integer[] indexes = indexset.toArray(new Integer[indexset.size()]);
			for (int i = 0; i < indexes.length; i++) {
				Integer ei = indexes[i];
				int eint = ei;
				if (i > 0) {
					Integer si = indexes[i-1];
					for (int ci = si + 1; ci < eint; ci++) {
						JtestError err = new JtestError(getPosition(pv),
						                                getErrorMessage(QUOTE_NOT_MATCH, new Object[] { String.valueOf(ci) }));
						errors.add(err);
					}
				} else {
					for (int ci = 0; ci < eint; ci++) {
						JtestError err = new JtestError(getPosition(pv),
						                                getErrorMessage(QUOTE_NOT_MATCH, new Object[] { String.valueOf(ci) }));
						errors.add(err);
					}
				}

			}

			return toJtestErrorArray(errors);
		}

		/**
		 * Adds every numbered argument index to indexset. Only untyped ones such as {0} are
		 * recorded in openargmap, keyed by start position, so findErrors can recognise a quoted
		 * simple argument at a given brace.
		 */
		private void parseString(List errors, Set indexset, String value, int offset, boolean inner) {

			Map openargmap = new HashMap();
			//Pattern to test open brace in this String. HINT: braces can be nested.
			Matcher matcher = Pattern.compile("\\{\\s*(\\d+)\\s*((,\\s*(number|date|time|choice))|(\\}))").matcher(value);
			while(matcher.find()) {
				int arg_sp = matcher.start(0);
				String arg = matcher.group(0);
				String arg_num = matcher.group(1);
				Integer index = null;
				try {
					index = new Integer(arg_num);
					indexset.add(index);
				} catch(Exception e){}

				if(index == null || arg.indexOf(',') != -1){
					continue;
				}
				openargmap.put(new Integer(arg_sp), arg);
			}
			
			findErrors(errors, indexset, value, openargmap, offset);	
		}
		
		/**
		 * Walks the pattern like a message-format parser. part is 0 outside any argument and
		 * counts commas, up to 3, inside one. inQuote follows the single-quote state. bracestack
		 * holds open brace positions, some marked as errors.
		 */
		private void findErrors(List errors, Set indexset, String pattern, Map openargmap, int offset){
			int part = 0;
			boolean inQuote = false;
			Stack bracestack = new Stack();
			StringBuffer segment = new StringBuffer();
			
			int pattern_len = pattern.length();
			for(int i = 0; i < pattern_len; i++){
				char ch = pattern.charAt(i);
				
				if(part == 0){
					if(ch == '\''){
						// Two quotes in a row are a literal quote and leave the quote state
						// unchanged; i is advanced past the second one.
						if(i + 1 < pattern.length() && pattern.charAt(i + 1) == '\''){
							i++;
						} else {
							inQuote = !inQuote;
						}
					} else if(ch == '{'){
						if(!inQuote){
							segment = new StringBuffer();
							bracestack.push(new BracePosition(i));
							part = 1;
						} else {
							// report error!
							String arg = (String)openargmap.get(new Integer(i));
							if(arg != null){
								JtestError err =  new JtestError(getErrorPosition(i + offset, arg.length()),
								                 getErrorMessage(INVALID_ARG, new Object[] {arg}));
								err.addExtraMarkerAttribute(ERROR_TYPE, String.valueOf(INVALID_ARG));
								errors.add(err);
								i += arg.length() - 1;
							} else {
								// Otherwise, if a typed argument appears anywhere in the rest of
								// the string, an error-marked brace is pushed so its closing brace
								// can report the span.
								String subreg = pattern.substring(i);
								Matcher matcher = Pattern.compile("\\{\\s*(\\d+)\\s*,\\s*(number|date|time|choice)").matcher(subreg);
								if(matcher != null && matcher.find()){
									BracePosition bp = new BracePosition(i);
									bp.setIsError(true);
									bracestack.push(bp);
								}
							}
						}
					} else if(ch == '}'){
						// For the value '{0,number}', the quoted brace was pushed as an error, so
						// this closing brace reports {0,number} from the open brace through here.
						if(!bracestack.isEmpty() && ((BracePosition)bracestack.peek()).isError()){
							BracePosition topb = (BracePosition)bracestack.pop();
							String argstr = pattern.substring(topb.getOpenBracePosition(), i + 1);
							JtestError err =  new JtestError(getErrorPosition(topb.getOpenBracePosition() + offset, argstr.length()),
					                         getErrorMessage(INVALID_ARG, new Object[] {argstr}));
							err.addExtraMarkerAttribute(ERROR_TYPE, String.valueOf(INVALID_ARG));
							errors.add(err);
						}
					}
				} else {
					// Inside an argument, quoted text is copied as is until the next quote, so
					// braces and commas in it are not counted.
					if(inQuote){
						segment.append(ch);
						if(ch == '\''){
							inQuote = false;
						}
						continue;
					}
					
					switch(ch){
					case '\'':
						inQuote = true;
						segment.append(ch);
						break;
					case '{':
						bracestack.push(new BracePosition(i));
						segment.append(ch);
						break;
					case ',':
						segment.append(ch);
						if(part < 3){
							part++;
						}
						break;
					case '}':
						// A closing brace with nothing open is reported only when the value has a
						// simple argument, and it is still appended to the segment.
						if(bracestack.isEmpty() && openargmap.size() > 0){
							JtestError err = new JtestError(getErrorPosition(i + offset, 1), getErrorMessage(3));
							errors.add(err);
							segment.append(ch);
							continue;
						}
						BracePosition ob = (BracePosition) bracestack.pop();

						// If a non-error brace is still open, this one closed a nested brace, and
						// it is kept as part of the segment.
						if(!bracestack.isEmpty() && !((BracePosition)bracestack.peek()).isError()){
							segment.append(ch);
							continue;
						}
						
						// The argument body, without its outer braces, is parsed again at an
						// offset one past its open brace, so nested arguments are checked and
						// their indexes added.
						parseString(errors, indexset, segment.toString(), ob.getOpenBracePosition() + 1 + offset, true);
						segment = new StringBuffer();
						part = 0;	
						break;
					default:
						segment.append(ch);
					}
				}
					
			}
			
			// Each unclosed non-error brace is reported, but only while still inside an argument
			// and when the value has a simple argument.
			if (!bracestack.isEmpty() && part != 0 && openargmap.size() > 0) {
				Iterator iter = bracestack.iterator();
				while(iter.hasNext()){
					BracePosition obindex = (BracePosition)iter.next();
					if(!obindex.isError()){
						// report error !!
						JtestError err = new JtestError(getErrorPosition(obindex.getOpenBracePosition() + offset, 1), getErrorMessage(3));
						errors.add(err);
					}
				}
			}
		}
		
		/**
		 * Open brace position within the current pattern string; error-marked entries come from
		 * typed arguments opened inside quotes.
		 */
		private class BracePosition {
			private boolean _isError = false;
			private final int _startBrace;
			
			BracePosition(int sb){
				_startBrace = sb;
			}
			
			final int getOpenBracePosition(){
				return _startBrace;
			}
			
			final void setIsError(boolean err){
				_isError = err;
			}
			
			final boolean isError(){
				return _isError;
			}
		}
	}
	
	/**
	 * Converts a file offset and length to a line and column range using _fileInfo, and falls back
	 * to the fixed position 1,1,1,1 when that conversion returns null.
	 */
	private ErrorPosition getErrorPosition(int offset, int length){
		ErrorPosition errorPosition = null;

		int[] computeLines = PositionUtil.computeLinesOffsets(_fileInfo, offset, length);
		if (computeLines != null) {
			errorPosition =  new ErrorPosition(computeLines);
		} else {
			errorPosition = new ErrorPosition(1, 1, 1, 1);
		}
		
		return errorPosition;
	}
	

}
