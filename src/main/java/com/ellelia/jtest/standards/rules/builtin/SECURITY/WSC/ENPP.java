/*
 * Flags method calls and constructor calls whose configured arguments are not produced directly by
 * a call with an allowed name. build loads a three-column table from the stored PAIRS_TABLE_HEADER
 * value. processTable turns each row (signature, argument index, regex) into a MethodLimitation
 * keyed by that signature, so rows that share a signature merge into one entry.
 * PassedParametersChecker then visits every method invocation and instance creation, looks the
 * call's signature up in that shared map, and reports the first constrained argument that fails.
 * build must run before any check, because the checker reads the _limitations map that build
 * fills.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * <p>
 * Checks that the configured arguments of the configured methods and constructors
 * are produced by calls matching the allowed method patterns.
 * </p>
 */
public class ENPP extends LicensedJavaParameterizedRule implements IJtestLogger {
	
	public static final String ITEM_SEPARATOR = ";";
	public static final String DEFALT_TABLE_CELL = "";
	public static final String PAIRS_TABLE_HEADER = "PAIRS_TABLE_HEADER";
	public static final String PAIRS_TABLE_1ST = "PAIRS_TABLE_1ST";
	public static final String PAIRS_TABLE_INDEX = "PAIRS_TABLE_INDEX";
	public static final String PAIRS_TABLE_2ND = "PAIRS_TABLE_2ND";
	

	/**
	 * These three arrays are parallel, with one row per position: position 0 pairs argument 0 of
	 * the SecureRandom(byte[]) constructor with .*[vV]alidSeed, which matches a call named
	 * generateValidSeed.
	 */
	public static final String[] DEFAULT_1ST = {"java.security.SecureRandom#SecureRandom(byte[])", "java.security.SecureRandom#setSeed(byte[])", "java.security.SecureRandom#setSeed(long)", "javax.crypto.spec.IvParameterSpec#IvParameterSpec(byte[])", "javax.crypto.spec.IvParameterSpec#IvParameterSpec(byte[],int,int)"};
	public static final String[] DEFAULT_INDEX = {"0", "0", "0", "0", "0"};
	public static final String[] DEFAULT_2N = {".*[vV]alidSeed", ".*[vV]alidSeed", ".*[vV]alidSeed", ".*[vV]alidIV", ".*[vV]alidIV"};
	
	/**
	 * Keyed by the signature string from StandardsUtil.getMethodOrConstructorSignature, so table
	 * entries must be written in that same form to ever match; replaced with a new map on each
	 * build.
	 */
	private Map<String, MethodLimitation> _limitations = null;
	private TableModel _tableModel = null;
	

	private final class PassedParametersChecker implements IJavaNodeChecker, IJtestLogger {
		 
		@Override
		public CheckType.CType check(Node node, IXASTNode javaNode) {

			// The head node types limit visits to these two kinds, so this branch only logs and
			// reports nothing.
			if ( ! (javaNode instanceof IXMethodInvocation) && ! (javaNode instanceof IXClassInstanceCreation) ){
				warn("Unsupported type of java: " + javaNode + " of type: " + javaNode.getNodeType());
				return ICheckerType.FALSE;
			}
			
			final String sFullName = StandardsUtil.getMethodOrConstructorSignature(javaNode);
			if ( null == sFullName ){
				return ICheckerType.FALSE;
			}
			// A call whose signature has no table row is never reported.
			final MethodLimitation limitation = ENPP.this._limitations.get(sFullName);
			if ( null == limitation ){
				return ICheckerType.FALSE;
			}
			
			List<IXExpression> argumentsList = null;

			/****
			 * We have all necessary information to verify the case.
			 */
			if (javaNode instanceof IXMethodInvocation) {
				argumentsList = ((IXMethodInvocation) javaNode).arguments();
			}else{
				argumentsList = ((IXClassInstanceCreation) javaNode).arguments();
			}
			// Loops over the actual arguments, so a row whose index is past the call's argument
			// count never fires: index 2 on a one-argument call is not checked.
			for (int i = 0; i < argumentsList.size(); i++) {
				final IXExpression currentArgument = argumentsList.get(i);
				if (limitation.constainsLimitationForArgument(i)) {
					// Each break error falls through to the report below, and reaching continue
					// means the argument passed. So a literal, variable or field access at a
					// constrained index is reported, not only a call with the wrong name.
					error: {
						if ( ! ( currentArgument instanceof IXMethodInvocation ) && ! (currentArgument instanceof IXClassInstanceCreation) ) {
							break error;
						}
						final String sArgMethod = StandardsUtil.getMethodOrConstructorName(currentArgument);
						// An unresolvable name ends the check for the whole call, so later
						// arguments are not examined.
						if (null == sArgMethod) {
							return ICheckerType.FALSE;
						}
						// The patterns are matched against the bare method or constructor name,
						// not its full signature, and matches() requires the whole name to fit.
						if ( !limitation.constainsSafeMethod(i, sArgMethod)){
							break error;
						}
						
						// the argument is safe, check the next one
						continue;
					}
					// Only the first failing argument is reported, because returning TRUE stops
					// the loop; the message receives the argument index and the call's signature.
					JtestError error = new JtestError(getPosition(javaNode),
							getErrorMessage(1, String.valueOf(i), sFullName));
					node.setAttribute("ERROR", error);
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}
	}

	public ENPP(JtestRuleTemplate rule) {
		super(rule);
	}

	
	/**
	 * Row cells are read as signature (0), integer argument index (1) and regex (2). Two rows for
	 * setSeed(long) at index 0 with different regexes yield one MethodLimitation that holds both
	 * patterns under key 0. An invalid regex makes Pattern.compile throw during build.
	 */
	private void processTable(){
		this._limitations = new HashMap<String, MethodLimitation>();
		for ( TableRowModel row : this._tableModel.getTableRows()){
			final String sFirstStatement = row.getCell(0).getStringValue();
			final int argumentIndex = row.getCell(1).getIntegerValue();
			final String sSecondStatement = row.getCell(2).getStringValue();
			MethodLimitation limitation = this._limitations.get(sFirstStatement);
			if (null != limitation){
				limitation = this._limitations.get(sFirstStatement);
			}else{
				limitation = new MethodLimitation(sFirstStatement);
				this._limitations.put(sFirstStatement, limitation);
			}
			limitation.addSafeMethod(argumentIndex, sSecondStatement);
		}
	}
	
	@Override
	protected void build(Node head_node) {
		this._tableModel = new TableModel( new TableColumnModel[]{ new TableColumnTextModel(), 
				new TableColumnTextModel(), new TableColumnTextModel(),  } );
		this._tableModel.load(getStringStoreValue(PAIRS_TABLE_HEADER));
		processTable();
		
		head_node.setNodeChecker(new PassedParametersChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_INVOCATION,
		IXASTNode.CLASS_INSTANCE_CREATION, };
	
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	
	/**
	 * Pattern does not override equals or hashCode, so this wrapper compares by source text; a
	 * regex repeated for the same index collapses to one HashSet entry.
	 */
	private static final class PatternWrapper{
		private final Pattern _pattern;
		
		private PatternWrapper(Pattern patern) {
			this._pattern = patern;
		}
		@Override
		public int hashCode() {
			return this._pattern.pattern().hashCode();
		}
		@Override
		public boolean equals(Object obj) {
			return obj instanceof PatternWrapper && this._pattern.pattern().equals(((PatternWrapper) obj)._pattern.pattern());
		}
		private Pattern getPattern() {
			return _pattern;
		}
	}
	
	/**
	 * Holds, per argument index, the set of allowed name patterns for one signature. equals and
	 * hashCode use only _sMethod.
	 */
	private static class MethodLimitation{
		
		private final String _sMethod;
		private final Map<Integer, Set<PatternWrapper>> _argumentIndexes;
		
		MethodLimitation( String sMethod ) {
			this._sMethod = sMethod;
			this._argumentIndexes = new HashMap<Integer, Set<PatternWrapper>>();
		}
		
		@Override
		public boolean equals(Object obj) {
			if ( this == obj ) {
				return true;
			}
			if ( obj == null ) {
				return false;
			}
			if ( getClass() != obj.getClass() ) {
				return false;
			}
			MethodLimitation other = (MethodLimitation)obj;
			if ( this._sMethod == null ) {
				if ( other._sMethod != null ) {
					return false;
				} 
			}
			else
				if ( !this._sMethod.equals(other._sMethod) ) {
					return false;
				}
			return true;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ( (this._sMethod == null) ? 0 : this._sMethod.hashCode() );
			return result;
		}
		
		/**
		 * Each call compiles its regex immediately, so an invalid pattern fails at table load
		 * rather than during checking.
		 */
		void addSafeMethod(int argumentIndex, String safeMethod ){
			final Pattern safePattern = Pattern.compile(safeMethod);
			Set<PatternWrapper> methods = this._argumentIndexes.get(argumentIndex);
			if ( null == methods ){
				methods = new HashSet<PatternWrapper>();
				this._argumentIndexes.put(argumentIndex, methods);
			}
			methods.add(new PatternWrapper(safePattern));
		}
		
		/**
		 * True once any row names this index; a set is created only together with its first
		 * pattern, so it is never empty.
		 */
		boolean constainsLimitationForArgument(int argumentIndex){
			if ( this._argumentIndexes.get(argumentIndex) != null ){
				return true;
			}
			return false;
		}
		
		/**
		 * Any single matching pattern is enough; HashSet iteration order cannot change the boolean
		 * result.
		 */
		boolean constainsSafeMethod(int argumentIndex, String sMethod){
			final Set<PatternWrapper> allowedPatterns = this._argumentIndexes.get(argumentIndex);
			if (null == allowedPatterns) {
				return false;
			}
			for ( PatternWrapper pattern : allowedPatterns ){
				if ( pattern.getPattern().matcher(sMethod).matches() ){
					return true;
				}
			}
			return false;
		}
	}
}
