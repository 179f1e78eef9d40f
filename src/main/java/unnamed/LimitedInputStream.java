package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class LimitedInputStream
        extends InputStream {
    private InputStream source;
    private int position;
    private int limit;

    @Override
    public void close()
            throws IOException {
        this.source.close();
    }

    @Override
    public int available() {
        return this.limit - this.position;
    }

    @Override
    public int read()
            throws IOException {
        if (this.position < this.limit) {
            this.position++;
            return this.source.read();
        }
        return -1;
    }

    public LimitedInputStream(final InputStream source, int offset, final int length)
            throws IOException {
        this.limit = length;
        this.source = source;
        while (offset > 0) {
            offset -= (int) source.skip(offset);
        }
    }

    public static InputStream openResource(final Class clazz, String replace) {
        clazz.getClass();
        if (replace.length() != 0) {
            if (replace.charAt(0) != '/') {
                final String name = clazz.getName();
                replace = new StringBuffer().append("").append(name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/')).append(replace).toString();
            }
            replace = replace.replace('\\', '/');
            while (true) {
                final int index = replace.indexOf("");
                if (index == -1) {
                    break;
                }
                replace = replace.substring(0, index).concat(replace.substring(index + 2));
            }
            while (true) {
                final int index2 = replace.indexOf("");
                if (index2 == -1) {
                    break;
                }
                if (index2 == 0) {
                    return null;
                }
                final String substring = replace.substring(0, index2);
                replace = substring.substring(0, substring.lastIndexOf('/')).concat(replace.substring(index2 + 3));
            }
        }
        // Look the path up in the resource table; an entry may point to a slice of another resource.
        int n = 0;
        final int length = replace.length();
        while ((n = "".indexOf(replace, n + 1)) != -1) {
            if ("".charAt(n - 1) != '\0') {
                continue;
            }
            if ("".charAt((n += length) + 1) != '\0') {
                continue;
            }
            if ("".charAt(n) == '\u0001') {
                return clazz.getResourceAsStream(replace);
            }
            final int n2 = ("".charAt(n) - '\u0002') * 3;
            final int n3 = 1 + "".charAt(2 + n2) * "".charAt(0);
            final String substring2 = "".substring(n3, "".indexOf(0, n3));
            try {
                return new LimitedInputStream(clazz.getResourceAsStream(substring2), "".charAt(n2), "".charAt(1 + n2));
            } catch (IOException ex) {
                return null;
            }
        }
        return null;
    }

    public static Image loadImage(String s) {
        try {
            if (s.length() != 0) {
                if (s.charAt(0) != '/') {
                    s = new StringBuffer().append("").append(s).toString();
                }
                s = s.replace('\\', '/');
                while (true) {
                    final int index = s.indexOf("");
                    if (index == -1) {
                        break;
                    }
                    s = s.substring(0, index).concat(s.substring(index + 2));
                }
                while (true) {
                    final int index2 = s.indexOf("");
                    if (index2 == -1) {
                        break;
                    }
                    if (index2 == 0) {
                        throw new IOException();
                    }
                    final String substring = s.substring(0, index2);
                    s = substring.substring(0, substring.lastIndexOf('/')).concat(s.substring(index2 + 3));
                }
            }
            final int length = s.length();
            int i = 0;
            while (true) {
                i = "".indexOf(s, i + 1);
                if (i == -1) {
                    throw new IOException();
                }
                if ("".charAt(i - 1) != '\0') {
                    continue;
                }
                if ("".charAt((i += length) + 1) != '\0') {
                    continue;
                }
                if ("".charAt(i) == '\u0001') {
                    return Image.createImage(s);
                }
                final int n = ("".charAt(i) - '\u0002') * 3;
                final int n2 = 1 + "".charAt(2 + n) * "".charAt(0);
                final String substring2 = "".substring(n2, "".indexOf(0, n2));
                final DataInputStream dataInputStream = new DataInputStream(s.getClass().getResourceAsStream(substring2));
                dataInputStream.skipBytes("".charAt(n));
                byte[] array = new byte["".charAt(1 + n)];
                dataInputStream.readFully(array);
                dataInputStream.close();
                return Image.createImage(array, 0, array.length);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
