/*
 * Static helpers for reading stored byte blobs as DataInput, splitting strings, parsing
 * fixed-point numbers, reading and skipping streams, and a bounded integer square root. It also
 * keeps a shared list of low-memory listeners that notifyLowMemory resets.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Util {
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    private static final Vector listeners = new Vector();

    /**
     * Returns null when readStored finds nothing for the name, so callers must check before
     * reading.
     */
    public static DataInput openStoredData(String name) {
        byte[] data = StyleHolder.getCompactStyle().readStored(name);
        DataInput dataInput;
        if (data != null) {
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
        } else {
            dataInput = null;
        }
        return dataInput;
    }

    /**
     * Does the same lookup as openStoredData through the same compact style.
     */
    public static DataInput openCachedData(String name) {
        byte[] data = StyleHolder.getCompactStyle().readStored(name);
        DataInput dataInput;
        if (data != null) {
            dataInput = new DataInputStream(new ByteArrayInputStream(data));
        } else {
            dataInput = null;
        }
        return dataInput;
    }

    /**
     * Records every separator position first, then cuts the pieces between them, so n separators
     * give n+1 parts, empty ones included; for example "a,,b" on ',' gives "a", "", "b".
     */
    public static String[] split(final String s, final char c) {
        int index = 0;
        final int[] separators = new int[s.length()];
        for (int pos = s.indexOf(c); pos >= 0; pos = s.indexOf(c, pos + 1)) {
            separators[index] = pos;
            ++index;
        }
        final String[] parts = new String[index + 1];
        if (index > 0) {
            parts[0] = s.substring(0, separators[0]);
            if (index >= 1) {
                parts[index] = s.substring(separators[index - 1] + 1);
            }
        } else {
            parts[0] = s;
        }
        --index;
        while (index > 0) {
            parts[index] = s.substring(separators[index - 1] + 1, separators[index]);
            --index;
        }
        return parts;
    }

    /**
     * Returns the value scaled by one million: digits after the point are cut to six and padded
     * with zeros, so "3.25" becomes "3250000". Magnitudes of 2148 or more overflow parseInt and
     * throw NumberFormatException, as do an empty string and ".".
     */
    public static int parseDecimal(String s) {
        int length = 0;
        final int index = s.indexOf('.');
        if (index != -1) {
            length = s.length() - index - 1;
            if (length > 6) {
                length = 6;
                s = s.substring(0, index + 7);
            }
            s = new StringBuffer().append(s.substring(0, index)).append(s.substring(index + 1)).toString();
        }
        if (s.length() != 0) {
            if (length < 6) {
                s = new StringBuffer().append(s).append("000000".substring(0, 6 - length)).toString();
            }
            return Integer.parseInt(s);
        }
        throw new NumberFormatException();
    }

    public static byte[] readAll(final InputStream inputStream)
            throws IOException {
        int index = 0;
        // Starts with at least 200 bytes and grows by half each time the buffer fills, then trims
        // the result to the exact byte count.
        byte[] array = new byte[Math.max(inputStream.available(), 200)];
        int read = inputStream.read(array);
        while (read != -1) {
            index += read;
            if (array.length == index) {
                final byte[] grown = new byte[index * 3 / 2];
                System.arraycopy(array, 0, grown, 0, index);
                array = grown;
            }
            read = inputStream.read(array, index, array.length - index);
        }
        if (index < array.length) {
            final byte[] trimmed = new byte[index];
            System.arraycopy(array, 0, trimmed, 0, index);
            array = trimmed;
        }
        return array;
    }

    public static void skipFully(final DataInput dataInput, int length)
            throws IOException {
        int remaining = length;
        if (length < 0) {
            throw new IndexOutOfBoundsException();
        }
        // Reuses one buffer of at most 2048 bytes; readFully throws EOFException if the input ends
        // before length bytes are skipped.
        final byte[] array = new byte[Math.min(2048, length)];
        while (remaining > 0) {
            length = Math.min(remaining, array.length);
            remaining -= length;
            dataInput.readFully(array, 0, length);
        }
    }

    /**
     * Binary search for the floor of the square root of value within low to high. high is capped
     * at 32768 so guess*guess stays within int range. For value 10, low 0 and high 10, the guesses
     * are 5, 2, 4, 3, 4, and the method then returns low, 3.
     */
    public static int integerSqrt(final int value, int low, int high) {
        high = Math.min(high, 32768);
        int guess = (low + high) / 2;
        while (high - low > 1) {
            final int rest = value - guess * guess;
            if (rest > 0) {
                low = guess;
                guess = (guess + high + 1) / 2;
            } else {
                if (rest >= 0) {
                    return guess;
                }
                high = guess;
                guess = (guess + low) / 2;
            }
        }
        if (guess * guess == value) {
            return guess;
        }
        return low;
    }

    public static void addListener(final LowMemoryListener listener) {
        Util.listeners.addElement(listener);
    }

    public static void removeListener(final LowMemoryListener listener) {
        Util.listeners.removeElement(listener);
    }

    /**
     * Calls reset on each registered listener in the order they were added.
     */
    public static void notifyLowMemory() {
        System.err.println("OutOfMemory");
        for (int i = 0; i < Util.listeners.size(); ++i) {
            ((LowMemoryListener) Util.listeners.elementAt(i)).reset();
        }
    }

    /**
     * Inserts source elements from start onward at the front of target, keeping their order and
     * placing them ahead of target's existing elements. Only target's lock is held while this
     * runs.
     */
    public static void copyTail(final Vector source, final int start, final Vector target) {
        synchronized (target) {
            for (int i = start; i < source.size(); ++i) {
                target.insertElementAt(source.elementAt(i), i - start);
            }
        }
    }
}
