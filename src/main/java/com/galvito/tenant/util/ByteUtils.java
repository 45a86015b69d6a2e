/*
 * Static helpers that pack and unpack 16-bit, 32-bit and float values to and from byte arrays and
 * streams, print byte ranges as hex, and fold a string into a fixed lettered code. Each read
 * method pairs with the write method of the same width, and both follow the one byte-order flag,
 * so a value written by writeInt comes back unchanged through readInt. The stream readers fill a
 * small buffer with readFully and reuse the array readers, and the float methods reuse the int
 * path through the IEEE bit pattern.
 */
package com.galvito.tenant.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteUtils
{
    /** Multipliers used by getBytes (placeholder). */
    private final static byte set[] =
    {
    };
    
    /**
     * Picks the byte order for every read and write method; nothing in this class assigns it, so
     * it stays false and every conversion runs little-endian, low byte first.
     */
    private static boolean bigEndian;
    
    public static final void debug(byte[] b)
    {
        // Dumps the whole array; a null array throws NullPointerException here.
        debug(b, 0, b.length);
    }
    
    public static final void debug(byte[] b, int off, int len)
    {
        int end = off + len;
        for(int i=off; i<end; i++)
        {
          // Masking to 0..255 keeps a negative byte to two hex digits, so -1 prints "ff" rather
          // than "ffffffff"; values below 16 print as one digit, so 0x0A prints "a".
          System.out.print(Integer.toHexString(b[i] & 0xFF));
          System.out.print('.');
        }
        System.out.println();
    }
    
    public static byte[] getBytes(String s)
    {    
        int len = s.length();
        int[] r = new int[20];

        // Sum of the characters.
        int n = 0;
        // The character sum chooses which set entry weights each character; for a non-negative
        // sum, (n+i)%7 only reaches the first seven entries.
        for (int i=len; --i>=0; )
            n += s.charAt(i);

        // Spread the weighted characters over twenty values.
        for (int i=len, j=0; --i>=0; )
        {
            // Characters are taken last to first while j cycles 0..19, so for a 25-character
            // string positions 24..5 land in r[0..19] and positions 4..0 add again into r[0..4].
            r[j] += s.charAt(i)*set[(n+i)%7];
            if (++j >= r.length)
                j = 0;
        }

        // Turn value into bytes.
        StringBuffer buf = new StringBuffer();
        // Accumulators are read from r[19] down to r[0]; each becomes 'A' (65) plus its remainder
        // mod 26, so 53 gives 1 and 'B'. Java's % keeps the sign of a negative accumulator.
        for (int i=r.length, j=0; --i>=0; )
        {
            // A dash goes before outputs 4, 8, 12 and 16, giving five groups of four letters, 24
            // characters in all.
            if (j > 0 && j%4==0)
                buf.append('-');
            buf.append((char)((int)(r[i]%26) + 65));
            j++;
        }

        return buf.toString().getBytes();
    }

    public static String readAscii(byte[] buf, int off, int len)
    {
        StringBuffer sb = new StringBuffer();
        // Each byte is widened to char with sign extension, so bytes from 0x80 up become chars
        // from U+FF80 up; len of zero or less gives an empty string.
        while(--len >= 0)
            { sb.append((char)buf[off]); off++; }
        return sb.toString();
    }
    
    public static float readFloat(byte[] buf, int off)
    {
        int bits = readInt(buf, off);
        // The bits are reinterpreted, not converted: little-endian bytes 00 00 80 3F give
        // 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat(bits);
    }

    public static float readFloat(InputStream in)
        throws IOException
    {
        int bits = readInt(in);
        return Float.intBitsToFloat(bits);
    }

    public static int readInt(byte[] buf, int off)
    {
        if (bigEndian)
        {
            int v0 = (buf[  off] & 0xff) << 24;
            int v1 = (buf[++off] & 0xff) << 16;
            int v2 = (buf[++off] & 0xff) <<  8;
            return v0 | v1 | v2 | ((buf[++off] & 0xff) <<  0);
        }
        else
        {
            // Reads buf[off..off+3]; bytes 01 02 03 04 give 0x04030201.
            int v0 = (buf[  off] & 0xff) <<  0;
            int v1 = (buf[++off] & 0xff) <<  8;
            int v2 = (buf[++off] & 0xff) << 16;
            return v0 | v1 | v2 | ((buf[++off] & 0xff) << 24);
        }
    }

    public static int readInt(InputStream in)
        throws IOException
    {
        byte buf[] = new byte[4];
        // readFully blocks until all four bytes arrive, or throws EOFException if the stream ends
        // first.
        new DataInputStream(in).readFully(buf);
        return readInt(buf, 0);
    }

    public static int readU16(byte[] buf, int off)
    {
        if (bigEndian)
        {
            int v0 = (buf[  off] & 0xff) << 8;
            return v0 | ((buf[++off] & 0xff) << 0);
        }
        else
        {
            // Bytes 34 12 give 0x1234; masking keeps the result within 0..65535.
            int v0 = (buf[  off] & 0xff) <<  0;
            return v0 | ((buf[++off] & 0xff) << 8);
        }
    }

    public static int readU16(InputStream in)
        throws IOException
    {
        byte buf[] = new byte[2];
        new DataInputStream(in).readFully(buf);
        return readU16(buf, 0);
    }

    public static long readU32(byte[] buf, int off)
    {
        if (bigEndian)
        {
            long v0 = ((long)(buf[  off] & 0xff)) << 24;
            long v1 = ((long)(buf[++off] & 0xff)) << 16;
            long v2 = ((long)(buf[++off] & 0xff)) <<  8;
            return v0 | v1 | v2 | (((long)(buf[++off] & 0xff)) <<  0);
        }
        else
        {
            // Widening to long before shifting keeps a top byte of 0x80 or more positive: FF FF FF
            // FF gives 4294967295, where readInt gives -1.
            long v0 = ((long)(buf[  off] & 0xff)) <<  0;
            long v1 = ((long)(buf[++off] & 0xff)) <<  8;
            long v2 = ((long)(buf[++off] & 0xff)) << 16;
            return v0 | v1 | v2 | (((long)(buf[++off] & 0xff)) << 24);
        }
    }

    public static long readU32(InputStream in)
        throws IOException
    {
        byte buf[] = new byte[4];
        new DataInputStream(in).readFully(buf);
        return readU32(buf, 0);
    }

    public static void writeFloat(float f, byte[] b, int off)
    {
        int bits = Float.floatToIntBits(f);
        writeInt(bits, b, off);
    }

    public static void writeFloat(float f, OutputStream out)
        throws IOException
    {
        int bits = Float.floatToIntBits(f);
        writeInt(bits, out);
    }

    public static void writeInt(int v, byte[] buf, int off)
    {
        if (bigEndian)
        {
            buf[  off] = (byte)((v >>> 24) & 0xff);
            buf[++off] = (byte)((v >>> 16) & 0xff);
            buf[++off] = (byte)((v >>>  8) & 0xff);
            buf[++off] = (byte)((v >>>  0) & 0xff);
        }
        else
        {
            // Fills buf[off..off+3] low byte first: 0x11223344 becomes 44 33 22 11.
            buf[  off] = (byte)((v >>>  0) & 0xff);
            buf[++off] = (byte)((v >>>  8) & 0xff);
            buf[++off] = (byte)((v >>> 16) & 0xff);
            buf[++off] = (byte)((v >>> 24) & 0xff);
        }
    }

    public static void writeInt(int v, OutputStream out)
        throws IOException
    {
        if (bigEndian)
        {
            out.write((v >>> 24) & 0xff);
            out.write((v >>> 16) & 0xff);
            out.write((v >>>  8) & 0xff);
            out.write((v >>>  0) & 0xff);
        }
        else
        {
            // OutputStream.write(int) keeps only the low eight bits, which the masks already
            // isolate.
            out.write((v >>>  0) & 0xff);
            out.write((v >>>  8) & 0xff);
            out.write((v >>> 16) & 0xff);
            out.write((v >>> 24) & 0xff);
        }
    }

    public static void writeU16(int v, byte[] b, int off)
    {
        if (bigEndian)
        {
            b[  off] = (byte)((v >>> 8) & 0xff);
            b[++off] = (byte)((v >>> 0) & 0xff);
        }
        else
        {
            // Only the low 16 bits are stored: 0x12345 writes 45 23 and drops the 1.
            b[  off] = (byte)((v >>> 0) & 0xff);
            b[++off] = (byte)((v >>> 8) & 0xff);
        }
    }

    public static void writeU16(int v, OutputStream out)
        throws IOException
    {
        if (bigEndian)
        {
            out.write((v >>>  8) & 0xff);
            out.write((v >>>  0) & 0xff);
        }
        else
        {
            out.write((v >>>  0) & 0xff);
            out.write((v >>>  8) & 0xff);
        }
    }

    public static void writeU32(long v, byte[] b, int off)
    {
        if (bigEndian)
        {
            b[  off] = (byte)((v >>> 24) & 0xff);
            b[++off] = (byte)((v >>> 16) & 0xff);
            b[++off] = (byte)((v >>>  8) & 0xff);
            b[++off] = (byte)((v >>>  0) & 0xff);
        }
        else
        {
            // Only the low 32 bits of the long are stored; higher bits are dropped.
            b[  off] = (byte)((v >>>  0) & 0xff);
            b[++off] = (byte)((v >>>  8) & 0xff);
            b[++off] = (byte)((v >>> 16) & 0xff);
            b[++off] = (byte)((v >>> 24) & 0xff);
        }
    }

    public static void writeU32(long v, OutputStream out)
        throws IOException
    {
        if (bigEndian)
        {
            out.write((byte)((v >>> 24) & 0xff));
            out.write((byte)((v >>> 16) & 0xff));
            out.write((byte)((v >>>  8) & 0xff));
            out.write((byte)((v >>>  0) & 0xff));
        }
        else
        {
            // The byte cast is widened back to int by write, which keeps the low eight bits, so
            // the bytes match writeInt's.
            out.write((byte)((v >>>  0) & 0xff));
        out.write((byte)((v >>>  8) & 0xff));
        out.write((byte)((v >>> 16) & 0xff));
        out.write((byte)((v >>> 24) & 0xff));
        }
    }
}
