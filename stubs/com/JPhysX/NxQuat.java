// Stand-in for the JPhysX physics engine binding (not served by any registry): EGL_Item only
// constructs this quaternion.
package com.JPhysX;

public class NxQuat
{

}
