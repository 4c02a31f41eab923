/*
 * One declared name within a multi-variable declaration, with its trailing bracket pairs, optional
 * assignment operator, position index and first or last flags.
 */
package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * <pre>
 * VariableDeclarationFragment:
 *    Identifier { [] } [ = Initializer ]
 * </pre>
 */
public interface IXVariableDeclarationFragment extends IXVariableDeclaration {

    List<IXBracket> getOptionalOpenBrackets();

    List<IXBracket> getOptionalCloseBrackets();

    IXOperator getOptionalAssignmentOperator();

    @Override
    int getIndex();

    boolean isFirstFragment();

    boolean isLastFragment();
}
