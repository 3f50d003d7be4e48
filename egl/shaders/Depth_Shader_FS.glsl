// Writes the fragment's depth, its distance from the light camera along its view axis, into the
// red channel of the light map (cleared to 1000 where nothing is).
#version 330
in float v_Depth;
out vec4 FragColor;
void main()
{
	FragColor = vec4(v_Depth, 0.0, 0.0, 1.0);
}
