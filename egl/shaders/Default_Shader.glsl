// The default shader (EGL_ShaderManager.getDefaultShader): material, up to four lights, a colour
// texture and an optional normal map. Lighting is done in view space: the light positions come
// already multiplied by the world view matrix. A light with w = 0 is a direction.
#?VP
#version 330
in vec4 vx_Position;
in vec3 vx_Normal;
in vec2 vx_TexCoord;
uniform mat4 ModelViewProj;
uniform mat4 ModelView;
uniform mat4 ModelViewInv;
out vec3 v_Position;
out vec3 v_Normal;
out vec2 v_TexCoord;
void main()
{
	vec4 p = ModelView * vx_Position;
	v_Position = p.xyz / p.w;
	v_Normal = transpose(mat3(ModelViewInv)) * vx_Normal;
	v_TexCoord = vx_TexCoord;
	gl_Position = ModelViewProj * vx_Position;
}
#?FS
#version 330
in vec3 v_Position;
in vec3 v_Normal;
in vec2 v_TexCoord;
uniform vec3 L0_Color, L1_Color, L2_Color, L3_Color;
uniform vec4 L0_Position, L1_Position, L2_Position, L3_Position;
uniform float CameraExposure;
uniform vec4 obj_Ambient, obj_Diffuse, obj_Back_Diffuse, obj_Specular, obj_Emission;
uniform float obj_Shininess;
uniform sampler2D ColorTex;
// Black where the shape has no normal map (EGL_ShaderManager.getDefaultShader): then not used.
uniform sampler2D NormalMapTex;
out vec4 FragColor;

vec3 diffuse, specular;

void light(vec3 color, vec4 position, vec3 n, vec3 eye, vec3 kd)
{
	vec3 l = normalize(position.w == 0.0 ? position.xyz : position.xyz - v_Position);
	float d = max(dot(n, l), 0.0);
	diffuse += color * kd * d;
	if(d > 0.0) specular += color * obj_Specular.rgb * pow(max(dot(n, normalize(l + eye)), 0.0), obj_Shininess);
}

void main()
{
	vec3 n = normalize(v_Normal);
	vec3 kd = obj_Diffuse.rgb;
	if(!gl_FrontFacing) { n = -n; kd = obj_Back_Diffuse.rgb; }
	vec3 nm = texture(NormalMapTex, v_TexCoord).xyz;
	if(nm != vec3(0.0))
	{
		// Tangent frame from the screen-space derivatives of position and texture coordinates.
		vec3 dp1 = dFdx(v_Position), dp2 = dFdy(v_Position);
		vec2 duv1 = dFdx(v_TexCoord), duv2 = dFdy(v_TexCoord);
		vec3 t = cross(dp2, n) * duv1.x + cross(n, dp1) * duv2.x;
		vec3 b = cross(dp2, n) * duv1.y + cross(n, dp1) * duv2.y;
		float s = inversesqrt(max(max(dot(t, t), dot(b, b)), 1e-20));
		n = normalize(mat3(t * s, b * s, n) * (nm * 2.0 - 1.0));
	}
	vec3 eye = normalize(-v_Position);
	diffuse = vec3(0.0);
	specular = vec3(0.0);
	light(L0_Color, L0_Position, n, eye, kd);
	light(L1_Color, L1_Position, n, eye, kd);
	light(L2_Color, L2_Position, n, eye, kd);
	light(L3_Color, L3_Position, n, eye, kd);
	vec4 tex = texture(ColorTex, v_TexCoord);
	vec3 color = (obj_Emission.rgb + obj_Ambient.rgb + diffuse) * tex.rgb + specular;
	FragColor = vec4(color * CameraExposure, obj_Diffuse.a * tex.a);
}
