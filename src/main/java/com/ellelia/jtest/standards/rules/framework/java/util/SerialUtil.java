package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * 实现类的序列化的常用功能
 */
public final class SerialUtil {
    private static final String EXTERNALIZABLE = "java.io.Externalizable";
    private static final String IO_EXCEPTION = "java.io.IOException";
    private static final String OBJECT_INPUT_STREAM = "java.io.ObjectInputStream";

    /**
     * Node attribute keys, with the types the casts below require: REAL_SERIALIZABLE is
     * Map<IXTypeBinding, MyBoolean>, NON_SERIALIZABLE_SUPERCLASSES is Map<IXTypeBinding,
     * List<IXTypeBinding>>, NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS is Set<IXTypeBinding>,
     * ERROR_CLASS_FIELD is Map<IXTypeBinding, List<IXVariableBinding>>, and
     * ERROR_COLLECTION_FIELDS is List<IXVariableDeclaration>.
     */
    public static final String REAL_SERIALIZABLE = "REAL_SERIALIZABLE";
    public static final String NON_SERIALIZABLE_SUPERCLASSES = "NON_SERIALIZABLE_SUPERCLASS";
    public static final String NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS = "NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS";
    public static final String ERROR_CLASS_FIELD = "ERROR_CLASS_FIELD";
    public static final String ERROR_COLLECTION_FIELDS = "ERROR_COLLECTION_FIELDS";
    /**
     * <p>
     * serialPersistentFields 字段名
     * </p>
     * <p>
     * 对应的Field值：一维数组，元素为java.io.ObjectStreamField对象
     * </p>
     */
    private static final String SERIAL_PERSISTENT_FIELDS = "serialPersistentFields";
    private static final String JAVA_IO_OBJECTSTREAMFIELD = "java.io.ObjectStreamField";

    /**
     * This class is for returning value in the recursive methods. <br>
     * Besides true and false it has a third state, "unknown", used when the result
     * cannot be decided yet (e.g. the field type is still being investigated).
     */
    public static class MyBoolean {
        /**
         * No isTrue exists: any value that is neither FALSE nor UNKNOWN is treated as true by
         * callers.
         */
        static final int TRUE = 1, FALSE = 0, UNKNOWN = -1;
        private final int _value;

        MyBoolean(int value) {
            this._value = value;
        }

        public boolean isFalse() {
            if (this._value == FALSE) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isUnknown() {
            if (this._value == UNKNOWN) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.valueOf(this._value);
        }
    }

    /**
     * Holds a type together with those of its fields whose type was still undecided when the type
     * was scanned.
     */
    public static class TypeBindingFieldListStruct {
        IXTypeBinding _typeBinding;
        List<IXVariableBinding> _fieldList;

        TypeBindingFieldListStruct(IXTypeBinding typeBinding,
                                   List<IXVariableBinding> fieldList) {
            this._typeBinding = typeBinding;
            this._fieldList = fieldList;
        }
    }

    public static final MyBoolean MY_UNKNOWN = new MyBoolean(MyBoolean.UNKNOWN);
    public static final MyBoolean MY_TRUE = new MyBoolean(MyBoolean.TRUE);
    public static final MyBoolean MY_FALSE = new MyBoolean(MyBoolean.FALSE);

    /**
     * <p>
     * Checks whether all non-static, non-transient fields of the given type are serializable.
     * </p>
     * 
     * @param typeBinding The type to check
     * @param workingSet Types under investigation, used to stop infinite recursion
     * @param isFirstLevel Whether this is the outermost call
     * @param grandSuspiciousList List for all suspicious findings
     * @param node Node holding the result records
     * @return MY_TRUE if serializable, MY_FALSE if not, MY_UNKNOWN if it cannot be decided yet,
     *         null if the node has no REAL_SERIALIZABLE record
     */
    public static MyBoolean areFieldsAllSerializable(IXTypeBinding typeBinding,
                                                     Map<IXTypeBinding, Set<IXTypeBinding>> workingSet,
                                                     boolean isFirstLevel,
                                                     List<TypeBindingFieldListStruct> grandSuspiciousList,
                                                     Node node,
                                                     List<String> skipClasses,
                                                     boolean ignoreNoSource,
                                                     boolean checkForNonSerializableSuperclasses,
                                                     boolean flagEvenIfNoField,
                                                     boolean checkMapsAndCollections) {
        // The depth starts at 0 with a limit of 10, so levels 0 through 10 are examined and level
        // 11 returns MY_UNKNOWN.
        return areFieldsAllSerializable(typeBinding, workingSet, isFirstLevel, grandSuspiciousList, node, skipClasses, ignoreNoSource, checkForNonSerializableSuperclasses, flagEvenIfNoField, checkMapsAndCollections,
                                        0, 10);
    }

    /**
     * <p>
     * Recursive implementation of the public method, limited to <code>maxNumberOfRecursiveCalls</code> levels.
     * </p>
     *
     * @param couter Current recursion depth
     * @param maxNumberOfRecursiveCalls Maximum recursion depth
     * @return MY_TRUE, MY_FALSE or MY_UNKNOWN; null if the node has no REAL_SERIALIZABLE record
     */
    private static MyBoolean areFieldsAllSerializable(IXTypeBinding typeBinding,
                                                      Map<IXTypeBinding, Set<IXTypeBinding>> workingSet,
                                                      boolean isFirstLevel,
                                                      List<TypeBindingFieldListStruct> grandSuspiciousList,
                                                      Node node,
                                                      List<String> skipClasses,
                                                      boolean ignoreNoSource,
                                                      boolean checkForNonSerializableSuperclasses,
                                                      boolean flagEvenIfNoField,
                                                      boolean checkMapsAndCollections,
                                                      int couter,
                                                      int maxNumberOfRecursiveCalls) {
        // 避免递归调用线程溢出，如果方法递归调用达到限定次数 (默认为 10)，直接返回未知
        if (couter > maxNumberOfRecursiveCalls) {
            StaticLogger.debug("Recursive call limit has been reached.");
            // The depth-limit result is not cached, so a later call may reach this type at a
            // shallower depth and decide it.
            return MY_UNKNOWN;
        }

        // 如果是需要被跳过检查的类，则直接返回真
        if (skipClasses.contains(typeBinding.getQualifiedName())) {
            // The early returns for skipped, Object and sourceless types are neither cached nor
            // registered in workingSet, so such types never take part in cycle detection.
            return MY_TRUE;
        }

        // java.lang.Object 作为顶层父类，直接判定为真
        if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(typeBinding.getQualifiedName())) {
            return MY_TRUE;
        }

        // 检查配置中是否有忽略 "无源码类"，如果属于 "无源码类" 则直接跳过(将"真假"结果判定为真)
        if (ignoreNoSource && !typeBinding.isFromSource()) {
            return MY_TRUE;
        }

        /*
         * 检查 node 中的 REAL_SERIALIZABLE 属性是否为空，为空则直接返回 null，
         * 如果不为空则检测其中是否已记录当前类型(REAL_SERIALIZABLE 记录已判定的 TypeBinding，及其是否可以实现序列化的布尔值)，
         * 如果找到，则直接返回该值，否则继续向下检查
         */
        if (node.getAttribute(REAL_SERIALIZABLE) == null) {
            // Only REAL_SERIALIZABLE is checked for null. The other attributes are cast and used
            // without a check, so the node must carry all of them. Nested calls share this node
            // and never reach this return.
            return null;
        }
        // Results are memoized per node, so each type is decided at most once while the node is
        // reused.
        if (((Map)node.getAttribute(REAL_SERIALIZABLE)).containsKey(typeBinding)) {
            return (MyBoolean)((Map)node.getAttribute(REAL_SERIALIZABLE)).get(typeBinding);
        }

        //记录被判定为假的字段，将当前类不可序列化记录到 REAL_SERIALIZABLE 中
        boolean hasUnknownFieldType = false;
        boolean hasCollectionError = false;
        List<IXVariableBinding> nonSerializableFields = new ArrayList<>();
        List<IXVariableBinding> suspiciousList = new ArrayList<IXVariableBinding>();
        // Registering the type before its fields are scanned is what turns a cycle into an
        // "unknown" instead of endless recursion. For class A { B b; } and class B { A a; },
        // checking A registers A and recurses into B. B's field of type A is then found in
        // workingSet, so B gets workingSet[B] = {A} and its field goes to the suspicious list.
        workingSet.put(typeBinding, new HashSet<>());
        // 尝试获取到当前类的所有字段
        Set<IXVariableBinding> currentFieldSet = getAllFields(typeBinding);
        Iterator<IXVariableBinding> iter = currentFieldSet.iterator();
        boolean hasNonTransientNonStaticFields = false;
        boolean currentClassImplementsSerializable = isImplementsSerializable(typeBinding, true);
        // 获取节点的 ERROR_COLLECTION_FIELDS
        List<IXVariableDeclaration> collectionErrorNodes = (List<IXVariableDeclaration>)node.getAttribute(ERROR_COLLECTION_FIELDS);
        // 遍历判断当前类字段的序列化情况
        while (iter.hasNext()) {
            IXVariableBinding variableBinding = iter.next();
            // 若当前字段为空，则跳过
            if (JtestRule.isNullBinding(variableBinding))
                continue;
            // 获取当前字段真实类型
            IXTypeBinding fieldClass = variableBinding.getType();
            // 若获取到的类型为空，或者该字段为 static 或是当前字段设置为 transient，则跳过
            if (JtestRule.isNullBinding(fieldClass) || XModifierUtil.isStatic(variableBinding.getModifiers()) || isTransient(variableBinding))
                continue;
            // 检查声明的类是否可以实现序列化，若不可以实现则将该类存储到 node 的 NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS 字段中
            if (!isImplementsSerializable(variableBinding.getDeclaringClass(), true)) {
                ((Set<IXTypeBinding>)node.getAttribute(NON_SERIALIZABLE_SUPERCLASSES_HAVE_FIELDS)).add(variableBinding.getDeclaringClass());
            }

            // 根据当前类是否可以实现序列化来判断 hasNonTransientNonStaticFields
            if (!currentClassImplementsSerializable) {
                hasNonTransientNonStaticFields = true;
            }

            // 如果 checkMapsAndCollections 为 真，则检查当前字段是否包含非可序列化的元素
            // 如果包含，则获取保存该字段的变量的节点，并且存储到 ERROR_COLLECTION_FIELDS 中
            if (checkMapsAndCollections) {
                IXVariableDeclaration mapOrCollection = getMapOrCollectionWithNonSerializableElements(variableBinding, fieldClass);
                if (mapOrCollection != null) {
                    collectionErrorNodes.add(mapOrCollection);
                    hasCollectionError = true;
                }
            }

            // 如果当前字段类型为数组，则取出当前数组内元素的真实实现类型
            if (fieldClass.isArray()) {
                fieldClass = fieldClass.getElementType();
            }

            // 如果是接口，则跳过
            if (fieldClass.isInterface()) {
                continue;
            } else if (fieldClass.isPrimitive()) { // 如果是基本数据类型，比如 int、float、boolean 等
                // 如果 当前声明类 为空，则跳过
                // 如果 当前声明类 是可以被序列化的类型，则跳过
                // 如果 检查父类不可序列化(即子类是否继承自可序列化父类) 标志为 true 或者 当前字段是定义于当前检查的类中(即不是从父类中继承来的情况)
                if (variableBinding.getDeclaringClass() == null) {
                    continue;
                }
                if (isImplementsSerializable(variableBinding.getDeclaringClass(), true)) {
                    continue;
                }
                // A primitive field counts only when its declaring class is not serializable.
                // Unless checkForNonSerializableSuperclasses is set, it must also be declared in
                // typeBinding itself.
                if (checkForNonSerializableSuperclasses || variableBinding.getDeclaringClass().equals(typeBinding)) {
                    //将当前字段添加到 非可序列化列表
                    nonSerializableFields.add(variableBinding);
                }
            } else { // 如果是非基本数据类型
                //如果当前 workingSet 中含有当前字段类型
                if (workingSet.containsKey(fieldClass)) {
                    //更新【含有未知字段类型】的字段（HasUnknownFieldType 为 true）
                    hasUnknownFieldType = true;
                    new MyBoolean(MyBoolean.UNKNOWN);
                    //更新当前 TypeBinding(typeBinding) 的集合，在当前集合添加字段的真实类型(FieldClass)
                    Set<IXTypeBinding> newSet = workingSet.get(typeBinding);
                    newSet.add(fieldClass);
                    // 将当前字段加入到 嫌疑字段列表中
                    suspiciousList.add(variableBinding);
                    continue;
                }
                // 递归调用当前方法，判断当前字段是否可以实现序列化
                MyBoolean fieldSerializable = areFieldsAllSerializable(fieldClass, workingSet, false, grandSuspiciousList, node, skipClasses, ignoreNoSource, checkForNonSerializableSuperclasses, flagEvenIfNoField, checkMapsAndCollections, couter + 1, maxNumberOfRecursiveCalls);
                // 根据递归结果将字段添加到 workingSet 嫌疑类型，或者 嫌疑字段列表，或者""非可序列化字段列表
                if (fieldSerializable.isUnknown()) {
                    Set<IXTypeBinding> currentClassUnknownFieldTypes = workingSet.get(typeBinding);
                    currentClassUnknownFieldTypes.add(fieldClass);
                    hasUnknownFieldType = true;
                    // 将当前字段加入到 嫌疑字段列表中
                    suspiciousList.add(variableBinding);
                } else if (fieldSerializable.isFalse()) {
                    // 只有确定为不可序列化才将其添加到 非可序列化列表
                    nonSerializableFields.add(variableBinding);
                    ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).put(typeBinding, MY_FALSE);
                }
            }
        }
        // 如果当前嫌疑列表不为空，则将当前类型和当前嫌疑列表存储到 `grandSuspiciousList` 中
        if (suspiciousList.size() > 0) {
            grandSuspiciousList.add(new TypeBindingFieldListStruct(typeBinding, suspiciousList));
        }
        // 如果当前非可序列化字段列表不为空
        if (!nonSerializableFields.isEmpty()) {
            // 同步更新当前遍历到的 类 为 不可序列化类，并将当前类型及其为 不可序列化 标志存储到 REAL_SERIALIZABLE 中
            Set<IXTypeBinding> poisionSet = new HashSet<>();
            poisionSet.add(typeBinding);
            // wipeList records every type here as MY_FALSE and removes it from workingSet. It then
            // does the same, transitively, for every still-open type whose dependency set contains
            // it, so types waiting on this one inherit its failure.
            wipeList(workingSet, poisionSet, node);
        }

        // 当前层级为第一层时
        if (isFirstLevel) {
            // 迭代处理嫌疑类型当前可序列化状态
            Iterator<TypeBindingFieldListStruct> iter2 = grandSuspiciousList.iterator();
            while (iter2.hasNext()) {
                TypeBindingFieldListStruct current = iter2.next();
                // 获取当前嫌疑类型已记录的不可序列化字段
                List<IXVariableBinding> oldNonSerializableFields = ((Map<IXTypeBinding, List<IXVariableBinding>>)node.getAttribute(ERROR_CLASS_FIELD)).get(current._typeBinding);
                Iterator<IXVariableBinding> fieldListIter = current._fieldList.iterator();
                // 遍历当前嫌疑类型的所有字段
                while (fieldListIter.hasNext()) {
                    IXVariableBinding suspiciousField = fieldListIter.next();
                    // 若当前字段 TypeBinding 为空，则跳过
                    if (JtestRule.isNullBinding(suspiciousField))
                        continue;
                    // 从 REAL_SERIALIZABLE 中检查当前嫌疑字段的类型是否当前已被记录到了对应的布尔 Map 中
                    IXTypeBinding suspiciousType = suspiciousField.getType();
                    if (suspiciousType.isArray()) {
                        suspiciousType = suspiciousType.getElementType();
                    }
                    MyBoolean isTypeSerializable = ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).get(suspiciousType);
                    if (isTypeSerializable != null && isTypeSerializable.isFalse()) { //如果当前字段类型不可序列化
                        /*
                         * 如果 oldNonSerializableFields 为空，则在 oldNonSerializableFields 中创建当前嫌疑类型对应的不可序列化字段列表
                         * 然后在 oldNonSerializableFields 中添加当前嫌疑字段对应的 TypeBinding(suspiciousField)
                         */
                        if (oldNonSerializableFields == null) {
                            oldNonSerializableFields = new ArrayList<IXVariableBinding>();
                            ((Map<IXTypeBinding, List<IXVariableBinding>>)node.getAttribute(ERROR_CLASS_FIELD)).put(current._typeBinding, oldNonSerializableFields);
                        }
                        oldNonSerializableFields.add(suspiciousField);
                    } else {
                        // 将当前嫌疑类型设置为被判定为可序列化（已判定为不可序列化的除外）
                        MyBoolean recorded = ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).get(current._typeBinding);
                        if (recorded == null || !recorded.isFalse()) {
                            ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).put(current._typeBinding, MY_TRUE);
                        }
                    }
                }
            }
        }

        // 如果当前非可序列化列表不为空
        if (!nonSerializableFields.isEmpty()) {
            // 获取 node 中的 ERROR_CLASS_FIELD 值，并且尝试获取当前类型对应的不可序列化字段列表
            List<IXVariableBinding> oldNonSerializableFields = ((Map<IXTypeBinding, List<IXVariableBinding>>)node.getAttribute(ERROR_CLASS_FIELD)).get(typeBinding);
            // 如果存在对应字段
            if (oldNonSerializableFields != null) {
                // 则将当前字段添加到类型对应的字段列表中
                oldNonSerializableFields.addAll(nonSerializableFields);
            } else { // 若未获取到对应字段
                // 则将当前类型和当前不可序列化字段列表存储到该值中
                ((Map<IXTypeBinding, List<IXVariableBinding>>)node.getAttribute(ERROR_CLASS_FIELD)).put(typeBinding, nonSerializableFields);
            }
            // 代表该类型最终被判定为不可序列化类型(会被认为是无法被序列化)
            return MY_FALSE;
        }

        // 如果存在包含不可序列化元素的集合字段，则返回假
        if (hasCollectionError) {
            return MY_FALSE;
        }

        // 如果当前存在嫌疑类型
        if (hasUnknownFieldType) {
            // 当前类没有实现序列化，并且（将类型设置为不可序列化 或者 还存在非静态非 transient 字段）
            if (!currentClassImplementsSerializable && (flagEvenIfNoField || hasNonTransientNonStaticFields)) {
                ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).put(typeBinding, MY_FALSE);
                return MY_FALSE;
            }
            return isFirstLevel ? MY_TRUE : MY_UNKNOWN;
        }

        //当前类型没有嫌疑字段，将当前类型从 workingSet 中移除
        workingSet.remove(typeBinding);
        if (!currentClassImplementsSerializable) {
            // A non-serializable class without instance state passes unless flagEvenIfNoField is
            // set. That pass is not cached.
            if (!flagEvenIfNoField && !hasNonTransientNonStaticFields) {
                return MY_TRUE;
            }
            ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).put(typeBinding, MY_FALSE);
            return MY_FALSE;
        } else {
            ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).put(typeBinding, MY_TRUE);
        }
        return MY_TRUE;
    }

    /**
     * Null bindings count as all serializable. Otherwise the walk stops at java.lang.Object, which
     * is never listed.
     */
    public static boolean areSuperclassesAllSerializable(IXTypeBinding currentTypeBinding,
                                                         Node node) {
        if (!JtestRule.isNullBinding(currentTypeBinding)) {
            Map<IXTypeBinding, List<IXTypeBinding>> nonSerializableSuperclassesMap = (Map<IXTypeBinding, List<IXTypeBinding>>)node.getAttribute(NON_SERIALIZABLE_SUPERCLASSES);
            List<IXTypeBinding> nonSerializableSuperclasses = nonSerializableSuperclassesMap.get(currentTypeBinding);
            if (nonSerializableSuperclasses != null) {
                return nonSerializableSuperclasses.isEmpty();
            }
            nonSerializableSuperclasses = new ArrayList<IXTypeBinding>();
            IXTypeBinding superClassBinding = currentTypeBinding.getSuperclass();
            while (superClassBinding != null && !IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(superClassBinding.getQualifiedName())) {
                if (!isImplementsSerializable(superClassBinding, true)) {
                    nonSerializableSuperclasses.add(superClassBinding);
                }
                superClassBinding = superClassBinding.getSuperclass();
            }
            // The list is cached even when empty, so an empty list means "checked, none found" and
            // null means "not checked yet".
            nonSerializableSuperclassesMap.put(currentTypeBinding, nonSerializableSuperclasses);
            return nonSerializableSuperclasses.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * <p>Returns the set of all fields of the type binding <code>typeBinding</code> and its parent type binding</p>
     *
     * @param typeBinding The given class binding to obtain the set of all field object
     * @return All field object in the given class
     */
    public static Set<IXVariableBinding> getAllFields(@Nonnull IXTypeBinding typeBinding) {
        // Null or null-binding input throws, but the recursion below only descends into non-null
        // superclasses.
        if (XASTNodeUtil.isNullBinding(typeBinding)) {
            throw new IllegalArgumentException("Argument is null (or null binding)");
        }
        Set<IXVariableBinding> variableSet = new HashSet<IXVariableBinding>();

        IXVariableBinding[] thisLevelList = typeBinding.getDeclaredFields();
        for (int i = 0; i < thisLevelList.length; i++) {
            variableSet.add(thisLevelList[i]);
        }
        if (!JtestRule.isNullBinding(typeBinding.getSuperclass())) {
            variableSet.addAll(getAllFields(typeBinding.getSuperclass()));
        }
        return variableSet;
    }

    /**
     * <p>
     * Checks whether a class type has fields to be serialized
     * </p>
     *
     * @param typeBinding
     * @return whether there exists at least field to be serialized
     */
    public static boolean hasFieldsToBeSerialized(IXTypeBinding typeBinding) {
        Iterator<IXVariableBinding> allFieldsIter = getAllFields(typeBinding).iterator();
        while (allFieldsIter.hasNext()) {
            IXVariableBinding field = allFieldsIter.next();
            // Unlike areFieldsAllSerializable, primitive fields count here, and a field's type is
            // not checked for a null binding.
            if (JtestRule.isNullBinding(field) || XModifierUtil.isStatic(field.getModifiers())
                || isTransient(field)) {
                continue;
            }
            IXTypeBinding fieldClass = field.getType();
            if (fieldClass.isArray()) {
                fieldClass = fieldClass.getElementType();
            }
            if (fieldClass.isInterface())
                continue;
            return true;
        }
        return false;
    }

    /**
     * Test whether class implements Serializable or Externalizable, directly or through its hierarchy.
     */
    public static boolean isImplementsSerializable(IXTypeBinding tbind,
                                                   boolean searchAll) {
        if (JtestRule.isNullBinding(tbind)) {
            return false;
        } else if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(tbind.getQualifiedName())) {
            return true;
        }
        Set<IXTypeBinding> interfaceSet = getFlagInterfaces(tbind, searchAll);
        Iterator<IXTypeBinding> iter = interfaceSet.iterator();
        while (iter.hasNext()) {
            String currentName = iter.next().getQualifiedName();
            if ("java.io.Serializable".equals(currentName) || EXTERNALIZABLE.equals(currentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is class type java.io.ObjectStreamField or not
     */
    public static boolean isObjectStreamField(IXTypeBinding ixtb) {
        return JAVA_IO_OBJECTSTREAMFIELD.equals(ixtb.getQualifiedName2());
    }

    /**
     * Judge whether method is readObject(ObjectInputStream obj)
     */
    public static boolean isReadObject(IXMethodBinding mbind) {
        if (!"readObject".equals(mbind.getName()))
            return false;

        IXTypeBinding[] params = mbind.getParameterTypes();
        if (params.length != 1)
            return false;
        IXTypeBinding tbind = params[0];
        if (!OBJECT_INPUT_STREAM.equals(tbind.getQualifiedName()))
            return false;
        return true;
    }

    /**
     * <p>
     * Short description: Judge whether field has name "serialPersistentFields"
     * </p>
     * <p>
     * Parameter: the field which we want to judge
     * </p>
     * <p>
     * Return value:<br>
     * 1. true: serialPersistentFields<br>
     * 2. false: not serialPersistentFields
     * </p>
     */
    public static boolean isSerialPersistentFields(IXVariableBinding ixvb)
                                                                          throws NullBindingException {
        // NullBindingException is thrown only when the name matches and the type cannot be
        // resolved.
        if (SERIAL_PERSISTENT_FIELDS.equals(ixvb.getName())) {
            IXTypeBinding ixtb = ixvb.getType();
            if (ixtb == null) {
                throw new NullBindingException();
            }
            // Only a one-dimensional array of ObjectStreamField qualifies.
            if (ixtb.isArray() && ixtb.getDimensions() == 1) {
                ixtb = ixtb.getElementType();
                String qn = ixtb.getQualifiedName2();
                if (JAVA_IO_OBJECTSTREAMFIELD.equals(qn))
                    return true;
            }
        }
        return false;
    }

    /**
     * <p>Returns whether the given field is a transient field.</p>
     *
     * @param ixvb A type of field object to be determined
     * @return Whether the given field is a transient field
     */
    public static boolean isTransient(IXVariableBinding ixvb) {
        if (XModifierUtil.isTransient(ixvb.getModifiers())) {
            return true; // transient keyword
        } else {
            for (IXAnnotationBinding ixAnnotationBinding : ixvb.getAnnotations()) {
                String sName = ixAnnotationBinding.getName();
                // Only the name returned by getName() is compared, so any annotation with that
                // name counts whatever its package.
                if ("Transient".equals(sName)) { // annotation @Transient
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Judge whether method is writeObject(ObjectOutputStream obj)
     */
    public static boolean isWriteObject(IXMethodBinding mbind) {
        if (!"writeObject".equals(mbind.getName())) {
            return false;
        }
        IXTypeBinding[] params = mbind.getParameterTypes();
        if (params.length != 1) {
            return false;
        }

        IXTypeBinding tbind = params[0];
        if (!"java.io.ObjectOutputStream".equals(tbind.getQualifiedName())) {
            return false;
        }
        // Unlike isReadObject, the throws clause must also list IOException.
        IXTypeBinding[] exceptTypes = mbind.getExceptionTypes();
        if (!isMatchingExceptTypesWrite(exceptTypes)) {
            return false;
        }
        return true;
    }

    /**
     * Get the interfaces of the type hierarchy; with <code>searchAll</code> the whole hierarchy is searched.
     * A set is used so that each interface is kept only once.
     * 
     * @param typeBinding
     * @param searchAll
     */
    private static Set<IXTypeBinding> getFlagInterfaces(IXTypeBinding typeBinding,
                                                        boolean searchAll) {
        Set<IXTypeBinding> interfaceSet = new HashSet<IXTypeBinding>();
        if (!JtestRule.isNullBinding(typeBinding)) {
            List<IXTypeBinding> gradInterfaceList;
            if (!searchAll) {
                gradInterfaceList = typeBinding.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, false);
                interfaceSet.addAll(gradInterfaceList);
            } else {
                gradInterfaceList = typeBinding.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
                interfaceSet.addAll(gradInterfaceList);
            }
        }

        return interfaceSet;
    }

    /**
     * <p>Return the variable declaration corresponding to the field binding, which is Map or Collection
     * value which is non serializable</p>
     *
     * @param varBinding The field binding to be judged
     * @param typeBinding The type of the field
     * @return The variable declaration of field binding if its value is Map or Collection and values are non serializable
     */
    private static IXVariableDeclaration getMapOrCollectionWithNonSerializableElements(IXVariableBinding varBinding, IXTypeBinding typeBinding) {
        List<IXTypeBinding> hier = typeBinding.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);

        // Only Map and Collection types are inspected.
        if (!typeBinding.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION) && !typeBinding.isHierarchyContain(hier, "java.util.Map")) {
            return null;
        }

        IXVariableDeclaration varDecl = null;

        try {
            varDecl = varBinding.getVariableDeclaration();
        } catch (BigFileException | ParseException e) {
            return null;
        }
        // Put and add calls on this variable are searched only within the enclosing scope of its
        // declaration.
        IXASTNode scope = RulesUtil.getEnclosingScope(varDecl);

        List<IXMethodInvocation> methInvs = scope.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
        for (int i = 0; i < methInvs.size(); i++) {
            IXMethodInvocation methInv = methInvs.get(i);
            int argIndex = -1;

            if (RulesUtil.isMapPut(methInv, varBinding)) {
                // For Map.put only the value, argument 1, is checked; keys are not inspected.
                argIndex = 1;
            } else {
                argIndex = RulesUtil.getCollectionAddIndex(methInv, varBinding);
            }

            if (argIndex != -1) {
                List<IXExpression> args = methInv.arguments();
                IXExpression destObj = args.get(argIndex);
                IXTypeBinding valueType = destObj.resolveTypeBinding();
                // Null literals, primitives, unresolved types and serializable values pass. The
                // first other value makes the whole field an error.
                if (JtestRule.isNullBinding(valueType) || ExprEvaluateUtil.isNull(destObj)
                    || valueType.isPrimitive() || isImplementsSerializable(valueType, true))
                    continue;
                return varDecl;
            }
        }
        return null;
    }

    /**
     * Iterate through input thrown exception list to judge whether there is exception IOException
     */
    private static boolean isMatchingExceptTypesWrite(IXTypeBinding[] tbinds) {
        for (int i = 0; i < tbinds.length; i++) {
            IXTypeBinding except = tbinds[i];
            // Only the exact name java.io.IOException matches; a throws clause naming only
            // Exception or a subclass does not.
            if (IO_EXCEPTION.equals(except.getQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the poison types as non-serializable, removes them from the working set and recursively
     * does the same for the types in the working set that depend on them.
     * 
     * @param workingSet current working set, mapping each type under investigation to the field types it depends on
     * @param poisionSet types known to be non-serializable
     */
    private static void wipeList(Map<IXTypeBinding, Set<IXTypeBinding>> workingSet,
                                 Set<IXTypeBinding> poisionSet,
                                 Node node) {
        // Each round records its types as MY_FALSE and removes them from workingSet, then gathers
        // the remaining keys that depend on them. For {A:{}, B:{A}, C:{B}} with poison {A}, the
        // rounds are {A}, {B}, {C}. Recursion stops once no remaining entry depends on a poisoned
        // type.
        Iterator<IXTypeBinding> iter = poisionSet.iterator();
        Set<IXTypeBinding> nextPoisionSet = new HashSet<>();
        while (iter.hasNext()) {
            IXTypeBinding currentPoisionBinding = iter.next();
            // current type binding is invalid elements, continue
            if (JtestRule.isNullBinding(currentPoisionBinding)) {
                continue;
            }
            // current type binding is poison
            ((Map<IXTypeBinding, MyBoolean>)node.getAttribute(REAL_SERIALIZABLE)).put(currentPoisionBinding, MY_FALSE);
            workingSet.remove(currentPoisionBinding);
            Iterator<Map.Entry<IXTypeBinding, Set<IXTypeBinding>>> entryIter = workingSet.entrySet().iterator();
            while (entryIter.hasNext()) {
                Map.Entry<IXTypeBinding, Set<IXTypeBinding>> currentEntry = entryIter.next();
                if (currentEntry.getValue().contains(currentPoisionBinding)) {
                    nextPoisionSet.add(currentEntry.getKey());
                }
            }
        }
        if (nextPoisionSet.size() > 0)
            wipeList(workingSet, nextPoisionSet, node);
    }
}
