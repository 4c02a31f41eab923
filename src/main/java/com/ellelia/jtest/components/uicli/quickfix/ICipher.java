package com.ellelia.jtest.components.uicli.quickfix;

import java.io.IOException;

/**
 * Implementations report failures as IOException.
 */
public interface ICipher
{
	/**
	 * Encrypts specified string
	 *
	 * @param str string to encrypt
	 * @return encrypted string
	 */
	String encrypt(String str) throws IOException;

	/**
	 * Decrypts specified string
	 *
	 * @param encrypted string to decrypt
	 * @return decrypted string
	 */
	String decrypt(String encrypted) throws IOException;
}
