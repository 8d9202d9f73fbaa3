// Stand-in for the Titanium runtime's KrollAssetHelper, which no registry here serves: only what the app uses.
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	// What the runtime asks for each of the app's scripts.
	public interface AssetCrypt
	{
		String readAsset(String path);
	}
}
