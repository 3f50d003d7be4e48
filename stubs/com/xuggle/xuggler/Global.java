/*
 * Stand-in for Xuggler's com.xuggle.xuggler.Global (Xuggler is served by no registry):
 * only the constant SourceVideoCapture reads.
 */
package com.xuggle.xuggler;

public final class Global {

	/** The time stamp value meaning "no time stamp", as in Xuggler. */
	public static final long NO_PTS = Long.MIN_VALUE;

	private Global() {}
}
