/*
 * Wraps a JDT CompilationUnit as the root node of the extended tree. It fetches the package,
 * import, type and module child nodes from the XAST on first access and caches them. parse0 runs
 * the resolver over the package, then the imports, then the types, passing a RecordPosition
 * forward through each step. It then requires that the whole file was consumed and flags the first
 * and last tokens of the file. Line nodes taken from the record position back the lookups by line
 * number and by offset. Visiting walks the children in the same order, with the module visited
 * first from API level 9 on.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.FastJavaNodeLookup;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.java.xast.acceptors.IEmptyDeclarationAcceptor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Message;

public final class XCompilationUnit extends XASTNode implements IXCompilationUnit, IEmptyDeclarationAcceptor, IJtestLogger {
   private IJavaElement _javaElement;
   private final boolean _isCreatedByBinding;
   private FastJavaNodeLookup _fastLookup;
   /**
    * Starts as an empty array, so getLineNode, getTotalLines and the position lookups return null
    * or 0 before any parse. setLines ignores null, so this field is never null.
    */
   private XLine[] _lineNodes = new XLine[0];
   /**
    * Null means the problems have not been fetched yet. getProblems fills this on its first call
    * and reuses it afterwards; _messages works the same way.
    */
   private IProblem[] _problems = null;
   private Message[] _messages = null;
   private XPackageDeclaration _optionalPackageDeclaration = null;
   private List<IXImportDeclaration> _imports;
   private List<IXAbstractTypeDeclaration> _types;
   /**
    * Starts as a copy of the type list, and empty declarations are added to it through
    * addEmptyDeclaration. Because it is a separate list, types() keeps returning only the real
    * type declarations.
    */
   private List<IXAbstractTypeDeclaration> _typesWithEmptyDeclaration;
   /**
    * Needed as a separate flag because the package declaration may legitimately be null. It is
    * volatile so the unsynchronized check in initPackage sees the write made in the synchronized
    * initPackageImpl.
    */
   private volatile boolean _isPackageDeclarationSet = false;
	private IXModuleDeclaration _modules = null;
	private boolean _tokensMismatchDetected = false;

   public XCompilationUnit(final IXAST ast, final XASTNode parent, final CompilationUnit cunit, final boolean is_created_by_binding) {
      super(ast,parent, cunit);
      // Only stored here; isCreatedByBinding reports it.
      _isCreatedByBinding = is_created_by_binding;
   }

   @Override
   protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      boolean visitChildren = visitor.visit(this);
      if (visitChildren) {
         // Module declarations exist only from Java 9, so the module child is visited only when
         // the API level constant is at least 9.
         if (this.getApiLevel().getApiLevelConst() >= 9) {
            acceptChild(visitor, this.getModule(), visit_type);
         }
         acceptChild(visitor, this.getPackage(), visit_type);
         acceptChildren(visitor, this.imports(), visit_type);
         acceptChildren(visitor, this.types(), visit_type);
         if (visit_type.isXASTVisit()){
            // getEndPosition is used as an index into the content, so the content must be longer
            // than it. If the character there is not a line break, the final line was not reached
            // through the children and is visited explicitly.
            if (this.getFileContent().length() > this.getEndPosition()){
               char last_char = this.getFileContent().charAt(this.getEndPosition());
               if (last_char == '\r' || last_char == '\n')
               {
                  /*
                   * Last line is already visit. Don't visit it again.
                   */
               } else {
                  IXLine last_line = this.getEndLineNode();
                  if (last_line != null){
                     acceptChild(visitor, last_line, visit_type);
                  }
               }
            }
         }
      }
      visitor.endVisit(this);
   }

   @Override
   public void addEmptyDeclaration(final XEmptyDeclaration emptyDeclaration){
      // Passes the list that includes empty declarations, so the plain types() list is left
      // untouched.
      XJavaResolver.addEmptyDeclarationInBody(this, this.typesIncludeEmptyDeclaration(), emptyDeclaration);
   }
   
   @Override
   public void addNodeToLeadingWhitespaceAndComment(final IXASTNode node){
      // Leading whitespace and comments attach to the package declaration when one exists. A file
      // without a package keeps them on the unit itself.
      if (this.getPackage() == null){
         debug("Got null package! Adding node leading comment to compilation unit itself");
         super.addNodeToLeadingWhitespaceAndComment(node);
      }
      else{
         this.getPackage().addNodeToLeadingWhitespaceAndComment(node);
      }
   }


   /**
    * Remove all data including line nodes, ast etc. Do not access the object after this cleanup.
    */
   @Override
   public void cleanup() {
      // Order matters here: the node and the whole XAST are cleaned up first, and only then is the
      // fast lookup notified and dropped.
      super.cleanup();

      this.getXAST().cleanup();

      this.clearData();
   }

   private void clearData()
   {
      if (_fastLookup != null)
      {
         // The lookup is told which file it is cleaning up by the resource name, before the
         // reference is cleared.
         IFile resource = this.getResource();
         // notify the cleanup method
         _fastLookup.cleanup(resource.getName());
      }
      this.setFastNodeLookup(null);
   }

   public ASTNode findDeclaredNode(String sKey)
   {
      return this.getCompilationUnit().findDeclaringNode(sKey);
   }

   public String getCompilationError() {
      return this.getXAST().getCompilationError();
   }

   public CompilationUnit getCompilationUnit() {
      return (CompilationUnit) this.getASTNode();
   }
   
   public FastJavaNodeLookup getFastNodeLookup(){
      return _fastLookup;
   }
   
   public IXASTNode getFirstNonWhitespaceToken(){
      // Takes the first token in source order: from the package, else the first import, else the
      // first type. The result is null for a unit with none of these.
      if (this.getPackage() != null){
         return this.getPackage().getFirstNonWhitespaceToken();
      }
      else if (this.imports().size() > 0){
         return this.imports().get(0).getFirstNonWhitespaceToken();
      }
      else if (this.types().size() > 0){
         return this.types().get(0).getFirstNonWhitespaceToken();
      }
      else{
         return null;
      }
   }

   @Override
   public INodeLocation getHighlightPosition() {
      return new NodeLocation(1, 0, 1, 0);
   }

   public IJavaElement getJavaElement(){
      // Fetched from the JDT unit once and cached for later calls.
      if (_javaElement == null){
         _javaElement = this.getCompilationUnit().getJavaElement();
      }
      return _javaElement;
   }
   
   public IXASTNode getLastNonWhitespaceToken(){
      // Mirrors getFirstNonWhitespaceToken in reverse: the last type, else the last import, else
      // the package, else null.
      if (this.types().size() > 0){
         return this.types().get(this.types().size() - 1).getLastNonWhitespaceToken();
      }
      else if (this.imports().size() > 0){
         return this.imports().get(this.imports().size() - 1).getLastNonWhitespaceToken();
      }
      else if (this.getPackage() != null){
         return this.getPackage().getLastNonWhitespaceToken();
      }
      else{
         return null;
      }
      
   }

   @Override
   public XLine getLineNode(int line_number)
   {
      // Line numbers are 1-based. For example, line_number 1 gives _lineNodes[0], while 0 or any
      // value above the line count gives null.
      if (line_number > 0 && line_number <= _lineNodes.length)
         return _lineNodes[line_number-1];
      else
         return null;
   }

   public IXLine[] getLineNodes(){
      return _lineNodes;
   }

   public Message[] getMessages() {
      if (_messages == null) {
         _messages = this.getCompilationUnit().getMessages();
      }
      return _messages;
   }

   @Override
   public int getNodeType() {
      return COMPILATION_UNIT;
   }
   
   @Override @CheckForNull
   public XPackageDeclaration getPackage(){
      this.initPackage();
      return _optionalPackageDeclaration;
   }

   public IProblem[] getProblems() {
      if (_problems == null) {
         _problems = this.getCompilationUnit().getProblems();
      }
      return _problems;
   }

   @Override
   public XLine getTheClosestLineByPosition(int position){
      String content = this.getFileContent();
      int len = content.length();
      
      // Offsets outside the content give null. Otherwise it does a linear scan with inclusive
      // start and end bounds and returns the first line that covers the position, or null if no
      // line does.
      if (position >= 0 && position < len){
         XLine line = null;
         for (int i = 0; i < _lineNodes.length; i++){
            int sp = _lineNodes[i].getStartPosition();
            int ep = _lineNodes[i].getEndPosition();
            if (sp <= position && ep >= position){
               line = _lineNodes[i];
               break;
            }
         }
         return line;
      }
      else{
         return null;
      }
   }

   @Override
   public int getTotalLines() {
      return _lineNodes.length;
   }

   public IParsedUnit.UnitType getType() {
      return IParsedUnit.UnitType.JAVA;
   }

   @Override
   public List<IXImportDeclaration> imports(){
      this.initImports();
      // Returns a new copy on each call, so callers cannot change the cached list. types() returns
      // its cached list directly instead.
      return new ArrayList<>(_imports);
   }
   
   private void initImports(){
      if (_imports == null){
         _imports = this.getXAST().<IXImportDeclaration>getXASTNodeList(this, this.getCompilationUnit().imports());
      }
   }
   
   private void initPackage(){
      // Fast path without locking once the package has been resolved.
      if (!_isPackageDeclarationSet){
         this.initPackageImpl();
      }
   }
   
   private synchronized void initPackageImpl(){
      // Checked again under the lock so that two threads racing past initPackage resolve the
      // package only once.
      if (!_isPackageDeclarationSet){
         _optionalPackageDeclaration = (XPackageDeclaration) this.getXAST().getXASTNode(this, this.getCompilationUnit().getPackage());
         _isPackageDeclarationSet = true;
      }
   }

   private void initTypes() {
      if (_types == null) {
         _types = this.getXAST().<IXAbstractTypeDeclaration>getXASTNodeList(this, this.getCompilationUnit().types());
         // Built together with _types so both lists start with the same declarations.
         _typesWithEmptyDeclaration = new ArrayList<IXAbstractTypeDeclaration>();
         _typesWithEmptyDeclaration.addAll(_types);
      }
   }
   
   public boolean isCreatedByBinding(){
      return _isCreatedByBinding;
   }

   public int lineNumber(int position) {
      // Stays -1 when no line node covers the position.
      int line = -1;
      XLine xline = this.getTheClosestLineByPosition(position);
      if (xline != null) {
         line = xline.getStartLine();
      }
      return line;
   }

   @Override
   protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      
      this.traceAccessToRemovedMethod();
      
      // Line nodes are taken from the record position before any child is parsed.
      this.updateLines(current_position);

      // The children are parsed in source order: package (possibly null), imports, then types.
      // Each call returns the advanced position used by the next.
      current_position = this.parse(resolver, this.getPackage(), this, current_position, null, false, false, -1);
      current_position = this.parseList(resolver, this.imports(), this, current_position, null, false);
      current_position = this.parseList(resolver, this.types(), this, current_position, null, false);
      int len = resolver.getLength();
      int position = current_position.getNextPosition();

      try {
         // Anything after the last type, such as whitespace, comments or stray semicolons, is
         // consumed here and attached to this unit.
         if (position < len) {
            position = resolver.parseTrailingWhitespaceAndCommentAndEmptyDeclaration(this, this, position);
         }
         
         // The parser must have consumed the whole file.
         if (position < 0 || position < this.getLength()){
            throw new InvalidSyntaxException(this, this.getFileContent(), current_position.getLine(), position,
            new IllegalArgumentException("Stop at position " + position + ":'" + this.getFileContent().charAt(position) + "', which is not reach to the end of file : " + position + " < " + this.getLength()));
         }
      }
      catch (InvalidSyntaxException e){
         // An InvalidSyntaxException is rethrown unchanged, so only other throwables are wrapped
         // by the handler below.
         throw e;
      }
      catch (Throwable e){
         throw new InvalidSyntaxException(this, this.getFileContent(), current_position.getLine(), position, e);
      }

      // The first token of the first line and the last token of the last line are flagged as the
      // file's boundary nodes.
      IXLine first_line = this.getStartLineNode();
      if (first_line != null){
         IXASTNode first_node = first_line.getFirstToken();
         if (first_node instanceof XASTNode)
            ((XASTNode)first_node).setIsFirstNodeInFile(true);
      }

      IXLine last_line = this.getEndLineNode();
      if (last_line != null){
         IXASTNode last_node = last_line.getLastToken();
         if (last_node instanceof XASTNode)
            ((XASTNode)last_node).setIsLastNodeInFile(true);
      }
      
      return current_position;
   }
   
   void parseExtendNodes() throws InvalidSyntaxException{
      // Runs parse on the unit itself, starting from the resolver's current record position rather
      // than a passed-in one.
      this.parse(this.getXAST().getResolver(), this, null, this.getXAST().getResolver().getRecordPosition(), null, false, false, -1);
   }

   void setFastNodeLookup(FastJavaNodeLookup lookup){
      _fastLookup = lookup;
   }

   private void setLines(XLine[] lines){ 
      // Null is ignored, which keeps the previous array.
      if (lines != null)
         _lineNodes = lines;
   }

   public List<IXAbstractTypeDeclaration> types(){
      this.initTypes();
      return _types;
   }
   
   public List typesIncludeEmptyDeclaration(){
      // Raw list; it shares its initialization with types().
      this.initTypes();
      return _typesWithEmptyDeclaration;
   }
   
   public IXModuleDeclaration getModule() {
		// A null result is not cached, so a unit without a module declaration asks the XAST again
		// on every call.
		if (_modules == null) {
			_modules = (IXModuleDeclaration) this.getXAST().getXASTNode(this, this.getCompilationUnit().getModule());
		}
		return _modules;
	}

	@Override
	public void setTokensMismatch() {
		this.debug("Setting tokensMismatch attribute for: " + getFileName());
		// Only ever set to true here; isTokensMismatch reads it back.
		_tokensMismatchDetected = true;
	}


	public boolean isTokensMismatch() {
		return _tokensMismatchDetected;
	}

   /**
    * Update the file lines into the record. This is used for case when parsing
    * of the whole AST is complete.
    */
   public void updateLines(){
      this.updateLines(this.getXAST().getResolver().getRecordPosition());
   }

   private void updateLines(RecordPosition current_position){
      this.setLines(current_position.getLineNodes());
   }

   public static final class SuppressionCommentType{
      /**
       * Returns body unchanged.
       */
      private static String getSuppressionBody(String body, XComment comment){
         // No override
         return body;
      }
      
      public String[] getCommentBody(Object node){
         if (node instanceof IXNonJavadocComment){
            XNonJavadocComment comment = (XNonJavadocComment) node;
            String body = comment.getBody().trim();
            // Special case for single comment: each '//' separated part is taken on its own
            if (comment.isSingleLineComment()){
               List blist = new ArrayList<String>();
               int sp = -1;
               while (true){
                  sp = body.indexOf("//");
                  if (sp == -1){
                     // Done
                     if (body.length() > 0){
                        blist.add(body);
                     }
                     break;
                  }else{
                     // There is comment here.
                     String subbody = body.substring(0, sp);
                     subbody = getSuppressionBody(subbody, comment);
                     blist.add(subbody);
                     body = body.substring(sp + 2).trim();
                  }
               }
               
               return (String[]) blist.toArray(new String[blist.size()]);
            }else{
               body = getSuppressionBody(body, comment);
               return new String[]{body};
            }
         }else if (node instanceof IXJavadoc){
            XJavadoc javadoc = (XJavadoc) node;
            String body = getSuppressionBody(javadoc.getBody(), javadoc);
            return new String[]{body};
         }else if (node instanceof IXSingleMemberAnnotation){
            List annt_comment = new ArrayList<String>();
            // A single-member annotation always yields an empty array.
            return (String[]) annt_comment.toArray(new String[annt_comment.size()]);
         }
         // Null for any other node type.
         return null;
      }

      public int getEndLine(Object node){
         if (node instanceof IXComment){
            XComment comment = (XComment) node;
            return comment.getEndLine();
         }else if (node instanceof IXSingleMemberAnnotation){
            XSingleMemberAnnotation sm_annotation = (XSingleMemberAnnotation) node;
            return sm_annotation.getEndLine();
         }
         // -1 marks an unsupported node; getLength uses 0 and getStartPosition also uses -1.
         return -1;
      }

      public int getLength(Object node){
         if (node instanceof IXComment){
            XComment comment = (XComment) node;
            return comment.getLength();
         }else if (node instanceof IXSingleMemberAnnotation){
            XSingleMemberAnnotation sm_annotation = (XSingleMemberAnnotation) node;
            return sm_annotation.getLength();
         }
         return 0;
      }
      
      public int getStartLine(Object node){
         if (node instanceof IXComment){
            XComment comment = (XComment) node;
            return comment.getStartLine();
         }else if (node instanceof IXSingleMemberAnnotation){
            XSingleMemberAnnotation sm_annotation = (XSingleMemberAnnotation) node;
            return sm_annotation.getStartLine();
         }
         return -1;
      }
      
      public int getStartLine(Object node, int commentBodyIdx){
         // commentBodyIdx is ignored, so every part of a split single-line comment reports the
         // whole comment's start.
         return getStartLine(node);
      }
      
      public int getStartPosition(Object node){
         if (node instanceof IXComment){
            XComment comment = (XComment) node;
            return comment.getStartPosition();
         }else if (node instanceof IXSingleMemberAnnotation){
            XSingleMemberAnnotation sm_annotation = (XSingleMemberAnnotation) node;
            return sm_annotation.getStartPosition();
         }
         return -1;
      }
      
      public int getStartPosition(Object node, int commentBodyIdx){
         return getStartPosition(node);
      }

      public boolean isValidSuppressionCommentType(Object node){
         // Javadoc is not accepted here, even though getCommentBody can extract its body.
         if (node instanceof IXNonJavadocComment || node instanceof IXSingleMemberAnnotation){
            return true;
         }
         
         return false;
      }
   }
   
   @Override
   public String toString() 
   {
      // Prints the node's source content.
      return super.getNodeContent();
   }
}
