// Column c (4 pixels wide) is green when check c holds, red otherwise. Every value checked is
// V + its index, in GL order (column-major for matrices; the matrix arrays are sent row by row).
#?VP
#version 330
in vec4 vx_Position;
void main() { gl_Position = vec4(vx_Position.xy * 2.0, 0.0, 1.0); }
#?FS
#version 330
#extension GL_ARB_texture_rectangle : enable
const float V = 2.0;
uniform float u_f; uniform int u_i; uniform vec2 u_v2; uniform vec3 u_v3; uniform vec4 u_v4;
uniform mat2 u_m2; uniform mat3 u_m3; uniform mat4 u_m4;
uniform float a_f[2]; uniform vec2 a_v2[2]; uniform vec3 a_v3[2]; uniform vec4 a_v4[2];
uniform mat2 a_m2[2]; uniform mat3 a_m3[2]; uniform mat4 a_m4[2];
uniform sampler2D t_2d; uniform sampler2DRect t_rect;
layout(std140) uniform Block { vec4 b0; vec4 b1; };
out vec4 FragColor;
bool eq(float v, int j) { return abs(v - V - float(j)) < 0.01; }
bool vec(vec4 v, int n, int at) { bool ok = true; for (int j = 0; j < n; j++) ok = ok && eq(v[j], at + j); return ok; }
bool m2(mat2 m, int at) { return vec(vec4(m[0], m[1]), 4, at); }
bool m3(mat3 m, int at) { return vec(vec4(m[0], 0), 3, at) && vec(vec4(m[1], 0), 3, at + 3) && vec(vec4(m[2], 0), 3, at + 6); }
bool m4(mat4 m, int at) { return vec(m[0], 4, at) && vec(m[1], 4, at + 4) && vec(m[2], 4, at + 8) && vec(m[3], 4, at + 12); }
bool check(int c)
{
	switch (c) {
	case 0: return eq(u_f, 0);
	case 1: return u_i == int(V);
	case 2: return vec(vec4(u_v2, 0, 0), 2, 0);
	case 3: return vec(vec4(u_v3, 0), 3, 0);
	case 4: return vec(u_v4, 4, 0);
	case 5: return m2(u_m2, 0);
	case 6: return m3(u_m3, 0);
	case 7: return m4(u_m4, 0);
	case 8: return eq(a_f[0], 0) && eq(a_f[1], 1);
	case 9: return vec(vec4(a_v2[0], a_v2[1]), 4, 0);
	case 10: return vec(vec4(a_v3[0], 0), 3, 0) && vec(vec4(a_v3[1], 0), 3, 3);
	case 11: return vec(a_v4[0], 4, 0) && vec(a_v4[1], 4, 4);
	case 12: return m2(transpose(a_m2[0]), 0) && m2(transpose(a_m2[1]), 4);
	case 13: return m3(transpose(a_m3[0]), 0) && m3(transpose(a_m3[1]), 9);
	case 14: return m4(transpose(a_m4[0]), 0) && m4(transpose(a_m4[1]), 16);
	case 15: return distance(texture(t_2d, vec2(0.5)).rgb, vec3(0, 1, 1)) < 0.02;
	case 16: return distance(texture2DRect(t_rect, vec2(1.0)).rgb, vec3(1, 1, 0)) < 0.02;
	case 17: return vec(b0, 4, 0) && vec(b1, 4, 4);
	}
	return false;
}
void main() { FragColor = check(int(gl_FragCoord.x) / 4) ? vec4(0, 1, 0, 1) : vec4(1, 0, 0, 1); }
