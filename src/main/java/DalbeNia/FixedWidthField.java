package DalbeNia;

class FixedWidthField extends BinaryField
{
    public FixedWidthField() {
        this.length = 4;
    }
    
    /**
     * Moves past length bytes from offSet and marks the field consumed.
     */
    @Override
    protected int advance(final byte[] data, final int offSet) {
        this.consumed = true;
        return offSet + this.length;
    }
}
