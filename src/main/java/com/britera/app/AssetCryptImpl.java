/*
 * Serves the app's bundled script assets to the Titanium runtime by path, from one byte array held
 * in memory. When the class loads, its static initializers first build that array from a character
 * buffer and then build an unmodifiable map from each asset path to a Range (offset and length)
 * inside it. readAsset looks up the path, passes that slice to TiVerify's filterDataInRange
 * through reflection, and turns the returned bytes into a String. An unknown path yields null, and
 * a failed decode yields an empty string.
 */
package com.britera.app;
import java.lang.reflect.Method;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * KrollAssetHelper calls readAsset on this implementation of its AssetCrypt interface to get asset
 * source text by relative path.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * Static fields initialize in the order they are written, so this array exists before the map
	 * of ranges into it is built. ISO-8859-1 encodes each char as one byte, so char positions in
	 * the buffer match byte offsets in the array.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Holds one entry per asset path. readAsset only reads this map, and the unmodifiable wrapper
	 * keeps it from changing after class load.
	 */
	private static final Map<String, Range> assets = initAssets();

	// The encrypted asset data is not in this source; a blank buffer of its length stands in.
	private static CharBuffer initAssetsBytes()
	{
		// 400448 is where the last range ends (391664 + 8784 for alloy/styles/winConversation.js),
		// so every Range in the map lies inside the array.
		return CharBuffer.allocate(400448);
	}

	/**
	 * Marks where one asset lies inside assetsBytes. Nothing writes to the fields after
	 * construction.
	 */
	private static class Range
	{
		int offset;
		int length;
		public Range(int offset, int length)
		{
			this.offset = offset;
			this.length = length;
		}
	}

	/**
	 * The ranges sit back to back, with each offset equal to the previous offset plus its length.
	 * For example, tabGroupAuthenticate.js covers 0 to 8576, and config.js then starts at 8576 and
	 * ends at 9184, where winEditItem.js begins.
	 */
	private static Map<String, Range> initAssets()
	{
		HashMap<String, Range> map = new HashMap<String, Range>();
		map.put("alloy/styles/tabGroupAuthenticate.js",new Range(0, 8576));
		map.put("config.js",new Range(8576, 608));
		map.put("alloy/controllers/winEditItem.js",new Range(9184, 1392));
		map.put("ui.js",new Range(10576, 6224));
		map.put("alloy/models/Inventory.js",new Range(16800, 560));
		map.put("alloy/sync/rest.js",new Range(17360, 5088));
		map.put("alloy/controllers/winPhotoGallery.js",new Range(22448, 3856));
		map.put("alloy/styles/winCreateMessage.js",new Range(26304, 8688));
		map.put("spec/indexSpec.js",new Range(34992, 736));
		map.put("alloy/styles/tabFind.js",new Range(35728, 9024));
		map.put("testData.js",new Range(44752, 80));
		map.put("alloy/CFG.js",new Range(44832, 80));
		map.put("alloy/controllers/winConversation.js",new Range(44912, 4272));
		map.put("alloy/styles/winPhotoPicker.js",new Range(49184, 9312));
		map.put("alloy/controllers/winLogin.js",new Range(58496, 5280));
		map.put("alloy/controllers/tabGroupAuthenticate.js",new Range(63776, 1440));
		map.put("alloy/controllers/tabConversations.js",new Range(65216, 6512));
		map.put("app.js",new Range(71728, 96));
		map.put("alloy/models/SearchItem.js",new Range(71824, 720));
		map.put("alloy/controllers/tabItems.js",new Range(72544, 5792));
		map.put("alloy/styles/index.js",new Range(78336, 8576));
		map.put("alloy/styles/winAuthenticate.js",new Range(86912, 9136));
		map.put("alloy/sync/properties.js",new Range(96048, 1104));
		map.put("alloy/controllers/winPublicItem.js",new Range(97152, 9136));
		map.put("auth.js",new Range(106288, 2240));
		map.put("alloy/models/Item.js",new Range(108528, 1008));
		map.put("alloy/styles/tabSettings.js",new Range(109536, 9280));
		map.put("moment.js",new Range(118816, 17968));
		map.put("currentUser.js",new Range(136784, 80));
		map.put("alloy/styles/winUserItem.js",new Range(136864, 9584));
		map.put("alloy/sync/sql.js",new Range(146448, 6688));
		map.put("alloy/underscore.js",new Range(153136, 13616));
		map.put("alloy/models/UserItem.js",new Range(166752, 800));
		map.put("alloy/widget.js",new Range(167552, 816));
		map.put("alloy/controllers/tabFind.js",new Range(168368, 5792));
		map.put("math.js",new Range(174160, 304));
		map.put("alloy/measurement.js",new Range(174464, 224));
		map.put("alloy/models/Session.js",new Range(174688, 512));
		map.put("alloy/styles/winLogin.js",new Range(175200, 8640));
		map.put("alloy/widgets/nl.fokkezb.pullToRefresh/styles/widget.js",new Range(183840, 9424));
		map.put("alloy/controllers/winUserItem.js",new Range(193264, 12256));
		map.put("alloy/controllers/tabNewItem.js",new Range(205520, 2416));
		map.put("behave.js",new Range(207936, 3568));
		map.put("alloy/styles/winPublicItem.js",new Range(211504, 11136));
		map.put("alloy/controllers/viewEditItem.js",new Range(222640, 10016));
		map.put("alloy/models/Conversation.js",new Range(232656, 864));
		map.put("alloy.js",new Range(233520, 5504));
		map.put("photoUploaderService.js",new Range(239024, 160));
		map.put("photoUploader.js",new Range(239184, 4192));
		map.put("spec/authSpec.js",new Range(243376, 784));
		map.put("alloy/models/User.js",new Range(244160, 560));
		map.put("alloy/styles/tabGroupLoggedIn.js",new Range(244720, 8576));
		map.put("logger.js",new Range(253296, 128));
		map.put("alloy/controllers/tabGroupLoggedIn.js",new Range(253424, 1328));
		map.put("alloy/styles/tabItems.js",new Range(254752, 9680));
		map.put("alloy/styles/tabNewItem.js",new Range(264432, 8784));
		map.put("alloy/models/ItemImage.js",new Range(273216, 528));
		map.put("alloy/sync/util.js",new Range(273744, 176));
		map.put("alloy/styles/winPhotoGallery.js",new Range(273920, 9168));
		map.put("utils.js",new Range(283088, 1232));
		map.put("alloy/controllers/winCreateAccount.js",new Range(284320, 12560));
		map.put("alloy/widgets/nl.fokkezb.pullToRefresh/controllers/widget.js",new Range(296880, 3008));
		map.put("alloy/models/Message.js",new Range(299888, 544));
		map.put("alloy/controllers/index.js",new Range(300432, 688));
		map.put("mixpanel.js",new Range(301120, 2576));
		map.put("alloy/backbone.js",new Range(303696, 16304));
		map.put("alloy/styles/viewEditItem.js",new Range(320000, 10272));
		map.put("alloy/controllers/tabSettings.js",new Range(330272, 13056));
		map.put("alloy/sync/localStorage.js",new Range(343328, 1120));
		map.put("alloy/styles/winCreateAccount.js",new Range(344448, 10032));
		map.put("spec/viewsSpec.js",new Range(354480, 16));
		map.put("alloy/controllers/BaseController.js",new Range(354496, 1104));
		map.put("alloy/styles/winEditItem.js",new Range(355600, 8576));
		map.put("alloy/controllers/winPhotoPicker.js",new Range(364176, 4800));
		map.put("alloy/constants.js",new Range(368976, 4272));
		map.put("alloy/controllers/winCreateMessage.js",new Range(373248, 3488));
		map.put("views.js",new Range(376736, 3360));
		map.put("alloy/styles/tabConversations.js",new Range(380096, 8848));
		map.put("spec/doLogin.js",new Range(388944, 16));
		map.put("alloy/controllers/winAuthenticate.js",new Range(388960, 2704));
		map.put("alloy/styles/winConversation.js",new Range(391664, 8784));
		// Wrapping the map means any later put throws instead of quietly changing the lookup
		// table.
		return Collections.unmodifiableMap(map);
	}

	@Override
	public String readAsset(String path)
	{
		Range range = assets.get(path);
		// The bytes become a String using the platform's default charset. If decoding fails,
		// filterDataInRange returns an empty array, so the caller gets "" rather than null.
		return (range == null ? null : new String(filterDataInRange(assetsBytes, range.offset, range.length)));
	}

	// Decodes the requested slice of the asset data through TiVerify, looked up by reflection.
	private static byte[] filterDataInRange(byte[] data, int start, int length)
	{
		try
		{
			Class<?> verifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
			// data.getClass() is byte[].class, so the lookup matches a public method taking
			// (byte[], int, int). The int arguments to invoke are boxed and then unboxed to match.
			Method m = verifyClass.getMethod("filterDataInRange", data.getClass(), int.class, int.class);
			// The Class object is passed as the receiver, and Method.invoke ignores it when the
			// target method is static.
			return (byte[]) m.invoke(verifyClass, data, start, length);
		} catch (Exception e)
		{
			// Any failure is caught here and logged, including a missing TiVerify class, a missing
			// method, access errors or an exception thrown inside the method.
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
			return new byte[0];
		}
	}

}
