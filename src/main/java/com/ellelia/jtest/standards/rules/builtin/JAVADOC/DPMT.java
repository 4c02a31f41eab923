/*
 * Checks each method's Javadoc against the method and reports tags that do not fit it, along with
 * @see, @link and header references that fail to resolve. build hangs a throw-statement node under
 * each method head node. Its ThrowChecker records, in the global THROW_SET attribute, the names of
 * thrown expressions whose type resolves. When errors are gathered for the method, TagError
 * compares each of the method's own tags with the complete tag list and with THROW_SET. It then
 * replaces THROW_SET with an empty set, and each kind of tag check reports only when its option,
 * read in build, is on.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reports Javadoc tags of a method that do not match the method
 * (@param, @throws/@exception, @return) as well as unresolved @see and
 * @link references.
 */
public final class DPMT extends AbstractParameterizedRule{
	
	/**
	 * Runs on each throw statement under a method node and always returns TRUE; its only effect is
	 * to feed THROW_SET, which checkThrowTag later reads.
	 */
	private static final class ThrowChecker implements IJavaNodeChecker{

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception{
			IXThrowStatement throwstat = (IXThrowStatement) javanode;
			Set<String> throwset = (Set<String>) Node.getGlobalAttribute(THROW_SET);
			// The first throw of a method finds no set, so a new one is created; it is stored only
			// once a resolved type is added.
			if(throwset==null) throwset = new HashSet<String>();
			IXTypeBinding tb = throwstat.getExpression().resolveTypeBinding();
			if(!isNullBinding(tb)){
				String qn = tb.getQualifiedName();
				String sn = tb.getName();
				// Both forms are stored, e.g. java.io.IOException and IOException, though
				// checkThrowTag looks up only the qualified one.
				throwset.add(qn);
				throwset.add(sn);
				Node.setGlobalAttribute(THROW_SET, throwset);
			}
			return ICheckerType.TRUE;
		}
		
	}
	
	// method declaration nodes
	private static final int[] NODE_TYPES = new int[]{IXASTNode.METHOD_DECLARATION};
	
	/**
	 * THROW_STAT names the collector of the throw-statement node; THROW_SET is the global
	 * attribute key shared by ThrowChecker and checkUnusedTag.
	 */
	public static final String THROW_STAT = "THROW_STAT";
	public static final String THROW_SET = "THROW_SET";
	public static final String CHECK_PARAM = "CHECK_PARAM";
	public static final String CHECK_RETURN = "CHECK_RETURN";
	public static final String CHECK_THROWS = "CHECK_THROWS";
	public static final String IGNORE_RUNTIME_EXCEPTION = "IGNORE_RUNTIME_EXCEPTION";
	public static final String CHECK_SEE = "CHECK_SEE";
	
	public static final boolean CHECK_PARAM_DEFAULT = true;
	public static final boolean CHECK_RETURN_DEFAULT = true;
	public static final boolean CHECK_THROWS_DEFAULT = true;
	public static final boolean CHECK_SEE_DEFAULT = true;
	public static final boolean IGNORE_RUNTIME_EXCEPTION_DEFAULT = true;
	
	/**
	 * Caches of qualified names already classified by isRuntimeException; the constructor seeds
	 * the runtime set with RuntimeException in qualified and simple form.
	 */
	private final Set<String> _runtimeExceptions =  new HashSet <String>();
	private final Set<String> _nonRuntimeExceptions = new HashSet<String>();
	
	/**
	 * These option flags stay false until build copies them from the rule store.
	 */
	private boolean _bCheckParamObject = false;
	private boolean _bCheckThrowsObject = false;
	private boolean _bCheckReturnObject = false;
	private boolean _bCheckSeeObject = false;
	private boolean _bIgnoreRuntimeExceptionObject = false;
	
	public DPMT(JtestRuleTemplate ruleTemplate) {
	  super(ruleTemplate);
	   _runtimeExceptions.add("java.lang.RuntimeException");
	   _runtimeExceptions.add("RuntimeException");
	}

	/**
	 * Answers from either cache first. Otherwise it asks whether the class hierarchy from
	 * getTypeHierarchyList contains java.lang.RuntimeException, and records the answer so later
	 * tags naming the same type skip the walk.
	 */
	boolean isRuntimeException(IXTypeBinding tb){
		String qn = tb.getQualifiedName();
		if(_runtimeExceptions.contains(qn)) return true;
		if(_nonRuntimeExceptions.contains(qn)) return false;
		List<IXTypeBinding> hierarchy = tb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
		if(tb.isHierarchyContain(hierarchy, "java.lang.RuntimeException")){
			_runtimeExceptions.add(qn);
			return true;
		}
		_nonRuntimeExceptions.add(qn);
		return false;
	}

	/**
	 * The throw node must hang under the head node so that THROW_SET is filled for the method, and
	 * TagError is the display that turns the method into errors.
	 */
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node){
		// throw statement nodes
		Node<IXASTNode, IXCompilationUnit>  throwexception = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.THROW_STATEMENT, this, head_node.getFilePath());
		throwexception.setNodeChecker(new ThrowChecker());
		throwexception.setCollector(THROW_STAT, ICollectorScope.LOCAL_SCOPE);
		head_node.setErrorDisplay(new TagError());
		head_node.next(throwexception);
			
		// Options are read again each time build runs, so a changed store applies from the next
		// build.
		_bCheckParamObject = getBooleanStoreValue(CHECK_PARAM);
		_bCheckThrowsObject = getBooleanStoreValue(CHECK_THROWS);
		_bCheckReturnObject = getBooleanStoreValue(CHECK_RETURN);
		_bCheckSeeObject = getBooleanStoreValue(CHECK_SEE);
		_bIgnoreRuntimeExceptionObject = getBooleanStoreValue(IGNORE_RUNTIME_EXCEPTION);
	}

	/**
	 * Empties both caches, including the two RuntimeException entries added by the constructor.
	 */
	protected void cleanup() {
		_runtimeExceptions.clear();
		_nonRuntimeExceptions.clear();
	}

	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	private final class TagError implements IJavaErrorDisplay {

		/**
		 * MAX_NUMBER is the last index inside the MAX_DISPLAY_LENGTH window, where the backward
		 * whitespace search starts.
		 */
		private static final int MAX_NUMBER = 49;
		private static final int MAX_DISPLAY_LENGTH = 50;
		
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get(0);
			List<IJtestError> errors = new ArrayList<IJtestError>();
			List<TagInfo> tags = checkUnusedTag(node, errors);
			Iterator<TagInfo> iter = tags.iterator();
			while(iter.hasNext()){
			  TagInfo ti = iter.next();
				IXJavadocTag tag = ti.tag;
				String displayname = ti.errText;
				IXJavadocTagType ttype = tag.getType();
				if(ttype!=null){
					String type = ttype.getType();
					if("@see".equals(type)){
						// A 60-character @see text whose last whitespace within indexes 0 to 49
						// sits at 40 becomes its first 40 characters plus " ...". With no
						// whitespace in that range the text stays whole.
						if(displayname.length()>MAX_DISPLAY_LENGTH){
							for(int j=MAX_NUMBER;j>=0;j--){
							  char ch = displayname.charAt(j);
							  if(Character.isWhitespace(ch)){
									displayname = displayname.substring(0, j)+" ...";
									break;
								}
							}
						}
					}
					// The index picks the message for getErrorMessage: 1 for @return and for any
					// other type, 2 for @see, 3 for @param, and 4 for @throws and @exception.
					int index = 1;
					if("@return".equals(type)){
						index = 1;
					} else if("@see".equals(type)){
						index = 2;
					} else if("@param".equals(type)){
						index = 3;
					} else if("@throws".equals(type)
						||"@exception".equals(type)){
						index = 4;
					}
					if(index==2){
						errors.add(new JtestError(ttype.getStartLine(), ttype.getStartColumn(), ttype.getEndLine(), ttype.getEndColumn(), getErrorMessage(index, displayname, mdecl.getName().getIdentifier())));
					} else {
						errors.add(new JtestError(ttype.getStartLine(), ttype.getStartColumn(), ttype.getEndLine(), ttype.getEndColumn(), getErrorMessage(index, displayname, mdecl.getName().getIdentifier())));
					}
				}
			}
			return errors;
		}

		private String checkParameterTag(IXJavadocTag current, IXJavadocTag[] complete){
			if(current==null) return null;
			IXJavadocTagType ttype = current.getType();
			String type = null;
			if(ttype!=null) type = ttype.getType();
			if(!"@param".equals(type)) return null;
			IXJavadocTagName tname = current.getName();
			String name = null;
			if(tname!=null){
				name = tname.getName();
			}
			if(name==null) return "";
			for(int i=0;complete!=null&&i<complete.length;i++){
				IXJavadocTag tag = complete[i];
				if(tag==null) continue;
				ttype = tag.getType();
				String ctype = null;
				if(ttype!=null){
					ctype = ttype.getType();
				}
				if(!"@param".equals(ctype)) continue;
				tname = tag.getName();
				String cname = null;
				if(tname!=null){
					cname = tname.getName();
				}
				if(name.equals(cname)) return null;
			}
			return name;
		}
		
		private String checkReturnTag(IXJavadocTag current, IXJavadocTag[] complete){
			if(current==null) return null;
			IXJavadocTagType ttype = current.getType();
			String type = null;
			if(ttype!=null) type = ttype.getType();
			if(!"@return".equals(type)) return null;
			for(int i=0;complete!=null&&i<complete.length;i++){
				IXJavadocTag tag = complete[i];
				if(tag==null) continue;
				ttype = tag.getType();
				String ctype = null;
				if(ttype!=null){
					ctype = ttype.getType();
				}
				if("@return".equals(ctype)){
					return null;
				}
			}
		   IXJavadocTagValue value = current.getValue();
		   return value!=null?value.getValue():"";
		}
		
		private String checkSeeTag(IXJavadocTag current){
			if(current==null) return null;
			IXJavadocTagType ttype = current.getType();
			String type = null;
			if(ttype!=null) type = ttype.getType();
			if(!"@see".equals(type)) return null;
			IXJavadocTagValue tvalue = current.getValue();
			String value = null;
			if(tvalue!=null){
			  value = tvalue.getValue();
			}
			String valueWithType = value;
			if(value!=null){
				valueWithType = type+' '+value;
			}
			// A @see without a value is never reported.
			if(valueWithType==null) return null;
			String href_reg = ".*<\\s*a\\s+href\\s*=.+>.*";
			// Values in HTML anchor form, such as <a href=...>, and quoted text are accepted
			// without resolving anything.
			if(isValidRegExp(href_reg, value, true)) return null;
			if(value.startsWith("\"")&&value.endsWith("\"")) return null;
			// The first parsed reference decides, tried in this order: method reference, member
			// reference, then name. The tag passes only if that reference's binding resolves.
			IXMethodRef mref = tvalue.getMethodRef();
			if(mref!=null){
				if(!isNullBinding(mref.resolveBinding())) return null;
				return valueWithType;
			}
			IXMemberRef vref = tvalue.getMemberRef();
			if(vref!=null){
				if(!isNullBinding(vref.resolveBinding())) return null;
				return valueWithType;
			}
			IXName nref = tvalue.getNameRef();
			if(nref!=null){
				if(!isNullBinding(nref.resolveBinding())) return null;
				return valueWithType;
			}
			// With no parsed reference and no '#', the value is looked up as a method of the
			// enclosing type. Values containing '#', or tags with no enclosing type, are reported.
			if(value.indexOf("#")==-1){
				IXAbstractTypeDeclaration tdecl = current.getEnclosingType2();
				if(tdecl!=null){
					IXTypeBinding tb = tdecl.resolveBinding();
					boolean find = findMethodsInCurrentClass(tb, value);
					if(find) return null;
					return valueWithType;
				}
			}
			return valueWithType;
		}

		private String checkThrowTag(IXJavadocTag current, IXJavadocTag[] complete, Set<String> throw_set){
			if(current==null) return null;
			IXJavadocTagType ttype = current.getType();
			String type = null;
			if(ttype!=null) type = ttype.getType();
			if(!"@throws".equals(type)&&!"@exception".equals(type)) return null;
			IXJavadocTagName tname = current.getName();
		  String currName = "";
			IXName name = null;
			if(tname!=null){
				currName = tname.getName();
				name = tname.getNameRef();
			}
			if(name==null||currName==null) return "";
			IXBinding nb = name.resolveBinding();
			if(isNullBinding(nb)) return currName;
			// only type bindings are checked
			if(nb.getKind()!=IXBinding.TYPE) return currName;
			IXTypeBinding tb = (IXTypeBinding) nb;
			// throw_set holds what ThrowChecker gathered from this method's throw statements.
			if(throw_set.contains(tb.getQualifiedName())) return null;
			if(_bIgnoreRuntimeExceptionObject&&isRuntimeException(tb)) return null;
			for(int i=0;complete!=null&&i<complete.length;i++){
				IXJavadocTag tag = complete[i];
				if(tag==null) continue;
				ttype = tag.getType();
				String ctype = null;
				if(ttype!=null){
					ctype = ttype.getType();
				}
				if(!"@throws".equals(ctype)&&!"@exception".equals(ctype)) continue;
				tname = tag.getName();
				String fullname = null;
				if(tname!=null){
					fullname = tname.getName();
				}
				if(fullname == null) continue;
				// A listed tag excuses this one only if its written name equals the qualified
				// name, e.g. java.io.IOException.
				if(tb.getQualifiedName().equals(fullname)){
					return null;
				}
			}
			return currName;
		}
		
		private List<TagInfo> checkUnusedTag(Node<IXASTNode, IXCompilationUnit> node, List<IJtestError> errors){
			List<TagInfo> unused_tags = new ArrayList<TagInfo>();
			IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
			IXJavadoc javadoc = mdecl.getJavadoc();
			if(javadoc==null){
				// Reset even when there is no Javadoc, so throws recorded for this method do not
				// carry into the next one.
				Node.setGlobalAttribute(THROW_SET, new HashSet<String>());
				return unused_tags;
			}
			List<IXJavadocTag> tlist = javadoc.getTags();
			IXJavadocTag[] current_tags = (IXJavadocTag[]) tlist.toArray(new IXJavadocTag[tlist.size()]);
			List<IXJavadocTag> clist = javadoc.getCompleteJavadocTags(true,true,true);
			IXJavadocTag[] complete_tags = (IXJavadocTag[]) clist.toArray(new IXJavadocTag[clist.size()]);
			Set<String> throw_set = (Set<String>) Node.getGlobalAttribute(THROW_SET);
			if(throw_set==null) throw_set = new HashSet<String>();
			// Checks run in the order param, throws, return, see, and each returns null for other
			// tag types. So at most one TagInfo is added per tag, prefixed with its type, e.g.
			// "@param count". A result whose option is off falls through to later checks, which
			// return null for that type.
			for(int i=0;i<current_tags.length;i++){
				IXJavadocTag tag = current_tags[i];
				String tagText = checkParameterTag(tag, complete_tags);
				if(_bCheckParamObject&&tagText!=null){
					unused_tags.add(new TagInfo(current_tags[i], "@param "+tagText));
					continue;
				}
				tagText = checkThrowTag(tag, complete_tags, throw_set);
				if(_bCheckThrowsObject&&tagText!=null){
					unused_tags.add(new TagInfo(current_tags[i],"@throws "+tagText));
					continue;
				}
				tagText = checkReturnTag(tag, complete_tags);
				if(_bCheckReturnObject&&tagText!=null){
					unused_tags.add(new TagInfo(current_tags[i], "@return "+tagText));
					continue;
				}
				tagText = checkSeeTag(tag); 
				if(_bCheckSeeObject&&tagText!=null){
					unused_tags.add(new TagInfo(current_tags[i], tagText));
				}
			}
			
			// Header references are checked only when the @see option is on, while @link tags in
			// the tag list are always scanned.
			IXJavadocHeader header = javadoc.getHeader();
			if(header != null && _bCheckSeeObject)
			  scanRefs(errors, header.getAllRef());
			scanLinkTagsRefs(errors, tlist);
			// Cleared after use so the next method's throw statements start from an empty set.
			Node.setGlobalAttribute(THROW_SET, new HashSet<String>());
			return unused_tags;
		}
		
		/**
		 * Splits a reference such as "foo(int, String)" into name foo and arguments [int, String].
		 * "foo(int)" gives [int], and "foo()" gives no arguments because the closing parenthesis
		 * lands at index 0.
		 */
		private boolean findMethodsInCurrentClass(IXTypeBinding tbinding, String def){
			if(tbinding==null) return false;
			String name = null;
			List<String> args = new ArrayList<String>();
			int sp = def.indexOf('(');
			if(sp>0){
			  name = def.substring(0, sp).trim();
			  def = def.substring(sp+1);
			  sp = def.lastIndexOf(')');
			  if(sp>0){
				  def = def.substring(0, sp);
				  StringTokenizer tok = new StringTokenizer(def, ",");
				  while(tok.hasMoreTokens()){
				    args.add(tok.nextToken().trim());
				  }
			  }
			}
			// When '(' is missing or first, name stays null and the argument list is empty.
			if(tbinding.findMethod(name, (String[])args.toArray(new String[args.size()]), false)!=null) return true;
			return false;
		}
		
		/**
		 * Pairs a reported tag with the text shown in its message.
		 */
		private class TagInfo{
			final IXJavadocTag tag;
			final String errText;
			TagInfo(IXJavadocTag javadocTag, String errorText){
			  this.tag = javadocTag;
			  this.errText = errorText;
			}
			
		}
		
	}
	
	private void scanLinkTagsRefs(List<IJtestError> errors, List<IXJavadocTag> tagsList)
	{
	  for(IXJavadocTag javadocTag : tagsList)
	  {
	    if(javadocTag.getType()!=null && "@link".equals(javadocTag.getType().getType()))
      {
        IXJavadocTagValue javadocTagValue = javadocTag.getValue();
        if(javadocTagValue == null)
          continue;

        scanRefs(errors, javadocTagValue.getAllRef());
      }
	  }
	}
	
	private void scanRefs(List<IJtestError> errors, List<IXASTNode> refs)
	{
	  for(IXASTNode xastnode : refs)
	  {
	    int nodeType = xastnode.getNodeType();
      IXBinding bind = null;
	    // Node kinds other than member reference, method reference and name leave bind null before
	    // the check.
	    if(nodeType == IXASTNode.MEMBER_REF)
      {
        IXMemberRef memberRef = (IXMemberRef) xastnode;
        bind = memberRef.resolveBinding();
      }
      else if(nodeType == IXASTNode.METHOD_REF)
      {
        IXMethodRef methodRef = (IXMethodRef) xastnode;
        bind = methodRef.resolveBinding();
      }
      else if(xastnode instanceof IXName)
      {
        IXName name = (IXName) xastnode;
        bind = name.resolveBinding(); 
      }
      if(isNullBinding(bind))
        errors.add(new JtestError(getPosition(xastnode), getErrorMessage(2, "@link "+xastnode.toString())));
	  }
	}
	
}
