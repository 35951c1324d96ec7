/*
 * Encrypts one entry's data on its way to another ZipOutput and authenticates it with HMAC-SHA1.
 * The constructor derives keys from the password, sets up the AES counter cipher and the MAC, and
 * writes the header at once. write then encrypts whole 16-byte blocks and feeds the encrypted
 * bytes to the MAC before passing them on. finish or finishAndGetOutput must be called at the end
 * to flush the buffered tail and append the code, and after that write throws.
 */
package DalbeNia;

import java.io.IOException;

/**
 * Wraps a ZipOutput with WinZip AES encryption of one entry's data. The layout is salt and
 * password verifier first, then encrypted data, then a 10-byte authentication code. Data goes out
 * in 16-byte blocks, and a partial tail waits in pendingBlock.
 */
class WinZipAesEncryptor implements ZipOutput {
   ZipOutput out = null;
   byte[] encryptionKey = null;
   byte[] authKey = null;
   byte[] salt = null;
   byte[] passwordVerifier = null;
   AesCtrCipher cipher = null;
   BinaryValue mac = null;
   /**
    * Counts every byte passed to out, including header and code: for n data bytes it ends at salt
    * length + verifier length + n + 10.
    */
   int bytesWritten = 0;
   boolean finished = false;
   /**
    * Holds up to 15 bytes that are not yet encrypted; bufferedCount says how many of them are
    * valid.
    */
   byte[] pendingBlock = new byte[16];
   int bufferedCount = 0;

   private void initKeys(int keySize, byte[] userPassword, AesKeyDerivation encryption) throws Exception {
      encryption.generate(userPassword, new AesKeyStrength(keySize));
      this.salt = encryption.getSalt();
      this.encryptionKey = encryption.getEncryptionKey();
      this.authKey = encryption.getAuthenticationKey();
      this.passwordVerifier = encryption.getPasswordVerifier();

      try {
         this.cipher = new AesCtrCipher(this.encryptionKey);
         this.mac = CryptoProvider.create("hmacsha1");
         // The MAC is keyed with the authentication key, which is kept apart from the encryption
         // key given to the cipher.
         CryptoProvider.setKey(this.mac, this.authKey);
         this.mac.initialize();
      } catch (Exception e) {
         throw new IOException(ConfigException.getMessageText(e));
      }
   }

   public WinZipAesEncryptor(ZipOutput output, int keySize, byte[] userPassword, AesKeyDerivation encryption) throws IOException {
      this.out = output;

      try {
         this.initKeys(keySize, userPassword, encryption);
      } catch (Exception e) {
         throw new IOException(ConfigException.getMessageText(e));
      }

      // The salt and verifier must reach the output before any data, so they are written here,
      // ahead of the first write call.
      output.write(this.salt, 0, this.salt.length);
      output.write(this.passwordVerifier, 0, this.passwordVerifier.length);
      this.bytesWritten += this.salt.length + this.passwordVerifier.length;
   }

   public int getBytesWritten() {
      return this.bytesWritten;
   }

   @Override
   public void onFlush(boolean flush) {
   }

   @Override
   public void write(byte[] buffer, int offset, int size) throws IOException {
      if (this.finished) {
         throw new IOException("Zip AES output was already finished.");
      } else {
         try {
            int index;
            // Example: with 10 bytes buffered and 20 written, 6 bytes complete the block, which is
            // encrypted and sent, and the other 14 become the new buffer.
            if (this.bufferedCount > 0) {
               index = 16 - this.bufferedCount;
               if (size < index) {
                  index = size;
               }

               System.arraycopy(buffer, offset, this.pendingBlock, this.bufferedCount, index);
               this.bufferedCount += index;
               if (this.bufferedCount == 16) {
                  this.cipher.process(this.pendingBlock);
                  byte[] macBuffer = new byte[this.pendingBlock.length];
                  // The MAC output goes to a scratch array; only the running digest is kept.
                  this.mac.transformBlock(this.pendingBlock, 0, this.pendingBlock.length, macBuffer, 0);
                  this.out.write(this.pendingBlock, 0, 16);
                  this.bytesWritten += 16;
                  this.bufferedCount = 0;
               }

               offset += index;
               size -= index;
            }

            // The buffer is empty at this point: either it was empty on entry or it was just
            // flushed. When the input fit in the buffer, size is already 0.
            if (size > 0) {
               // Example: 37 bytes give 32 encrypted at once and 5 held back, so cipher.process
               // receives only multiples of 16 until the final tail.
               index = size - size % 16;
               if (index > 0) {
                  byte[] block = ArrayUtil.copy(buffer, offset, index);
                  this.cipher.process(block);
                  this.mac.transformBlock(block, 0, block.length, block, 0);
                  this.out.write(block, 0, block.length);
                  this.bytesWritten += block.length;
               }

               System.arraycopy(buffer, offset + index, this.pendingBlock, 0, size % 16);
               this.bufferedCount = size % 16;
            }

         } catch (Exception e) {
            throw new IOException(ConfigException.getMessageText(e));
         }
      }
   }

   @Override
   public void writeByte(int b) throws IOException {
      // A single byte goes through the same buffering as an array.
      byte[] buffer = new byte[1];
      buffer[0] = (byte)b;
      this.write(buffer, 0, 1);
   }

   public ZipOutput finishAndGetOutput() throws IOException {
      // Unlike finish, a second call is allowed and just returns the wrapped output.
      if (!this.finished) {
         this.writeAuthCode();
      }

      return this.out;
   }

   // Writes any buffered bytes, then the 10-byte authentication code.
   private void writeAuthCode() throws IOException {
      try {
         if (this.bufferedCount > 0) {
            this.cipher.process(this.pendingBlock);
            // The whole block is passed to the cipher, but only the first bufferedCount bytes are
            // hashed and written.
            this.mac.transformBlock(this.pendingBlock, 0, this.bufferedCount, this.pendingBlock, 0);
            this.out.write(this.pendingBlock, 0, this.bufferedCount);
            this.bytesWritten += this.bufferedCount;
         }

         // The MAC is closed with no further input, and the first 10 bytes of its digest form the
         // authentication code.
         this.mac.transformFinalBlock(Constants.EMPTY_BYTE_ARRAY, 0, 0);
         byte[] authCode = CryptoProvider.getHash(this.mac);
         this.out.write(authCode, 0, 10);
         this.bytesWritten += 10;
         // Set only after the code is written, so a failure above leaves finished false.
         this.finished = true;
      } catch (Exception e) {
         throw new IOException(ConfigException.getMessageText(e));
      }
   }

   @Override
   public void finish() throws IOException {
      // A second call throws instead of writing another code.
      if (!this.finished) {
         this.writeAuthCode();
      } else {
         throw new IOException("Zip AES output was already finished.");
      }
   }

   @Override
   public void flush() throws IOException {
      this.out.flush();
   }

   @Override
   public void putNextEntry(String name) throws IOException {
      // Entry operations are refused; this output carries the data of one entry only.
      throw new IOException("Not supported.");
   }

   @Override
   public boolean isEntryOpen(String name) throws IOException {
      throw new IOException("Not supported.");
   }

   @Override
   public void closeEntry() throws IOException {
      throw new IOException("Not supported.");
   }

   @Override
   public boolean isSeekable() {
      return false;
   }
}
