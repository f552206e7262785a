// Build helper run by exec-maven-plugin in generate-sources: puts the AARs' classes on the class
// paths, runs Debian's aapt to make R and the resource apk, and writes Robolectric's config.
// Arguments: <basedir> <dependency:list output file>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarSetup {
    static final String APP_PACKAGE = "com.daldadex";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The first argument is the project's base directory; every output (extracted AARs, merged
        // classes, generated R sources, symbols, resource apk) is placed under its target
        // directory.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path work = target.resolve("aars");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(work);
        List<String> resDirs = new ArrayList<>();
        Map<String, Path> libRTxt = new LinkedHashMap<>();
        // Each line of the dependency list is checked against the pattern; lines that are not AAR
        // artifacts with an absolute .aar path are skipped.
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            // Groups: 1 groupId, 2 artifactId, 3 version (an optional classifier before it is
            // skipped), 4 scope, 5 path. For example "
            // com.example:lib:aar:1.0:compile:/repo/lib-1.0.aar" is extracted into
            // target/aars/com.example_lib.
            Matcher m = Pattern.compile("^\\s*([^:\\s]+):([^:]+):aar:(?:[^:]+:)?([^:]+):(compile|provided|runtime|test|system):(/\\S+\\.aar)").matcher(line);
            if (!m.find()) continue;
            String name = m.group(1) + "_" + m.group(2);
            Path dir = work.resolve(name);
            Path aar = Paths.get(m.group(5));
            Path stamp = dir.resolve(".stamp");
            // The stamp file holds the path of the AAR last extracted into this directory, so an
            // AAR is unpacked again only when its path changes. Deleting the directory first also
            // removes the old res-aapt1 copy.
            if (!Files.exists(stamp) || !Files.readString(stamp).equals(aar.toString())) {
                deleteTree(dir);
                unzip(aar, dir);
                Files.writeString(stamp, aar.toString());
            }
            // Test-scoped AARs get their classes merged into test-classes, all other scopes into
            // classes; the nested jars under libs follow the same rule.
            Path into = m.group(4).equals("test") ? testClasses : classes;
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzip(jar, into);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path p : ds) unzip(p, into);
                }
            }
            Path res = dir.resolve("res");
            // Resources of test-scoped AARs are not passed to aapt, and such AARs get no R class
            // (see the R.txt check below).
            if (Files.isDirectory(res) && !m.group(4).equals("test")) {
                Path fixed = dir.resolve("res-aapt1");
                // The rewritten copy is reused while the stamp still matches, because it lives
                // inside the extraction directory.
                if (!Files.exists(fixed)) copyFixed(res, fixed);
                resDirs.add(fixed.toString());
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && !m.group(4).equals("test")) libRTxt.put(pkg, dir.resolve("R.txt"));
        }
        // The generated-sources directory is cleared so that R classes for packages no longer in
        // the list are not compiled.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        // The app's own res directory is the first -S, so aapt gives its resources precedence over
        // the library directories added after it; --auto-add-overlay lets those directories add
        // resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit from aapt stops the build with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String> appIds = new HashMap<>();
        // Each symbols line has the form "type kind name value", e.g. "int id title 0x7f0a0001".
        // The split is limited to 4 because int[] values such as "{ 0x7f010000, 0x7f010001 }"
        // contain spaces.
        for (String l : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            // Keyed by "kind name", so a library symbol is matched to the id that aapt gave it in
            // the app build.
            if (f.length == 4) appIds.put(f[1] + " " + f[2], f[3]);
        }
        for (Map.Entry<String, Path> e : libRTxt.entrySet()) {
            // The app's own R class is already produced by aapt under -J, so writing another one
            // would duplicate it.
            if (e.getKey().equals(APP_PACKAGE)) continue;
            writeLibraryR(e.getKey(), e.getValue(), appIds, gen);
        }
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Only the type and name of each library symbol are read; the value always comes from the
     * app's symbols, and symbols absent there are left out. The TreeMap orders the nested classes
     * by kind name.
     */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> appIds, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String l : Files.readAllLines(rTxt)) {
            String[] f = l.split(" ", 4);
            if (f.length < 4) continue;
            String value = appIds.get(f[1] + " " + f[2]);
            if (value == null) continue;
            StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
            sb.append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ")
                    .append(f[0].equals("int[]") ? value.replace("{", "{ ").replace("}", " }") : value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        out.append("}\n");
        // The package name gives the source path, e.g. com.example.lib becomes
        // com/example/lib/R.java under gen.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    /**
     * Returns the first package="…" value found in the manifest text, or null when the file is
     * missing or has no such attribute.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // aapt v1 reads neither some aapt2 forms nor duplicate attrs, so a copy of the AAR's res is rewritten.
    static void copyFixed(Path from, Path to) throws IOException {
        try (var walk = Files.walk(from)) {
            for (Path src : (Iterable<Path>) walk::iterator) {
                Path dst = to.resolve(from.relativize(src).toString());
                if (Files.isDirectory(src)) { Files.createDirectories(dst); continue; }
                // Only XML files in values* folders get the text rewrites; layouts get their own
                // rewrite and all other files are copied byte for byte.
                if (src.getParent().getFileName().toString().startsWith("values") && src.toString().endsWith(".xml")) {
                    String s = Files.readString(src, StandardCharsets.UTF_8);
                    // Both the self-closing and the empty-element form of an id declaration become
                    // the item type="id" form.
                    s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // The format attribute is dropped from attr declarations of android:
                    // attributes, whether it follows the name (this line) or comes before it (next
                    // line).
                    s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    s = s.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                    s = dropDuplicateAttrs(s);
                    Files.writeString(dst, s, StandardCharsets.UTF_8);
                } else if (src.getParent().getFileName().toString().startsWith("layout") && src.toString().endsWith(".xml")) {
                    // References written as "@id/x" become "@+id/x", so an id used in a layout is
                    // also declared by it.
                    Files.writeString(dst, Files.readString(src, StandardCharsets.UTF_8).replace("\"@id/", "\"@+id/"), StandardCharsets.UTF_8);
                } else {
                    Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Within each declare-styleable block, only the first attr of each name is kept and later ones
     * are removed; the seen set starts empty for each block, so an attr repeated in two blocks
     * stays in both. Example: a block listing attrs a, b, a keeps a, b.
     */
    static String dropDuplicateAttrs(String s) {
        Matcher styleable = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(s);
        StringBuilder out = new StringBuilder();
        while (styleable.find()) {
            Set<String> seen = new HashSet<>();
            Matcher attr = Pattern.compile("(?s)<attr name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(styleable.group());
            StringBuilder body = new StringBuilder();
            while (attr.find()) {
                // Kept text passes through quoteReplacement so any $ or \ in it is not read as a
                // group reference.
                attr.appendReplacement(body, seen.add(attr.group(1)) ? Matcher.quoteReplacement(attr.group()) : "");
            }
            attr.appendTail(body);
            styleable.appendReplacement(out, Matcher.quoteReplacement(body.toString()));
        }
        styleable.appendTail(out);
        return out.toString();
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dst = into.resolve(e.getName()).normalize();
                // Since && binds tighter than ||, an entry is skipped when it resolves outside the
                // target directory, or when it is a .SF signature file under META-INF.
                if (!dst.startsWith(into) || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                if (e.isDirectory()) { Files.createDirectories(dst); continue; }
                Files.createDirectories(dst.getParent());
                // Existing files are replaced, so when several jars hold the same entry, the jar
                // unpacked last wins.
                Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted. Failed deletes are not reported, because File.delete only
            // returns false.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
