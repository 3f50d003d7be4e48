/*
 * Checks that EGL_Math.solve evaluates arithmetic strings with parentheses, unary minus and
 * decimals, and that it throws NumberFormatException for an unclosed parenthesis, a trailing
 * operator, a stray closing parenthesis or a name.
 */
package org.brilador.libs;

import static org.junit.Assert.*;

import org.junit.Test;

public class EGL_MathSolveTest
{
	@Test
	public void solvesThroughTheEquationSolver()
	{
		assertEquals(13f, EGL_Math.solve("2*(3+4)-1"), 0f);
		// Division and multiplication go left to right: -4 / 2 * 2 is -2 * 2, which is -4. Going
		// right to left would give -1.
		assertEquals(-4f, EGL_Math.solve("-(6 - 2) / 2 * 2"), 0f);
		assertEquals(2.5f, EGL_Math.solve("2.5"), 0f);
	}

	@Test
	public void malformedExpressionsThrow()
	{
		for (String bad : new String[] {"2*(3+4", "2+", "3)", "a"})
			try {
				EGL_Math.solve(bad);
				fail(bad);
			} catch (NumberFormatException e) {
			}
	}
}
