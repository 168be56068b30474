/*
 * Checks that Encryption's one-shot calls and its two cipher instances agree. Encrypt then decrypt
 * returns the text. A UTF-8 text written through a CipherOutputStream gives the same bytes as
 * encrypt, and reading those bytes through a CipherInputStream returns the text.
 */
package com.pritetec.configurator.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class EncryptionTest {

	private static final String TEXT = "<project><name>Acme \u00e9</name></project>\n"
			+ "a second line long enough to span several cipher blocks";

	@Test
	public void encryptThenDecryptGivesTheInputBack() throws Exception {
		// getBytes() uses the platform's default charset, unlike the explicit UTF-8 of the second
		// test, so the non-ASCII character in TEXT is encoded however that platform encodes it.
		byte[] plain = TEXT.getBytes();
		byte[] encrypted = Encryption.encrypt(plain);
		// copyOf cuts or zero-pads the encrypted bytes to plain.length, so this only checks that
		// the leading bytes differ from the plain text, whatever the encrypted length.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(encrypted, plain.length)));
		assertEquals(TEXT, Encryption.decrypt(encrypted).toString());
	}

	/**
	 * Written as the project exporter writes an encrypted file, read back as SCUtil.getInputStream
	 * reads one.
	 */
	@Test
	public void cipherStreamPairGivesTheInputBack() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		Writer out = new OutputStreamWriter(new CipherOutputStream(file, Encryption.getEncryptedCipherInstance()), "UTF-8");
		out.write(TEXT);
		// Closing flushes the writer and makes the cipher stream write its final block; without it
		// the file would lack its last bytes and both assertions below would fail.
		out.close();
		// Equality with a fresh encrypt call means encryption here gives the same bytes for the
		// same input, each time a cipher instance is obtained.
		assertArrayEquals(Encryption.encrypt(TEXT.getBytes(StandardCharsets.UTF_8)), file.toByteArray());

		Reader in = new InputStreamReader(new CipherInputStream(new ByteArrayInputStream(file.toByteArray()),
				Encryption.getDecryptedCipherInstance()), "UTF-8");
		assertEquals(TEXT, IOUtils.toString(in));
	}
}
