package DalbeNia;

public class CombinedDigest extends CryptoDigest
{

	private CryptoDigest md5;

	private CryptoDigest sha1;

	public CombinedDigest()
	{
		// 288 bits, so the combined result array is 36 bytes.
		hashSize = 288;
		try
		{
			// An initialization failure is swallowed, leaving both digests null.
			initialize();
		}
		catch(Exception e)
		{
		}
	}

	@Override
	protected void updateBlock(byte[] block, int offset, int length) throws CryptoException
	{
		if (block == null)
			throw new NullArgumentException("data");

		// Both digests hash the same range. MD5 runs first, and each writes its output back
		// into the caller's block.
		md5.transformBlock(block, offset, length, block, offset);
		sha1.transformBlock(block, offset, length, block, offset);
	}

	@Override
	protected byte[] digestFinal() throws CryptoException
	{
		byte[] temp = new byte[0];
		// An empty final block closes both digests without adding data.
		md5.transformFinalBlock(temp, 0, temp.length);
		sha1.transformFinalBlock(temp, 0, temp.length);

		byte[] md5Hash = DigestUtil.getHash(md5);
		byte[] sha1Hash = DigestUtil.getHash(sha1);

		// Result = first digest followed by the SHA-1 digest.
		hashValue = new byte[hashSize / 8];
		System.arraycopy(md5Hash, 0, hashValue, 0, md5Hash.length);
		System.arraycopy(sha1Hash, 0, hashValue, md5Hash.length, sha1Hash.length);
		return hashValue;
	}

	@Override
	public void initialize() throws CryptoException
	{
		md5 = new Md5Algorithm();
		sha1 = CryptoDigest.create("SHA1");
	}
}
