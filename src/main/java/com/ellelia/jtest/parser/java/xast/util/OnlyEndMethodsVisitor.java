package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.parser.api.XASTVisitor;

/**
 * Base of the visitors that act in their own visit methods and leave the end-visit methods as the
 * XASTVisitor defines them: every node is entered and nothing happens when it is left.
 */
public abstract class OnlyEndMethodsVisitor extends XASTVisitor
{
}
