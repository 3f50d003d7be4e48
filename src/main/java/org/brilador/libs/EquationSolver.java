/*
 * Works by recursive descent over the text with whitespace removed. sum handles + and -, product
 * handles * and /, and factor handles numbers, unary minus and parentheses. All three advance the
 * shared pos.
 */
package org.brilador.libs;

/**
 * Evaluates an arithmetic expression: numbers, + - * /, parentheses and unary minus.
 * A malformed expression throws a NumberFormatException.
 */
public class EquationSolver
{
	private final String text;
	private int pos = 0;

	private EquationSolver(String equation)
	{
		text = equation.replaceAll("\\s", "");
	}

	public static float solve(String equation)
	{
		EquationSolver solver = new EquationSolver(equation);
		double res = solver.sum();
		// Text left after the top-level sum, such as a stray ')' in "2)", is rejected here.
		if (solver.pos != solver.text.length())
			throw new NumberFormatException("Unexpected character at " + solver.pos + " in " + equation);
		return (float) res;
	}

	private double sum()
	{
		double res = product();
		// Works left to right, so 8-3-2 gives 3.
		while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
			res = text.charAt(pos++) == '+' ? res + product() : res - product();
		return res;
	}

	private double product()
	{
		double res = factor();
		// Also left to right: 8/4/2 gives 1.
		while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/'))
			res = text.charAt(pos++) == '*' ? res * factor() : res / factor();
		return res;
	}

	private double factor()
	{
		// Unary minus binds tighter than * and /, so -2*3 reads as (-2)*3.
		if (pos < text.length() && text.charAt(pos) == '-')
		{
			pos++;
			return -factor();
		}
		if (pos < text.length() && text.charAt(pos) == '(')
		{
			pos++;
			double res = sum();
			if (pos >= text.length() || text.charAt(pos++) != ')')
				throw new NumberFormatException("Missing ) in " + text);
			return res;
		}
		int start = pos;
		// With no digit or dot at pos, as after the '*' in "2*", parseDouble fails with a
		// NumberFormatException.
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
			pos++;
		return Double.parseDouble(text.substring(start, pos));
	}
}
