// Stages for ShaderTest. Positions are taken as clip coordinates through ModelView only.
#?VP
#version 400
in vec4 vx_Position;
uniform mat4 ModelView;
void main() { gl_Position = ModelView * vx_Position; }
#?VPN
#version 400
in vec3 vx_Normal;
in vec4 vx_Position;
uniform mat4 ModelView;
void main() { gl_Position = ModelView * vx_Position + vec4(0, 0, vx_Normal.z - 1.0, 0); }
#?VPI
#version 400
in vec4 vx_Position;
in float vx_Red;
uniform mat4 ModelView;
out vec4 g_Color;
void main() { gl_Position = ModelView * vx_Position; g_Color = vec4(vx_Red, 0, 0, 1); }
#?FS
#version 400
out vec4 FragColor;
void main()
{
#ifdef RED
	FragColor = vec4(1, 0, 0, 1);
#else
	FragColor = vec4(0, 0, 1, 1);
#endif
}
#?GS
#version 400
layout(triangles) in;
layout(triangle_strip, max_vertices = 3) out;
out vec4 g_Color;
void main()
{
	for (int i = 0; i < 3; i++) {
#ifdef TESS
		g_Color = vec4(1, 1, 0, 1);
#else
		g_Color = vec4(0, 1, 0, 1);
#endif
		gl_Position = gl_in[i].gl_Position;
		EmitVertex();
	}
	EndPrimitive();
}
#?FSG
#version 400
in vec4 g_Color;
out vec4 FragColor;
void main() { FragColor = g_Color; }
#?TCS
#version 400
layout(vertices = 3) out;
void main()
{
	gl_out[gl_InvocationID].gl_Position = gl_in[gl_InvocationID].gl_Position;
	gl_TessLevelInner[0] = 2.0;
	gl_TessLevelOuter[0] = gl_TessLevelOuter[1] = gl_TessLevelOuter[2] = 2.0;
}
#?TES
#version 400
layout(triangles) in;
void main()
{
	gl_Position = gl_TessCoord.x * gl_in[0].gl_Position + gl_TessCoord.y * gl_in[1].gl_Position
			+ gl_TessCoord.z * gl_in[2].gl_Position;
}
#?FSD
#version 400
uniform dmat3 d_m3[2];
out vec4 FragColor;
void main() { FragColor = vec4(float(d_m3[1][2][2])); }
