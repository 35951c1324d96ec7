/*
 * Hashes the input with MD5 once at construction; computeDigest then combines that stored hash
 * with each nonce, reusing one MessageDigest instance.
 */
package DalbeNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Digest extends DigestBase
{

	byte[] digest;

	MessageDigest md5;

	Md5Digest(byte[] input) throws DigestInitException
	{
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new DigestInitException(nsae);
		}

		digest = hash(md5, input);
	}

	public byte[] computeDigest(byte[] nonce)
	{
		return hashWithSeed(md5, digest, nonce);
	}
}
