/*
 * Finds import cycles between project types and reports each on the compilation unit whose type
 * starts it. findImportCycledPaths is the factory given to IRuleContextService under the rule's
 * id. It numbers the types of the global import map, keeps only imports that stay inside that map,
 * and searches from each type, within the depth bound, for paths back to it. check looks up the
 * cycles of each type in a unit, and addError turns each cycle into an error on the import that
 * opens it, with one path element per import hop.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.rules.IRuleContextService;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.DupCodeJtestError;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.results.violations.DupCodePathElement;
import com.ellelia.xtest.common.containers.Pair;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ACD extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {

    private static final String MAX_DEPTH = "MAX_DEPTH";
    /**
     * Depth bound read by processPath; 5 holds only until build replaces it. A path is abandoned
     * once the stack reaches this size, so with 5 a cycle can hold at most four distinct types.
     */
    private int _iMaxDepth = 5;
    // compilation unit nodes
    private static final int[] HEAD_NODES = new int[]{IXASTNode.COMPILATION_UNIT};

    public ACD(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    /**
     * A missing or non-numeric MAX_DEPTH value makes Integer.valueOf throw NumberFormatException
     * before the checker is attached.
     */
    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        this._iMaxDepth = Integer.valueOf(getStringStoreValue(MAX_DEPTH));
        headNode.setNodeChecker(this::check);
        headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
    }

    /**
     * Returns FALSE at once when the project has no cycles at all. Otherwise it collects one error
     * per cycle starting at any type of the unit, and returns TRUE only if at least one error was
     * built.
     */
    private CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode p_xNode){
        List<JtestError> errors = new ArrayList<>();
        IRuleContextService<CycledPaths> serviceNew = ServiceUtil.getService(IRuleContextService.class);
        // The factory ignores the id it receives and always scans the whole project; every unit
        // asks under the same getId() key.
        CycledPaths cycledPaths =  serviceNew.getContext(this.getId(), ruleId -> findImportCycledPaths() );
        IXCompilationUnit xTypeDeclaration = (IXCompilationUnit) p_xNode;
        if (cycledPaths._hIdToCyclePaths.isEmpty()){
                return ICheckerType.FALSE;
        }

        for (IXAbstractTypeDeclaration type : xTypeDeclaration.types()) {
            // Cycles are keyed by the names used in the global import map, so this lookup only
            // hits when getSimplyQualifiedName yields the same form; no cycle gives an empty list.
            List<List<String>> cListOfCyclicPath = cycledPaths.getCycledPath(type.getSimplyQualifiedName());
            if(cListOfCyclicPath.isEmpty()) {
                continue;
            }
            for (List<String> path : cListOfCyclicPath) {
                addError(errors, node, xTypeDeclaration, path);
            }
        }

        if (errors.isEmpty()) {
            return ICheckerType.FALSE;
        }
        // The errors are handed on through the node's "ERRORS" attribute, not through the return
        // value.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
    }

    /**
     * For a path [A, B, A], the position is this unit's import of B, and the path elements are A's
     * import of B and B's import of A. The whole error is dropped with a warning if a hop whose
     * file was found has no resolvable import.
     */
    private void addError(List<JtestError> errors, Node<IXASTNode, IXCompilationUnit> node, IXCompilationUnit xTypeDeclaration, List<String> paths) {
        Pair<String, ErrorPosition> position = initPosition(xTypeDeclaration, paths);
        IJtestProject javaProject = node.getCurrentJavaNode().getJavaProject();
        List<DupCodePathElement> dupCodeElements = createDupCodeElements(paths, javaProject);
        boolean isNull = dupCodeElements.stream().anyMatch(Objects::isNull);
        if (isNull) {
            warn("Null element in error path at ACD rule for: " + xTypeDeclaration.getFileName());
            return;
        }
        DupCodeJtestError er = new DupCodeJtestError(position.getSecond(), getErrorMessage(1, xTypeDeclaration.getFileName(), "import " + position.getFirst()), dupCodeElements.toArray(new DupCodePathElement[0]));
        errors.add(er);
    }

    private Pair<String, ErrorPosition> initPosition(IXCompilationUnit xTypeDeclaration, List<String> finalPaths) {
        // A one-slot array holds the match because the lambda can only write to an effectively
        // final variable.
        Pair[] pair = new Pair[1];
        xTypeDeclaration.imports().stream()
                        .filter(element -> !element.getName().toString().matches("^java.*") || !element.getName().toString().matches("^javax."))
                        .forEach(importElement -> {
                            // Compares the exact import text with the second path entry, the type
                            // this unit imports to enter the cycle; if several imports match, the
                            // last one wins.
                            if (importElement.getName().toString().equals(finalPaths.get(1))) {
                                pair[0] = new Pair<>(importElement.getName().toString(), getPosition(importElement));
                            }
                        });
        return pair[0];
    }

    /**
     * Walks consecutive pairs: for [A, B, C, A] it looks in A's file for the import of B, then in
     * B's for C, then in C's for A. A pair whose source file is not in the project adds nothing,
     * while a found file without a resolvable import adds null.
     */
    private List<DupCodePathElement> createDupCodeElements(List<String> elements, IJtestProject javaProject) {
        List<DupCodePathElement> result = new ArrayList<>();
        for (int i = 1; i < elements.size(); i++) {
            String baseClass = elements.get(i - 1);
            String importToLook = elements.get(i);
            IJavaFile Jfile = ContextUtil.findContextFileInProject(javaProject, baseClass);
            if (Jfile != null) {
                result.add(createDuplicateCodeElement(getResultLocation(Jfile, importToLook), importToLook, Jfile));
            }
        }
        return result;
    }

    private IResultLocation getResultLocation(IJavaFile javaFile, String importName) {
        // A null parsed unit and a missing import both end in a warning and a null result, which
        // createDuplicateCodeElement turns into a null element.
        IXCompilationUnit parsedUnit = (IXCompilationUnit) getParser().getNodeWrapper(javaFile, true).getParsedUnit();
        if (parsedUnit == null) {
            warn("Null Parsed Unit when obtaining import for: " + javaFile.getQualifiedName());
            return null;
        }
        IXImportDeclaration ixImportDeclaration = getIxImportDeclaration(importName, parsedUnit);
        if (ixImportDeclaration == null) {
            warn("Import: " + importName + " is not present in: " + javaFile.getQualifiedName());
            return null;
        }
        return new ResultLocation(javaFile, ixImportDeclaration.getStartLine(), ixImportDeclaration.getStartRealColumn(), ixImportDeclaration.getEndLine(), ixImportDeclaration.getEndRealColumn());
    }

    private IXImportDeclaration getIxImportDeclaration(String importName, IXCompilationUnit parsedUnit) {
        // Returns the first import whose name text equals importName exactly, or null.
        for (IXImportDeclaration anImport : parsedUnit.imports()) {
            if (anImport.getName().toString().equals(importName)) {
                return anImport;
            }
        }
        return null;
    }

    /**
     * Message 2 carries the file name, the import text and the start and end line and offset, and
     * the same range is copied into a new location for that file. Returns null, with a warning,
     * when the location or its range is null.
     */
    private DupCodePathElement createDuplicateCodeElement(IResultLocation locationPosition, String qualifiedImport, IJavaFile javaFile) {
        if (locationPosition != null && locationPosition.getSourceRange() != null) {
            return new DupCodePathElement(
                    getErrorMessage(2,
                            javaFile.getName(),
                            "import " + qualifiedImport,
                            locationPosition.getSourceRange().getStartLine(),
                            locationPosition.getSourceRange().getStartLineOffset(),
                            locationPosition.getSourceRange().getEndLine(),
                            locationPosition.getSourceRange().getEndLineOffset()
                    ),
                    new ResultLocation(javaFile,
                            locationPosition.getSourceRange().getStartLine(),
                            locationPosition.getSourceRange().getStartLineOffset(),
                            locationPosition.getSourceRange().getEndLine(),
                            locationPosition.getSourceRange().getEndLineOffset()));
        } else {
            warn("Null location position for: " + javaFile.getQualifiedName());
            return null;
        }
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    /**
     * Ids start at 1 in the key order of the global map. An import is kept only when it names
     * another key of that map, so imports of outside types drop out. A type with no kept imports
     * gets no entry in hImport.
     */
    private CycledPaths findImportCycledPaths(){
        final Map<String, String[]> hTypeToImports = this.getGlobalAPI().findAllImportRelatedToTypes();
        final Map<Integer, String> hIdToType = new HashMap<>();
        Map<String, Integer> hTypeToId = new HashMap<>();
        int iId = 1;
        for (String sType : hTypeToImports.keySet()) {
            hIdToType.put(iId, sType);
            hTypeToId.put(sType, iId);
            iId++;
        }

        Map<Integer, Integer[]> hImport = new HashMap<>();
        for (Map.Entry<String, String[]> entry : hTypeToImports.entrySet()) {
            String sType = entry.getKey();
            String[] aImports = entry.getValue();
            ArrayList<Integer> cImports = new ArrayList<>();
            for (String sImport : aImports) {
                if (sImport == null || !hTypeToId.containsKey(sImport)){
                    continue;
                }
                cImports.add(hTypeToId.get(sImport));
            }
            if (!cImports.isEmpty()){
                hImport.put(hTypeToId.get(sType), cImports.toArray(new Integer[cImports.size()]));
            }
        }
        // Only the paths and the id-to-type map are kept in CycledPaths; these lookup maps are not
        // used after this point.
        hTypeToId.clear();
        hTypeToId=null;
        List<Integer[]> cCycledPath = findCycledPaths(hImport);
        hImport.clear();
        hImport=null;

        return new CycledPaths(cCycledPath, hIdToType);
    }

    /**
     * Starts a search from every type with imports, with that type alone on the stack. A cycle is
     * found once from each member, e.g. 1→2→1 yields [1, 2, 1] and [2, 1, 2].
     */
    List<Integer[]> findCycledPaths(Map<Integer, Integer[]> hImport) {
        ArrayList<Integer[]> cCycledPath = new ArrayList<>();
        for (Map.Entry<Integer, Integer[]> entry : hImport.entrySet()) {
            Deque<Integer> deque = new ArrayDeque<>();
            int iSource = entry.getKey();
            deque.push(iSource);
            for (int iDestination : entry.getValue()) {
                processPath(cCycledPath, hImport, deque, iDestination);
            }
        }

        return cCycledPath;
    }

    /**
     * Depth-first step to iNext. The stack holds the current path, with the newest id on top and
     * the source at the bottom. Meeting an id already on the stack ends the branch, and the path
     * is recorded only when that id is the source.
     */
    private void processPath(ArrayList<Integer[]> cCycledPath, Map<Integer, Integer[]> hImport, Deque<Integer> deque, int iNext) {
        if (deque.contains(iNext)){
            if (deque.peekLast() != iNext){
                return;
            }
            // The stack iterates newest first, e.g. [3, 2, 1] for 1→2→3. Prepending the source
            // gives [1, 3, 2, 1], and reversing it yields import order, [1, 2, 3, 1].
            ArrayList<Integer> cPathElement = new ArrayList<>(deque);
            cPathElement.add(0, iNext);
            Collections.reverse(cPathElement);
            cCycledPath.add(cPathElement.toArray(new Integer[cPathElement.size()]));
            return;
        }

        deque.push(iNext);

        // Each return pops what this call pushed, so the caller's stack is left as it was.
        if (deque.size() >= _iMaxDepth){
            deque.pop();
            return;
        }

        Integer[] aDestination = hImport.get(iNext);
        if (aDestination == null){
            deque.pop();
            return;
        }

        for (int iDestination : aDestination) {
            processPath(cCycledPath, hImport, deque, iDestination);
        }

        deque.pop();
    }

    /**
     * Answers, per type name, with the cycles that start at that type, given as lists of type
     * names.
     */
    class CycledPaths{

        private final Map<String, List<Integer[]>> _hIdToCyclePaths;
        private final List<Integer[]> _cCycledPath;
        private final Map<Integer, String> _hIdToType;

        CycledPaths(List<Integer[]> cCycledPath, Map<Integer, String> hIdToType){
            _hIdToCyclePaths = convertToMap(cCycledPath, hIdToType);
            _cCycledPath = cCycledPath;
            _hIdToType = hIdToType;
        }

        public List<List<String>> getCycledPath(String sType){
            List<List<String>> cResult = new ArrayList<>();

            // A path holding an id with no type name is left out entirely.
            List<Integer[]> cPath = _hIdToCyclePaths.get(sType);
            if (cPath == null) {
                return cResult;
            }

            for (Integer[] path : cPath) {
                List<String> cStringPath = convert(path);
                if (cStringPath == null){
                    continue;
                }
                cResult.add(cStringPath);
            }

            return cResult;
        }

        public String mapToType(int iId){
            return _hIdToType.get(iId);
        }

        private Map<String, List<Integer[]>> convertToMap(List<Integer[]> cCycledPath, Map<Integer, String> hIdToType) {
            Map<String, List<Integer[]>> hIdToCyclePaths = new HashMap<>();
            for (Integer[] path : cCycledPath) {
                // Empty paths and paths whose first id is null or unmapped are skipped, so no
                // lookup can ever return them.
                if (path.length == 0 || path[0] == null) {
                    continue;
                }
                String sType = hIdToType.get(path[0]);
                if (sType == null) {
                    continue;
                }
                List<Integer[]> cPath = hIdToCyclePaths.get(sType);
                if (cPath == null) {
                    cPath = new ArrayList<>();
                    hIdToCyclePaths.put(sType, cPath);
                }

                cPath.add(path);

            }
            return hIdToCyclePaths;
        }

        /**
         * Returns null as soon as one id is unmapped, so a path is never converted in part.
         */
        private List<String> convert(Integer[] aId) {
            List<String> cResult = new ArrayList<>();
            for (int iId : aId) {
                String sType = mapToType(iId);
                if (sType == null) {
                    return null;
                }
                cResult.add(sType);
            }
            return cResult;
        }
    }
}
