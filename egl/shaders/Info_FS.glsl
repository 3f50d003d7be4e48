// InfoType 0: the info strip, pixel for pixel in the top left corner. InfoType 1: the subtitle
// image stretched over the screen. Image rows are uploaded top row first. InfoAlpha counts the
// seconds left: the overlay is opaque down to 1 and fades out below.
#version 330
layout(origin_upper_left) in vec4 gl_FragCoord;
in vec2 v_TexCoord;
uniform sampler2D InfoTex;
uniform float InfoAlpha;
uniform float InfoType;
out vec4 FragColor;
void main()
{
	vec4 c;
	if(InfoType < 0.5)
	{
		ivec2 p = ivec2(gl_FragCoord.xy);
		ivec2 size = textureSize(InfoTex, 0);
		if(p.x >= size.x || p.y >= size.y) discard;
		c = texelFetch(InfoTex, p, 0);
	}
	else c = texture(InfoTex, vec2(v_TexCoord.x, 1.0 - v_TexCoord.y));
	FragColor = vec4(c.rgb, c.a * clamp(InfoAlpha, 0.0, 1.0));
}
