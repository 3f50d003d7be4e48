// The picking pass. TexCoordMode 0: the shape's ID as a colour, one byte a channel, red the high
// byte (read back as bytes from the screen, or as floats from the picking FBO). TexCoordMode 1:
// the texture coordinates in red and green and the ID itself in blue, as floats.
#version 330
in vec2 v_TexCoord;
uniform int ID;
uniform int TexCoordMode;
out vec4 FragColor;
void main()
{
	if(TexCoordMode == 1) FragColor = vec4(v_TexCoord, float(ID), 1.0);
	else FragColor = vec4(float((ID >> 16) & 255), float((ID >> 8) & 255), float(ID & 255), 255.0) / 255.0;
}
