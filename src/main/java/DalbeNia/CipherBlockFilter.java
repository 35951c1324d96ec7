/*
 * Encrypts or decrypts 16-byte blocks with AesCore, using round keys expanded once from the key.
 * Modes 3 and 4 decrypt; any other mode encrypts, with chaining and padding on.
 */
package DalbeNia;

class CipherBlockFilter extends BlockFilter {

  private int[] roundKeys = new int[40];
  private int[] sBoxTable = new int[1024];

  CipherBlockFilter(byte[] key, byte[] iv, int mode, int from, int to)  {
    super(iv, 16, 16, mode, from, to);
    AesCore.expandKey(key, roundKeys, sBoxTable);
    chained = true;
    padded = true;
  }

  @Override
  protected void process()  throws Exception {
    if (mode == 4 || mode == 3) {
      AesCore.decryptBlock(block, roundKeys, sBoxTable);
    }
    else {
      AesCore.encryptBlock(block, roundKeys, sBoxTable);
    }
  }

}
