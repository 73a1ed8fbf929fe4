// Compiles app + AAR resources with aapt 1 (aapt2-only syntax rewritten), writes R classes and Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.LongAdder;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

/**
 * Runs in one of two modes that main picks: copying the class files out of AARs into a folder, or
 * building resources. A build parses --name value options and loads the framework's attribute
 * names first, because the attribute rewrites consult them. It then gathers macros from all values
 * files and rewrites the app's and each AAR's resource files in parallel into work/res/<source>,
 * and fixes the manifest. After that it runs aapt package once over those folders and turns the
 * R.txt it writes into R.java sources. Rewrites and skipped inputs go through note into a shared
 * log and per-rule counts, written to sanitize.log.
 */
public class AndroidRes {
    /**
     * Caught in main, which prints the message to standard error and exits with code 1; other
     * exceptions, such as UncheckedIOException from read and write, are not caught there.
     */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }
    /**
     * One resource source: the app (named _app, with no manifest or R.txt) or an AAR read as a zip
     * file system; name is also its output folder under work/res.
     */
    record Src(String name, Path res, Path manifest, Path rtxt) {}
    /**
     * rel is folder/file as written out, which differs from the file's own folder when a
     * navigation folder is renamed to xml.
     */
    record Item(Src src, Path file, String rel) {}
    /**
     * One R.txt line: jtype is int or int[], and value is copied verbatim into R.java.
     */
    record Sym(String type, String name, String jtype, String value) {}

    static final Map<String, String> opt = new HashMap<>();
    /**
     * Concurrent because note is called from parallel streams; writeLog sorts it, so the file
     * order does not depend on thread timing.
     */
    static final Queue<String> log = new ConcurrentLinkedQueue<>();
    /**
     * A skip-list map, so the summary lists rule names in sorted order while several threads
     * update it.
     */
    static final Map<String, LongAdder> counts = new ConcurrentSkipListMap<>();
    /**
     * One map for all sources, so a macro defined in an AAR can be used by the app and the
     * reverse.
     */
    static final Map<String, String> macros = new ConcurrentHashMap<>();
    /**
     * Attribute names from the framework jar, without the android: prefix; it must be set before
     * process runs.
     */
    static Set<String> fwAttrs;
    /**
     * Highest -vN folder qualifier kept; the default of 10000 keeps every folder.
     */
    static int maxApi;

    /**
     * VER reads a trailing API qualifier, e.g. values-v31 gives 31. MACRO_DEF and STYLE_ITEM
     * include leading whitespace, so a removed element leaves no empty line, and ATTR keeps its
     * whitespace in group 1 to put back on a rewritten tag. RLINE splits a line such as int attr
     * colorFoo 0x7f010000 into jtype, type, name and value.
     */
    static final Pattern VER = Pattern.compile("-v(\\d+)$"), MACRO_DEF = Pattern.compile("(?s)\\s*<macro\\s[^>]*?name=\"([^\"]+)\"[^>]*?(?:/>|>(.*?)</macro>)"),
        MACRO_REF = Pattern.compile("@macro/([\\w.]+)"), ID_TAG = Pattern.compile("<id(\\s[^>]*?)?(/?)>"),
        FRACTION = Pattern.compile("<dimen(\\s[^>]*)>(\\s*-?[\\d.]+%p?\\s*)</dimen>"),
        STYLE_ITEM = Pattern.compile("(?s)\\s*<item\\s[^>]*?name=\"android:(\\w+)\"[^>]*?(?:/>|>.*?</item>)"),
        STYLEABLE = Pattern.compile("(?s)(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)"),
        ATTR = Pattern.compile("(?s)(\\s*)<attr\\b([^>]*?)(/>|>.*?</attr>)"), NAME = Pattern.compile("\\bname=\"([^\"]+)\""),
        FORMAT = Pattern.compile("\\s*\\bformat=\"([^\"]*)\""), ANDROID_ATTR = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*')"),
        PKG = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\""), RLINE = Pattern.compile("(int(?:\\[\\])?) (\\w+) (\\w+) (.*)");

    /**
     * Exactly three arguments starting with classes select class extraction; anything else is
     * parsed as build options.
     */
    public static void main(String[] a) throws Exception {
        try {
            if (a.length == 3 && a[0].equals("classes")) classes(Path.of(a[1]), Path.of(a[2]));
            else run(a);
        } catch (Fail f) {
            System.err.println("AndroidRes: " + f.getMessage());
            System.exit(1);
        }
    }

    static String need(String k) {
        String v = opt.get(k);
        if (v == null) throw new Fail("missing --" + k);
        return v;
    }

    /**
     * Absent options give null, which callers check.
     */
    static Path path(String k) { return opt.containsKey(k) ? Path.of(opt.get(k)).toAbsolutePath().normalize() : null; }

    /**
     * what may be empty, and then the line ends at the rule name.
     */
    static void note(String where, String rule, String what) {
        log.add(where + ": " + rule + (what.isEmpty() ? "" : " " + what));
        counts.computeIfAbsent(rule, k -> new LongAdder()).increment();
    }

    /**
     * Searches any depth. Sorting by file name, then full path, keeps the source order the same
     * from run to run, and with it the output folder names and which copy wins in classes.
     */
    static List<Path> aars(Path dir) throws IOException {
        if (dir == null || !Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar") && Files.isRegularFile(p))
                .sorted(Comparator.comparing((Path p) -> p.getFileName().toString()).thenComparing(Path::toString)).toList();
        }
    }

    static void classes(Path aarDir, Path out) throws IOException {
        int n = 0;
        List<Path> aars = aars(aarDir);
        for (Path aar : aars) try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                if (!e.getName().equals("classes.jar") && !e.getName().matches("libs/[^/]+\\.jar")) continue;
                try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
                    for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                        String name = c.getName();
                        // Names containing .. are skipped, so resolve cannot place a file outside
                        // out.
                        if (c.isDirectory() || name.contains("..") || !(name.endsWith(".class") || name.matches("META-INF/[^/]+\\.kotlin_module"))) continue;
                        Path p = out.resolve(name);
                        if (Files.exists(p)) continue;
                        Files.createDirectories(p.getParent());
                        // Copying from the ZipInputStream stops at the end of the current entry,
                        // so each file gets only its own bytes.
                        Files.copy(in, p);
                        n++;
                    }
                }
            }
        }
        System.out.println("AndroidRes: " + n + " files from " + aars.size() + " AARs into " + out);
    }

    static void run(String[] a) throws Exception {
        long t0 = System.nanoTime();
        // Options must come as --name value pairs; a word without the -- prefix, or a last flag
        // with no value, fails.
        for (int i = 0; i < a.length; i++) {
            if (!a[i].startsWith("--") || i + 1 >= a.length) throw new Fail("bad argument " + a[i]);
            opt.put(a[i].substring(2), a[++i]);
        }
        String aapt = opt.getOrDefault("aapt", "aapt"), pkg = need("package");
        Path fw = Path.of(need("framework")), work = path("work"), apk = path("apk"), gen = path("gen"), manifest = Path.of(need("manifest")),
            resDir = path("res"), assets = path("assets"), outRes = work.resolve("res");
        if (work == null || apk == null || gen == null) throw new Fail("--work, --apk and --gen are required");
        maxApi = Integer.parseInt(opt.getOrDefault("max-api", "10000"));
        if (!Files.isRegularFile(manifest)) throw new Fail("manifest not found: " + manifest);
        if (!Files.isRegularFile(fw)) throw new Fail("framework not found: " + fw);
        Files.createDirectories(work);
        fwAttrs = frameworkAttrs(aapt, fw, work);
        // Earlier output is removed so that files from a previous run, such as those of an AAR no
        // longer given, are not passed to aapt.
        delete(outRes);
        delete(work.resolve("aapt-r"));

        List<Src> srcs = new ArrayList<>();
        // The app comes first, so its folder is the first -S given to aapt, and aapt 1 lets the
        // leftmost folder win when a resource is defined in several.
        srcs.add(new Src("_app", resDir, null, null));
        Set<String> names = new HashSet<>();
        for (Path aar : aars(path("aars"))) {
            Path root = FileSystems.newFileSystem(aar).getPath("/");
            String n = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            while (!names.add(n)) n += "_";
            srcs.add(new Src(n, root.resolve("res"), root.resolve("AndroidManifest.xml"), root.resolve("R.txt")));
        }

        List<Item> items = new ArrayList<>();
        Map<Src, Set<String>> navs = new LinkedHashMap<>();
        for (Src s : srcs) {
            if (s.res == null || !Files.isDirectory(s.res)) continue;
            try (Stream<Path> st = Files.walk(s.res, 2)) {
                for (Path f : st.filter(Files::isRegularFile).sorted().toList()) {
                    if (f.getNameCount() - s.res.getNameCount() != 2) continue;
                    String dir = f.getParent().getFileName().toString().replace("/", ""), file = f.getFileName().toString();
                    // Hidden files and editor backups ending in ~ are left out.
                    if (file.startsWith(".") || file.endsWith("~")) continue;
                    Matcher m = VER.matcher(dir);
                    // With --max-api 28, values-v31 is dropped and values-v21 is kept.
                    if (m.find() && Integer.parseInt(m.group(1)) > maxApi) {
                        note(s.name + "/" + dir + "/" + file, "dropped-api-folder", "");
                        continue;
                    }
                    // Graphs move to xml with their qualifier kept: navigation-land becomes
                    // xml-land, because 10 is the length of navigation.
                    if (dir.equals("navigation") || dir.startsWith("navigation-")) {
                        note(s.name + "/" + dir + "/" + file, "navigation-to-xml", "");
                        dir = "xml" + dir.substring(10);
                        navs.computeIfAbsent(s, k -> new TreeSet<>()).add(file.replaceFirst("\\.xml$", ""));
                    }
                    items.add(new Item(s, f, dir + "/" + file));
                }
            }
        }
        Map<Item, String> texts = new ConcurrentHashMap<>();
        // Values files are read once and handed to process, and macros are collected before any
        // file is rewritten, because a file may use a macro from any source.
        items.parallelStream().filter(i -> i.rel.startsWith("values") && i.rel.endsWith(".xml")).forEach(i -> {
            String t = read(i.file);
            texts.put(i, t);
            if (t.contains("<macro")) for (Matcher m = MACRO_DEF.matcher(t); m.find(); ) macros.put(m.group(1), m.group(2) == null ? "" : m.group(2).trim());
        });
        // Repeats until no body changes, so chained macros resolve fully: if a is @macro/b and b
        // is @string/x, a becomes @string/x. With where null, these passes write no notes.
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Map.Entry<String, String> e : macros.entrySet()) {
                String v = inlineMacros(e.getValue(), null);
                if (!v.equals(e.getValue())) { e.setValue(v); changed = true; }
            }
        }
        // Each source's output goes to its own folder, so it can be given to aapt as a separate
        // -S.
        items.parallelStream().forEach(i -> process(i, texts.get(i), outRes.resolve(i.src.name)));
        // Declares, per source, an item of type navigation for each graph moved to xml, so
        // @navigation/name still resolves, to @xml/name.
        for (Map.Entry<Src, Set<String>> e : navs.entrySet()) {
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String g : e.getValue()) b.append("    <item type=\"navigation\" name=\"").append(g).append("\">@xml/").append(g).append("</item>\n");
            write(outRes.resolve(e.getKey().name).resolve("values/zz_generated_navigation.xml"), b.append("</resources>\n").toString());
        }

        String man = read(manifest);
        Matcher pm = PKG.matcher(man);
        // When the manifest has no package attribute, it is inserted from --package.
        if (!pm.find()) {
            man = man.replaceFirst("<manifest\\b", "<manifest package=\"" + pkg + "\"");
            note("AndroidManifest.xml", "manifest-package", pkg);
        }
        // Nothing else here expands the placeholder, so it is filled with --package.
        if (man.contains("${applicationId}")) {
            man = man.replace("${applicationId}", pkg);
            note("AndroidManifest.xml", "manifest-placeholder", "${applicationId}");
        }
        man = dropUnknownAttrs(man, "AndroidManifest.xml");
        Path outMan = work.resolve("AndroidManifest.xml");
        write(outMan, man);
        long t1 = System.nanoTime();

        // -f overwrites the apk, --auto-add-overlay lets later -S folders add resources the first
        // lacks, and --output-text-symbols writes R.txt into work.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-crunch", "-M", outMan.toString(), "-I", fw.toString(),
            "-F", apk.toString(), "-J", work.resolve("aapt-r").toString(), "--output-text-symbols", work.toString()));
        if (assets != null && Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (Src s : srcs) if (Files.isDirectory(outRes.resolve(s.name))) cmd.addAll(List.of("-S", outRes.resolve(s.name).toString()));
        Files.createDirectories(work.resolve("aapt-r"));
        Files.createDirectories(apk.getParent());
        // Deleted first, so an R.txt that exists afterwards was written by this run.
        Files.deleteIfExists(work.resolve("R.txt"));
        Path aaptLog = work.resolve("aapt.log");
        // Output goes to a file, so aapt never waits on an undrained pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(aaptLog.toFile()).start();
        int rc = p.waitFor();
        String out = read(aaptLog);
        // On failure, the log and the exact command are saved, and the message keeps at most 20000
        // characters of aapt output.
        if (rc != 0 || !Files.exists(work.resolve("R.txt"))) {
            writeLog(work);
            write(work.resolve("aapt.cmd"), String.join(" ", cmd) + "\n");
            throw new Fail("aapt failed (exit " + rc + ", command in " + work.resolve("aapt.cmd") + "):\n" + (out.length() > 20000 ? out.substring(0, 20000) + "\n..." : out));
        }
        long t2 = System.nanoTime();

        List<Sym> syms = new ArrayList<>();
        Map<String, Sym> table = new HashMap<>();
        // Lines that do not match RLINE are skipped; table lets each AAR's symbols be looked up by
        // type/name.
        for (String l : Files.readAllLines(work.resolve("R.txt"))) {
            Matcher m = RLINE.matcher(l);
            if (!m.matches()) continue;
            Sym s = new Sym(m.group(2), m.group(3), m.group(1), m.group(4));
            syms.add(s);
            table.put(s.type + "/" + s.name, s);
        }
        Map<String, Set<String>> libs = new TreeMap<>();
        Set<String> full = new LinkedHashSet<>();
        full.add(pkg);
        // Names are split on : or , and get the full R, as the app package does.
        for (String e : opt.getOrDefault("extra-packages", "").split("[:,]")) if (!e.isBlank()) full.add(e.trim());
        for (Src s : srcs) {
            // Only AARs with both an R.txt and a manifest get their own R.
            if (s.rtxt == null || !Files.isRegularFile(s.rtxt) || !Files.isRegularFile(s.manifest)) continue;
            Matcher m = PKG.matcher(read(s.manifest));
            if (!m.find()) { note(s.name + "/AndroidManifest.xml", "no-package", ""); continue; }
            if (full.contains(m.group(1))) continue;
            // AARs that share a package add to one key set, so that package's R holds the union of
            // their symbols.
            Set<String> keys = libs.computeIfAbsent(m.group(1), k -> new HashSet<>());
            for (String l : Files.readAllLines(s.rtxt)) {
                Matcher r = RLINE.matcher(l);
                if (!r.matches()) continue;
                String key = r.group(2) + "/" + r.group(3);
                // A key aapt did not emit has no value to write, so it is left out and logged.
                if (table.containsKey(key)) keys.add(key);
                else note(s.name + "/R.txt", "missing-symbol", key);
            }
        }
        // A package with no matching symbols gets no R.java.
        libs.values().removeIf(Set::isEmpty);
        // Every R.java under gen is deleted first, so a package no longer built leaves no stale
        // class.
        deleteRJava(gen);
        // Built once and shared by every full package; library entries stay null here and get a
        // filtered body as each file is written.
        String body = rBody(syms, null);
        Map<String, String> sources = new LinkedHashMap<>();
        for (String f : full) sources.put(f, body);
        libs.forEach((k, v) -> sources.put(k, null));
        sources.entrySet().parallelStream().forEach(e -> write(gen.resolve(e.getKey().replace('.', '/')).resolve("R.java"),
            "package " + e.getKey() + ";\n\n" + (e.getValue() != null ? e.getValue() : rBody(syms, libs.get(e.getKey())))));

        Path tc = path("test-config");
        if (tc != null) write(tc, "android_merged_manifest=" + esc(outMan) + "\nandroid_resource_apk=" + esc(apk) + "\nandroid_custom_package=" + pkg + "\n");
        writeLog(work);
        // Counts aapt output lines containing warning, not distinct warnings.
        long warnings = out.lines().filter(l -> l.contains("warning")).count();
        StringBuilder c = new StringBuilder();
        counts.forEach((k, v) -> c.append(c.length() == 0 ? "" : ", ").append(k).append(' ').append(v.sum()));
        System.out.printf("AndroidRes: %d res dirs, %d files; rewrites: %s (see %s)%n", items.stream().map(Item::src).distinct().count(), items.size(),
            c.length() == 0 ? "none" : c, work.resolve("sanitize.log"));
        System.out.printf("AndroidRes: aapt ok (%d warnings, %s), %d symbols, R for %d packages; prepare %.1fs, aapt %.1fs, R %.1fs%n", warnings, aaptLog,
            syms.size(), sources.size(), (t1 - t0) / 1e9, (t2 - t1) / 1e9, (System.nanoTime() - t2) / 1e9);
    }

    /**
     * Doubles backslashes because a properties reader treats a backslash as an escape, which would
     * strip the separators from Windows paths.
     */
    static String esc(Path p) { return p.toAbsolutePath().toString().replace("\\", "\\\\"); }

    /**
     * keep null gives every symbol; otherwise only type/name keys in keep. Types come out in name
     * order, and symbols in R.txt order. A styleable value such as { 0x7f010000, 0x7f010001 } is
     * written as is, which Java accepts as an array initializer in a field declaration.
     */
    static String rBody(List<Sym> syms, Set<String> keep) {
        StringBuilder b = new StringBuilder("public final class R {\n    private R() {}\n");
        Map<String, List<Sym>> byType = new TreeMap<>();
        for (Sym s : syms) if (keep == null || keep.contains(s.type + "/" + s.name)) byType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(s);
        byType.forEach((t, l) -> {
            b.append("\n    public static final class ").append(t).append(" {\n        private ").append(t).append("() {}\n");
            for (Sym s : l) b.append("        public static final ").append(s.jtype).append(' ').append(s.name).append(" = ").append(s.value).append(";\n");
            b.append("    }\n");
        });
        return b.append("}\n").toString();
    }

    static Set<String> frameworkAttrs(String aapt, Path fw, Path work) throws Exception {
        Path cache = work.resolve("framework-attrs.txt");
        // The cache is reused only while the framework's path, size and modification time match
        // the key on its first line.
        String key = fw.toAbsolutePath() + " " + Files.size(fw) + " " + Files.getLastModifiedTime(fw).toMillis();
        if (Files.isRegularFile(cache)) {
            List<String> l = Files.readAllLines(cache);
            if (!l.isEmpty() && l.get(0).equals(key)) return new HashSet<>(l.subList(1, l.size()));
        }
        Process p = new ProcessBuilder(aapt, "dump", "resources", fw.toString()).redirectErrorStream(true).start();
        Set<String> s = new TreeSet<>();
        Pattern pat = Pattern.compile("^\\s+spec resource 0x\\w+ android:attr/([^:]+):");
        // Output is read to the end before waitFor, so aapt cannot block on a full pipe; a line
        // like spec resource 0x... android:attr/name: yields name.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = pat.matcher(l);
                if (m.find()) s.add(m.group(1));
            }
        }
        // An empty result also fails the run, since otherwise every android: attribute would be
        // dropped.
        if (p.waitFor() != 0 || s.isEmpty()) throw new Fail("'" + aapt + " dump resources " + fw + "' failed");
        write(cache, key + "\n" + String.join("\n", s) + "\n");
        return s;
    }

    /**
     * text is the cached values file or null. Non-XML files are copied as is, and values files go
     * through values. Other XML first has inline aapt:attr blocks moved into sibling files, then
     * goes through xml, and so do the new files.
     */
    static void process(Item i, String text, Path root) {
        try {
            Path out = root.resolve(i.rel);
            Files.createDirectories(out.getParent());
            if (!i.rel.endsWith(".xml")) { Files.copy(i.file, out); return; }
            String t = text != null ? text : read(i.file), where = i.src.name + "/" + i.rel, dir = i.rel.substring(0, i.rel.indexOf('/'));
            if (dir.startsWith("values")) { write(out, values(t, where)); return; }
            Map<String, String> extra = new LinkedHashMap<>();
            String base = out.getFileName().toString().replaceFirst("\\.xml$", "");
            // The type is the folder without qualifiers, e.g. drawable-v24 gives drawable, for the
            // references that replace the inline blocks.
            if (t.contains("http://schemas.android.com/aapt")) t = inlineAaptAttrs(t, base, dir.split("-")[0], where, extra);
            write(out, xml(t, where));
            extra.forEach((n, x) -> write(out.resolveSibling(n + ".xml"), xml(x, i.src.name + "/" + dir + "/" + n + ".xml")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String inlineMacros(String t, String where) {
        if (!t.contains("@macro/")) return t;
        StringBuilder b = new StringBuilder();
        Matcher m = MACRO_REF.matcher(t);
        while (m.find()) {
            String v = macros.get(m.group(1));
            if (v == null) throw new Fail((where == null ? "macro" : where) + ": undefined @macro/" + m.group(1));
            if (where != null) note(where, "macro-inlined", m.group(1));
            m.appendReplacement(b, Matcher.quoteReplacement(v));
        }
        return m.appendTail(b).toString();
    }

    static String values(String t, String where) {
        // aapt 1 has no <macro>, so definitions are removed here, after run has collected them,
        // and references are replaced by their bodies.
        if (t.contains("<macro")) t = replace(MACRO_DEF.matcher(t), m -> { note(where, "macro-removed", m.group(1)); return ""; });
        t = inlineMacros(t, where);
        if (t.contains("<id")) {
            // <id name="x"/> becomes <item type="id" name="x"/>, keeping the attributes and any
            // self-closing slash.
            t = replace(ID_TAG.matcher(t), m -> { note(where, "id-tag", ""); return "<item type=\"id\"" + Objects.toString(m.group(1), "") + m.group(2) + ">"; });
            t = t.replace("</id>", "</item>");
        }
        if (t.contains("%</dimen>") || t.contains("%p</dimen>"))
            t = replace(FRACTION.matcher(t), m -> { note(where, "fraction-dimen", ""); return "<item type=\"dimen\" format=\"fraction\"" + m.group(1) + ">" + m.group(2) + "</item>"; });
        if (t.contains("\"android:")) t = replace(STYLE_ITEM.matcher(t), m -> {
            // Style items for an android: attribute missing from the given framework are removed.
            if (fwAttrs.contains(m.group(1))) return m.group();
            note(where, "unknown-android-item-dropped", m.group(1));
            return "";
        });
        if (t.contains("<declare-styleable")) t = replace(STYLEABLE.matcher(t), m -> m.group(1) + styleable(m.group(2), where) + m.group(3));
        return t;
    }

    /**
     * seen is per declare-styleable block. An android:X unknown to the framework becomes a local
     * android_X, taking its format from a plain attr named X in the block, else from its own
     * format, else from a broad list. E.g. <attr name="android:fooTint" format="color"/> becomes
     * <attr name="android_fooTint" format="color"/>.
     */
    static String styleable(String body, String where) {
        Set<String> seen = new HashSet<>();
        return replace(ATTR.matcher(body), m -> {
            Matcher n = NAME.matcher(m.group(2));
            if (!n.find()) return m.group();
            String name = n.group(1);
            if (!seen.add(name)) { note(where, "duplicate-styleable-attr-dropped", name); return ""; }
            if (!name.startsWith("android:")) return m.group();
            String a = name.substring(8);
            if (!fwAttrs.contains(a)) {
                Matcher own = FORMAT.matcher(m.group(2)), local = Pattern.compile("<attr\\b[^>]*?\\bname=\"" + Pattern.quote(a) + "\"[^>]*?\\bformat=\"([^\"]*)\"|<attr\\b[^>]*?\\bformat=\"([^\"]*)\"[^>]*?\\bname=\"" + Pattern.quote(a) + "\"").matcher(body);
                String f = local.find() ? Objects.toString(local.group(1), local.group(2)) : own.find() ? own.group(1) : "reference|string|integer|boolean|color|float|dimension|fraction";
                note(where, "unknown-android-styleable-attr-made-local", a + " -> android_" + a);
                // If android_X is already declared in this block, the rewritten copy is dropped.
                if (!seen.add("android_" + a)) return "";
                return m.group(1) + "<attr name=\"android_" + a + "\" format=\"" + f + "\"/>";
            }
            // A known framework attribute is kept as a plain reference with any format removed, so
            // the block does not redeclare its format.
            if (!FORMAT.matcher(m.group(2)).find()) return m.group();
            note(where, "format-removed-from-android-attr", name);
            return m.group(1) + "<attr" + FORMAT.matcher(m.group(2)).replaceAll("") + m.group(3);
        });
    }

    static String xml(String t, String where) {
        t = inlineMacros(t, where);
        if (t.contains("\"@id/")) {
            // Counts before replacing: the -1 limit keeps trailing empty parts, so 3 matches give
            // 4 parts and n = 3. Writing @+id/ lets aapt create the id wherever it first appears.
            int n = t.split("\"@id/", -1).length - 1;
            t = t.replace("\"@id/", "\"@+id/");
            note(where, "forward-id", n + "x");
        }
        return dropUnknownAttrs(t, where);
    }

    /**
     * Removes each android:name="..." attribute, together with its leading whitespace, whose name
     * is not a framework attribute; xmlns:android does not match, since android: there follows
     * xmlns, not whitespace.
     */
    static String dropUnknownAttrs(String t, String where) {
        if (!t.contains("android:")) return t;
        return replace(ANDROID_ATTR.matcher(t), m -> {
            if (fwAttrs.contains(m.group(1))) return m.group();
            note(where, "unknown-android-attr-dropped", m.group(1));
            return "";
        });
    }

    /**
     * The parser is not namespace-aware, so the tag is found by its prefixed name, whatever prefix
     * binds the aapt URI. Root xmlns declarations are copied onto each extracted element so its
     * file parses alone. With no such prefix or no tag, the original text is returned, keeping its
     * formatting.
     */
    static String inlineAaptAttrs(String t, String base, String type, String where, Map<String, String> extra) {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(t)));
            Element root = d.getDocumentElement();
            String prefix = null;
            Map<String, String> ns = new LinkedHashMap<>();
            NamedNodeMap as = root.getAttributes();
            for (int k = 0; k < as.getLength(); k++) {
                Node at = as.item(k);
                if (at.getNodeName().startsWith("xmlns")) ns.put(at.getNodeName(), at.getNodeValue());
                if (at.getNodeValue().equals("http://schemas.android.com/aapt") && at.getNodeName().startsWith("xmlns:")) prefix = at.getNodeName().substring(6);
            }
            if (prefix == null) return t;
            int[] counter = {0};
            if (!extract(root, prefix + ":attr", base, type, where, ns, counter, extra)) return t;
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            ser(root, b);
            return b.append('\n').toString();
        } catch (Exception e) {
            throw new Fail(where + ": cannot parse for <aapt:attr>: " + e.getMessage());
        }
    }

    static boolean extract(Element root, String tag, String base, String type, String where, Map<String, String> ns, int[] counter, Map<String, String> extra) {
        NodeList l = root.getElementsByTagName(tag);
        List<Element> todo = new ArrayList<>();
        for (int k = 0; k < l.getLength(); k++) {
            Element e = (Element) l.item(k);
            boolean nested = false;
            for (Node p = e.getParentNode(); p != null && p != root; p = p.getParentNode()) nested |= p.getNodeName().equals(tag);
            if (!nested) todo.add(e);
        }
        for (Element e : todo) {
            Node c = e.getFirstChild();
            while (c != null && !(c instanceof Element)) c = c.getNextSibling();
            // A tag with only text or whitespace has nothing to extract and fails the run.
            if (c == null) throw new Fail(where + ": empty <" + tag + ">");
            Element child = (Element) c;
            String name = base + "__" + counter[0]++;
            ((Element) e.getParentNode()).setAttribute(e.getAttribute("name"), "@" + type + "/" + name);
            e.getParentNode().removeChild(e);
            e.removeChild(child);
            // Declarations already present on the child are kept.
            ns.forEach((k, v) -> { if (!child.hasAttribute(k)) child.setAttribute(k, v); });
            extract(child, tag, base, type, where, ns, counter, extra);
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            ser(child, b);
            extra.put(name, b.append('\n').toString());
            note(where, "aapt-attr-extracted", e.getAttribute("name") + " -> @" + type + "/" + name);
        }
        return !todo.isEmpty();
    }

    /**
     * Attribute values escape &, <, > and quotes, and childless elements self-close. Text, CDATA
     * and comments are kept; other node kinds, such as processing instructions, are dropped.
     */
    static void ser(Node n, StringBuilder b) {
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE -> {
                b.append('<').append(n.getNodeName());
                NamedNodeMap as = n.getAttributes();
                for (int k = 0; k < as.getLength(); k++)
                    b.append(' ').append(as.item(k).getNodeName()).append("=\"").append(escape(as.item(k).getNodeValue()).replace("\"", "&quot;")).append('"');
                if (n.getFirstChild() == null) { b.append("/>"); return; }
                b.append('>');
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) ser(c, b);
                b.append("</").append(n.getNodeName()).append('>');
            }
            case Node.TEXT_NODE -> b.append(escape(n.getNodeValue()));
            case Node.CDATA_SECTION_NODE -> b.append("<![CDATA[").append(n.getNodeValue()).append("]]>");
            case Node.COMMENT_NODE -> b.append("<!--").append(n.getNodeValue()).append("-->");
            default -> { }
        }
    }

    static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    interface Rep { String apply(Matcher m); }

    /**
     * quoteReplacement makes $ and \ in the replacement literal.
     */
    static String replace(Matcher m, Rep r) {
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(r.apply(m)));
        return m.appendTail(b).toString();
    }

    static String read(Path p) {
        try {
            String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
            // The byte order mark is removed, so it does not end up ahead of the content in
            // rewritten files.
            return s.startsWith("\uFEFF") ? s.substring(1) : s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Files.writeString writes UTF-8 and replaces any existing file.
     */
    static void write(Path p, String s) {
        try {
            Files.createDirectories(p.getParent());
            Files.writeString(p, s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Called after a successful build and on aapt failure, so the log is written either way.
     */
    static void writeLog(Path work) {
        List<String> l = new ArrayList<>(log);
        Collections.sort(l);
        write(work.resolve("sanitize.log"), String.join("\n", l) + "\n");
    }

    /**
     * Files are deleted in parallel. The walk list is then run backwards, because walk lists a
     * folder before its contents, so each folder is empty when it is deleted.
     */
    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        List<Path> all;
        try (Stream<Path> s = Files.walk(dir)) { all = s.toList(); }
        all.parallelStream().filter(Files::isRegularFile).forEach(p -> { try { Files.delete(p); } catch (IOException e) { throw new UncheckedIOException(e); } });
        for (int k = all.size() - 1; k >= 0; k--) Files.deleteIfExists(all.get(k));
    }

    static void deleteRJava(Path gen) throws IOException {
        if (!Files.isDirectory(gen)) return;
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path p : s.filter(p -> p.getFileName().toString().equals("R.java")).toList()) Files.delete(p);
        }
    }
}
