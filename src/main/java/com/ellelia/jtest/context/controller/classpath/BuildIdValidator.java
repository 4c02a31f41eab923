/*
 * Compares the build id recorded in a project's description with the tool feature id, and on a
 * mismatch prints a console message and logs a warning. The static validate entry builds a
 * validator from BuildConsts and runs validateInternal. That method skips null or empty ids with a
 * debug note, parses the string with the nested BuildId and compares only its leading engine part.
 * BuildId splits the optional extended form into that engine id and a map of key-value attributes.
 */
package com.ellelia.jtest.context.controller.classpath;

import com.ellelia.jtest.common.basic.constants.BuildConsts;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.controller.Messages;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建ID验证器
 * 当项目数据中的构建 ID 与工具功能 id 不同时，在控制台输出提示并记录警告
 */
public class BuildIdValidator implements IJtestLogger {

    private final String _toolFeatureId;

    /**
     * Constructor
     * 
     * @param toolFeatureId
     *        工具功能 id
     */
    public BuildIdValidator(String toolFeatureId) {
        _toolFeatureId = toolFeatureId;
    }

    /**
     * 校验构建id
     * 
     * @param sBuildId
     *        构建id字符串
     * @param sProjectName
     */
    static void validate(String sBuildId, String sProjectName, IJtestApplicationContext context) {
        // Each call reads the tool feature id again and uses a fresh validator, so no state is
        // kept between validations.
        final String toolFeatureId = BuildConsts.getToolFeatureId();
        new BuildIdValidator(toolFeatureId).validateInternal(sBuildId, sProjectName, context);
    }

    void validateInternal(String sBuildId, String sProjectName, IJtestApplicationContext context) {
        // A missing build id is not treated as a mismatch; only a debug message is logged.
        if (sBuildId == null || sBuildId.length() < 1) {
            debug(String.format(
                    "File which contains a description of the project: ( %s ) does not contain the build id",
                    sProjectName));
            return;
        }
        // 创建 BuildId 实例解析构建 ID 字符串
        BuildId buildId = parseBuildId(sBuildId);
        // Only the engine part is compared, so "B1;k,v" passes when the tool feature id is "B1";
        // the extra attributes never affect the outcome.
        if (!_toolFeatureId.equals(buildId.buildId)) {
            context.getConsole().writeln(String.format(Messages.DIFFERENT_BUILDID__FORMAT,
                    buildId.buildId, sProjectName, _toolFeatureId));

            // The console line shows the parsed engine id, while this warning logs the full
            // original string, attributes included.
            warn(String.format(
                    "Build id: \"%s\" of project: \"%s\" data is not the same as Jtest build id: (%s)",
                    sBuildId, sProjectName, _toolFeatureId));
        }
    }

    private static BuildId parseBuildId(String sBuildId) {
        return BuildId.create(sBuildId);
    }

    /**
     * 扩展属性结构
     * <table border="1">
     * <tr>
     * <td><b>Form</b></td>
     * <td><b>Stored value</b></td>
     * </tr>
     * <tr>
     * <td>plain</td>
     * <td>&lt;engine build id&gt;</td>
     * </tr>
     * <tr>
     * <td>extended</td>
     * <td>
     * &lt;engine build id&gt;;
     * key1,value1;
     * key2,value2;
     * </td>
     * </tr>
     * 
     * </table>
     * Key-value pairs are extended attributes
     */

    private static class BuildId {

        static final String _ATTR_SEPARATOR = ";";
        static final char _KEY_VAL_SEPARATOR = ',';

        /** 引擎版本id */
        final String buildId;
        /** 扩展内容 */
        final Map<String, String> extraAttributes;

        /**
         * 根据构建id构建 BuildId 实例
         * 
         * @param buildId
         *        构建id
         * @return {@link BuildId} 实例
         */
        static BuildId create(String buildId) {
            // 若没有分隔符 ';'，则只有引擎构建id
            if (buildId.indexOf(';') < 0) {
                // Without ';' the whole string is the engine id and the attribute map is empty and
                // immutable.
                return new BuildId(buildId, Collections.emptyMap());
            }
            // 按分隔符 ';' 切分
            String[] split = buildId.split(_ATTR_SEPARATOR);
            String engineBuildId = "";
            // 键值对集合
            Map<String, String> attributes = new HashMap<String, String>();
            // String.split drops trailing empty pieces, so "B1;k1,v1;" yields ["B1", "k1,v1"]; a
            // leading ';' makes the engine id empty.
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    engineBuildId = split[0];
                } else {
                    // 解析键值对
                    int index = split[i].indexOf(_KEY_VAL_SEPARATOR);
                    // A piece is split at its first comma, so "k,a,b" gives key "k" and value
                    // "a,b". A piece with no comma is logged and skipped, and a duplicate key
                    // keeps the last value.
                    if (index >= 0 && index != split[i].length()) {
                        attributes.put(split[i].substring(0, index), split[i].substring(index + 1));
                    } else {
                        StaticLogger.warnTrace(
                                new StringBuilder("Got invalid build id extra attribute: ")
                                        .append(split[i]).toString());
                    }
                }
            }

            return new BuildId(engineBuildId, attributes);
        }

        /**
         * Constructor
         * 
         * @param buildIdParam
         *        构建id
         * @param extraAttributesParam
         *        扩展属性
         */
        private BuildId(String buildIdParam, Map<String, String> extraAttributesParam) {
            this.buildId = buildIdParam;
            // Wraps the map read-only so the parsed attributes cannot be changed through the
            // instance.
            this.extraAttributes = Collections.unmodifiableMap(extraAttributesParam);
        }
    }
}
