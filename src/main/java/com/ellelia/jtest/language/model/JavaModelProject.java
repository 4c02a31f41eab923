/*
 * Model view of one project together with its compilation, mainly used to look up types by fully
 * qualified name. Lookups first try JavaModelFactory's well-known types and caches. They then
 * locate the source file through ContextUtil, parse it with empty parser preferences and match the
 * name against the bindings of its declared types. When no source file exists, findType defers to
 * the factory's binary lookup, and findGeneralType falls back to building a type from a signature.
 * Names containing '$' are matched against all subtypes of each top-level declaration. equals and
 * hashCode use the project and the compilation; the unique key uses the class and the project
 * name.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.BindingKey;
import org.eclipse.jdt.core.Signature;

public class JavaModelProject implements IModelProject {

	public static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(JavaModelProject.class);
	/** The serialVersionUID field */
	private static final long serialVersionUID = 3059041002642825808L;
	private final IJtestProject _project;
	private final IJtestCompilation _compilation;

	JavaModelProject(IJtestProject project, IJtestCompilation compilation) {
		_project = project;
		_compilation = compilation;
	}

	@Override
	public List<String> getClassPath() {
		// Class path entries come first, then boot path entries, each in the compilation's own
		// order; duplicates are kept.
		List<String> result = new ArrayList<String>();
		result.addAll(_compilation.getClasspath());
		result.addAll(_compilation.getBootpath());
		return result;
	}

	@Override
	public ILanguageDialect getLanguageDialect() {
		return JavaLanguage.get();
	}

	@Override
	public String getIdentifier() {
		return _project.getProjectName();
	}

	@Override
	public IModelProject getProject() {
		return this;
	}

	@Override
	public String toString() {
		return UFormat.format("{0}'{'Project={1}, Compilation={2}'}'", getClass().getSimpleName(), _project.getName(), _compilation.toString());
	}

	@Override
	public String getName() {
		return _project.getName();
	}

	@Override
	public IModelType findType(String fullyQualifiedName) {
		
		// A well-known type is returned only when it is simple, because this method must return an
		// IModelType; other well-known hits fall through to the cache and the file search.
		IModelGeneralType generalType = JavaModelFactory.INSTANCE.findWellKnownGeneralType(fullyQualifiedName);
		if(generalType != null && generalType.isSimple()) {
			return generalType.getSimpleType();
		}
		
		IModelType modelType = JavaModelFactory.INSTANCE.getCachedType(fullyQualifiedName);
		if (modelType != null) {
			//cached type can be Class or Interface Model Type
			return modelType;
		}
		
		// The full name, including any '$' part, is passed to the file lookup here, whereas
		// findTypeBinding passes only the part before the last '$'.
		String sNameToFind = fullyQualifiedName;
		int dollarIndex = fullyQualifiedName.lastIndexOf("$");
		// dollarIndex > 0 means a '$' after the first character, so "p.Outer$Inner" counts as
		// nested while a name whose only '$' is at index 0 does not.
		boolean bIsNestedClass = (dollarIndex > 0);

		IJavaFile file = com.ellelia.jtest.context.api.utils.ContextUtil.findContextFileInProject(_project, sNameToFind);

		if (file == null) {
			// With no source file the factory resolves the name on its own, and its result,
			// possibly null, is returned without a warning.
			IModelType binaryType = JavaModelFactory.INSTANCE.findType(sNameToFind, this);
			return binaryType; 
		}
		IXTypeBinding ixTypeBinding = findtype(fullyQualifiedName, bIsNestedClass, file);
		if (ixTypeBinding != null) {
			// The model project is requested for the file's own project, which may be a different
			// object from this one.
			return JavaModelFactory.INSTANCE.getType(ixTypeBinding, JavaModelFactory.INSTANCE.getModelProject(file.getProject(), file));
		} else {
			// The warning is logged only when a source file was found but none of its declared
			// types matched.
			_LOGGER.warn(UFormat.format("Type {0} was not found!!", fullyQualifiedName));
		}
		return null;
	}

	private static IXTypeBinding findtype(String fullyQualifiedName, boolean bIsNestedClass, IJavaFile file) {
		// Parses the file with empty preferences; if no compilation unit comes back, the lookup
		// yields null.
		IXCompilationUnit xCompilationUnit = BindingUtil.getXCompilationUnit(IParserPreferences.Factory.getEmptyImplementation(), file);
		if (xCompilationUnit == null) {
			return null;
		}
		List<IXAbstractTypeDeclaration> types = xCompilationUnit.types();
		if (!bIsNestedClass) {
			return findType(fullyQualifiedName, file, xCompilationUnit, types);
		} else {
			// It's very difficult to find now the nested class when name contains $ because of anonymous.
			// so get top level class and go down.
			for( IXAbstractTypeDeclaration ixAbstractTypeDeclaration : types ) {
				// Each top-level declaration's full subtype list is searched and the first
				// declaration with a match wins; in this branch the top-level types themselves are
				// not compared.
				IXTypeBinding nestedBinding = findType(fullyQualifiedName, file, xCompilationUnit, ixAbstractTypeDeclaration.getAllSubTypes());
				if (nestedBinding != null) {
					return nestedBinding;
				}
			}
		}
		return null;
	}

	private static IXTypeBinding findType(String fullyQualifiedName, IJavaFile file, IXCompilationUnit xCompilationUnit, List<IXAbstractTypeDeclaration> types) {
		// Every '$' becomes '.', so "p.Outer$Inner" is compared as "p.Outer.Inner" with the
		// binding's qualified name.
		String sTypeToFind = fullyQualifiedName.replace("$", ".");
		for( IXAbstractTypeDeclaration typeDeclaration : types ) {
			IXTypeBinding resolveBinding = typeDeclaration.resolveBinding();
			if (resolveBinding.getQualifiedName2().equals(sTypeToFind)) {
				return resolveBinding;
			}
		}
		return null;
	}

	@Override
	public IModelGeneralType findGeneralType(String fullyQualifiedName) {
		IModelGeneralType generalType;
		// The attempts run in order: well-known types, the factory cache keyed by a JDT binding
		// key, a source binding, and finally a type built from a signature; the first non-null
		// result is returned.
		generalType = JavaModelFactory.INSTANCE.findWellKnownGeneralType(fullyQualifiedName);
		if (generalType != null) {
			return generalType;
		}

		// Search in cache using the binding key
		String typeBindingKey = BindingKey.createTypeBindingKey(fullyQualifiedName);
		// BindingKey.createTypeBindingKey gives the JDT key form of the name, which is what this
		// factory cache lookup is keyed by.
		generalType = JavaModelFactory.INSTANCE.findGeneralType(typeBindingKey);
		if (generalType != null) {
			return generalType;
		}

		IXTypeBinding findBinding = findTypeBinding(fullyQualifiedName);
		if (findBinding != null) {
			return JavaModelFactory.INSTANCE.getGeneralType(findBinding, this, null);
		}
		
		// A name beginning with '[' is already an array signature and is used as is; any other
		// name becomes a resolved type signature, so "java.lang.String" gives
		// "Ljava.lang.String;".
		String sig = fullyQualifiedName.charAt(0) == '[' ? fullyQualifiedName : Signature.createTypeSignature(fullyQualifiedName, true);
		return JavaModelFactory.INSTANCE.getGeneralTypeForSignature(this, sig);
	}

	public IXTypeBinding findTypeBinding(String fullyQualifiedName) {
		int dollarIndex = fullyQualifiedName.lastIndexOf("$");
		boolean bIsNestedClass = (dollarIndex > 0);
		// A nested name finds its file through the part before the last '$', so "p.Outer$Inner"
		// looks up "p.Outer", the type whose source file holds the nested one; matching inside
		// that file still uses the full name.
		String sNameToFind = bIsNestedClass ? fullyQualifiedName.substring(0, dollarIndex) : fullyQualifiedName;
		IJavaFile file = com.ellelia.jtest.context.api.utils.ContextUtil.findContextFileInProject(_project, sNameToFind);
		if (file != null) {
			IXTypeBinding xTypeBinding = findtype(fullyQualifiedName, bIsNestedClass, file);
			if (xTypeBinding != null) {
				return xTypeBinding;
			}
		}
		return null;
	}

	@Override
	public IModelType getRootType() {
		// The root type is java.lang.Object, found through the same lookup chain as any other
		// name.
		return findType(IJavaCommonTypeNames.JAVA_LANG_OBJECT);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null-tolerant hash of both fields, matching equals, which compares the same two fields
		// with UObject.equals.
		result = prime * result + ((_compilation == null) ? 0 : _compilation.hashCode());
		result = prime * result + ((_project == null) ? 0 : _project.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof JavaModelProject)) {
			return false;
		}
		JavaModelProject other = (JavaModelProject)obj;
		return UObject.equals(_compilation, other._compilation) && UObject.equals(_project, other._project);
	}
	
	@Override
	public String getUniqueKey() {
		StringBuilder sb = new StringBuilder();
		// Only the class and the project name enter the key, not the compilation, so two objects
		// that equals tells apart can share a key.
		sb.append(getClass().getName()).append(getName());
		return LangKeyGenUtil.hashLanguageElement(sb.toString());
	}

	@Override
	public void processElement(ILanguageElementProcessor languageElementProcessor) {
		throw new UnsupportedOperationException();
	}
}
