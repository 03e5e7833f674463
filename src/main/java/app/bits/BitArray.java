/*
 * Stores a growable sequence of bits packed 32 per int, with bit i in word i/32 at position i%32
 * counted from the least significant end. Bits are added only at the end through the append
 * methods, which grow the word array as needed. They can be read back one at a time, XORed with an
 * array of equal size, or packed into bytes with the most significant bit first.
 */
package app.bits;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 */
public final class BitArray implements Cloneable {

    private int[] words;
    /**
     * Number of bits appended so far; words may hold more capacity than this.
     */
    private int size;

    public BitArray() {
        this.size = 0;
        this.words = new int[1];
    }

    BitArray(int[] words, int size) {
        this.words = words;
        this.size = size;
    }

    /**
     * @param i bit to get
     * @return true iff bit i is set
     */
    public boolean getBit(int i) {
        // Callers must keep i below size, because only the word array's bounds reject larger
        // indices: with size 5, getBit(20) returns false instead of throwing.
        return (words[i / 32] & (1 << (i & 0x1F))) != 0;
    }

    private static int[] wordsFor(int size) {
        return new int[(size + 31) / 32];
    }

    private void ensureCapacity(int size) {
        // words.length << 5 is the capacity in bits, and growth allocates only the words needed
        // for size, so appending one bit at a time reallocates once every 32 bits.
        if (size > words.length << 5) {
            final int[] newBits = wordsFor(size);
            System.arraycopy(words, 0, newBits, 0, words.length);
            words = newBits;
        }
    }

    public void appendBit(boolean bit) {
        ensureCapacity(size + 1);
        if (bit) {
            words[size / 32] |= 1 << (size & 0x1F);
        }
        size++;
    }

    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        ensureCapacity(size + numBits);
        // Bits are appended most significant first: value 5 with numBits 3 appends 1, 0, 1, and
        // with numBits 4 it appends 0, 1, 0, 1.
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
        }
    }

    public void appendAll(BitArray other) {
        // The count is read before the loop, so appending an array to itself copies only its
        // original bits.
        int otherCount = other.size;
        ensureCapacity(size + otherCount);
        for (int i = 0; i < otherCount; i++) {
            appendBit(other.getBit(i));
        }
    }

    public void xor(BitArray other) {
        if (size != other.size) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        for (int i = 0; i < words.length; i++) {
            // The last int could be incomplete (i.e. not have 32 bits in
            // it) but there is no problem since 0 XOR 0 == 0.
            words[i] ^= other.words[i];
        }
    }

    public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (getBit(bitOffset)) {
                    // The first bit read becomes bit 7 of the byte, so bits 1,0,0,0,0,0,0,1 pack
                    // to 0x81; each byte consumes the next eight bits from bitOffset onward.
                    theByte |= 1 << (7 - j);
                }
                bitOffset++;
            }
            array[offset + i] = (byte) theByte;
        }
    }

    /**
     * @return size in bits
     */
    public int getSize() {
        return size;
    }

    public int getByteLength() {
        // Rounds up, so 9 bits need 2 bytes.
        return (size + 7) / 8;
    }

    @Override
    public BitArray clone() {
        return new BitArray(words.clone(), size);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size + (size / 8) + 1);
        for (int i = 0; i < size; i++) {
            // A space comes before every group of eight bits, including the first, so bits 1, 0, 1
            // print as " X.X".
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;
        // The whole word arrays are compared, so equal bits held in arrays of different lengths
        // are not equal.
        return size == other.size && Arrays.equals(words, other.words);
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(words);
    }
}
