/*
 * Abstract callback whose subclasses decide what to do with each text message passed to notify.
 */
package org.brilador.net.upnp;

public abstract class Notifier {

	abstract public void notify(String details);
}
