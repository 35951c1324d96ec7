/*
 * Runs the archive and key code against fixed expected bytes: WinZip AES entry output, CBC
 * filtering checked against the JDK's own AES cipher, and ChaCha20 through EncryptedBlockReader in
 * both directions. It also covers SHA-384 and MD5+SHA-1 digests, and reading and writing an ECDSA
 * public key blob. Each test feeds input the way a caller would, with chunked writes, split
 * updates or a clone mid-stream, and compares hex output. Most also check the failure raised on
 * misuse: finishing twice, a short key, null data or a truncated blob.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoJobsTest {
	/**
	 * Parses hex text into bytes so expected values can be written as strings.
	 */
	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * Formats bytes as lowercase hex for comparison with the expected strings.
	 */
	static String hex(byte[] b) {
		return HexFormat.of().formatHex(b);
	}

	@Test
	public void winZipAesEntryMatchesVector() throws Exception {
		byte[] salt = hex("000102030405060708090a0b0c0d0e0f");
		byte[] text = "The quick brown fox jumps over the lazy dog.\n".getBytes(StandardCharsets.US_ASCII);
		ArchiveEngine.EntryBuffer out = new ArchiveEngine.EntryBuffer();
		WinZipAesEncryptor aes = new WinZipAesEncryptor(out, 256, "secret".getBytes(StandardCharsets.US_ASCII), new AesKeyDerivation(salt));
		// Three uneven writes of 5, 30 and 10 bytes cover all 45 input bytes, so the output must
		// not depend on how the caller splits its data.
		aes.write(text, 0, 5);
		aes.write(text, 5, 30);
		aes.write(text, 35, 10);
		assertSame(out, aes.finishAndGetOutput());
		// 16 salt bytes, a 2-byte password verifier, 45 encrypted bytes and a 10-byte
		// authentication code make 73, the same layout as the expected hex below.
		assertEquals(16 + 2 + 45 + 10, aes.getBytesWritten());
		assertEquals("000102030405060708090a0b0c0d0e0f" + "a336"
				+ "0ed15b603fe0dd86ef50c0c6aba33b2e970a904acbe8ca8c03c459ace3ad29bf9c5233a837afa0920e9c7b5966"
				+ "de2cf262c11266adab2a", hex(out.toByteArray()));
		// A second finish must fail with IOException carrying this exact message.
		try {
			aes.finish();
			fail("finished twice");
		} catch (java.io.IOException e) {
			assertEquals("Zip AES output was already finished.", e.getMessage());
		}
	}

	@Test
	public void cbcFilterMatchesSp80038aAndDecryptsBack() throws Exception {
		byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
		byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
		byte[] plain = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"
				+ "30c81c46a35ce411e5fbc1191a0a52eff69f2445df4f9b17ad2b417be66c3710");
		// With third argument 1 the output matches the JDK encryption below; with 4 or 3 the
		// filter gives the plaintext back.
		byte[] enc = new CipherBlockFilter(key, iv, 1, 0, 0).transform(plain, 0, plain.length);
		// Only the first 128 hex characters are compared here, the 64 bytes of the four input
		// blocks; the 16-byte padding block that follows is checked against the JDK result.
		assertEquals("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"
				+ "73bed6b8e3c1743b7116e69e222295163ff1caa1681fac09120eca307586e1a7", hex(enc).substring(0, 128));
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertEquals(hex(jdk.doFinal(plain)), hex(enc));
		assertEquals(hex(plain), hex(new CipherBlockFilter(key, iv, 4, 0, 0).transform(enc, 0, enc.length)));
		// Three bytes pad to one 16-byte block, so the decrypting call below reads 16 bytes and
		// gets back exactly "abc" once the padding is stripped.
		byte[] abc = new CipherBlockFilter(key, iv, 1, 0, 0).transform("abc".getBytes(), 0, 3);
		assertEquals("f327e7290b9b923d29d949db2c9f75cc", hex(abc));
		assertEquals("abc", new String(new CipherBlockFilter(key, iv, 3, 0, 0).transform(abc, 0, 16)));
	}

	@Test
	public void blockReaderRunsChaCha20BothWays() throws Exception {
		// Key bytes count up from 0 to 31.
		byte[] key = new byte[32];
		for (int i = 0; i < 32; i++) {
			key[i] = (byte) i;
		}
		byte[] nonce = hex("000000000000004a00000000");
		byte[] plain = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future,"
				+ " sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);
		byte[] enc = new EncryptedBlockReader(key, nonce, 0, 0, 1L, 0, 0).transform(plain, 0, plain.length);
		assertEquals("6e2e359a2568f98041ba0728dd0d6981e97e7aec1d4360c20a27afccfd9fae0bf91b65c5524733ab8f593dabcd62b357"
				+ "1639d624e65152ab8f530c359f0861d807ca0dbf500d6a6156a38e088a22b65e52bc514d16ccf806818ce91ab77937365af90bbf74a35be6b40b8eedf2785e42874d",
				hex(enc));
		// The same arguments applied to the ciphertext restore the plaintext, since a ChaCha20
		// keystream is XORed onto the data in both directions.
		assertArrayEquals(plain, new EncryptedBlockReader(key, nonce, 0, 0, 1L, 0, 0).transform(enc, 0, enc.length));
		try {
			// A 5-byte key is refused when the reader is built, before any data passes.
			new EncryptedBlockReader(new byte[5], nonce, 0, 0, 1L, 0, 0);
			fail("short key");
		} catch (CipherException e) {
		}
	}

	@Test
	public void digestsGiveKnownValues() throws Exception {
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		Sha384Digest sha = new Sha384Digest();
		sha.update("abcdef".getBytes(), 0, 3);
		// Cloning after "abc" must copy the running state. The original then finishes on "abc" and
		// the clone continues to "abcdef", so the two digests differ.
		Sha384Digest copy = (Sha384Digest) sha.clone();
		copy.update("abcdef".getBytes(), 3, 3);
		assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", hex(sha.digest()));
		assertEquals("c6a4c65b227e7387b9c3e839d44869c4cfca3ef583dea64117859b808c1e3d8ae689e1e314eeef52a6ffe22681aa11f5", hex(copy.digest()));

		// 32 hex characters (16 bytes) followed by 40 (20 bytes): the MD5 part, then the SHA-1
		// part, of one combined result.
		String md5sha1 = "900150983cd24fb0d6963f7d28e17f72" + "a9993e364706816aba3e25717850c26c9cd0d89d";
		Md5Sha1Hash dual = new Md5Sha1Hash();
		CombinedDigest combined = new CombinedDigest();
		// Running twice on the same objects shows transformFinalBlock leaves each one ready for a
		// fresh message, so round two gives the same value.
		for (int round = 0; round < 2; round++) {
			dual.transformBlock(abc, 0, 3, null, 0);
			dual.transformFinalBlock(new byte[0], 0, 0);
			assertEquals(md5sha1, hex(HashUtil.getHash(dual)));
			// CombinedDigest gets the first byte through transformBlock and the last two through
			// transformFinalBlock, the same three bytes Md5Sha1Hash got in one call.
			combined.transformBlock(abc, 0, 1, null, 0);
			combined.transformFinalBlock(abc, 1, 2);
			assertEquals(md5sha1, hex(DigestUtil.getHash(combined)));
		}
		try {
			dual.transformBlock(null, 0, 0, null, 0);
			fail("null data");
		} catch (NullArgumentException e) {
			assertEquals("data must not be null", e.getMessage());
		}

		// Two identical computeDigest calls must agree, so a call does not alter the state built
		// from the constructor argument.
		Md5Digest nonceDigest = new Md5Digest(abc);
		assertEquals("b1465b8e113a4b056bb27da6e53b0b4e", hex(nonceDigest.computeDigest("xyz".getBytes())));
		assertEquals("b1465b8e113a4b056bb27da6e53b0b4e", hex(nonceDigest.computeDigest("xyz".getBytes())));
	}

	static final String BLOB = "AAAAE2VjZHNhLXNoYTItbmlzdHAyNTYAAAAIbmlzdHAyNTYAAABBBKy/zej/EAIxedbhIABA+x0x+Ys5h0Bgni2mdCQK1KhB"
			+ "6eXPTg9Om/VFzep9xOiY8HAIeb54//JdHX+L6fbQ8ZA=";

	@Test
	public void ecdsaKeyReadsAndWritesSshBlob() throws Exception {
		// BLOB is ssh-keygen -t ecdsa -b 256 output
		byte[] blob = Base64.getDecoder().decode(BLOB);
		KeyBuffer in = new KeyBuffer(blob);
		// The blob opens with a length-prefixed type name, and EcdsaKey reads the rest from the
		// same buffer position.
		assertEquals("ecdsa-sha2-nistp256", new String(in.readBlock(), StandardCharsets.US_ASCII));
		EcdsaKey key = new EcdsaKey(in, "");
		assertEquals(256, KeyBase.keySize(key.curve));
		assertEquals(32, key.keyData.x.length);
		KeyBuffer out = new KeyBuffer();
		// Writing the parsed key must reproduce the blob byte for byte. Writing a JDK ECPublicKey
		// built from the same point and curve, below, must do so too.
		EcdsaKey.writeKey(key.keyData, out);
		assertArrayEquals(blob, out.toByteArray());

		ECPoint w = new ECPoint(new BigInteger(1, key.keyData.x), new BigInteger(1, key.keyData.y));
		ECPublicKey pub = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, key.curve));
		out = new KeyBuffer();
		EcdsaKey.writePublicKey(pub, out);
		assertArrayEquals(blob, out.toByteArray());

		// Cutting the blob at 30 bytes, or one byte short of its end, must make the key reader
		// fail with ZlibException code 280.
		for (int cut : new int[] { 30, blob.length - 1 }) {
			in = new KeyBuffer(Arrays.copyOf(blob, cut));
			in.readBlock();
			try {
				new EcdsaKey(in, "");
				fail("truncated at " + cut);
			} catch (ZlibException e) {
				assertEquals(280, e.getCode());
			}
		}
	}
}
