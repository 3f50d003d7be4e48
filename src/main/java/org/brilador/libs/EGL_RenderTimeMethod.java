package org.brilador.libs;

/**
 * Abstract callback: subclasses put their work in the no-argument invoke.
 */
public abstract class EGL_RenderTimeMethod
{
  public abstract void invoke();
}
