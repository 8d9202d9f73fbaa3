/*
 * Checks the app's asset reader two ways. With TiVerify present, listed paths return strings of
 * fixed lengths, and unlisted or null paths return null. With TiVerify unloadable, a listed path
 * returns an empty string; a separate loader keeps that missing class from affecting other tests.
 */
package com.britera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;

public class AssetCryptImplTest
{
	@Test
	public void listedPathsComeBackWithTheirSliceAndOthersNull()
	{
		KrollAssetHelper.AssetCrypt crypt = new AssetCryptImpl();
		assertEquals(96, crypt.readAsset("app.js").length());
		assertEquals(8784, crypt.readAsset("alloy/styles/winConversation.js").length());
		assertNull(crypt.readAsset("nope.js"));
		assertNull(crypt.readAsset(null));
	}

	@Test
	public void listedPathGivesEmptyStringWhenTiVerifyIsMissing() throws Exception
	{
		// The same classes, loaded again by a loader that cannot find TiVerify.
		URL classes = AssetCryptImpl.class.getProtectionDomain().getCodeSource().getLocation();
		// The platform loader cannot see the classpath, so this loader itself defines the classes
		// found at that location.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())
		{
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException
			{
				if (name.equals("org.appcelerator.titanium.TiVerify"))
				{
					throw new ClassNotFoundException(name);
				}
				return super.findClass(name);
			}
		})
		{
			Class<?> reader = loader.loadClass(AssetCryptImpl.class.getName());
			Object crypt = reader.getDeclaredConstructor().newInstance();
			// Called by reflection because the reloaded class is a different type from
			// AssetCryptImpl here.
			assertEquals("", reader.getMethod("readAsset", String.class).invoke(crypt, "app.js"));
		}
	}
}
