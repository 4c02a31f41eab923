/*
 * Writes collected AST nodes to a PrintStream, one line per node: its simple class name, its start
 * and end positions, its parent's class name and its toString content. When the bindings flag is
 * set, print(List) routes each node to printBindings instead of printing this line.
 */
package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;

import java.io.PrintStream;
import java.util.List;

import javax.annotation.Nonnull;

public class NodesPrinter {

	private PrintStream	_out;
	private boolean		_printBindings;

	public NodesPrinter(PrintStream out, boolean printBindings) {
		_out = out;
		_printBindings = printBindings;
	}

	public void print(@Nonnull List<IXASTNode> nodes) throws SourceUnavailableException {
		for (IXASTNode node : nodes) {
			if (_printBindings) {
				printBindings(node);
			} else {
				print(node);
			}
		}
	}

	public void print(@Nonnull IXASTNode node) {
		// Despite the Nonnull annotation, a null node still gets a marker line, so a null list
		// entry shows up in the output instead of causing an exception.
		if (node == null) {
			_out.println("!! GOT NULL NODE !!");
		} else {
			_out.print(getNodeName("node", node));
			_out.print(" [" + node.getStartPosition() + "," + node.getEndPosition() + "] ");
			_out.print(getParentName(node));
			_out.print(" content>" + node + "<");
			_out.println();
		}
	}

	public void printBindings(@Nonnull IXASTNode node) throws SourceUnavailableException {
		// bindings output is not implemented; nothing is printed
	}

	private static String getParentName(IXASTNode node) {
		return node.getParent() == null
				? "<no_parent>"
				: getNodeName("parent", node.getParent());
	}

	private static String getNodeName(String prefix, IXASTNode node) {
		return node == null
				? "NULL"
				: prefix + "=->" + getLastPart(node.getClass().getName());
	}

	private static String getLastPart(String str) {
		// lastIndexOf returns -1 for a name without a dot, so the +1 keeps the whole string;
		// "a.b.C" yields "C".
		return str.substring(str.lastIndexOf(".") + 1);
	}
}
