package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.Optional;

/**
 * Java access levels, ordered by visibility: value rises from PRIVATE to PUBLIC (the same ranks as
 * GlobalsAccessModifiers).
 */
public enum AccessModifier {

	PRIVATE(GlobalsAccessModifiers.PRIVATE_ACCESS),
	PACKAGE_PRIVATE(GlobalsAccessModifiers.PACKAGE_ACCESS),
	PROTECTED(GlobalsAccessModifiers.PROTECTED_ACCESS),
	PUBLIC(GlobalsAccessModifiers.PUBLIC_ACCESS);

	public final int value;

	/** Keyword text the rules put into their messages. */
	public final String accessStringValue;

	AccessModifier(int iValue) {
		value = iValue;
		accessStringValue = GlobalsAccessModifiers.getAccessString(iValue);
	}

	/**
	 * The access level that the given modifier flags declare (no access flag means package-private).
	 * Empty when the flags are negative (modifiers not known).
	 */
	public static Optional<AccessModifier> create(int iModifiers) {
		if (iModifiers < 0) {
			return Optional.empty();
		}
		if (XModifierUtil.isPublic(iModifiers)) {
			return Optional.of(PUBLIC);
		}
		if (XModifierUtil.isProtected(iModifiers)) {
			return Optional.of(PROTECTED);
		}
		if (XModifierUtil.isPrivate(iModifiers)) {
			return Optional.of(PRIVATE);
		}
		return Optional.of(PACKAGE_PRIVATE);
	}

	/**
	 * True when this level is no more visible than the given one, so nothing needs narrowing.
	 */
	public boolean isLessAccessible(AccessModifier other) {
		return value <= other.value;
	}

	public boolean isPublic() {
		return this == PUBLIC;
	}

	public boolean isProtected() {
		return this == PROTECTED;
	}

	public boolean isPackagePrivate() {
		return this == PACKAGE_PRIVATE;
	}

	public boolean isPrivate() {
		return this == PRIVATE;
	}
}
