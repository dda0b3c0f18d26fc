/*
 * Runs PackageUpdateTask against a local AdServer, with packages installed in the shadow package
 * manager, and checks what it stores in the SDK's preferences: the data version, the update time,
 * and under pref_tv a Base64 vector of either package hashes or table sums. The tests cover
 * fetching versus reusing the stored data file, the limit on kept packages, table sums filtered by
 * installer and install age, and failures that must store nothing and clear updateRunning. start
 * initializes SdkState before reading its preferences and starts a fresh server for each test.
 */
package com.appbrain.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.appbrain.AdServer;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageUpdateTaskTest {
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 3600000L;

	private final Context context = RuntimeEnvironment.getApplication();
	private SharedPreferences preferences;
	private AdServer server;

	@Before
	public void start() throws IOException {
		SdkState.getInstance().init(context);
		preferences = SdkState.getInstance().getPreferences();
		server = AdServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void fetchesTheDataWhenMissingOrNewerAndStoresTheInstalledPackages() throws IOException {
		install("org.example.one", 1000, null);
		install("org.example.two", 2000, null);
		update();
		// The first update finds no stored data and makes one request to the server.
		assertEquals(1, server.dataRequests.get());
		assertEquals(3, preferences.getInt(InstalledPackagesTracker.versionKey, 0));
		// The time passed in update() is stored as the last update time.
		assertEquals(1234L, preferences.getLong(InstalledPackagesTracker.lastUpdateKey, 0));
		List<Integer> vector = storedVector(false);
		assertEquals(new HashSet<>(Arrays.asList(hash("org.example.one"), hash("org.example.two"))),
				new HashSet<>(vector));

		// The stored file is as new as the settings ask: it is read again, not fetched.
		update();
		assertEquals(1, server.dataRequests.get());
		assertEquals(vector, storedVector(false));
		// The settings ask for a newer version: fetched again.
		preferences.edit().putString("tver", "4").commit();
		update();
		assertEquals(2, server.dataRequests.get());
	}

	@Test
	public void overTheLimitTheMostRecentlyInstalledAreKept() throws IOException {
		install("org.example.old", 1000, null);
		install("org.example.newest", 3000, null);
		install("org.example.newer", 2000, null);
		server.packageData = AdServer.packageData(3, 2);
		update();
		// Packages are kept newest first by install time: 3000 and 2000 stay, and 1000 is dropped.
		assertEquals(Arrays.asList(hash("org.example.newest"), hash("org.example.newer")), storedVector(false));
	}

	@Test
	public void tablesSumTheValuesOfPackagesFromListedInstallersWithinTheDays() throws IOException {
		long now = System.currentTimeMillis();
		install("org.example.market", now - DAY, "com.android.vending");
		install("org.example.other", now - DAY, "org.example.store");
		install("org.example.old", now - 10 * DAY, "com.android.vending");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream data = CodedOutputStream.newInstance(bytes);
		data.writeInt32NoTag(5);
		data.writeInt32NoTag(1);
		// One table: base -2, then each package's value.
		data.writeInt32NoTag(3);
		writeShort(data, -2);
		for (String name : new String[] {"org.example.market", "org.example.other", "org.example.old"}) {
			data.writeFixed32NoTag(hash(name));
			writeShort(data, 300);
		}
		// Installed within 2 days, by the market.
		data.writeInt32NoTag(0);
		data.writeInt32NoTag(2);
		data.writeInt32NoTag(1);
		data.flush();
		server.packageData = AdServer.gzip(bytes.toByteArray());
		update();
		// Only org.example.market passes both filters (vending installer, one day old, within 2
		// days), so the sum is -2 + 300 = 298; the other installer and the 10-day-old package add
		// nothing.
		assertEquals(Arrays.asList(298), storedVector(true));
	}

	@Test
	public void aFailedUpdateStoresNoVectorAndLetsTheNextOneStart() throws IOException {
		install("org.example.one", 1000, null);
		update();
		// A data file with a negative table count is refused.
		server.packageData = AdServer.gzip(new byte[] {3, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1});
		preferences.edit().putString("tver", "4").commit();
		update();
		// The vector stored by the first update is gone as well, so a failed update removes it
		// rather than keeping the earlier one.
		assertFalse(preferences.contains("pref_tv"));
		// The task lowers the flag even on failure, so a later update can start.
		assertFalse(InstalledPackagesTracker.updateRunning.get());
		// Nothing stored and no server.
		context.deleteFile(InstalledPackagesTracker.dataFileName);
		server.stop();
		update();
		assertFalse(preferences.contains("pref_tv"));
		assertFalse(InstalledPackagesTracker.updateRunning.get());
	}

	private void install(String name, long installTime, String installer) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.firstInstallTime = installTime;
		shadowOf(context.getPackageManager()).installPackage(info);
		shadowOf(context.getPackageManager()).setInstallSourceInfo(name, installer, installer);
	}

	private void update() {
		// Raised before each run so the failure test can see the task lower it again.
		InstalledPackagesTracker.updateRunning.set(true);
		// Runs on the test thread; 1234 is the value the first test finds under lastUpdateKey.
		new PackageUpdateTask(preferences, context, server.url(), 1234L).run();
	}

	/** The stored vector's entries, after its version and length. */
	private List<Integer> storedVector(boolean sums) throws IOException {
		CodedInputStream reader = CodedInputStream.newInstance(new ByteArrayInputStream(
				Base64.decode(preferences.getString("pref_tv", null), Base64.URL_SAFE)));
		assertEquals(preferences.getInt(InstalledPackagesTracker.versionKey, 0), reader.readInt32());
		List<Integer> entries = new ArrayList<>();
		for (int n = reader.readInt32(); n > 0; n--) {
			// Hashes are read as fixed 4-byte values, sums as varints.
			entries.add(sums ? reader.readInt32() : reader.readFixed32());
		}
		return entries;
	}

	private static int hash(String name) {
		// Narrowed to int to match the 32-bit hashes held in the vector.
		return (int) cmn.Hashing.hash(name);
	}

	private static void writeShort(CodedOutputStream data, int value) throws IOException {
		// Big-endian two bytes: -2 becomes 0xFF then 0xFE, and 300 becomes 0x01 then 0x2C.
		data.writeRawByte((byte) (value >> 8));
		data.writeRawByte((byte) value);
	}
}
