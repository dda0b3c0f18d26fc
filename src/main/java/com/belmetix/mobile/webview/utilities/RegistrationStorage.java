package com.belmetix.mobile.webview.utilities;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RegistrationStorage
{
	public static final String DefaultKeystoreFilename = "belmetix_keys";
	private static final String HEX = "0123456789ABCDEF";
	private Properties keystore;
	private String seed = "<SEED_PLACEHOLDER>";
	private String keystoreFilename = DefaultKeystoreFilename;
	
	public RegistrationStorage(Context context)
	{
		setupKeystore(context);
	}

	public RegistrationStorage(Context context, String keystoreFilename)
	{
		this.keystoreFilename = keystoreFilename;
		setupKeystore(context);
	}
	
	/**
	 * Converts byte to hex.
	 * 
	 * @param sb
	 *            final target string buffer
	 * @param b
	 *            input byte
	 */
	private static void appendHex(final StringBuffer sb, final byte b)
	{
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	/**
	 * Starts with a new empty list of keys.
	 */
	private void initializeKeystore()
	{
		this.keystore = new Properties();
	}

	/**
	 * Retrieves key/value pairs from internal storage.
	 * 
	 * @param context
	 */
	private void readKeystore(Context context)
	{
		InputStream in = null;
		try
		{
			in = context.openFileInput(keystoreFilename);
			if (in != null)
			{
				initializeKeystore();
				keystore.load(in);
			}
		}
		catch (FileNotFoundException e)
		{
			Log.i("Belmetix SDK", "No storage file found");
		}
		catch (IOException e)
		{
			Log.e("Belmetix SDK", "Error reading storage", e);
		}
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log.e("Belmetix SDK", "Error closing storage file", e);
			}
		}
	}

	/**
	 * Starts with an empty keystore and loads the stored key/value pairs.
	 * 
	 * @param context
	 */
	private void setupKeystore(Context context)
	{
		initializeKeystore();
		readKeystore(context);
	}

	/**
	 * @param hexString
	 * @return byte array
	 */
	private static byte[] toByte(String hexString)
	{
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
		{
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * Converts a byte array to a hex string.
	 * 
	 * @param buf
	 *            input byte array
	 * @return hex string
	 */
	private static String toHex(final byte[] buf)
	{
		if (buf == null)
		{
			return "";
		}
		final StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++)
		{
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	/**
	 * Writes current key/value pairs to internal storage.
	 * 
	 * @param context
	 * @return true if storage was successfully written.
	 */
	private boolean writeKeystore(Context context)
	{
		boolean saved = false;
		OutputStream out = null;
		try
		{
			out = context.openFileOutput(keystoreFilename, Context.MODE_PRIVATE);
			if (out != null)
			{
				keystore.store(out, "");
				saved = true;
			}
		}
		catch (FileNotFoundException e)
		{
			File file = new File(context.getFilesDir(), keystoreFilename);
			try
			{
				file.createNewFile();		
			}
			catch (IOException e2)
			{
				Log.e("Belmetix SDK", "Error creating storage file", e2);
			}
		}
		catch (IOException e)
		{
			Log.e("Belmetix SDK", "Error opening storage file", e);
		}
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
				Log.e("Belmetix SDK", "Error closing storage file", e);
			}
		}
		return saved;
		
	}
	

	/**
	 * @param clear
	 *            input string
	 * @param encrypt
	 *            true for encryption, false for decryption
	 * @return encrypted hex string, or decrypted plain text
	 * @throws Exception
	 */
	private String transform(final String clear, final boolean encrypt) throws Exception
	{
		// The key a SHA1PRNG seeded with seed alone gives: the first 16 bytes of SHA-1(SHA-1(seed)).
		// It is derived here, as current platforms' SHA1PRNG mixes a seed into its own.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] aesKey = Arrays.copyOf(sha1.digest(sha1.digest(seed.getBytes())), 16);
		SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		cipher.init(mode, skeySpec);
		byte[] clearBytes = encrypt ? clear.getBytes() : toByte(clear);
		final byte[] encrypted = cipher.doFinal(clearBytes);
		return encrypt ? toHex(encrypted) : new String(encrypted);
	}
	
	
	/**
	 * Removes all key/value pairs, permanently.
	 * 
	 * @param context
	 */
	public void clear(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException();
		}
		context.deleteFile(keystoreFilename);
		keystore = new Properties();
	}

	/**
	 * Writes current key/value pairs to internal storage. If the write fails,
	 * another attempt is made.
	 * 
	 * @param context
	 * @return true if storage was successfully written
	 */
	public boolean commit(Context context)
	{
		if (context == null)
		{
			throw new IllegalArgumentException();
		}

		return (writeKeystore(context) ? true : writeKeystore(context));

	}

	/**
	 * Decrypts a string.
	 * 
	 * @param encrypted
	 *            string to be decrypted.
	 * @return plain text
	 */
	protected String decrypt(String encrypted)
	{
		try
		{
			return transform(encrypted, false);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Encrypts a string.
	 * 
	 * @param plainText
	 *            string to be encrypted.
	 * @return encrypted hex string
	 */
	protected String encrypt(String plainText)
	{
		try
		{
			return transform(plainText, true);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Retrieves stored value.
	 * 
	 * @param key
	 *            stored key
	 * @return cleartext value
	 */
	public String get(String key)
	{
		return decrypt(keystore.getProperty(key));
	}

	/**
	 * Returns true, if no key/value pairs exist.
	 * 
	 * @return true, if keystore is empty
	 */
	public boolean isEmpty()
	{
		return keystore.isEmpty();
	}

	/**
	 * Increases readability of key->value mapping.
	 * 
	 * @return set of stored keys.
	 */
	public Set<String> keys()
	{
		Set<String> keys = new HashSet<String>();
		for (Enumeration<?> enumeration = keystore.propertyNames(); enumeration.hasMoreElements();)
		{
			keys.add((String) enumeration.nextElement());
		}
		return keys;
	}

	/**
	 * Stores a key/value pair; the trimmed value is kept encrypted.
	 * 
	 * @param key
	 *            Storage key
	 * @param value
	 *            plain text value
	 */
	public void put(String key, String value)
	{
		keystore.setProperty(key, encrypt(value.trim()));
	}

	/**
	 * Removes single stored key/value pair.
	 * 
	 * @param key
	 */
	public void remove(String key)
	{
		keystore.remove(key);
	}

}
