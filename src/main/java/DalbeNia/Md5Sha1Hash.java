/*
 * Produces a 36-byte digest over the same input: the MD5 value followed by the SHA-1 value. update
 * feeds each block to both inner hashes. digest finalizes both with an empty final block and
 * concatenates the results. initialize creates fresh inner hashes; the constructor calls it, and
 * calling it again starts a new digest.
 */
package DalbeNia;

public class Md5Sha1Hash extends HashAlgorithm
{
   private HashAlgorithm md5Hash;
   private HashAlgorithm sha1Hash;

   public Md5Sha1Hash() throws CryptoException
   {
      hashSize = 288; // MD5 = 128 + SHA1 = 160
      initialize();
   }

   @Override
   protected void update(byte[] data, int offset, int length) throws CryptoException
   {
      // at present this always references the original array. 
      if (data == null)
      {
         throw new NullArgumentException("data");
      }

      md5Hash.transformBlock(data, offset, length, data, offset);

      sha1Hash.transformBlock(data, offset, length, data, offset);
   }

   @Override
   protected byte[] digest() throws CryptoException
   {
      byte[] rgb = new byte[0];

      md5Hash.transformFinalBlock(rgb, 0, rgb.length);
      sha1Hash.transformFinalBlock(rgb, 0, rgb.length);

      byte[] md5HashValue = HashUtil.getHash(md5Hash);
      byte[] sha1HashValue = HashUtil.getHash(sha1Hash);

      // 288 / 8 = 36 bytes: MD5's 16 bytes at offset 0, then SHA-1's 20 bytes at offset 16.
      hashValue = new byte[hashSize/8];
      System.arraycopy(md5HashValue, 0, hashValue, 0, md5HashValue.length);
      System.arraycopy(sha1HashValue, 0, hashValue, md5HashValue.length, sha1HashValue.length);

      return hashValue;
   }

   @Override
   public void initialize() throws CryptoException
   {
      md5Hash = new Md5Algorithm();
      sha1Hash = HashAlgorithm.create("SHA1");
   }
}
