// Stand-in for the device's class loader (ART's dalvik.system.PathClassLoader with its DexPathList): the
// pathList, dexElements and makeDexElements that DexMerger reflects on; each element is a jar of classes.
package com.sy.stubs.art;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PathClassLoader extends ClassLoader {
    private final DexPathList pathList = new DexPathList();

    /**
     * Unlike ART's constructor, which takes a dex path, this one takes only the parent and starts
     * with no elements.
     */
    public PathClassLoader(ClassLoader parent) {
        super(parent);
    }

    /** Reached only when the parent (the host's classes) has no such class. */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String entryName = name.replace('.', '/') + ".class";
        for (DexPathList.Element element : pathList.dexElements) {
            byte[] bytes = element.read(entryName);
            if (bytes != null) {
                return defineClass(name, bytes, 0, bytes.length);
            }
        }
        throw new ClassNotFoundException(name);
    }

    @Override
    protected URL findResource(String name) {
        for (DexPathList.Element element : pathList.dexElements) {
            if (element.jar.getEntry(name) != null) {
                try {
                    return new URL("jar:" + element.path.toURI() + "!/" + name);
                } catch (MalformedURLException ignored) {
                }
            }
        }
        return null;
    }

    static final class DexPathList {
        volatile Element[] dexElements = new Element[0];

        /**
         * Ignores optimizedDirectory and loader, which ART uses to open dex files; each file here
         * opens as a jar of .class files.
         */
        static Element[] makeDexElements(List<File> files, File optimizedDirectory,
                                         List<IOException> suppressedExceptions, ClassLoader loader) {
            List<Element> elements = new ArrayList<>();
            for (File file : files) {
                try {
                    elements.add(new Element(file));
                } catch (IOException e) {
                    suppressedExceptions.add(e);
                }
            }
            return elements.toArray(new Element[0]);
        }

        static final class Element {
            final File path;
            private final ZipFile jar;

            Element(File path) throws IOException {
                this.path = path;
                this.jar = new ZipFile(path);
            }

            byte[] read(String entryName) {
                ZipEntry entry = jar.getEntry(entryName);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    return out.toByteArray();
                } catch (IOException e) {
                    return null;
                }
            }
        }
    }
}
