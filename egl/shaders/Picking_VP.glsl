// The picking pass (EGL_DisplayCanvas.picking): pickable shapes only, with their texture coordinates.
#version 330
in vec4 vx_Position;
in vec2 vx_TexCoord;
uniform mat4 ModelViewProj;
out vec2 v_TexCoord;
void main()
{
	v_TexCoord = vx_TexCoord;
	gl_Position = ModelViewProj * vx_Position;
}
