/*
 * Builds a synthetic control flow graph for the equals(Object) method of a record type, without
 * using source code. The graph first checks the single parameter with instanceof against the
 * declaring type and returns false if that fails. On success it casts the parameter into a
 * temporary and compares the primitive non-static fields one at a time with ==. Each next
 * comparison is nested in the then-branch of the previous one, and the first mismatch returns
 * false. If every comparison passes, the innermost branch returns true, or an unknown boolean when
 * any non-static field is non-primitive, since such fields are never compared. The field list and
 * that flag are computed once in the constructor; the builder methods only read them.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.building.UCfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.constant.BooleanConstant;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.TemporaryVariable;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.simple.ThisReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.cast.CastOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.type.InstanceofOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperator;
import com.ellelia.xtest.flowanalysis.cfg.expression.operator.value.BinaryOperatorExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.UnknownTypedValue;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * {@link CfgBuildingDirector} for build cfg for equal method on records.
 */
public class RecordEqualCfgBuildingDirector extends CfgBuildingDirector {

	/**
	 * The method this director models; getMethod returns it as the method whose graph is built.
	 */
	private final IModelMethod _equalMethod;
	/**
	 * The declaring record type as a general type; it is the instanceof and cast target and the
	 * type of the this reference.
	 */
	private IModelGeneralType _declaringType;
	/**
	 * The this reference; its fields form the left side of every field comparison.
	 */
	private ThisReference _thisRef;
	/**
	 * Primitive-typed non-static fields of the declaring type and its supertypes, in collection
	 * order; the nesting order of the comparisons follows this list.
	 */
	private List<IModelField> _primitiveNonStaticTypeFields;
	/**
	 * True when at least one non-static field is non-primitive; equality then cannot be decided
	 * from the compared fields alone, so the final success branch returns an unknown value instead
	 * of true.
	 */
	private boolean _shouldAddUnknownTypedValue;

	/**
	 * Derives all per-type state up front so that internalBuild only reads it. Example: fields int
	 * x, int y and String name give the primitive list [x, y], of size 2, against 3 non-static
	 * fields, so the unknown flag is set; int x and int y alone leave it false.
	 */
	public RecordEqualCfgBuildingDirector(IModelMethod equalMethod, SourceLocationFactory sourceFactory,
	                                      ICfgBuildingListener buildingListener, CfgBuildingContext enclosingContext) throws GraphCreationException {
		super(sourceFactory, buildingListener, enclosingContext);
		_equalMethod = equalMethod;
		_declaringType = _equalMethod.getDeclaringType().toGeneralType();
		_thisRef = ThisReference.get(_declaringType);
		// A null simple type yields an empty list, which gives no comparisons and a false flag, so
		// the graph returns true right after the instanceof check.
		List<IModelField> allNonStaticFields = collectNonStaticFields(_declaringType.getSimpleType());
		_primitiveNonStaticTypeFields = allNonStaticFields.stream()
		                                                  .filter(field -> field.getGeneralType().isPrimitive())
		                                                  .collect(Collectors.toList());
		// Should add unknown typed value to last then scope if exists any field which is not primitive.
		_shouldAddUnknownTypedValue = (_primitiveNonStaticTypeFields.size() != allNonStaticFields.size());
	}

	@Override
	protected IModelMethod getMethod() {
		return _equalMethod;
	}

	/**
	 * Wraps the whole graph in one scope block and passes it to the builder as the method result.
	 * The then-graph for a passing instanceof is built first, because the instanceof builder only
	 * wires an existing then-graph into its if statement.
	 */
	@Override
	protected IMethodCfg internalBuild(CfgBuildingContext context) throws GraphCreationException, LanguageModelException {
		CfgBuilder builder = context.getBuilder();
		IRWCfg result = new RWCfg(builder);
		result.enterScopeBlock(getScopeSourceRangeProvider());
		// Throws when the builder does not report exactly one parameter.
		IParameter methodParameter = getMethodParameter(context);
		IRWCfg thenCfg = null;
		// With primitive fields, the cast temporary is needed to read the other object's fields;
		// with none, no cast is emitted and the success branch returns directly.
		if (_primitiveNonStaticTypeFields.size() > 0) {
			thenCfg = new RWCfg(builder);
			// v_tmp = (declaringType)o;
			TemporaryVariable castTmp = UCfgBuilder.createTemporaryVariableDefinition(builder, _declaringType,
			                                                                          new CastOperatorExpression(methodParameter, _declaringType), null,
			                                                                          thenCfg);
			// The cast definition above is created with thenCfg as its target before this append,
			// so it comes before the first field comparison; starting at index 0 builds the whole
			// chain of nested comparisons.
			thenCfg.append(createGraphsForPrimitiveField(builder, castTmp, 0));
		} else {
			// last else code block without any primitive fields.
			thenCfg = createLastThenCfg(builder);
		}
		// The then-graph built above goes under the instanceof test; the else branch ends the
		// method with false.
		result.append(creatGraphsForInstanceOfCheck(builder, methodParameter, thenCfg));
		result.leaveScopeBlock();
		return builder.getResult("Java", 0, result);
	}

	//Create:
	//1. instanceof check
	//2. else code block
	private IRWCfg creatGraphsForInstanceOfCheck(CfgBuilder builder, IParameter methodParameter, IRWCfg thenCfg) {
		IRWCfg result = new RWCfg(builder);
		BooleanConstant falseConstant = builder.getBooleanFalse();
		// Stores the instanceof result in a boolean temporary defined into result, because the if
		// statement branches on that variable rather than on the expression.
		TemporaryVariable tempVarInstanceofAssign = UCfgBuilder.createTemporaryVariableDefinition(builder,
		                                                                                          builder.getLanguageDialect().getPrimitiveBoolean(),
		                                                                                          new InstanceofOperatorExpression(methodParameter,
		                                                                                                                          _declaringType), null,
		                                                                                          result);
		IRWCfg elseCfg = new RWCfg(builder);
		//return false;
		elseCfg.append(builder.createReturnStatement(null, falseConstant));
		result.append(UCfgBuilder.createIfStatement(tempVarInstanceofAssign, thenCfg, elseCfg, builder, null));
		return result;
	}

	/**
	 * Recursive step for the field at fieldIndex: it first builds the graph for every later field
	 * and uses it as this field's then-graph, so list order becomes nesting order from the outside
	 * in. For [x, y], index 0 first builds index 1, whose then-graph is the final return, and then
	 * wraps it: if (this.x == tmp.x) { if (this.y == tmp.y) return ...; else return false; } else
	 * return false. Callers must pass an index below the list size; methodParameter here is the
	 * cast temporary.
	 */
	private IRWCfg createGraphsForPrimitiveField(CfgBuilder builder, ILValue methodParameter, int fieldIndex) {
		int nextFieldIndex = fieldIndex + 1;
		IRWCfg result = new RWCfg(builder);
		IRWCfg thenCfg = null;
		// zachowaj kolejnosc jak na liscie - odwroc kazdy krok powstawiaja wewnatrz siebie kolejne graphy
		if (nextFieldIndex < _primitiveNonStaticTypeFields.size()) {
			// kolejny graf w then branchu
			thenCfg = createGraphsForPrimitiveField(builder, methodParameter, nextFieldIndex);
		} else {
			// Last field: its success branch is the final return built by createLastThenCfg.
			thenCfg = createLastThenCfg(builder);
		}
		// Hands off to the overload that takes the field itself; the recursion depth equals the
		// number of primitive fields.
		result.append(createGraphsForPrimitiveField(builder, _primitiveNonStaticTypeFields.get(fieldIndex),
		                                            methodParameter, thenCfg));
		return result;
	}

	/**
	 * Emits one comparison: reads the field from this and from methodParameter, stores their ==
	 * result in a boolean temporary, and branches to rootThenCfg on equality or to return false
	 * otherwise.
	 */
	private IRWCfg createGraphsForPrimitiveField(CfgBuilder builder, IModelField field, ILValue methodParameter,
	                                             IRWCfg rootThenCfg) {

		IRWCfg result = new RWCfg(builder);
		BooleanConstant falseConstant = builder.getBooleanFalse();
		IModelGeneralType booleanType = builder.getLanguageDialect().getPrimitiveBoolean();
		//fdX
		FieldAccess access1 = FieldAccess.getInstanceFieldAccess(field, _thisRef);
		//fX
		FieldAccess access2 = FieldAccess.getInstanceFieldAccess(field, methodParameter);
		//this X == that X
		TemporaryVariable tempEqualFieldsValue = UCfgBuilder.createTemporaryVariableDefinition(builder, booleanType,
		                                                                                       new BinaryOperatorExpression(BinaryOperator.EQUAL, access1, access2),
		                                                                                       null, result);
		//return false;
		IRWCfg elseCfg = new RWCfg(builder);
		elseCfg.append(builder.createReturnStatement(null, falseConstant));
		IRWCfg thenCfg = new RWCfg(builder);
		thenCfg.append(rootThenCfg);
		result.append(UCfgBuilder.createIfStatement(tempEqualFieldsValue, thenCfg, elseCfg, builder, null));
		return result;
	}

	/**
	 * Reads the parameters from the builder, not from the method model; equals takes exactly one
	 * argument, so any other count stops graph building with an internal error.
	 */
	private IParameter getMethodParameter(CfgBuildingContext context) throws GraphCreationException {
		IParameter[] aParams = context.getBuilder().getParameters();
		if (aParams.length != 1) {
			throw new InternalGraphCreationException(
			                                         "Numbers parameters o method equals is: " + aParams.length + " instead of 1.");
		}
		return aParams[0];
	}

	@Override
	protected String[] getParametersNames() {
		// One name, matching the single parameter that getMethodParameter requires.
		return new String[] { "o" };
	}

	/**
	 * Collects the non-static fields of type, then those of every type from getAllSupertypes, in
	 * that order. Duplicates are not removed, so a field reported by more than one of these types
	 * appears more than once.
	 */
	private List<IModelField> collectNonStaticFields(IModelType type) {
		if (type == null) {
			return Collections.emptyList();
		}
		List<IModelField> result = new ArrayList<>();
		Arrays.stream(type.getFields())
		      .filter(field -> !UFlags.isStatic(field.getFlags()))
		      .forEach(result::add);
		for (IModelType superType : type.getAllSupertypes()) {
			Arrays.stream(superType.getFields())
			      .filter(field -> !UFlags.isStatic(field.getFlags()))
			      .forEach(result::add);
		}
		return result;
	}

	/**
	 * Builds the innermost success branch: it returns true when every non-static field is
	 * primitive and therefore compared; otherwise it returns an unknown boolean, so the analysis
	 * does not assume equality from partial comparisons.
	 */
	private IRWCfg createLastThenCfg(CfgBuilder builder) {
		IRWCfg result = new RWCfg(builder);
		ISimpleExpression returnedValue = null;
		if (_shouldAddUnknownTypedValue) {
			// unknownValue
			returnedValue = new UnknownTypedValue(builder.getLanguageDialect()
			                                             .getPrimitiveBoolean());
		} else {
			returnedValue = builder.getBooleanTrue();
		}
		result.append(builder.createReturnStatement(null, returnedValue));
		return result;
	}
}
