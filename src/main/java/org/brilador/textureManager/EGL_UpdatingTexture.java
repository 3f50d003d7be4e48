package org.brilador.textureManager;

/**
 *  Interface marquant une texture pouvant être modifiée en cours de jeu.
 *
 */
public interface EGL_UpdatingTexture {
}
