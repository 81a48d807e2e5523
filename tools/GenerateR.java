/*
 * Turns the app's res and every unpacked AAR's res into one aapt 1 run, which writes R.java for
 * the app package and each AAR manifest package plus a resource APK. It then writes a ViewIds copy
 * of the app's R.id and the Robolectric test config. main gathers the inputs in a fixed order (app
 * res first, then AAR folders sorted by name) and joins them into a command line. That line is
 * stored beside the APK as a .cmd stamp, and aapt reruns only when the stamp differs or an input
 * is newer than the APK.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Runs aapt 1 over the app's res and every AAR's res (plain JDK, run as a source file).
 *
 * <p>Usage: java tools/GenerateR.java PACKAGE MANIFEST APP_RES AAR_RES FRAMEWORK_APK R_OUT APK_OUT ASSETS TEST_CONFIG
 * [NO_RES_GROUPS]
 *
 * <ul>
 *   <li>AAR_RES holds one folder per AAR (res/, AndroidManifest.xml), as UnpackAars leaves them;
 *   <li>R_OUT gets R.java with final ids for PACKAGE and for the package of every AAR manifest;
 *   <li>APK_OUT is the resource APK (resources.arsc, compiled XML) that Robolectric loads;
 *   <li>TEST_CONFIG is Robolectric's com/android/tools/test_config.properties pointing at all of them;
 *   <li>NO_RES_GROUPS: comma-separated Maven groups whose AARs give only their package (an R class), not their
 *       res/ (the old support library's res/ redefines androidx.core's attrs in other formats).
 * </ul>
 * The app's res comes first (in aapt 1 the first -S wins). aapt is skipped when nothing changed.
 */
public class GenerateR {

    /**
     * Reads the package attribute of the manifest tag. [^>]*? keeps the match inside the opening
     * tag, and the required whitespace before package stops an attribute that merely ends in
     * "package" from matching.
     */
    private static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        if (args.length != 9 && args.length != 10) {
            System.err.println("usage: GenerateR PACKAGE MANIFEST APP_RES AAR_RES FRAMEWORK_APK R_OUT APK_OUT ASSETS TEST_CONFIG"
                    + " [NO_RES_GROUPS]");
            System.exit(2);
        }
        String appPackage = args[0];
        Path manifest = Path.of(args[1]).toAbsolutePath();
        Path appRes = Path.of(args[2]).toAbsolutePath();
        Path aarRes = Path.of(args[3]).toAbsolutePath();
        Path framework = Path.of(args[4]);
        Path rOut = Path.of(args[5]).toAbsolutePath();
        Path apk = Path.of(args[6]).toAbsolutePath();
        Path assets = Path.of(args[7]).toAbsolutePath();
        Path testConfig = Path.of(args[8]).toAbsolutePath();
        // An absent or blank tenth argument gives no groups. "a.b, c.d" gives "a.b" and " c.d",
        // and the space is trimmed where the groups are matched below.
        List<String> noResGroups = args.length > 9 && !args[9].isBlank() ? List.of(args[9].split(",")) : List.of();

        if (!Files.isRegularFile(framework)) {
            fail(framework + " is missing: apt-get install -y aapt android-framework-res");
        }

        // app inputs: files and folders (a deleted file changes its folder); AAR res: files only (re-extracted each build)
        List<Path> appInputs = List.of(manifest, appRes);
        // Only the AAR res folders actually handed to aapt are watched, so an AAR that is left out
        // or has no res never forces a rerun.
        List<Path> aarInputs = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        resDirs.add(appRes.toString());
        // Drops a package that several AAR manifests name and keeps first-seen order. With sorted
        // folders, the command line, and so the stamp, stays the same between runs.
        Set<String> packages = new LinkedHashSet<>();
        for (Path lib : subdirs(aarRes)) {
            Path libManifest = lib.resolve("AndroidManifest.xml");
            Path libRes = lib.resolve("res");
            if (Files.isRegularFile(libManifest)) {
                Matcher m = PACKAGE.matcher(Files.readString(libManifest, StandardCharsets.UTF_8));
                if (m.find() && !m.group(1).equals(appPackage)) {
                    packages.add(m.group(1));
                }
            }
            String folder = lib.getFileName().toString();
            // A folder matches a group when its name starts with the group plus a dot. For
            // example, group "a.b" takes "a.b.lib-1.0" but not "a.bc.lib-1.0". The folder's
            // package was still added above.
            boolean noRes = noResGroups.stream().anyMatch(g -> folder.startsWith(g.trim() + "."));
            if (!noRes && Files.isDirectory(libRes) && !subdirs(libRes).isEmpty()) {
                resDirs.add(libRes.toString());
                aarInputs.add(libRes);
            }
        }

        // -f overwrites old output, -m puts R.java into package folders under -J, and
        // --auto-add-overlay lets each later -S folder add resources that the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(List.of("-I", framework.toString(), "-J", rOut.toString(), "-F", apk.toString()));

        Path stamp = Path.of(apk + ".cmd");
        String cmdLine = String.join(" ", cmd);
        if (upToDate(apk, stamp, cmdLine, appInputs, aarInputs)) {
            System.out.println("GenerateR: resources unchanged, aapt skipped");
        } else {
            // Clearing R_OUT removes R.java files of packages that are no longer extra packages.
            deleteTree(rOut);
            Files.createDirectories(rOut);
            Files.createDirectories(apk.getParent());
            // The stamp is removed before aapt and written only after exit 0, so a failed or
            // interrupted run is never taken as up to date.
            Files.deleteIfExists(stamp);
            System.out.println("GenerateR: aapt with " + resDirs.size() + " res folders, " + packages.size() + " extra packages");
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            int rc = p.waitFor();
            if (rc != 0) {
                fail("aapt failed (exit " + rc + "): " + cmdLine);
            }
            Files.writeString(stamp, cmdLine);
        }

        // Runs after a skipped aapt too; R_OUT was kept then, so R.java is still there.
        writeViewIds(rOut, appPackage);

        Files.createDirectories(assets);
        Files.createDirectories(testConfig.getParent());
        Files.writeString(testConfig, String.join("\n",
                "android_merged_manifest=" + manifest,
                "android_merged_assets=" + assets,
                "android_resource_apk=" + apk,
                "android_custom_package=" + appPackage,
                ""));
    }

    /** unnamed.ViewIds: the app's R.id under the name the code gives it (same final values). */
    private static void writeViewIds(Path rOut, String appPackage) throws IOException {
        String r = Files.readString(rOut.resolve(appPackage.replace('.', '/')).resolve("R.java"), StandardCharsets.UTF_8);
        int start = r.indexOf("public static final class id {");
        // Takes the text between the id class's opening brace and the first closing brace after
        // it, which is the field list. With no id class, ViewIds gets no fields.
        String ids = start < 0 ? "" : r.substring(r.indexOf('{', start) + 1, r.indexOf('}', start));
        Path out = rOut.resolve("unnamed/ViewIds.java");
        Files.createDirectories(out.getParent());
        // The field lines are copied verbatim, so every ViewIds constant has the same value as in
        // R.id.
        Files.writeString(out, "package unnamed;\n\n/** The app's R.id (generated by tools/GenerateR.java). */\n"
                + "public final class ViewIds {\n    private ViewIds() {\n    }\n" + ids + "}\n");
    }

    /**
     * Returns false when the APK or stamp is missing, or when the stamp's command differs (for
     * example after an AAR was added). Otherwise it returns true only if no watched input is newer
     * than the APK.
     */
    private static boolean upToDate(Path apk, Path stamp, String cmdLine, List<Path> appInputs, List<Path> aarInputs)
            throws IOException {
        if (!Files.isRegularFile(apk) || !Files.isRegularFile(stamp) || !Files.readString(stamp).equals(cmdLine)) {
            return false;
        }
        FileTime built = Files.getLastModifiedTime(apk);
        return !newer(appInputs, built, false) && !newer(aarInputs, built, true);
    }

    /**
     * Walks each root, the root itself included, and returns at the first path strictly newer than
     * the given time. An equal time counts as unchanged, and a missing root is skipped.
     */
    private static boolean newer(List<Path> roots, FileTime than, boolean filesOnly) throws IOException {
        for (Path root : roots) {
            if (!Files.exists(root)) {
                continue;
            }
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.toList()) {
                    if ((!filesOnly || Files.isRegularFile(p)) && Files.getLastModifiedTime(p).compareTo(than) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<Path> subdirs(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(Files::isDirectory).sorted().forEach(out::add);
            }
        }
        return out;
    }

    private static void fail(String msg) {
        System.err.println("GenerateR: " + msg);
        System.exit(1);
    }

    /**
     * Reverse path order puts every file and subfolder before the folder holding it, so each
     * folder is empty when it is deleted.
     */
    private static void deleteTree(Path dir) throws IOException {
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
