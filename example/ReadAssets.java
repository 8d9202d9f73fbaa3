// Does the Titanium runtime's part: asks the app's asset reader for each path given and prints
// the path with null or the length in chars of what came back.
import com.britera.app.AssetCryptImpl;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class ReadAssets
{
	public static void main(String[] args)
	{
		KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();
		for (String path : args)
		{
			String asset = crypt.readAsset(path);
			System.out.println(path + ": " + (asset == null ? "null" : String.valueOf(asset.length())));
		}
	}
}
