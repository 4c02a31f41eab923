/*
 * Answers questions about a test method named in a result file by parsing its Java source. It
 * finds the compilation unit, through the test location when the file is an ITestResult and
 * directly otherwise. It then looks for the method in the named class and, if needed, in its
 * superclasses and interfaces. Existence, a check for specific annotations and the full annotation
 * set, meta-annotations included, all rely on that search. A missing source ends the search with
 * no method found.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.common.api.IMethodChecker;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Used to find classes of xml file passed in constructor.
 *
 */
public class MethodChecker implements IMethodChecker, IJtestLogger {

    private final UnitTestParserUtil _parserUtil;
    private final TestLocationUtil _testLocationUtil;
    private final IFile              _file;

    public MethodChecker(UnitTestParserUtil parserUtil, TestLocationUtil testLocationUtil, IFile xmlFile) {
        super();
        this._parserUtil = parserUtil;
        this._testLocationUtil = testLocationUtil;
        this._file = xmlFile;
    }

    /**
     * Check if a method with given name exists in class.
     * @param className package and class name
     * @param methodName name (without parentheses) of the method to search
     * @return true if a method exists in class.
     */
    @Override
    public boolean isMethodExistsInTestCaseClass(String className, String methodName) {
        // A method counts as existing if it is declared in the class or in any reachable supertype
        // whose source is available.
        if (findMethodInHierarchy(className, methodName) != null) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Returns null when the unit cannot be found or parsed, or the method is absent; missing
     * sources are logged as errors.
     */
    private IXMethodDeclaration findMethodInHierarchy(String className, String methodName) {

        try {
            IXCompilationUnit testClass;

            if (_file instanceof ITestResult) {
                // For a result file, the class name picks the test location, and the source of
                // that location is what gets parsed.
                ITestLocation testLocation = _testLocationUtil.getTestLocation((ITestResult) _file, className);
                testClass = _parserUtil.getSuiteClass(testLocation.getInput());
            } else {
                testClass = _parserUtil.getSuiteClass(_file);
            }

            if (testClass == null) {
                return null;
            }

            return findMethodInHierarchy(className, methodName, testClass);
        } catch (CannotFoundSourceFilesException e) {
            error(e);
            return null;
        }
    }

    /**
     * Check whether the given annotation occurs in method of class
     * @param className package and class name
     * @param methodName name (without parentheses) of the method to check
     * @param annotationFQNames Fully Qualified Names of searched annotations
     * @return true if the given annotation occurs in method from custom package
     */
    @Override
    public boolean isAnnotationPresentForMethod(String className, String methodName, String... annotationFQNames) {
        IXMethodDeclaration method = findMethodInHierarchy(className, methodName);

        if(method == null) {
            return false;
        }
        else {
            // Returns true as soon as the filtered list is non-empty; a method that is not found
            // gives false.
            List<IXAnnotation> annotationsInMethod = method.getAnnotations(annotationFQNames);
            return !annotationsInMethod.isEmpty();
        }
    }

    @Override
    public Set<String> getAnnotationsForMethod(String sClassName, String sMethodName) {
        IXMethodDeclaration method = findMethodInHierarchy(sClassName, sMethodName);

        if (method == null) {
            // The not-found case returns an immutable empty set.
            return Collections.emptySet();
        } else {

            // Starts with the qualified names of the annotations written on the method, skipping
            // any whose type cannot be resolved.
            Set<String> collect = method.getAnnotations().stream()
                .map(ANNOTATION -> ANNOTATION.resolveTypeBinding())
                .filter(TYPE_BINDING -> TYPE_BINDING != null)
                .map(TYPE_BINDING -> TYPE_BINDING.getQualifiedName2())
                .collect(Collectors.toSet());

            for (IXAnnotation annotation : method.getAnnotations()) {
                IXTypeBinding ixTypeBinding = annotation.resolveTypeBinding();
                if (ixTypeBinding == null) {
                    continue;
                }
                // Adds meta-annotations. Example: the method has @A, A is annotated @B and B is
                // annotated @C. collect starts as {A}, getAnnotationList(A) adds B, and the
                // recursion over A's annotations adds C, giving {A, B, C}.
                collect.addAll(getAnnotationList(ixTypeBinding, collect));
                processAnnotationsRecursively(ixTypeBinding.getAnnotations(), collect);
            }

            return collect;
        }
    }

    /**
     * Descends only where new names were just added, and collect only grows. A cycle, such as an
     * annotation annotated with itself, therefore ends once its names are already collected.
     */
    public void processAnnotationsRecursively(IXAnnotationBinding[] annotations, Set<String> collect) {

        for (IXAnnotationBinding ixTypeBindingAnnotation : annotations) {
            IXTypeBinding type = ixTypeBindingAnnotation.getAnnotationType();
            Set<String> annotationList = getAnnotationList(type, collect);
            if (!annotationList.isEmpty()) {
                collect.addAll(annotationList);
                processAnnotationsRecursively(type.getAnnotations(), collect);
            }

        }
    }

    /**
     * Never returns null. It gives the qualified names of the annotations on the type that are not
     * yet in alreadyCollected, without changing that set; a null type gives an empty set.
     */
    public Set<String> getAnnotationList(IXTypeBinding ixTypeBinding, Set<String> alreadyCollected) {
        Set<String> result = new HashSet<>();
        if (ixTypeBinding != null) {
            for (IXAnnotationBinding ixTypeBindingAnnotation : ixTypeBinding.getAnnotations()) {
                String qualifiedName2 = ixTypeBindingAnnotation.getAnnotationType().getQualifiedName2();
                if (!alreadyCollected.contains(qualifiedName2)) {
                    result.add(qualifiedName2);
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Returns name of project that contain the file.
     * @return name of project that contain the file.
     */
    @Override
    public String getProjectName() {
        return _file.getProjectName();
    }

    /**
     * Depth-first search: a direct lookup first, then each resolvable top-level type's superclass
     * (skipping java.lang.Object), then its interfaces, in that order. For a test extending Base,
     * where m is declared only in Base, the direct lookup fails, Base's unit is parsed, and the
     * recursive lookup under Base's name finds m. Falling through returns null.
     */
    protected IXMethodDeclaration findMethodInHierarchy(String className, String methodName, IXCompilationUnit testClass) {
        IXMethodDeclaration methodDeclaration = _parserUtil.getMethodDeclaration(testClass, className, methodName);
        if (methodDeclaration != null) {
            return methodDeclaration;
        } else {
            for (IXAbstractTypeDeclaration typeDeclaration : testClass.types()) {
                IXTypeBinding testClassBinding = typeDeclaration.resolveBinding();
                if (testClassBinding == null) {
                    continue;
                }
                List<IXTypeBinding> superClassAndInterfacesBindings = new ArrayList<>();
                IXTypeBinding superClassBinding = testClassBinding.getSuperclass();
                if (superClassBinding != null && !"java.lang.Object".equals(superClassBinding.getQualifiedName2())) {
                    superClassAndInterfacesBindings.add(superClassBinding);
                }
                superClassAndInterfacesBindings.addAll(Arrays.asList(testClassBinding.getInterfaces()));

                try {
                    for (IXTypeBinding scb : superClassAndInterfacesBindings) {
                      try {
                        IXCompilationUnit superCompilationUnit = scb.getXCompilationUnit();
                        if (superCompilationUnit == null) {
                            continue;
                        }
                        List<IXAbstractTypeDeclaration> types = superCompilationUnit.types();
                        if (!types.isEmpty() && types.get(0) != null) {
                            // The recursive lookup uses the name of the first type declared in the
                            // supertype's unit.
                            String simplyQualifiedName = types.get(0).getSimplyQualifiedName();
                            IXMethodDeclaration foundMethod = findMethodInHierarchy(simplyQualifiedName, methodName, superCompilationUnit);
                            if (foundMethod != null) {
                                return foundMethod;
                            }
                        }
                      }
                      catch(SourceUnavailableException ex) {
                        warn("Unable to get compilation unit for: " + scb.getQualifiedName2());
                        // The inner catch logs which supertype lacked source and rethrows. The
                        // outer catch then logs the class and method and skips that type's
                        // remaining supertypes.
                        throw ex;
                      }
                    }
                } catch (SourceUnavailableException e) {
                    error(new StringBuilder("SourceUnavailableException for class: ").append(className).append(" and method: ").append(methodName).append("\n").append(e).toString());
                }
            }
            return methodDeclaration;
        }
    }
}
