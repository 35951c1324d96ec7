/*
 * Block stream that sets up a CipherEngine with the key, iv and counter in its constructor, and
 * later hands the engine the stream block in initialize.
 */
package DalbeNia;

/**
 * Block stream with 64-byte blocks backed by a {@link CipherEngine}.
 */
class EncryptedBlockReader extends BlockCipherStream {

    private CipherEngine engine = new CipherEngine();

    EncryptedBlockReader(
        byte[] key, byte[] iv,
        int mode,
        int from,
        long counter,
        int cipherMode,
        int modeParameters)
        throws CipherException
    {
        super(iv, 64, 64,
            mode, from, 64);

        engine.setup(key, iv, counter,
            cipherMode, modeParameters);

        // These flags are set only after engine.setup returns, so a failing setup leaves none of
        // them marked.
        this.ready = true;
        this.hasKey = true;
        this.hasIv = true;
    }

    @Override
    protected void initialize()
        throws Exception
    {
        engine.prepare(this.block);
    }
}
