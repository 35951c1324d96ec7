/*
 * SHA-384 digest built on LongWordDigest. It sets a 384-bit output size and writes its own eight
 * starting state words on every reset.
 */
package DalbeNia;

public class Sha384Digest extends LongWordDigest {
    public Sha384Digest() {
        this.digestBits = 384;
        this.reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance instead of using Object.clone, then copies the base state into
        // it with copyTo.
        Sha384Digest hash = new Sha384Digest();
        super.copyTo(hash);

        return hash;
    }

    @Override
    public void reset() {
        super.reset();

        this.state[0] = -3766243637369397544L;
        this.state[1] = 7105036623409894663L;
        this.state[2] = -7973340178411365097L;
        this.state[3] = 1526699215303891257L;

        this.state[4] = 7436329637833083697L;
        this.state[5] = -8163818279084223215L;
        this.state[6] = -2662702644619276377L;
        this.state[7] = 5167115440072839076L;
    }
}
