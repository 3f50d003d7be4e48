package org.brilador.widgets;

import javax.swing.JProgressBar;

/**
 * The progress bar of the splash screens.
 */
public class TProgressBar extends JProgressBar
{
	private static final long serialVersionUID = 1L;

	public TProgressBar(int min, int max)
	{
		super(min, max);
	}
}
