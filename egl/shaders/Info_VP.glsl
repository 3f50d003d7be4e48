// Info text and subtitles (EGL_DisplayCanvas.setInfoText, setSubTitleText): one quad over the
// whole screen, its positions already in clip space.
#version 330
in vec4 vx_Position;
in vec2 vx_TexCoord;
out vec2 v_TexCoord;
void main()
{
	v_TexCoord = vx_TexCoord;
	gl_Position = vx_Position;
}
