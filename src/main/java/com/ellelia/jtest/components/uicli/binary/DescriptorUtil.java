/*
 * Converts between JVM type descriptors and Java source type names. convertToDescriptor builds a
 * method descriptor from a comma-separated parameter list, and convertFromDescriptor turns a field
 * descriptor back into a dotted name.
 */
package com.ellelia.jtest.components.uicli.binary;

public class DescriptorUtil
{
	public static boolean areEquals(String desc1, String desc2)
	{
		if (desc1.equals(desc2))
		{
			return true;
		}
		else
		{
			// Descriptors that differ still count as equal when everything before the last ')'
			// matches, so return types are ignored. Each descriptor must then contain ')'.
			String d1Part = desc1.substring(0, desc1.lastIndexOf(")"));
			String d2Part = desc2.substring(0, desc2.lastIndexOf(")"));
			return d1Part.equals(d2Part);
		}
	}

	public static String convertFromDescriptor(String descriptor)
	{
		if (descriptor == null)
		{
			return "";
		}

		StringBuilder result = new StringBuilder();
		StringBuilder arraySuffix = new StringBuilder();
		int i = 0;

		while (i < descriptor.length())
		{
			char type = descriptor.charAt(i);
			if (type == 'L')
			{
				int endIndex = descriptor.indexOf(';', i);
				String fullClassName = descriptor.substring(i + 1, endIndex).replace("/", ".");
				result.append(fullClassName);
				i = endIndex + 1;
			}
			else if (type == '[')
			{
				arraySuffix.append("[]");
				i++;
			}
			else
			{
				// Characters with no mapping, such as V or parentheses, add nothing.
				result.append(getType(type));
				i++;
			}
		}

		result.append(arraySuffix);

		return result.toString();
	}

	public static String convertToDescriptor(String parameters)
	{
		if (parameters == null)
		{
			// Case when we have Test as method name without parentheses
			return "()V";
		}

		StringBuilder descriptor = new StringBuilder("(");
		// Example: "int, java.util.List" gives (ILjava/util/List;)V. Empty pieces are skipped, so
		// an empty string gives ()V.
		String[] params = parameters.split(",");
		for (String paramType : params)
		{
			if (!paramType.trim().isEmpty())
			{
				descriptor.append(toDescriptor(removeAllSpaces(paramType)));
			}
		}
		descriptor.append(")V");

		return descriptor.toString();
	}

	private static String removeAllSpaces(String s)
	{
		return s.replaceAll("\\s+", "");
	}

	private static boolean isArray(String typeName)
	{
		return typeName.endsWith("[]");
	}

	private static String getType(char type)
	{
		switch (type)
		{
			case 'Z':
				return "boolean";
			case 'B':
				return "byte";
			case 'C':
				return "char";
			case 'S':
				return "short";
			case 'I':
				return "int";
			case 'F':
				return "float";
			case 'D':
				return "double";
			case 'J':
				return "long";
			default:
				return "";
		}
	}

	private static String toDescriptor(String typeName)
	{
		if (isArray(typeName))
		{
			// Each trailing [] adds one [ in front, so int[][] becomes [[I.
			return "[" + toDescriptor(typeName.substring(0, typeName.length() - 2));
		}

		switch (typeName)
		{
			case "boolean":
				return "Z";
			case "byte":
				return "B";
			case "char":
				return "C";
			case "short":
				return "S";
			case "int":
				return "I";
			case "float":
				return "F";
			case "double":
				return "D";
			case "long":
				return "J";
			case"void":
				return "V";
			default:
				// Any other name is taken as a class and wrapped as L...; with dots turned into
				// slashes.
				return "L" + typeName.replace(".", "/") + ";";
		}
	}
}
