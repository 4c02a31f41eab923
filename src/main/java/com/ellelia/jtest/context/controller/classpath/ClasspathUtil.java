/*
 * Builds, merges and writes project descriptions for a Java test context: it merges two project
 * records, turns report entries into test results, and writes a pretty-printed JSON project
 * definition. createSimpleJsonFile delegates to createProjectData, which reads the JDK's release
 * file through getJavaVersion and parseJavaVersion. The version fills an empty source level and
 * picks the boot classpath strategy. Above 8 it uses the jmod files or jrt-fs.jar; otherwise it
 * uses the jars beside rt.jar plus its ext directory. JDK layout problems surface as
 * JsonFileCreationException, and every member is static, with no shared mutable state.
 */
package com.ellelia.jtest.context.controller.classpath;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.TestResult;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.api.IReportData;
import com.ellelia.jtest.data.api.JsonFileCreationException;
import com.ellelia.jtest.data.impl.CompilationData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.data.impl.ProjectExtrasData;
import com.ellelia.jtest.data.impl.TestReportsData;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.jtest.xtest.common.text.UString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class ClasspathUtil implements IJtestLogger {
    private static final String MISSING_PROJECT_JAVAHOME_VALUE = "-project.javahome parameter is not configured!";
    private static final String INVALID_PROJECT_JAVAHOME_VALUE_PATH = "-project.javahome parameter has an invalid value: ";
    /**
     * File name used when createSimpleJsonFile gets an empty jsonpath, placed in the normalized
     * project location.
     */
    private static final String _DEFAULT_JSON_FILE_NAME = "example.data.json";
    private static final String _DEFAULT_COMPILATION = "defaultCompile";
    private static final String LIB = "lib";
    private static final String JMODS = "jmods";
    private static final String JAVA_LIB_DIRECTORY_DOES_NOT_EXIST = "Cannot recognize Java version, because the 'lib' directory does not exist!";
    private static final String JAVA_JMODS_DIRECTORY_DOES_NOT_EXIST = "Cannot recognize Java version, because the 'jmods' directory does not exist!";
    private static final String JRT_FS_JAR = "jrt-fs.jar";
    private static final String VERSION_OF_JAVA_JRT_FS_JAR_FILE_DOES_NOT_EXIST = "Cannot recognize Java version, because the 'jrt-fs.jar' file does not exist!";
    private static final String JAR_WITH_DOT = ".jar";
    private static final String JAR = "jar";
    private static final String JAVA = "java";
    private static final String JMOD = "jmod";
    private static final String RELEASE = "release";
    private static final String JAVA_VERSION = "JAVA_VERSION";
    private static final String CANNOT_READ_JAVA_VERSION_PROPERTY = "Cannot read the 'JAVA_VERSION' property from the 'release' file!";
    private static final String CANNOT_READ_PROPERTIES_FROM_RELEASE_FILE = "Cannot recognize Java version, because properties from the 'release' file cannot be read!";
    private static final String RT_JAR = "rt.jar";
    private static final String PROJECT_JAVAHOME_NOT_CONTAINS_RT_JAR = "Location configured with the -project.javahome property does not contain the 'rt.jar' file!";
    private static final String EXT = "ext";
    /**
     * Public so callers can split version strings the same way; the escaped dot makes split break
     * "11.0.2" into "11", "0" and "2" instead of treating the dot as any character.
     */
    public static final String JAVA_VERSION_REGEX = "\\.";
    private static final String JRE = "jre";
    
    /**
     * Private so the class is only used through its static methods.
     */
    private ClasspathUtil() {
        
    }
    
    /** 
     * The purpose of this method is to compare two locations.
     * If those locations point to the same place, this method will return true
     */
    public static boolean isSameLocation(String sFirstPath,String sSecondPath){
        // Fast path before any File objects are built: identical strings need no path resolution.
        if(UString.equals(sFirstPath,sSecondPath)){
            return true;
        }
        File fFirstPath=new File(sFirstPath);
        File fSecondPath=new File(sSecondPath); 
        // Absolute forms match a relative and an absolute spelling of the same path, such as "lib"
        // and "<working dir>/lib", without touching the file system.
        if(new File(fFirstPath.getAbsolutePath()).equals(new File(fSecondPath.getAbsolutePath()))){
            return true;
        }
        try {
            // Canonical forms also resolve ".." segments and symbolic links, which needs the file
            // system and can therefore throw IOException.
            if(new File(fFirstPath.getCanonicalPath()).equals(new File(fSecondPath.getCanonicalPath()))){
                return true;
            }
        } catch (IOException e) {
            // A failed canonical lookup is logged and the locations are reported as different
            // rather than propagating the error.
            StaticLogger.warn("The ClasspathUtil.isSameLocation() method may not work correctly",e);
            return false;
        }
        return false;
    }
    
    /**
     * The purpose of this method is to create new ProjectData with all information inside two ProjectData
     * but with duplicated reports and compilations removed
     * Note:
     * only TestReports and Compilations will be merged tha rest data is supposed to be the same
     * @param firstProject on ProjectData
     * @param secondProject another ProjectData
     * @return merged ProjectData
     */
    public static IProjectData mergeDuplicatedProjectData(IProjectData firstProject, IProjectData secondProject){
        
        // Duplicate compilations collapse only as far as the ICompilationData implementations
        // define equals and hashCode.
        Set<ICompilationData> compilations=new HashSet<>(firstProject.getCompilations());
        compilations.addAll(secondProject.getCompilations());
        
        Set<IReportData> reports=new HashSet<>();
        reports.addAll(firstProject.getReports());
        reports.addAll(secondProject.getReports());
        
        // Reports are regrouped by type, so two reports of type "junit" with files {a.xml} and
        // {b.xml} become one report with {a.xml, b.xml}.
        Map<String,Set<String>> finalMapReports=new HashMap<>();
        for (IReportData report : reports) {
            String sType=report.getType();
            Set<String> finalReportFileList=finalMapReports.get(sType);
            if(finalReportFileList==null){
                finalReportFileList=new HashSet<>();
                finalMapReports.put(sType, finalReportFileList);
            }
            
            // A report with a null file list still creates its type key, so a type seen only with
            // null lists ends up as a report with an empty file set.
            if (report.getFiles() != null) {
                finalReportFileList.addAll(report.getFiles());
            }
        }
        
        Set<IReportData> finalReports=new HashSet<>();
        for (Map.Entry<String, Set<String>> finalReportEntry : finalMapReports.entrySet()) {
            finalReports.add(new TestReportsData(finalReportEntry.getKey(), finalReportEntry.getValue()));
        }
        // Only the first project's location is used; the second's is never read.
        String location = firstProject.getLocation(); //project location is the same for both projects
        
        String firstName = firstProject.getName();
        String secondName = secondProject.getName();
        // A name mismatch is only logged; the merged project keeps the first project's name.
        if (!firstName.equals(secondName)) {
            StaticLogger.error(String.format("Duplicated projects located at: %s have different names: \"%s\" and: \"%s\"", location, firstName, secondName));
        }
        
        // Normalizing null to an empty string lets a null and an empty value compare equal and
        // keeps equals from being called on null.
        String firstProjectGeneratedBy = normalizeNullableString(firstProject.getGeneratedBy());
        String secondProjectGeneratedBy = normalizeNullableString(secondProject.getGeneratedBy());
        if (!firstProjectGeneratedBy.equals(secondProjectGeneratedBy)) {
            StaticLogger.error(String.format("Duplicated projects located at: %s have been generated by different tools: \"%s\" and: \"%s\"", location, firstProjectGeneratedBy, secondProjectGeneratedBy));
        }
        
        String firstProjectGeneratorVersion = normalizeNullableString(firstProject.getGeneratorVersion());
        String secondProjectGeneratorVersion = normalizeNullableString(secondProject.getGeneratorVersion());
        if (!firstProjectGeneratorVersion.equals(secondProjectGeneratorVersion)) {
            StaticLogger.error(String.format("Duplicated projects located at: %s have been generated by tool in different versions: \"%s\" and: \"%s\"", location, firstProjectGeneratorVersion, secondProjectGeneratorVersion));
        }
        
        // Scheme version and extras also come from the first project without comparison.
        return new ProjectData(firstName, finalReports, compilations, location, firstProject.getSchemeVersion(),
                firstProjectGeneratedBy, firstProjectGeneratorVersion, firstProject.getExtras());
    }
    
    public static List<ITestResult> createTestResults(ContextProject project, Set<IReportData> reports) {
        List<ITestResult> testResults = new ArrayList<>();
        // A null report set yields an empty list rather than an exception.
        if(reports==null){
            return testResults;
        }
        for (IReportData report : reports) {
            String sFrameworkName=report.getType();
            Set<String> testoutcomeFiles=report.getFiles();
            // A report without files is skipped with a warning, so it contributes no results
            // instead of failing the whole project.
            if(testoutcomeFiles==null){
                StaticLogger.warn(String.format("Test outcomes block for project: \"%s\" of type: \"%s\" has no files", project.getName(), sFrameworkName));
                continue;
            }
            for (String testoutcomeFile : testoutcomeFiles) {
                // One TestResult is created per outcome file, each tagged with the report type as
                // its framework name.
                ITestResult testResult = new TestResult(project.getContextTree(), project, project, new File(testoutcomeFile), sFrameworkName);
                testResults.add(testResult);
            }
        }
        return testResults;
    }
    
    public static String createSimpleJsonFile(String sLocation,String sProjectName, String sSourceLevel, String sEncoding, 
            List<String> sources, List<String> resources, List<String> classpath, String sJavaHome, 
            Map<String, Set<String>> testoutcomesMap, ProjectExtrasData extras, String jsonpath) throws JsonFileCreationException{
        
        // The location is made absolute and normalized, so "proj/../proj" and "proj" produce the
        // same stored location.
        Path locationPath = Paths.get(sLocation).toAbsolutePath().normalize();
        String jsonFileName = "";
        String sJsonPath = locationPath.toString();
        // With a jsonpath such as "out/p.json" the file goes to the absolute "out" directory under
        // the name "p.json"; a bare name like "p.json" resolves to the working directory.
        if (!jsonpath.isEmpty()) {
            File jsonFile=new File(jsonpath);
            sJsonPath = jsonFile.getAbsoluteFile().getParentFile().getAbsolutePath();
            jsonFileName = jsonFile.getName();
        }
        Path jsonFilePath = Paths.get(sJsonPath, jsonFileName.isEmpty() ? _DEFAULT_JSON_FILE_NAME : jsonFileName);
        Gson gson=new GsonBuilder().setPrettyPrinting().create();
        try {
            // Projects written here are recorded as generated by "manual" in version "1.0".
            ProjectData projectDefinition=createProjectData(locationPath.toString(), sProjectName, sSourceLevel, sEncoding, sources, resources, classpath, sJavaHome, testoutcomesMap, "manual", "1.0", extras);
            String jsonData=gson.toJson(projectDefinition);
            // Written as UTF-8 with Guava's Files.write, replacing any existing file at that path.
            Files.write(jsonData, jsonFilePath.toFile(), Charsets.UTF_8);
            return jsonFilePath.toString();
        } catch (FileNotFoundException e) {
            StaticLogger.error("Cannot write json to file", e);
            throw new JsonFileCreationException("Cannot write JSON to file! The directory cannot be opened or it may not exist.", e);
        } catch (IOException e) {
            StaticLogger.error("Cannot write json to file", e);
            throw new JsonFileCreationException("Cannot write JSON to file! I/O error occurred.", e);
        }
    }

    public static ProjectData createProjectData(String sLocation, String sProjectName, String sSourceLevel,
            String sEncoding, List<String> sources, List<String> resources, List<String> classpath, String sJavaHome,
            Map<String, Set<String>> testoutcomesMap, String sGeneratedBy, String sGeneratorVersion, ProjectExtrasData extras)
            throws JsonFileCreationException {
        // Runs before the Java home check in getBootClasspath; a missing release file gives -1
        // rather than an error.
        int iJavaVersion=getJavaVersion(sJavaHome);
        // An empty source level is derived from the JDK, e.g. 11 -> "11" and 8 -> "1.8". An unknown
        // version (-1) leaves it empty, so the default source level is used when the project is read.
        if (sSourceLevel.length() < 1 && iJavaVersion > 0) {
            if (iJavaVersion > 8) {
                sSourceLevel=Integer.toString(iJavaVersion);
            } else {
                sSourceLevel="1."+Integer.toString(iJavaVersion);
            }
        }
        // A blank Java home throws here, after the source level has already been settled.
        List<String> bootclasspath=getBootClasspath(iJavaVersion, sJavaHome);
        // Null entries are dropped so the compilation never carries null boot classpath elements.
        bootclasspath=bootclasspath.stream().filter(Objects::nonNull).collect(Collectors.toList());
        // The project always gets exactly one compilation, named defaultCompile, with the given
        // sources, resources and classpath.
        CompilationData compilationDef=new CompilationData(_DEFAULT_COMPILATION, sEncoding, sSourceLevel, sources, resources, Collections.emptyList(),Collections.emptyList(),Collections.emptyList(),Collections.emptyList(), classpath, bootclasspath);
        Set<ICompilationData> compilationDefs=Collections.singleton(compilationDef);
        Set< IReportData> testoutcomes=new HashSet<>();
        Set<Map.Entry<String, Set<String>>> testoutcomesEntries=testoutcomesMap.entrySet();
        // Each map entry becomes one report whose type is the key and whose files are the value
        // set.
        for (Map.Entry<String, Set<String>> testoutcomesEntry : testoutcomesEntries) {
            testoutcomes.add(new TestReportsData(testoutcomesEntry.getKey(), testoutcomesEntry.getValue()));
        }
        // The definition is stamped with scheme version "1.3" regardless of input.
        ProjectData projectDefinition=new ProjectData(sProjectName,testoutcomes, compilationDefs, sLocation,"1.3", sGeneratedBy, sGeneratorVersion, extras);
        return projectDefinition;
    }
    
    private static List<String> getBootClasspath(int iJavaVersion, String sJavaHome) throws JsonFileCreationException {
        if (sJavaHome == null || sJavaHome.trim().length() < 1) {
            throw new JsonFileCreationException(MISSING_PROJECT_JAVAHOME_VALUE);
        }
        List<String> bootClasspath;
        // An unknown version (-1 from getJavaVersion) falls into the Java 8 branch, so a home
        // without a release file is searched for rt.jar.
        if (iJavaVersion > 8) {
            bootClasspath=getBootpathForJava9OrHigher(sJavaHome);
        } else {
            bootClasspath=getBootpathForJava8OrLower(sJavaHome);
        }
        return bootClasspath;
    }
    
    private static List<String> getBootpathForJava9OrHigher(String sJavaHome) throws JsonFileCreationException {
        File javaJMODSDir = new File(sJavaHome, JMODS);
        if (isJMODSDirExists(javaJMODSDir)) {
            // Lists only .jmod files directly inside jmods, not in subdirectories, in the order
            // FileUtils returns them.
            Collection<File> jmodFiles = FileUtils.listFiles(javaJMODSDir, new String[] {JMOD}, false);
            return jmodFiles.stream().map(File::getAbsolutePath).collect(Collectors.toList());
        } else {
            // A home without a jmods directory falls back to the single jrt-fs.jar under lib.
            return getPathToJRTFSJar(sJavaHome);
        }
    }
    
    private static boolean isJMODSDirExists(File javaJMODSDir) {
        if (javaJMODSDir.exists() && javaJMODSDir.isDirectory()) {
            return true;
        }
        return false;
    }
    
    private static List<String> getPathToJRTFSJar(String sJavaHomePath) throws JsonFileCreationException {
        File libsFolder = new File(sJavaHomePath, LIB);
        // Each missing piece gets its own message so the caller can tell which part of the layout
        // is absent.
        if (!libsFolder.exists()) {
            throw new JsonFileCreationException(JAVA_LIB_DIRECTORY_DOES_NOT_EXIST);
        }
        File jrtFsFile = new File(libsFolder, JRT_FS_JAR);
        if (!jrtFsFile.exists()) {
            throw new JsonFileCreationException(VERSION_OF_JAVA_JRT_FS_JAR_FILE_DOES_NOT_EXIST);
        }
        // The result is a one-element list holding the absolute jar path.
        return Collections.singletonList(jrtFsFile.getAbsolutePath());
    }
    
    private static List<String> getBootpathForJava8OrLower(String sJavaHome) throws JsonFileCreationException {
        List<String> bootClasspath=new ArrayList<>();
        List<File> bootDirs=searchBootClasspathDirectory(sJavaHome);
        for (File bootDir : bootDirs) {
            // Only the directories found by searchBootClasspathDirectory are listed: the rt.jar
            // directory and, when usable, its ext directory.
            File[] bootFiles=bootDir.listFiles();
            for (File bootFile : bootFiles) {
                // Only .jar files directly in each directory are taken; paths get forward slashes,
                // unlike the Java 9 branch, which keeps platform separators.
                if (bootFile.getName().endsWith(JAR_WITH_DOT) ) {
                    bootClasspath.add(bootFile.getAbsolutePath().replace("\\", "/"));
                }
            }
        }
        return bootClasspath;
    }
    
    public static int getJavaVersion(String sJavaHome) throws JsonFileCreationException {
        File releaseFile = new File(sJavaHome, RELEASE);
        // A missing release file is not an error; -1 tells callers the version is unknown.
        if (!releaseFile.exists()) {
            return -1;
        }
        Properties properties = new Properties();
        try (InputStream inputStream = java.nio.file.Files.newInputStream(releaseFile.toPath())) {
            properties.load(inputStream);
            // Properties keeps quotes from a line like JAVA_VERSION="11.0.2", which is why
            // parseJavaVersion strips non-digits from each part.
            return parseJavaVersion(properties.getProperty(JAVA_VERSION));
        } catch (IOException e) {
            throw new JsonFileCreationException(CANNOT_READ_PROPERTIES_FROM_RELEASE_FILE, e);
        }
    }
    
    /**
     * Examples: "\"11.0.2\"" gives 11, "\"17\"" gives 17, and "\"1.8.0_292\"" splits into three
     * parts whose leading "1" selects the second part, giving 8.
     */
    public static int parseJavaVersion(String sJavaVersion) throws JsonFileCreationException {
        String[] arrayVersion = sJavaVersion.split(JAVA_VERSION_REGEX);
        // split drops trailing empty strings, so an empty array only occurs when the value
        // consists solely of dots.
        if (arrayVersion.length < 1) {
            throw new JsonFileCreationException(CANNOT_READ_JAVA_VERSION_PROPERTY);
        }
        String sVersion=arrayVersion[0].replaceAll("[^0-9]", "");
        // A leading "1" marks the old 1.x numbering, so the real version is the second part; a
        // two-part value like "1.8" has no third part and is rejected.
        if (sVersion.equals("1")) { // java 8 or lower
            if (arrayVersion.length > 2) {
                sVersion=arrayVersion[1].replaceAll("[^0-9]", "");
            } else {
                throw new JsonFileCreationException(CANNOT_READ_JAVA_VERSION_PROPERTY);
            }
        }
        try {
            return Integer.parseInt(sVersion);
        } catch (NumberFormatException e) {
            // Parts with no digits left after stripping, such as an empty string, give -1 instead
            // of an exception.
            return -1;
        }
    }
    
    public static List<File> searchBootClasspathDirectory(String sJavaHome) throws JsonFileCreationException {
        // Looks under <javaHome>/jre/lib, so the home must have the jre subdirectory that JDK 8
        // and older ship with.
        File javaHomeFile = new File(sJavaHome, JRE + IStringConstants.FILE_SEPARATOR + LIB);
        if (!javaHomeFile.exists()) {
            throw new JsonFileCreationException(INVALID_PROJECT_JAVAHOME_VALUE_PATH + javaHomeFile.getAbsolutePath() + " path does not exist.");
        }
        if (!javaHomeFile.isDirectory()) {
            throw new JsonFileCreationException(INVALID_PROJECT_JAVAHOME_VALUE_PATH + javaHomeFile.getAbsolutePath() + " is not a directory.");
        }
        File mainLibrariesDirectory=null;
        // The search is recursive, and the first rt.jar found wins; its parent directory becomes
        // the main library directory.
        Iterator<File> iter = FileUtils.iterateFiles(javaHomeFile, new String[]{JAR}, true);
        while(iter.hasNext()) {
            File file = iter.next();
            if (RT_JAR.equals(file.getName())) {
                mainLibrariesDirectory=file.getParentFile();
                break;
            }
        }
        if (mainLibrariesDirectory==null) {
            throw new JsonFileCreationException(PROJECT_JAVAHOME_NOT_CONTAINS_RT_JAR);
        }
        // Capacity two because the result holds at most the main library directory and its ext
        // directory.
        List<File> libraryDirectories = new ArrayList<>(2);
        libraryDirectories.add(mainLibrariesDirectory);
        File installedExtensionsDirectory=new File(mainLibrariesDirectory, EXT);
        // The ext directory is optional; it is added only when it exists, is readable and is a
        // directory.
        if (installedExtensionsDirectory.exists() && installedExtensionsDirectory.canRead() && installedExtensionsDirectory.isDirectory()) {
            libraryDirectories.add(installedExtensionsDirectory);
        }
        return libraryDirectories;
    }
    
    /**
     * Used by the merge so generator fields can be compared and stored without null checks.
     */
    private static String normalizeNullableString(String sValue) {
        if (sValue == null) {
            return "";
        }
        return sValue;
    }
}
