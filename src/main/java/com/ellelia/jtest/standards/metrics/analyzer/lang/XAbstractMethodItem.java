package com.ellelia.jtest.standards.metrics.analyzer.lang;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitorForLombokFactory;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.standards.metrics.analyzer.IAbstractTypeItem;
import com.ellelia.jtest.standards.metrics.analyzer.ILanguageItem;
import com.ellelia.jtest.standards.metrics.analyzer.IMethodItem;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;
import com.ellelia.jtest.standards.metrics.analyzer.IXLanguageItemsFactory;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.CyclomaticVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.NestedBlockVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.NestedIfStatementsVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.NodeCollectionVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.NumOfStatementVisitor;
import com.ellelia.jtest.standards.metrics.analyzer.lang.visitors.ReturnStatementsVisitor;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Method-level metrics computed from this item's AST node. Most of them are computed lazily on
 * first request and cached per instance.
 */
public abstract class XAbstractMethodItem extends XLanguageItem implements IMethodItem, IJtestLogger {

	/**
	 * A null value means the metric has not been computed yet. Each one is filled on first request
	 * and kept for the life of the item.
	 */
	private Integer _iStrictCyclomaticComplexity      = null;
	private Integer _iCyclomaticComplexity            = null;
	private Integer _iModifiedCyclomaticComplexity    = null;
	private Integer _iEssentialCyclomaticComplexity   = null;
	private Integer _iMaxNestedDepth                  = null;

	private Double  _halsteadVolume                   = null;
	private Long    _halsteadLength                   = null;
	private Long    _halsteadVocabulary               = null;
	private Double  _halsteadDifficulty               = null;
	private Double  _halsteadLevel                    = null;
	private Double  _halsteadNumOfBugs                = null;
	private Double  _halsteadEffort                   = null;
	private Double  _halsteadTimeToProgram            = null;
	private Double  _halsteadIntelligentContent       = null;
	/**
	 * These totals are valid only after _bInitHalstead is true. Read them through the getters,
	 * which trigger initialization.
	 */
	private long _totalDistinctOperators;
	private long _totalDistinctOperands;
	private long _totalOperators;
	private long _totalOperands;
	private boolean _bInitHalstead                    = false;
	private Integer _maxNestedIfs                     = null;
	
	/** The custom results, cached by id. */
	private Map<String, Number> _customResults = new HashMap<>();
	
	/**
	 * @param itemsFactory The factory that is used for creating items.
	 * @param node AST node representing item
	 * @param parent Parent item
	 */
	protected XAbstractMethodItem(IXLanguageItemsFactory itemsFactory, IXASTNode node, ILanguageItem parent) {
		super(itemsFactory, node, parent);
	}

	/**
	 * This metric calculates the number of statements in the method body.
	 * The purpose of this metric is to assess a piece of software with respect to its size.
	 * 
	 * @return an integer value that represents the number of statements.
	 */
	@Override
	public int getNumberOfStatements() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		NumOfStatementVisitor visitor = new NumOfStatementVisitor( statistics );
		XASTVisitorForLombokFactory.XASTVisitorWrapper visitorWrapper = XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport( visitor );
		// This is the only visitor here applied with an explicit visit type and NODE_AND_POST. The
		// count is recomputed on every call and never cached.
		visitorWrapper.applyVisitorFor( getNode(), IXNode.AST_VISIT_TYPE, IXNode.NODE_AND_POST );
		int number = visitor.getNumOfStatements();
		if ( statistics != null ) {
			// provideStatistics may return null, and reporting happens only when it does not. The
			// report is passed as a lambda, so it is built only if debug invokes it.
			debug( () -> statistics.report( this ) );
		}
		return number;
	}

	/**
	 * This metric calculates the Strict Cyclomatic Complexity of a Method. The Strict Cyclomatic Complexity is a soft
	 * complexity metric which can be described as the independent paths through the control flow graph of a Method.
	 * 
	 * @return an integer value that represents the strict cyclomatic complexity
	 */
	@Override
	public int getStrictCyclomaticComplexity() {
		if ( _iStrictCyclomaticComplexity == null ) {
			calculateCyclomaticComplexity();
		}
		return _iStrictCyclomaticComplexity;
	}

	/**
	 * This metric calculates the Cyclomatic Complexity of a Method. The Cyclomatic Complexity is a soft complexity
	 * metric which can be described as the independent paths through the control flow graph of a Method.
	 * 
	 * @return an integer value that represents the cyclomatic complexity
	 */
	@Override
	public int getCyclomaticComplexity() {
		if ( _iCyclomaticComplexity == null ) {
			calculateCyclomaticComplexity();
		}
		return _iCyclomaticComplexity;
	}
	
	/**
	 * This metric calculates the Modified Cyclomatic Complexity of a Method.
	 * Modified Cyclomatic Complexity (MCC) is a soft complexity metric which can be described
	 * as the independent paths through the control flow graph of a Method.
	 * 
	 * @return an integer value that represents the modified cyclomatic complexity
	 */
	@Override
	public int getModifiedCyclomaticComplexity() {
		if ( _iModifiedCyclomaticComplexity == null ) {
			calculateCyclomaticComplexity();
		}
		return _iModifiedCyclomaticComplexity;
	}
	
	// Computes all cyclomatic variants in one pass and caches them.
	private void calculateCyclomaticComplexity() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		// One pass fills all four cyclomatic fields. Whichever getter runs first therefore also
		// satisfies the null checks of the other three.
		CyclomaticVisitor cyclomaticVisitor = new CyclomaticVisitor(statistics);
		XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport( cyclomaticVisitor )
								   .applyVisitorFor( getNode() );
		_iCyclomaticComplexity = cyclomaticVisitor.getCyclomaticComplexity();
		_iStrictCyclomaticComplexity = cyclomaticVisitor.getStrictCyclomaticComplexity();
		_iModifiedCyclomaticComplexity = cyclomaticVisitor.getModifiedCyclomaticComplexity();
		_iEssentialCyclomaticComplexity = cyclomaticVisitor.getEssentialCyclomaticComplexity();
		if ( statistics != null ) {
			debug( () -> statistics.report( this ) );
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public int getEssentialComplexity() {
		if ( _iEssentialCyclomaticComplexity == null ) {
			calculateCyclomaticComplexity();
		}
		return _iEssentialCyclomaticComplexity;
	}

	/**
	 * Annotations are not counted for a Method.
	 * 
	 * @return always 0
	 */
	@Override
	public int getNumberOfAnnotations() {
		return 0;
	}

	/**
	 * This counts the number of blank lines of a Method. A blank line is any line that contains no visible characters.
	 * 
	 * @return an integer value
	 */
	@Override
	public int getNoOfBlankLines() {
		return calcNumOfBlankLines();
	}

	/**
	 * This counts the comment lines of a Method.
	 * 
	 * @return an integer value
	 */
	@Override
	public int getNoOfCommentLines() {
		return calcNoOfCommentLines( true );
	}

	/**
	 * Returns the name of the type declaring this Method, taken from the parent item or, if the parent is not a type
	 * item, from the enclosing type declaration.
	 * 
	 * @return java.lang.String representing the name of the declaring type
	 */
	@Override
	public String getTypeName() {
		ILanguageItem parent = getParent();
		if ( !(parent instanceof IAbstractTypeItem) ) {
			warnTrace( MessageFormat.format( "Got unknown parent instance, expected: {0} but got instead: {1}", IAbstractTypeItem.class, parent.getClass() ) ); //$NON-NLS-1$
			// This path always logs a warning first. The cast throws ClassCastException if the
			// enclosing node is not an IXAbstractTypeDeclaration. A null parent fails earlier, on
			// parent.getClass() in the warning text.
			IXAbstractTypeDeclaration enclosingType = (IXAbstractTypeDeclaration) getNode().getEnclosingType2(false);
			return enclosingType.getName().getOutputString();
		}
		return ( (IAbstractTypeItem) parent ).getName();
	}

	/**
	 * This metric calculates the maximum nested block depth of a method.
	 * 
	 * @return java Integer representing the maximum nested block depth
	 */
	public Integer getMaxNestedDepth() {
		if ( _iMaxNestedDepth == null ) {
			calculateNestedDepth();
		}
		return _iMaxNestedDepth;
	}
	
	/**
	 * Gets maximum number of nested if's in method.
	 *
	 * @return the max nested ifs
	 */
	public int getMaxNestedIf() {
		if ( _maxNestedIfs == null ) {
			calculateIfsDepth();
		}
		return _maxNestedIfs;
	}
	
	/** {@inheritDoc} */
	@Override
	public int calculateCustom( String Id, ToIntFunction<IXASTNode> function ) {
		// Results are cached by Id alone. A later call with the same Id returns the first result
		// and never runs the new function.
		Number number = _customResults.get( Id );
		if(number == null) {
			number = function.applyAsInt( getNode() );
			_customResults.put( Id, number );
		}
		return number.intValue();
	}

	private void calculateIfsDepth() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		NestedIfStatementsVisitor nestedIFVisitor = new NestedIfStatementsVisitor( statistics );
		XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport( nestedIFVisitor )
								   .applyVisitorFor( getNode() );
		_maxNestedIfs = nestedIFVisitor.getMaxDepth();
		
		if ( statistics != null ) {
			debug( () -> statistics.report( this ) );
		}
	}

	/**
	 * This metric counts the total number of return statements in a method.
	 * 
	 * @return int representing the number of return statements.
	 */
	@Override
	public int getNoOfReturnStatements() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		ReturnStatementsVisitor visitor = new ReturnStatementsVisitor( statistics );
		// Unlike most metrics in this class, the return count is recomputed on every call.
		XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport( visitor )
								   .applyVisitorFor( getNode() );
		int number = visitor.getNoOfReturnStatements();
		if ( statistics != null ) {
			debug( () -> statistics.report( this ) );
		}
		return number;
	}
	
	/**
	 * This metric is obtained by using the N1 (total number of operators), N2 (total number of operands), eta1 (distinct
	 * operators size) and eta2 (distinct operands size) and is calculated by: HVOL = (N1 + N2) * log2(eta1 + eta2)
	 * 
	 * @return java double value representing Halstead volume
	 */
	@Override
	public double getHalsteadVolume() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadVolume == null ) {
			initHalstead();
			// The quotient of base-10 logs is log2 of the vocabulary. With length 20 and
			// vocabulary 8 the volume is 20 * 3 = 60. An empty method gives vocabulary 0 and
			// length 0, and 0 * log(0) = 0 * -Infinity is NaN. Vocabulary 1 gives a volume of 0.
			_halsteadVolume = getHalsteadLength() * ( Math.log10( getHalsteadVocabulary() ) / Math.log10(2) );
		}
		if ( statistics != null ) {
			// The value is added to the statistics on every call, including calls that only read
			// the cached value.
			statistics.add( "METRIC.HVOLM: current METRIC.HVOLM value: " + _halsteadVolume ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadVolume;
	}

	/**
	 * This metric is obtained by using the N1 (total number of operators) and N2 (total number of operands) and is
	 * calculated by: HLEN = N1 + N2
	 * 
	 * @return java long value representing Halstead length
	 */
	@Override
	public long getHalsteadLength() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadLength == null ) {
			// The calls to initHalstead in these getters are redundant with the calls inside the
			// total getters, but they keep the caches consistent if the formula changes.
			initHalstead();
			_halsteadLength = getTotalOperators() + getTotalOperands();
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HLENM: current METRIC.HLENM value: " + _halsteadLength ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadLength;
	}

	/**
	 * This metric is obtained by using the eta1 (distinct operators size) and eta2 (distinct operands size) and is
	 * calculated by: HVOC = eta1 + eta2
	 * 
	 * @return java long value representing Halstead vocabulary
	 */
	@Override
	public long getHalsteadVocabulary() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadVocabulary == null ) {
			initHalstead();
			_halsteadVocabulary = getTotalDistinctOperators() + getTotalDistinctOperands();
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HVOCM: current METRIC.HVOCM value: " + _halsteadVocabulary ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadVocabulary;
	}

	/**
	 * This metric is obtained by using the N2 (total number of operands), eta1 (distinct operators size) and eta2
	 * (distinct operands size) and is calculated by: HDIF = (eta1 / 2) * (N2 / eta2)
	 * 
	 * @return java double value representing Halstead difficulty
	 */
	@Override
	public double getHalsteadDifficulty() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadDifficulty == null ) {
			initHalstead();
			// The division runs in double, so zero distinct operands gives Infinity, or NaN when
			// the operand total is also 0. With 10 distinct operators, 12 operands and 4 distinct
			// operands the difficulty is (10 / 2) * (12 / 4) = 15.
			_halsteadDifficulty = ( getTotalDistinctOperators() / 2.0 ) * ( (double) getTotalOperands() / (double) getTotalDistinctOperands() );
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HDIFM: current METRIC.HDIFM value: " + _halsteadDifficulty ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadDifficulty;
	}

	/**
	 * This metric is obtained by using the difficulty and is calculated by: HLEV = 1 / HDIF
	 * 
	 * @return java double value representing Halstead level
	 */
	@Override
	public double getHalsteadLevel() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadLevel == null ) {
			initHalstead();
			// With the numbers above this is 1 / 15, about 0.067. An Infinity difficulty gives 0,
			// and a NaN difficulty stays NaN.
			_halsteadLevel = 1.0 / getHalsteadDifficulty();
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HLEVM: current METRIC.HLEVM value: " + _halsteadLevel ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadLevel;
	}

	/**
	 * This metric is obtained by using the Halstead Effort and is calculated by: HNOB = HEFF^(2/3) / 3000
	 * 
	 * @return java double value representing the estimated number of bugs
	 */
	@Override
	public double getHalsteadNumberOfBugs() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadNumOfBugs == null ) {
			initHalstead();
			// The 2/3 power is taken in double. An effort of 27000 gives 27000^(2/3) = 900, and
			// 900 / 3000 = 0.3.
			_halsteadNumOfBugs = Math.pow( getHalsteadEffort(), 2.0 / 3.0 ) / 3000.0;
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HNOBM: current METRIC.HNOBM value: " + _halsteadNumOfBugs ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadNumOfBugs;
	}

	/**
	 * This metric is obtained by using the volume and difficulty and is calculated by: HEFF = HVOL * HDIF
	 * 
	 * @return java double value representing mental effort required to create implementation
	 */
	@Override
	public double getHalsteadEffort() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadEffort == null ) {
			initHalstead();
			// This reads two other cached Halstead values, so calling it first also fills the
			// volume and difficulty caches. With the numbers above the effort is 60 * 15 = 900.
			_halsteadEffort = getHalsteadVolume() * getHalsteadDifficulty();
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HEFM: current METRIC.HEFM value: " + _halsteadEffort ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadEffort;
	}

	/**
	 * This metric is obtained by using the E (the effort) and is calculated by: HTTP = E / 18
	 * 
	 * @return java double value representing time to program
	 */
	@Override
	public double getHalsteadTimeToProgram() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadTimeToProgram == null ) {
			initHalstead();
			// An effort of 900 gives 900 / 18 = 50.
			_halsteadTimeToProgram = getHalsteadEffort() / 18.0;
		}
		if ( statistics != null ) {
			statistics.add( "METRIC.HTTPM: current METRIC.HTTPM value: " + _halsteadTimeToProgram ); //$NON-NLS-1$
			debug( () -> statistics.report( this ) );
		}
		return _halsteadTimeToProgram;
	}
	
	/**
	 * This metric is obtained by using the Halstead Volume (V) and Halstead Level (L) and is calculated by: HINT = L * V
	 * 
	 * @return java double value representing average level of intelligence
	 */
	@Override
	public double getHalsteadIntelligentContent() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		if ( _halsteadIntelligentContent == null ) {
			initHalstead();
			// Since level is 1 / difficulty, this equals volume / difficulty. With the numbers
			// above that is 60 / 15 = 4. This is the only Halstead getter that reports statistics
			// only on the call that computes the value.
			_halsteadIntelligentContent = getHalsteadLevel() * getHalsteadVolume();
			
			if ( statistics != null ) {
				statistics.add( "METRIC.HICM: current METRIC.HICM value: " + _halsteadIntelligentContent ); //$NON-NLS-1$
				debug( () -> statistics.report( this ) );
			}
		}
		return _halsteadIntelligentContent;
	}

	@Override
	public long getTotalOperands() {
		initHalstead();
		return _totalOperands;
	}

	@Override
	public long getTotalOperators() {
		initHalstead();
		return _totalOperators;
	}
	
	@Override
	public long getTotalDistinctOperands() {
		initHalstead();
		return _totalDistinctOperands;
	}

	@Override
	public long getTotalDistinctOperators() {
		initHalstead();
		return _totalDistinctOperators;
	}

	private void initHalstead() {
		// The flag makes sure the visitor walks the node at most once per item. All four totals
		// are written together, and the derived Halstead getters depend on that.
		if ( !_bInitHalstead ) {
			IStatistics statistics = StatisticsProvider.provideStatistics();
			
			IXASTNode node = getNode();
			NodeCollectionVisitor visitor = new NodeCollectionVisitor();
			XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport( visitor )
									   .applyVisitorFor( node );
			_totalDistinctOperands = visitor.getTotalDistinctOperandsSize();
			_totalDistinctOperators = visitor.getTotalDistinctOperatorsSize();
			_totalOperands = visitor.getTotalOperands();
			_totalOperators = visitor.getTotalOperators();
			_bInitHalstead = true;
			
			if ( statistics != null ) {
				// Unlike the other debug calls, this message is built eagerly whenever statistics
				// exist. It includes the visitor's string form.
				debug(MessageFormat.format( "Halsted values for: {0}", getFullId() ) + System.lineSeparator() + visitor );//$NON-NLS-1$
			}
		}
	}
	
	private void calculateNestedDepth() {
		IStatistics statistics = StatisticsProvider.provideStatistics();
		
		NestedBlockVisitor nestedBlockVisitor = new NestedBlockVisitor( statistics );
		XASTVisitorForLombokFactory.XASTVisitorWrapper nestedBlockVisitorWrapper = XASTVisitorForLombokFactory.getVisitorWithVirtualNodeSupport( nestedBlockVisitor );
		nestedBlockVisitorWrapper.applyVisitorFor( getNode() );
		_iMaxNestedDepth = nestedBlockVisitor.getMaxDepth();

		if ( statistics != null ) {
			// The statistics line records the item's full id so the reported depth can be matched
			// to a method.
			statistics.add( "METRIC.NBD: max nested depth for item: " + getFullId() + " is: " + _iMaxNestedDepth ); //$NON-NLS-1$ //$NON-NLS-2$
			debug( () -> statistics.report( this ) );
		}
	}
}
