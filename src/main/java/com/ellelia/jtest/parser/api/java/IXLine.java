package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

import java.util.List;

/**
 * ILine model is to represent a line in source file. Such as: line 12 'public class
 * A' Or line 14 'extends B'
 * 
 */
public interface IXLine extends IXASTNode {

	/**
	 * Get string representing the line
	 * 
	 * @return line string
	 */
	public String getLineString();

	/**
	 * White characters of a line before the first non-white character on this
	 * line.<br>
	 * Each '\n' will be single line.
	 * 
	 * @return the indentation of this line.
	 */
	public String getIndentation();

	/**
	 * Get previous line
	 * 
	 * @return ILine object
	 */
	public IXLine getPreviousLine();

	/**
	 * Get next line
	 * 
	 * @return ILine object
	 */
	public IXLine getNextLine();

	/**
	 * Get all the tokens on the line
	 * 
	 * @return list of IASTNode, not include ILine itself
	 */
	public List<IXASTNode> getTokens();

	/**
	 * Check whether this Line is empty line, there is not anything on this line
	 * other line breaks
	 * 
	 * @return true, if it's empty line, false otherwise
	 */
	public boolean isEmptyLine();

	/**
	 * Content predicates for a line. "int a; // x" has both a statement and a comment. A line
	 * holding only "// x" is blank but not empty, since isEmptyLine allows nothing but line
	 * breaks.
	 */
	public boolean hasComment();

	public boolean hasStatement();

	public boolean hasCode();

	/**
	 * Check whether this Line is blank line, there is no tag, JavaDoc or
	 * statement on this line other than white space, line breaks, comment
	 * 
	 * @return true, if it's blank line, false otherwise
	 */
	public boolean isBlankLine();

	/**
	 * Judge whether this line is the first line of source file<br>
	 * In addition, if you already have the source file string, not necessary to
	 * read the file, you can also simply compare the line NO againt 0
	 * 
	 * @return true if this line is the first line, false otherwise
	 */
	public boolean isFirstLineInFile();

	/**
	 * Judge whether this line is the last line of source file
	 * 
	 * @return true if this line is the last line in file, false otherwise
	 */
	public boolean isLastLineInFile();

	/**
	 * Get the first token, not only on the line or on the beginning of the line
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getFirstToken();

	/**
	 * Get the first token, not only on the line or on the beginning of the line,
	 * and itself not W_SPACE
	 * 
	 * @return ASTNode
	 */
	@Override
	public IXASTNode getFirstNonWhitespaceToken();

	/**
	 * Get the first token, not only on the line or on the beginning of the line,
	 * and itself not COMMENT
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getFirstNonCommentToken();

	/**
	 * Get the first token, not only on the line or on the beginning of the line,
	 * and itself not W_SPACE or COMMENT
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getFirstNonWhitespaceAndCommentToken();

	/**
	 * Get the last token or its parent's ancestor, not only on this line or on the
	 * end of the line
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getLastToken();

	/**
	 * Get the last token or its parent's ancestor, not only on this line, or on the
	 * end of this line but not \n(LINE_BREAK and other equivalent type)
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getLastNonNewLineToken();

	/**
	 * Get the last token or its parent's ancestor, not only on this line or on the
	 * end of this line but itself not W_SPACE
	 * 
	 * @return ASTNode
	 */
	@Override
	public IXASTNode getLastNonWhitespaceToken();

	/**
	 * Get the last token or its parent's ancestor, not only on this line or on the
	 * end of this line but itself not W_SPACE or COMMENT
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getLastNonWhitespaceAndCommentToken();

	/**
	 * Get the last token or its parent's ancestor, not only on this line or on the
	 * end of this line but itself not COMMENT
	 * 
	 * @return ASTNode
	 */
	public IXASTNode getLastNonCommentToken();

	/**
	 * Get the token list who have same type, not only on this line or not on the
	 * beginning
	 * 
	 * @param type the Token type
	 * @return List of Tokens or empty list if there is no such token type on this
	 *         line
	 */
	public <T extends IXASTNode> List<T> getTokens(int type);

	/**
	 * Get the token list who type between start limit and end limit, not only in
	 * this line
	 * 
	 * @param typeStart start index
	 * @param typeEnd   end index
	 * @return the list te token list with type index between 'typeStart' and
	 *         'typeEnd'.
	 */
	public List<IXASTNode> getTokens(int typeStart, int typeEnd);

	/**
	 * Get the Token list who's type is in array typeArr
	 * 
	 * @param typeArr the array stored the Token type
	 * @return The list who's element type is in the arr typeArr
	 */
	public List<IXASTNode> getTokens(int[] typeArr);

	/**
	 * Judge whether this line only contains a comment
	 *
	 * @return True if it is comment line, false otherwise
	 */
	public boolean isCommentLine();

}
