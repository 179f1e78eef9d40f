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

    public static DataInput openStoredData(String s) {
        byte[] readStored = StyleHolder.getCompactStyle().readStored(s);
        DataInput dataInput;
        if (readStored != null) {
            dataInput = new DataInputStream(new ByteArrayInputStream(readStored));
        } else {
            dataInput = null;
        }
        return dataInput;
    }

    public static DataInput openCachedData(String s) {
        byte[] readCached = StyleHolder.getCompactStyle().readStored(s);
        DataInput dataInput;
        if (readCached != null) {
            dataInput = new DataInputStream(new ByteArrayInputStream(readCached));
        } else {
            dataInput = null;
        }
        return dataInput;
    }

    public static String[] split(final String s, final char c) {
        int index = 0;
        final int[] array = new int[s.length()];
        for (int index2 = s.indexOf(c); index2 >= 0; index2 = s.indexOf(c, index2 + 1)) {
            array[index] = index2;
            ++index;
        }
        final String[] array2 = new String[index + 1];
        if (index > 0) {
            array2[0] = s.substring(0, array[0]);
            if (index >= 1) {
                array2[index] = s.substring(array[index - 1] + 1);
            }
        } else {
            array2[0] = s;
        }
        --index;
        while (index > 0) {
            array2[index] = s.substring(array[index - 1] + 1, array[index]);
            --index;
        }
        return array2;
    }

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
        byte[] array = new byte[Math.max(inputStream.available(), 200)];
        int read = inputStream.read(array);
        while (read != -1) {
            index += read;
            if (array.length == index) {
                final byte[] array2 = new byte[index * 3 / 2];
                System.arraycopy(array, 0, array2, 0, index);
                array = array2;
            }
            read = inputStream.read(array, index, array.length - index);
        }
        if (index < array.length) {
            final byte[] array3 = new byte[index];
            System.arraycopy(array, 0, array3, 0, index);
            array = array3;
        }
        return array;
    }

    public static void skipFully(final DataInput dataInput, int length)
            throws IOException {
        int n = length;
        if (length < 0) {
            throw new IndexOutOfBoundsException();
        }
        final byte[] array = new byte[Math.min(2048, length)];
        while (n > 0) {
            length = Math.min(n, array.length);
            n -= length;
            dataInput.readFully(array, 0, length);
        }
    }

    public static int integerSqrt(final int n, int i, int n2) {
        n2 = Math.min(n2, 32768);
        int n3 = (i + n2) / 2;
        while (n2 - i > 1) {
            final int n4 = n - n3 * n3;
            if (n4 > 0) {
                i = n3;
                n3 = (n3 + n2 + 1) / 2;
            } else {
                if (n4 >= 0) {
                    return n3;
                }
                n2 = n3;
                n3 = (n3 + i) / 2;
            }
        }
        if (n3 * n3 == n) {
            return n3;
        }
        return i;
    }

    public static void addListener(final Persistable2 persistable2) {
        Util.listeners.addElement(persistable2);
    }

    public static void removeListener(final Persistable2 persistable2) {
        Util.listeners.removeElement(persistable2);
    }

    public static void notifyLowMemory() {
        System.err.println("OutOfMemory");
        for (int i = 0; i < Util.listeners.size(); ++i) {
            ((Persistable2) Util.listeners.elementAt(i)).reset();
        }
    }

    public static void copyTail(final Vector vector, final int n, final Vector vector2) {
        synchronized (vector2) {
            for (int i = n; i < vector.size(); ++i) {
                vector2.insertElementAt(vector.elementAt(i), i - n);
            }
        }
    }
}
