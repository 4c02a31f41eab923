package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.utils.ConstantUtil;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.language.util.BindingsUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.ArrayElementAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.InequalityOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.UnaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.simple.ArrayLengthAccess;
import com.ellelia.xtest.flowanalysis.util.BoxedTypesUtil;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * Class of generating CFG for an enhanced <b>for</b> statement.
 */
final class EnhancedForStatementAnalyser extends LoopStatementAnalyser {

  /**
   * Kept for the object's lifetime; the builder and all overridden hooks read this statement
   * rather than taking it as an argument.
   */
  private final IXEnhancedForStatement _enhancedForStatement;

  /**
   * Chosen once, from the iterated expression's type, and reused by every part graph so that all
   * parts share the builder's iterator variable.
   */
  private final EnhancedForBuilder     _builder;

  private static final String          _JAVA_LANG_ITERABLE = "java.lang.Iterable";         //$NON-NLS-1$

  /**
   * Constructs an <code>EnhancedForStatementAnalyser</code> for the given {@link IXEnhancedForStatement
   * enhanced <b>for</b> statement} that builds a control flow graph.
   * 
   * @param enhForStatement an enhanced <b>for</b> statement used to generate a control flow
   *          graph
   * @param context <code>CfgBuildingContext</code> about current analyzed method's CFG building
   *          process
   */
  EnhancedForStatementAnalyser( IXEnhancedForStatement enhForStatement, ILValue lhs,
                                CfgBuildingContext context )
    throws GraphCreationException {
    super( lhs, context );
    // Must be assigned before the builder is created, because createEnhancedForBuilder reads the
    // statement's expression.
    _enhancedForStatement = enhForStatement;
    _builder = createEnhancedForBuilder();
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers.LoopStatementAnalyser#createInitPartGraph
   */
  @Override
  protected IRWCfg createInitPartGraph() throws GraphCreationException, LanguageModelException {
    // For arrays this is where the iterated value is evaluated and remembered, so it has to run
    // before the control and identifier graphs are built; until then the array is null.
    return _builder.createInitializerExpression();
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers.LoopStatementAnalyser#createUpdatePartGraph
   */
  @Override
  protected IRWCfg createUpdatePartGraph() throws GraphCreationException, LanguageModelException {
    return _builder.createUpdateExpression();
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers.LoopStatementAnalyser#isPreConditionLoop
   */
  @Override
  protected boolean isPreConditionLoop() {
    // The condition is tested before the first pass, so an empty array or collection never runs
    // the body or binds the loop variable.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers
   * .LoopStatementAnalyser#getLoopBodyStatement()
   */
  @Override
  protected IXStatement getLoopBodyStatement() {
    return _enhancedForStatement.getBody();
  }

  @Override
  protected IXExpression getControlExpression() {
    return _enhancedForStatement.getExpression();
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.flowanalyzer.internal.analysers
   * .LoopStatementAnalyser#createIfBranchGraph(com.ellelia.jtest.parser.api.java
   * .IXStatement)
   */
  @Override
  protected IRWCfg createIfBranchGraph( IXStatement branchStatement )
    throws GraphCreationException, LanguageModelException {
    // The loop variable is bound at the start of every branch, ahead of the body, so the body
    // always sees the current element. In the collection form this step also calls next().
    IRWCfg resultCfg = _builder.createIdentifierExpression();
    resultCfg.append( super.createIfBranchGraph( branchStatement ) );
    return resultCfg;
  }

  @Override
  protected ISimpleExpression analyseControlValue( IRWCfg currentGraph )
    throws GraphCreationException, LanguageModelException {
    // The check is appended to the given graph; the returned temporary boolean is what the loop
    // branches on.
    return _builder.createControlExpression( currentGraph );
  }

  /*** Other methods ***/

  @Override
  protected IXASTNode getNode() {
    return _enhancedForStatement;
  }

  /*
   * Creates an appropriate {@link EnhancedForBuilder enhanced <b>for</b> builder} depending
   * of enhanced <b>for</b> statement.
   */
  private EnhancedForBuilder createEnhancedForBuilder() throws GraphCreationException {
    // Locks on the class, so builder creation, including the binding lookups, is serialised across
    // all instances.
    synchronized( EnhancedForStatementAnalyser.class ) {
      IXTypeBinding typeBinding = _enhancedForStatement.getExpression().resolveTypeBinding();
      // An unresolved type cannot be classified as an array or as Iterable, so graph creation
      // stops here instead of guessing.
      if( typeBinding == null ) {
        throw new InternalGraphCreationException( "Binding cannot be resolved for: ", //$NON-NLS-1$
                                                  _enhancedForStatement.getExpression() );
      }
      // Arrays are tested first because the Iterable search below only follows interfaces and
      // superclasses.
      if( typeBinding.isArray() ) {
        return new ArrayFormBuilder();
      }
      IXTypeBinding iterable = getIterableSupertype( typeBinding );
      // A type that is neither an array nor reaches java.lang.Iterable has no iteration protocol
      // to model.
      if( iterable == null ) {
        throw new InternalGraphCreationException( "Can't determine iteration type for:",
                                                  _enhancedForStatement.getExpression()
                                                    .toString() );
      }
      // Receives the matched Iterable binding, not the declared type of the expression, so
      // iterator() is looked up on that interface.
      return new CollectionFormBuilder( iterable );
    }

  }

  /**
   * Depth-first search: the type itself, then each interface in order (with its own
   * superinterfaces), then the superclass chain. The first match wins; null means no Iterable was
   * found anywhere.
   */
  private IXTypeBinding getIterableSupertype( IXTypeBinding type ) {
    if( isIterable( type ) ) {
      return type;
    }
    IXTypeBinding[] interfaces = type.getInterfaces();
    for( IXTypeBinding iterable : interfaces ) {
      iterable = getIterableSupertype( iterable );
      if( iterable != null ) {
        return iterable;
      }
    }
    IXTypeBinding superclass = type.getSuperclass();
    if( superclass != null ) {
      // This is the last alternative, so its result is returned directly, even when it is null.
      return getIterableSupertype( superclass );
    }
    return null;
  }

  /**
   * Matches by the qualified name of the declaration binding, not the binding itself, and also
   * requires an interface. A missing declaration binding counts as no match.
   */
  private static boolean isIterable( IXTypeBinding typeBinding ) {
    IXTypeBinding typeDeclarationBinding = typeBinding.getTypeDeclarationBinding();

    if( typeDeclarationBinding == null ) {
      return false;
    }

    return typeBinding.isInterface()
           && _JAVA_LANG_ITERABLE.equals( typeDeclarationBinding.getQualifiedName2() );
  }

  /*** Nested classes ***/

  // ------------------------------------------
  // Class: EnhancedForBuilder
  // ------------------------------------------

  /*
   * Class contains all methods that can differ and depends on enhanced for statement form (array,
   * collection). Each pair of functions is responsible to the specific elements of enhanced <b>for</b>
   * statement.
   */
  private abstract class EnhancedForBuilder {

    /**
     * Created lazily and cached, so the init, control, identifier and update graphs all refer to
     * one and the same variable.
     */
    private ILValue _iteratorVariable = null;

    /*
     * Constructs the builder for the enhanced <b>for</b> statement.
     */
    protected EnhancedForBuilder() {
    }

    /*
     * An implementation of this method creates the control expression of node related
     * with enhanced <b>for</b> statement.
     * <p>
     * If the enhanced <b>for</b> statement in form: <code>
     * for( &lt;Type> &lt;IdentifierName> : &lt;Expression> )<br>
     * &nbsp;// loop body statement<br>
     * </code> this method can generate a control expression that contains an expression checking if the
     * iterator index is less than the number of elements in array.
     * 
     * @return a simple expression of created control expression
     */
    protected abstract ISimpleExpression createControlExpression( IRWCfg currentGraph )
      throws GraphCreationException, LanguageModelException;

    /*
     * An implementation of this method creates the update expression of node related with enhanced
     * <b>for</b> statement.
     * <p>
     * If the enhanced <b>for</b> statement in form: <code>
     * for( &lt;Type> &lt;IdentifierName> : &lt;Expression> )<br>
     * &nbsp;// loop body statement<br>
     * </code> this method can generate an update expression that contains incrementation on iterator
     * index.
     * 
     * @return a control flow graph of created update expression
     */
    protected abstract IRWCfg createUpdateExpression();

    /*
     * An implementation of this method creates the initial expression of node related with
     * enhanced <b>for</b> statement.
     * <p>
     * If the enhanced <b>for</b> statement in form: <code>
     * for( &lt;Type &gt; &lt;IdentifierName> : &lt;Expression> )<br>
     * &nbsp;// loop body statement<br>
     * </code> this method can generate an initial expression that contains assignment of expression
     * at the beginning of array.
     * 
     * @return a control flow graph of created initial expression
     */
    protected abstract IRWCfg createInitializerExpression() throws LanguageModelException,
                                                                  GraphCreationException;

    /*
     * An implementation of this method creates the identifier expression related with enhanced
     * <b>for<b> statement.
     * <p>
     * If the enhanced <b>for</b> statement in form: <code>
     * for( &lt;Type &gt; &lt;IdentifierName> : &lt;Expression> )<br>
     * &nbsp;// loop body statement<br>
     * </code> this method can generate an identifier expression that contains assignment of
     * &lt;Expression>[&lt;iteratorIndex>] to variable named &lt;IdentifierName>.
     * 
     * @return a control flow graph of created identifier expression
     */
    protected abstract IRWCfg createIdentifierExpression() throws GraphCreationException,
                                                          LanguageModelException;

    /*
     * Method creates new lvalue graph basing on identifier type and name. This values can be
     * potencially injected to user code inside the loop.
     * 
     * @return newly created lvalue object.
     */
    protected ILValue createIdentifierVariable() throws GraphCreationException {
      // Makes a new local variable on every call, typed from the parameter's resolved binding and
      // carrying the declaration's flags.
      IXSingleVariableDeclaration declaration = _enhancedForStatement.getParameter();
      String sIdentifierName = declaration.getName().getIdentifier();

      IXVariableBinding binding = declaration.resolveBinding();
      // Without a binding the variable's type is unknown, so this fails instead of creating an
      // untyped local.
      if( binding == null ) {
        throw new InternalGraphCreationException( "Binding cannot be resolved for: ", //$NON-NLS-1$
                                                  _enhancedForStatement.getParameter().toString() );
      }

      IModelGeneralType identifierType = AstNodeAnalyser.resolveBindingGeneralType( binding.getType(),
                                                                                   getProject(),
                                                                                   getContext() );
      return getBuilder().createLocalVariable( identifierType,
                                               sIdentifierName,
                                               UAstNode.getFlags( declaration ) );
    }

    /*
     * Gets a variable which is an "index" used in the form of the enhanced <b>for</b> statement.
     * <p>
     * If the enhanced <b>for</b> statement in form: <code>
     * for( &lt;Type> &lt;IdentifierName> : &lt;Expression> )<br>
     * &nbsp;// loop body statement<br>
     * </code> this method generates iterator variable like for example <b>!iterator_index</b>.
     */
    protected final ILValue getIteratorVariable() {
      // Creating the variable lazily means subclass fields, such as the iterator type, are already
      // set by the time it is built.
      if( _iteratorVariable == null ) {
        _iteratorVariable = createIteratorVariable();
      }
      return _iteratorVariable;
    }

    /*
     * Creates an variable who is an "incremental iterator" used in the form of the enhanced
     * <b>for</b> statement. The iterator index is incremented for each step of the loop.
     * <p>
     * If the enhanced <b>for</b> statement is in form: <code>
     * for( &lt;Type> &lt;IdentifierName> : &lt;Expression> )<br>
     * &nbsp;// loop body statement<br>
     * </code> this method is used to create the iteration index like for example <b>!iterator_index</b>.
     */
    protected abstract ILValue createIteratorVariable();

  };

  // ------------------------------------------
  // Class: ArrayFormBuilder
  // ------------------------------------------

  /*
   * Class represents the builder of CFGs for array enhanced <b>for</b> statement as follows:
   * 
   * <pre>
   * for(&lt;Type&gt; &lt;IdentifierName&gt; : &lt;array&gt;)
   *   &lt;Body&gt;
   * </pre>
   * 
   * The particular CFGs look for example like as follows:
   * 
   * <pre>
   * // initial expression:
   * ?iterator_index? = 0
   * 
   * // control expression:
   * ?cmp? = ?iterator_index? &lt; &lt;array&gt;.length;
   * 
   * // identifier expression
   * &lt;identifier&gt; = &lt;array&gt;[?iterator_index?]; // assign the array's value to user visible loop parameter
   * 
   * // update expression:
   * ?iterator_index? += 1;
   * </pre>
   */
  private final class ArrayFormBuilder extends EnhancedForBuilder {

    /**
     * Set only by createInitializerExpression; the control and identifier graphs dereference it.
     */
    private ILValue _array = null;

    /*
     * Constructs the CFG builder for the array-form enhanced <b>for</b> statement.
     */
    ArrayFormBuilder() {
    }

    @Override
    protected ISimpleExpression createControlExpression( IRWCfg currentGraph )
      throws GraphCreationException, LanguageModelException {

      // For example, with length 3 the index values 0, 1 and 2 pass and 3 fails, giving three
      // iterations; with length 0 the first test fails.
      ILValue controlValue = getBuilder().createTemporaryVariable( getBooleanType() );

      // generate array length access like: array.length
      ISimpleExpression lengthAccess = new ArrayLengthAccess( ConstantUtil.INTEGER_TYPE, _array );

      // generate binary expression like: ?iterator_index? < length
      IExpression lessOperation = new BinaryOperatorExpression( InequalityOperator.LESS_THAN,
                                                                getIteratorVariable(),
                                                                lengthAccess );

      // generates definition like: ?cmp? = ?iterator_index? < array.length
      currentGraph.append( getBuilder().createDefinition( controlValue,
                                                          lessOperation,
                                                          true,
                                                          getSourceLocation() ) );

      return controlValue;
    }

    @Override
    protected IRWCfg createInitializerExpression() throws GraphCreationException,
                                                  LanguageModelException {
      // The index is defined as 0 before the array expression's graph is added, and both go into
      // this one subgraph. The expression's value must be an ILValue for the cast.
      IRWCfg subGraph = new RWCfg( getBuilder() );

      // generate definition loop iterator with 0 init value
      // like: ?iterator_index? = 0
      subGraph.append( getBuilder().createDefinition( getIteratorVariable(),
                                                      ConstantUtil.createIntConstant( 0 ),
                                                      true,
                                                      getSourceLocation() ) );

      // generate the iterated array value
      _array = (ILValue)( getSubExpressionValue( _enhancedForStatement.getExpression(), subGraph ) );

      return subGraph;
    }

    @Override
    protected IRWCfg createIdentifierExpression() throws GraphCreationException,
                                                 LanguageModelException {
      IRWCfg subGraph = new RWCfg( getBuilder() );

      // Boxing is applied when the loop variable's type needs it, for example int elements into an
      // Integer variable; either way the definition is attached to the subgraph.
      ILValue identifier = createIdentifierVariable();

      // generates ArrayElementAccess
      // like: array[?iterator_index?]
      IExpression arrayElementAccess = ArrayElementAccess.get( _array, getIteratorVariable() );

      // boxing elements if necessary
      BoxedTypesUtil.boxIfNecessaryAlwaysAttachDefinition( identifier,
                                                           arrayElementAccess,
                                                           subGraph,
                                                           getSourceLocation(),
                                                           getBuilder(),
                                                           true );

      return subGraph;
    }

    /**
     * Adds 1 to the index after each pass, matching the less-than length test in the control
     * expression.
     */
    @Override
    protected IRWCfg createUpdateExpression() {
      // generates unary expression ?iterator_index?++
      IExpression incrementOperation = new UnaryOperatorExpression( UnaryOperator.INCREMENT,
                                                                    getIteratorVariable() );

      // generates definition like: ?iterator_index? = ?iterator_index?++
      return getBuilder().createOneElementGraph( getBuilder().createDefinition( getIteratorVariable(),
                                                                                incrementOperation,
                                                                                false,
                                                                                getSourceLocation() ) );
    }

    @Override
    protected ILValue createIteratorVariable() {
      // '!' cannot occur in a Java identifier, so this name never clashes with a user variable.
      return getBuilder().createLocalVariable( ConstantUtil.INTEGER_TYPE,
                                               "!iterator_index", //$NON-NLS-1$
                                               0L );
    }

  };

  // ------------------------------------------
  // Class: CollectionFormBuilder
  // ------------------------------------------

  private final class CollectionFormBuilder extends EnhancedForBuilder {
    /**
     * All types and methods are resolved once, in the constructor, and reused each time a part
     * graph is built.
     */
    private final IModelGeneralType _iterableType;

    private final IModelMethod      _iteratorMethod;
    private final IModelGeneralType _iteratorType;
    private final IModelMethod      _hasNextMethod;
    private final IModelMethod      _getNextMethod;

    /*
     * Constructs the CFG builder for the collection-form enhanced <b>for</b> statement, resolving
     * the iterator(), hasNext() and next() methods of the given iterable type.
     */
    CollectionFormBuilder( IXTypeBinding iterableType ) throws GraphCreationException {
      IModelProject project = getProject();
      _iterableType = AstNodeAnalyser.resolveBindingGeneralType( iterableType,
                                                                 project,
                                                                 getContext() );

      // Looked up with an empty parameter list on the Iterable binding; if it is missing, nothing
      // further can be resolved.
      IXMethodBinding iteratorMethod = BindingsUtil.getMethod( iterableType, "iterator", "()" );
      if( iteratorMethod == null ) {
        throw new InternalGraphCreationException( "Cannot find iterator method for: "
                                                  + _enhancedForStatement.getExpression() );
      }
      _iteratorMethod = JavaModelFactory.INSTANCE.getMethod( iteratorMethod, project );

      // hasNext() and next() are resolved on iterator()'s declared return type, not on the
      // iterable itself.
      IXTypeBinding iteratorType = iteratorMethod.getReturnType();
      _iteratorType = AstNodeAnalyser.resolveBindingGeneralType( iteratorType, project, getContext() );

      _hasNextMethod = JavaModelFactory.INSTANCE.getMethod( BindingsUtil.getMethod( iteratorType,
                                                                                    "hasNext",
                                                                                    "()" ),
                                                            project );
      _getNextMethod = JavaModelFactory.INSTANCE.getMethod( BindingsUtil.getMethod( iteratorType,
                                                                                    "next",
                                                                                    "()" ),
                                                            project );
    }

    @Override
    protected ISimpleExpression createControlExpression( IRWCfg currentGraph )
      throws LanguageModelException {
      // Holds the result of hasNext() on the shared iterator variable.
      ILValue controlValue = getBuilder().createTemporaryVariable( getBooleanType() );

      currentGraph.append( createMethodCall( getIteratorVariable(),
                                             _iteratorType,
                                             _hasNextMethod,
                                             controlValue ) );

      return controlValue;
    }

    @Override
    protected IRWCfg createInitializerExpression() throws LanguageModelException,
                                                  GraphCreationException {
      IRWCfg subGraph = new RWCfg( getBuilder() );

      // The iterated expression is evaluated first and then calls iterator(); its value must be an
      // ILValue for the cast.
      IExpression expression = getSubExpressionValue( _enhancedForStatement.getExpression(),
                                                      subGraph );
      subGraph.append( createMethodCall( (ILValue)expression,
                                         _iterableType,
                                         _iteratorMethod,
                                         getIteratorVariable() ) );
      return subGraph;
    }

    @Override
    protected IRWCfg createIdentifierExpression() throws GraphCreationException,
                                                 LanguageModelException {
      // next() both yields the element and advances the iterator; its result goes into a fresh
      // loop variable.
      return getBuilder().createOneElementGraph( createMethodCall( getIteratorVariable(),
                                                                   _iteratorType,
                                                                   _getNextMethod,
                                                                   createIdentifierVariable() ) );
    }

    @Override
    protected IRWCfg createUpdateExpression() {
      // Nothing to do here, because the call to next() in the identifier graph already advances
      // the iteration.
      return getBuilder().createNoOpCfg( null );
    }

    @Override
    protected ILValue createIteratorVariable() {
      // The iterator must stay defined from its creation in the initializer through every test and
      // next() call.
      return getBuilder().createTemporaryVariableWithFullScopeLife( _iteratorType );
    }

    private ControlFlowElement createMethodCall( ILValue targetObject,
                                                 IModelGeneralType type,
                                                 IModelMethod targetMethod,
                                                 ILValue returnVariable ) {

      // All three modeled methods take no arguments, so the argument list is empty.
      MethodCall.ComponentsBundle bundle = new MethodCall.ComponentsBundle( targetMethod,
                                                                            targetObject,
                                                                            USimpleExpression.EMPTY,
                                                                            returnVariable );

      return getBuilder().createMethodCall( getSourceLocation(), bundle, true, true );
    }

  }

}
