/*
 * Binds a deprecatedRules XML document through JAXB into a list of Rule objects, each with id,
 * since and severity attributes plus a list of actions. The element name of each action picks a
 * BaseAction subclass, and that subclass's constructor sets the matching EActionType, because the
 * type itself is never read from XML. The two rule getters split the same stored list by whether a
 * rule holds any DEPRECATED action, so each rule appears in exactly one of them.
 */
package com.ellelia.jtest.configuration.internal.validator.models;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "deprecatedRules")
@XmlAccessorType(XmlAccessType.FIELD)
public class DeprecatedRules
{


    /**
     * Holds every rule as unmarshalled; both getters filter this one list instead of keeping
     * separate lists.
     */
    @XmlElement(name = "rule", required = true)
    private List<Rule> _deprecatedRules;


    /**
     * Keeps rules with no DEPRECATED action. For example, a rule whose only child is renamed is
     * kept, while a rule with removed and deprecated children is dropped. Builds a new list on
     * each call.
     */
    public List<Rule> getDeprecatedRules()
    {
        return _deprecatedRules.stream().filter(rule -> {
            return !rule.getActions().stream().anyMatch(action -> action.getActionType().equals(EActionType.DEPRECATED));
        }).collect(Collectors.toList());
    }

    /**
     * Complement of getDeprecatedRules: keeps rules with at least one DEPRECATED action, so the
     * rule with removed and deprecated children lands here.
     */
    public List<Rule> getDeprecatedInfoRules()
    {
        return _deprecatedRules.stream().filter(rule -> {
            return rule.getActions().stream().anyMatch(action -> action.getActionType().equals(EActionType.DEPRECATED));
        }).collect(Collectors.toList());
    }

    public void setDeprecatedRules(List<Rule> deprecatedRules)
    {
        _deprecatedRules = deprecatedRules;
    }


    @XmlRootElement(name = "rule")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Rule
    {

        @XmlAttribute(name = "id", required = true)
        private String _id;

        @XmlAttribute(name = "since")
        private String _since;

        /**
         * Primitive int, so a rule without a severity attribute reads as 0.
         */
        @XmlAttribute(name = "severity")
        private int _severity;

        /**
         * The element name alone decides which subclass is created, and that is how each action
         * gets its type.
         */
        @XmlElements({
                        @XmlElement(name = "removed", type = RemovedAction.class),
                        @XmlElement(name = "renamed", type = RenamedAction.class),
                        @XmlElement(name = "replaced", type = ReplacedAction.class),
                        @XmlElement(name = "deprecated", type = DeprecatedAction.class) })
        private List<BaseAction> _actions;


        public String getId()
        {
            return _id;
        }

        public void setId(String id)
        {
            _id = id;
        }

        public String getSince()
        {
            return _since;
        }

        public void setSince(String since)
        {
            _since = since;
        }

        public int getSeverity()
        {
            return _severity;
        }

        public void setSeverity(int severity)
        {
            _severity = severity;
        }

        public List<BaseAction> getActions()
        {
            return _actions;
        }

        public void setActions(List<BaseAction> actions)
        {
            _actions = actions;
        }


    }

    public enum EActionType
    {
        REMOVED, RENAMED, REPLACED, DEPRECATED
    }

    /**
     * Not mapped as an XML type of its own; the attributes on its annotated getters are bound on
     * each subclass instead.
     */
    @XmlTransient
    public static class BaseAction
    {

        protected String _id;
        protected String _since;
        protected int _severity;

        protected EActionType _actionType;


        @XmlAttribute(name = "id")
        public String getId()
        {
            return _id;
        }

        public void setId(String id)
        {
            _id = id;
        }

        @XmlAttribute(name = "since")
        public String getSince()
        {
            return _since;
        }

        public void setSince(String since)
        {
            _since = since;
        }

        @XmlAttribute(name = "severity")
        public int getSeverity()
        {
            return _severity;
        }

        public void setSeverity(int severity)
        {
            _severity = severity;
        }

        /**
         * Kept out of XML, so the value comes only from the subclass constructor.
         */
        @XmlTransient
        public EActionType getActionType()
        {
            return _actionType;
        }

        public void setActionType(EActionType actionType)
        {
            _actionType = actionType;
        }

    }

    @XmlRootElement
    public static class RemovedAction extends BaseAction
    {

        public RemovedAction()
        {
            _actionType = EActionType.REMOVED;
        }


    }

    @XmlRootElement
    public static class RenamedAction extends BaseAction
    {

        public RenamedAction()
        {
            _actionType = EActionType.RENAMED;
        }

        /**
         * Overridden only to make id required on renamed elements; the value is still stored in
         * the base field.
         */
        @Override
        @XmlAttribute(name = "id", required = true)
        public String getId()
        {
            return super.getId();
        }

    }

    @XmlRootElement
    public static class ReplacedAction extends BaseAction
    {

        public ReplacedAction()
        {
            _actionType = EActionType.REPLACED;
        }

        /**
         * Same as in RenamedAction: makes id required on replaced elements without changing where
         * it is stored.
         */
        @Override
        @XmlAttribute(name = "id", required = true)
        public String getId()
        {
            return super.getId();
        }


    }

    @XmlRootElement
    public static class DeprecatedAction extends BaseAction
    {

        public DeprecatedAction()
        {
            _actionType = EActionType.DEPRECATED;
        }


    }




}
