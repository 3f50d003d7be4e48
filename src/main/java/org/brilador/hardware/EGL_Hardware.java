package org.brilador.hardware;

import org.lwjgl.opengl.GL11;

/**
 * Services liees au materiel de l'utilisateur
 */
public class EGL_Hardware {

    /**
     * <i>GL_GPU_MEM_INFO_TOTAL_AVAILABLE_MEM_NVX</i>
     */
    public static final int GL_GPU_MEM_INFO_TOTAL_AVAILABLE_MEM_NVX = 0x9048;
    /**
     * <i>GL_GPU_MEM_INFO_CURRENT_AVAILABLE_MEM_NVX</i>
     */
    public static final int GL_GPU_MEM_INFO_CURRENT_AVAILABLE_MEM_NVX = 0x9049;

    /**
     * S'il est possible de recuperer la memoire totale du GPU, sinon 0.
     * @return Un integer
     */
    public static int getTotalGPUMemory() {
        // Returns 0 on other vendors, so 0 means "unknown" rather than "no memory". The NVX query
        // reports kilobytes.
        if (isNvidia()) {
            return GL11.glGetInteger(GL_GPU_MEM_INFO_TOTAL_AVAILABLE_MEM_NVX);
        }

        return 0;
    }

    /**
     * S'il est possible de recuperer la memoire disponible du GPU, sinon 0
     * @return Un entier
     */
    public static int getAvailableGPUMemory() {
        if (isNvidia()) {
            return GL11.glGetInteger(GL_GPU_MEM_INFO_CURRENT_AVAILABLE_MEM_NVX);
        }

        return 0;
    }

    /**
     * Si le GPU de l'utilisateur est un nvidia
     * @return Un boolean
     */
    public static boolean isNvidia() {
        // Case-insensitive substring match on the vendor string. It needs a current GL context.
        return GL11.glGetString(GL11.GL_VENDOR).toLowerCase().contains("nvidia");
    }
}
