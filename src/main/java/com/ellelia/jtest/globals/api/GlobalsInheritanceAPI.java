package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.database.api.IDatabaseFacade;
import com.ellelia.jtest.database.api.entities.IGInheritance;
import com.ellelia.jtest.database.api.entities.IGMethod;
import com.ellelia.jtest.database.api.entities.IGType;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.util.TextUtil;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

/**
 * Provides API for analysis operations related to inheritance between objects.
 */
@SuppressWarnings("unused")
class GlobalsInheritanceAPI extends DatabaseAPI {
	
	private final GlobalsItemsAPI _globalsItemsAPI;

	GlobalsInheritanceAPI(IDatabaseFacade databaseFacade, GlobalsItemsAPI globalsItemsAPI) {
		super(databaseFacade);
		_globalsItemsAPI = globalsItemsAPI;
	}
	
	/**
	 * Analyze given method in the context of inheritance. Returns {@code true} if given method is an override of
	 * method from super class and {@code false} otherwise.
	 * 
	 * @param xMethodDeclaration method to analyze in context of inheritance.
	 * @return {@code true} if given method is an override of method from super class and {@code false} otherwise.
	 */
	boolean isOverriding(final IXMethodDeclaration xMethodDeclaration) {
		// The method is unwrapped through the session manager, and the try block closes it when it
		// ends. The whole inheritance walk therefore has to finish inside this block.
		try (SessionManager<IGMethod> sessionManager = new SessionManager<>();) {
			return _globalsItemsAPI.getGMethod(xMethodDeclaration).map(sessionManager::execute)
					.map(this::isOverridingSingleLevel).orElseGet(() -> {
						// A method with no binding, no id or no database row gets here. It is
						// logged and reported as not overriding. The log names it by its erased
						// binding name, or by its declared name if the binding is null.
						Logger.getLogger()
								.error(MessageFormat.format(
										"GMethod for sMethodId={0} was not found, but should always be found", Optional
												.ofNullable(xMethodDeclaration.resolveBinding())
												.map(IXMethodBinding::getFullyQNErasure)
												.orElseGet(() -> xMethodDeclaration.getName().getFullyQualifiedName())));
						return false;
					});
		} catch (Exception e) {
			// Any failure, including one while closing the session manager, is logged and reported
			// as false, not thrown.
			Logger.getLogger().error(e);
			return false;
		}
	}
	
	/**
	 * Analyze given method in the context of inheritance. Returns {@code true} if given method is overridden by
	 * method from subclass and {@code false} otherwise.
	 * 
	 * @param xMethodDeclaration method to analyze in context of inheritance.
	 * @return {@code true} if given method is overridden by method from subclass and {@code false} otherwise.
	 */
	boolean isOverridden(IXMethodDeclaration xMethodDeclaration) {
		try (SessionManager<IGMethod> sessionManager = new SessionManager<>();) {
			return _globalsItemsAPI.getGMethod(xMethodDeclaration).map(sessionManager::execute)
					.map(this::isOverriddenSingleLevel).orElseGet(() -> {
						Logger.getLogger().error(MessageFormat.format(
								"GMethod for sMethodId={0} was not found, but should always be found",
								Optional.ofNullable(xMethodDeclaration.resolveBinding())
										.map(IXMethodBinding::getFullyQNErasure)
										.orElseGet(() -> xMethodDeclaration.getName().getFullyQualifiedName())));
						return false;
					});
		} catch (Exception e) {
			Logger.getLogger().error(e);
			return false;
		}
	}

	private boolean isOverridingSingleLevel(IGMethod gMethod) {
		return isOverridingSingleLevel(gMethod.getType(), gMethod.getName(), 
				gMethod.getParameters(), gMethod.isConstructor());
	}
	
	/**
	 * Walks the parents depth-first and returns at the first match. A match at a parent's own
	 * parents also counts, so any ancestor level is searched.
	 */
	private boolean isOverridingSingleLevel(IGType gType, String sMethodName, String sMethodParameters,
			boolean bIsConstructor) {
		Set<IGInheritance> inheritanceTypes = gType.getParents();
		for(IGInheritance inheritance : inheritanceTypes) {
			IGType parentType = inheritance.getParent();
			Set<IGMethod> gMethodsFromParent = parentType.getMethods();
			
			// Constructors match on parameters alone, because a constructor's name differs from
			// its parent's.
			if (bIsConstructor) {
				for (IGMethod gMethod : gMethodsFromParent) {
                    if (gMethod.isConstructor() && sMethodParameters.equals(gMethod.getParameters())) {
                        return true;
                    }
                }
				// This skips the recursive call, so constructors are only compared against direct
				// parents.
				continue;
			}
			
			for (IGMethod gMethod : gMethodsFromParent) {
				// compare information
				if (sMethodName.equals(gMethod.getName()) == false) {
					continue;
				}
				// generic handling
				if (gMethod.isGenericMethod() && compareParameters(sMethodParameters, gMethod.getParameters())) {
					return true;
				}
				// without generic handling
				if(sMethodParameters.equals(gMethod.getParameters())) {
					return true;
				}
			}
			
			if(isOverridingSingleLevel(parentType, sMethodName, sMethodParameters, bIsConstructor)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isOverriddenSingleLevel(IGMethod gMethod) {
		return isOverriddenSingleLevel(gMethod.getType(), gMethod.getName(), 
				gMethod.getParameters(), gMethod.isConstructor());
	}
	
	/**
	 * Mirrors isOverridingSingleLevel, but walks down through the children. It returns at the
	 * first matching descendant, and constructors only reach direct children.
	 */
	private boolean isOverriddenSingleLevel(IGType gType, String sMethodName, String sMethodParameters,
			boolean bIsConstructor) {
		Set<IGInheritance> inheritanceTypes = gType.getChildren();
		for (IGInheritance inheritance : inheritanceTypes) {
			IGType childType = inheritance.getChild();
			Set<IGMethod> gMethodsFromChild = childType.getMethods();
			
			if (bIsConstructor) {
				for (IGMethod gMethod : gMethodsFromChild) {
                    if (gMethod.isConstructor() && sMethodParameters.equals(gMethod.getParameters())) {
                        return true;
                    }
                }
				continue;
			}
			
			for (IGMethod gMethod : gMethodsFromChild) {
				if (sMethodName.equals(gMethod.getName()) == false) {
					continue;
				}
				// generic handling
				if (gMethod.isGenericMethod() && compareParameters(sMethodParameters, gMethod.getParameters())) {
					return true;
				}
				// without generic handling
				if(sMethodParameters.equals(gMethod.getParameters())) {
					return true;
				}
			}
			
			if (isOverriddenSingleLevel(childType, sMethodName, sMethodParameters, bIsConstructor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares only how many parameters two lists hold, not their types. The count is commas plus
	 * one, so "(int,String)" gives 2. Text of two characters or fewer, such as "()", counts as 0.
	 */
	private boolean compareParameters(String sLeftMethodParameters, String sRightMethodParameters) {
		final int leftNumberParams;
		final int rightNumberParams;
		
		// it is necessary because methods without parameters should receive 0 as result but always receiving 1
		if(sLeftMethodParameters.length() > 2) {
			leftNumberParams = TextUtil.countMatches(sLeftMethodParameters, ",")+1;
		} else {
			leftNumberParams = 0;
		}
		if (sRightMethodParameters.length() > 2) {
			rightNumberParams = TextUtil.countMatches(sRightMethodParameters, ",") + 1;
		} else {
			rightNumberParams = 0;
		}
		
		// Equal counts match whatever the parameter types are.
		if (leftNumberParams == rightNumberParams) {
			return true;
		} else {
			return false;
		}
	}
}
