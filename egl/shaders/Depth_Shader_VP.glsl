// Light-map precompute (EGL_DisplayCanvas.enableLightMapPrecomputation): the shadow casters seen
// from the light camera.
#version 330
in vec4 vx_Position;
uniform mat4 ModelViewProj;
uniform mat4 ModelView;
out float v_Depth;
void main()
{
	v_Depth = -(ModelView * vx_Position).z;
	gl_Position = ModelViewProj * vx_Position;
}
