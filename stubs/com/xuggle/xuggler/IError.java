/*
 * Stand-in for Xuggler's com.xuggle.xuggler.IError (Xuggler is served by no registry):
 * what IMediaReader.readPacket() returns when it stops, the end of the file or a failure.
 */
package com.xuggle.xuggler;

public class IError {
}
