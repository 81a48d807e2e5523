/*
 * Puts each AAR's jar classes into one shared classes folder and copies its res/ and manifest into
 * a folder of its own for GenerateR. main clears RES_OUT, unpacks the main AARs in name order,
 * then the test AARs whose file name no main AAR has. unpack routes every zip entry by name:
 * values XML goes through rewriteValues, other XML is scanned for @id references, and write dates
 * each output to its entry's time. The classes folders are never cleared, only overwritten file by
 * file.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Puts AARs where javac, kotlinc, aapt and Robolectric can use them (plain JDK, run as a source file).
 *
 * <p>Usage: java tools/UnpackAars.java AAR_DIR CLASSES_DIR TEST_AAR_DIR TEST_CLASSES_DIR RES_OUT
 *
 * <ul>
 *   <li>each AAR in AAR_DIR: classes.jar and libs/*.jar are unzipped into CLASSES_DIR;
 *       res/ and AndroidManifest.xml go to RES_OUT/NAME/ (NAME = the AAR file name less ".aar");
 *   <li>each AAR in TEST_AAR_DIR that is not also in AAR_DIR: its jars are unzipped into TEST_CLASSES_DIR
 *       (its resources are not used).
 * </ul>
 * Values XML gets the plain rewrites aapt 1 needs for these AARs (see {@link #rewriteValues}), and every
 * {@code @id/x} an AAR's XML names is also declared in res/values/unpackaars_ids.xml (forward references).
 * META-INF/*.kotlin_module files are kept (kotlinc needs them for top-level functions); jar manifests,
 * signatures and module-info.class are skipped. Entry times are kept, so GenerateR can tell if res changed.
 */
public class UnpackAars {

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: UnpackAars AAR_DIR CLASSES_DIR TEST_AAR_DIR TEST_CLASSES_DIR RES_OUT");
            System.exit(2);
        }
        Path aarDir = Path.of(args[0]);
        Path classes = Path.of(args[1]);
        Path testAarDir = Path.of(args[2]);
        Path testClasses = Path.of(args[3]);
        Path resOut = Path.of(args[4]);

        // RES_OUT is rebuilt from scratch each run, so the folder of an AAR that was dropped
        // disappears with it.
        deleteTree(resOut);
        Files.createDirectories(resOut);
        // Whole file names are compared, so a test AAR is skipped only when a main AAR has exactly
        // its name, version included.
        Set<String> mainNames = new HashSet<>();
        int n = 0;
        for (Path aar : list(aarDir)) {
            mainNames.add(aar.getFileName().toString());
            unpack(aar, classes, resOut.resolve(baseName(aar)));
            n++;
        }
        int t = 0;
        for (Path aar : list(testAarDir)) {
            if (mainNames.contains(aar.getFileName().toString())) {
                continue;
            }
            unpack(aar, testClasses, null);
            t++;
        }
        System.out.println("UnpackAars: " + n + " AARs into " + classes + ", " + t + " test-only AARs into " + testClasses);
    }

    private static void unpack(Path aar, Path classesOut, Path resOut) throws IOException {
        // Sorted and deduplicated, so each id is declared once and the generated file keeps a
        // stable order.
        Set<String> forwardIds = new TreeSet<>();
        FileTime newest = FileTime.fromMillis(0);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Matches classes.jar and any .jar under libs/ at any depth. Each is read whole
                // into memory because its own entries are then read from those bytes.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unzipJar(in.readAllBytes(), classesOut);
                    }
                } else if (resOut != null && (name.startsWith("res/") || name.equals("AndroidManifest.xml"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        // The prefix res/values also covers qualified folders such as
                        // res/values-v21, so their XML is rewritten too, decoded and re-encoded as
                        // UTF-8.
                        if (name.startsWith("res/values") && name.endsWith(".xml")) {
                            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                            write(new ByteArrayInputStream(rewriteValues(xml).getBytes(StandardCharsets.UTF_8)),
                                    resOut.resolve(name), e);
                        } else if (name.endsWith(".xml") && !name.equals("AndroidManifest.xml")) {
                            byte[] bytes = in.readAllBytes();
                            Matcher m = ID_REF.matcher(new String(bytes, StandardCharsets.UTF_8));
                            while (m.find()) {
                                forwardIds.add(m.group(1));
                            }
                            write(new ByteArrayInputStream(bytes), resOut.resolve(name), e);
                        } else {
                            write(in, resOut.resolve(name), e);
                        }
                        if (e.getLastModifiedTime() != null && e.getLastModifiedTime().compareTo(newest) > 0) {
                            newest = e.getLastModifiedTime();
                        }
                    }
                }
            }
        }
        if (!forwardIds.isEmpty()) {
            // aapt 1 wants an id declared before a file uses it as @id/x (material 1.4 layouts)
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : forwardIds) {
                xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            }
            xml.append("</resources>\n");
            Path ids = resOut.resolve("res/values/unpackaars_ids.xml");
            Files.createDirectories(ids.getParent());
            Files.writeString(ids, xml);
            // Dating the file to the newest res entry rather than now keeps it from looking newer
            // than GenerateR's APK when the AAR is unchanged.
            Files.setLastModifiedTime(ids, newest);
        }
    }

    private static final Pattern ID_REF = Pattern.compile("\"@id/([A-Za-z0-9_.]+)\"");
    /**
     * Needs whitespace after id, so item tags are untouched. For example, <id name="x"/> captures
     * ' name="x"' and becomes <item type="id" name="x"/>.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id(\\s[^>]*?)/>");
    /**
     * Covers both attribute orders, only when format and name directly follow each other, anywhere
     * in the file. For example, <attr format="dimension" name="android:minWidth"/> becomes <attr
     * name="android:minWidth"/>.
     */
    private static final Pattern ANDROID_ATTR_FORMAT_FIRST =
            Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    private static final Pattern ANDROID_ATTR_FORMAT_LAST =
            Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");

    /**
     * Rewrites aapt 1 (Android 10) cannot read as shipped:
     * {@code <id name="x"/>} (savedstate 1.1, lifecycle 2.3) becomes {@code <item type="id" name="x"/>};
     * a {@code format=} on an {@code android:} attr inside a declare-styleable (constraintlayout 2.0) is dropped.
     */
    static String rewriteValues(String xml) {
        xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\"$1/>");
        xml = ANDROID_ATTR_FORMAT_FIRST.matcher(xml).replaceAll("<attr name=\"$1\"");
        return ANDROID_ATTR_FORMAT_LAST.matcher(xml).replaceAll("<attr name=\"$1\"");
    }

    /**
     * Every AAR's jars write into the same folder and overwrite same-path files, so among AARs
     * sorted by name the last one's copy of a class stays.
     */
    private static void unzipJar(byte[] jar, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String name = e.getName();
                if (e.isDirectory() || skip(name)) {
                    continue;
                }
                write(zin, out.resolve(name), e);
            }
        }
    }

    /**
     * module-info.class is skipped at any depth, for example under META-INF/versions. The
     * signature suffixes are checked anywhere below META-INF, but MANIFEST.MF only directly in it.
     */
    private static boolean skip(String name) {
        if (name.endsWith("module-info.class")) {
            return true;
        }
        if (name.startsWith("META-INF/")) {
            String rest = name.substring("META-INF/".length());
            return rest.equals("MANIFEST.MF") || rest.endsWith(".SF") || rest.endsWith(".RSA") || rest.endsWith(".DSA");
        }
        return false;
    }

    /**
     * normalize collapses . and .. segments of the entry name. An entry with no time gets time
     * zero, so it can never be newer than a built APK.
     */
    private static void write(InputStream in, Path target, ZipEntry e) throws IOException {
        Path normalized = target.normalize();
        Files.createDirectories(normalized.getParent());
        Files.copy(in, normalized, StandardCopyOption.REPLACE_EXISTING);
        if (e.getLastModifiedTime() != null) {
            Files.setLastModifiedTime(normalized, e.getLastModifiedTime());
        } else {
            Files.setLastModifiedTime(normalized, FileTime.fromMillis(0));
        }
    }

    /**
     * Lists only files ending in .aar, sorted by path. A missing folder gives an empty list, so an
     * absent TEST_AAR_DIR unpacks nothing.
     */
    private static List<Path> list(Path dir) throws IOException {
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(p -> p.getFileName().toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        return aars;
    }

    private static String baseName(Path aar) {
        String n = aar.getFileName().toString();
        return n.substring(0, n.length() - ".aar".length());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(p);
            }
        }
    }
}
