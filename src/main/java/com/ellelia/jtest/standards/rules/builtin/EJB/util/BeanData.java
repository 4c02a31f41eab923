package com.ellelia.jtest.standards.rules.builtin.EJB.util;

/**
 * The per entry information from ejb-jar.xml.
 * <p/>
 * 
 */
public class BeanData {
	/**
	 * UNKNOWN marks a session element whose session-type is missing, repeated, or neither
	 * "Stateless" nor "Stateful".
	 */
	static final int UNKNOWN = -1;
	static final int STATELESS = 0;
	static final int STATEFUL = 1;
	static final int MESSAGEDRIVEN = 2;
	static final int ENTITY = 3;

	private final int _beanType;
	private final String _beanClass;
	private final String _beanName;
	private String _removeMethod;
	private String _timeoutMethod;
	private String _messagingType;

	/**
	 * Remove, timeout and messaging values start null and are set later only when the descriptor
	 * supplies exactly one such element.
	 */
	BeanData(int beanType, String beanClass, String beanName) {
		_beanType = beanType;
		_beanClass = beanClass;
		_beanName = beanName;
		_removeMethod = null;
		_timeoutMethod = null;
		_messagingType = null;
	}

	boolean isUnknownType() {
		return _beanType == UNKNOWN;
	}

	/**
	 * Return true if this bean is a stateful session bean or a stateless session
	 * bean.
	 */
	public boolean isSession() {
		// A session bean of UNKNOWN type is not counted here, so BeanDataUtil.isEJB does not
		// accept it through the descriptor.
		return (_beanType == STATELESS || _beanType == STATEFUL);
	}

	/**
	 * Return true if this bean is a stateless session bean.
	 */
	public boolean isStateless() {
		return _beanType == STATELESS;
	}

	/**
	 * Return true if this bean is a stateful session bean.
	 */
	public boolean isStateful() {
		return _beanType == STATEFUL;
	}

	/**
	 * Return true if this bean is a message-driven bean.
	 */
	public boolean isMessageDriven() {
		return _beanType == MESSAGEDRIVEN;
	}

	/**
	 * Return true if this bean is an entity bean.
	 */
	public boolean isEntity() {
		return _beanType == ENTITY;
	}

	void setRemoveMethod(String removeMethod) {
		_removeMethod = removeMethod;
	}

	void setTimeoutMethod(String timeoutMethod) {
		_timeoutMethod = timeoutMethod;
	}
	
	void setMessagingType(String messagingType) {
		_messagingType = messagingType;
	}

	String getBeanClass() {
		return _beanClass;
	}

	/**
	 * Return the EJB bean name from the &lt;ejb-name&gt; tag.
	 */
	public String getBeanName() {
		return _beanName;
	}

	/**
	 * Return the simple method name of the &lt;remove-method&gt; of this
	 * session bean, or null if none exists.
	 */
	public String getRemoveMethod() {
		return _removeMethod;
	}

	/**
	 * Return the &lt;timeout-method&gt; name if this session bean or message-driven bean has
	 * one, or null if not.
	 */
	public String getTimeoutMethod() {
		return _timeoutMethod;
	}
	
	/**
	 * Null unless a message-driven bean has exactly one messaging-type element.
	 */
	public String getMessagingType () {
		return _messagingType;
	}

}
