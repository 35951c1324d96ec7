package DalbeNia;

public class CombinedDigest extends CryptoDigest
{

	private CryptoDigest engine;

	private CryptoDigest digest;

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

		// Both digests hash the same range. Engine runs first, and each writes its output back
		// into the caller's block.
		engine.transformBlock(block, offset, length, block, offset);
		digest.transformBlock(block, offset, length, block, offset);
	}

	@Override
	protected byte[] digestFinal() throws CryptoException
	{
		byte[] temp = new byte[0];
		// An empty final block closes both digests without adding data.
		engine.transformFinalBlock(temp, 0, temp.length);
		digest.transformFinalBlock(temp, 0, temp.length);

		byte[] ehash = DigestUtil.getHash(engine);
		byte[] dhash = DigestUtil.getHash(digest);

		// Result = first digest followed by the SHA-1 digest.
		hashValue = new byte[hashSize / 8];
		System.arraycopy(ehash, 0, hashValue, 0, ehash.length);
		System.arraycopy(dhash, 0, hashValue, ehash.length, dhash.length);
		return hashValue;
	}

	@Override
	public void initialize() throws CryptoException
	{
		engine = new Md5Algorithm();
		digest = CryptoDigest.create("SHA1");
	}
}
