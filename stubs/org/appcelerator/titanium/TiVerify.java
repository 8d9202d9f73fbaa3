// Stand-in for the Titanium runtime's TiVerify, which no registry here serves. The runtime decrypts
// the slice here; this stand-in decodes nothing and hands back a copy of the slice as it is.
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify
{
	public static byte[] filterDataInRange(byte[] data, int offset, int length)
	{
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
