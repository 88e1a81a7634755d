// AarPrep: the build helper that makes AARs usable in a Maven build without the Android Gradle plugin
// (see BUILD-RECIPE.md, "What runs" and pitfalls 1, 7, 8). Run as a single-file program, JDK only:
//   java tools/AarPrep.java --self F --aars DIR --work DIR --classes DIR --manifest F --res DIR --assets DIR
//        --framework APK --aapt CMD --gen DIR --apk F
// It explodes every AAR into WORK/NAME, unpacks classes.jar and libs/*.jar into --classes, rewrites the AAR
// resources so Debian's aapt 1 accepts them, runs aapt once (app R.java, R.txt, resource apk) and writes
// each library's R.java from its R.txt the way AGP does. It does nothing when no input has changed.
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    static final Charset RAW = StandardCharsets.ISO_8859_1; // resource XML is read and written byte for byte
    static final String MARKER = ".aarprep"; // in --classes: lists the files unpacked from AAR jars
    static final Pattern ANDROID_ATTR_XML = Pattern.compile("\\s+android:(\\w+)=\"([^\"]*)\"");
    static final Pattern STYLEABLE_ATTR = Pattern.compile("\\s*<attr\\s+name=\"android:(\\w+)\"[^>]*?/>");
    static final Pattern STYLE_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\s[^>]*>");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+(name=\"[^\"]+\")\\s*>\\s*(-?[\\d.]+%p?)\\s*</dimen>");
    static final Pattern ID_TAG = Pattern.compile("<(/?)id\\b");
    static final Pattern XMLNS = Pattern.compile("xmlns:\\w+=\"[^\"]*\"");
    static final Pattern INLINE = Pattern.compile("(<[\\w:.-]+(?:\\s+[\\w:]+=\"[^\"]*\")*)\\s*>(\\s*)<aapt:attr\\s+name=\"([\\w:]+)\"\\s*>"
            + "((?:(?!<aapt:attr)[\\s\\S])*?)</aapt:attr>");
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

    static Map<String, String> opt = new HashMap<>();
    static Set<String> knownAndroidAttrs = new HashSet<>(); // the public attrs of framework-res (API 29)
    static Map<String, Set<String>> attrValues = new HashMap<>(); // enum or flag attr -> the names it accepts

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        for (String k : List.of("self", "aars", "work", "classes", "manifest", "res", "assets", "framework", "aapt", "gen", "apk"))
            if (!opt.containsKey(k)) fail("missing argument --" + k);
        Path work = path("work"), classes = path("classes"), gen = path("gen"), apk = path("apk");
        List<Path> aars = Files.isDirectory(path("aars")) ? list(path("aars")).stream()
                .filter(p -> p.toString().endsWith(".aar")).sorted(Comparator.comparing(p -> p.getFileName().toString()))
                .collect(Collectors.toList()) : List.of();

        String stamp = stamp(aars), stampFile = "stamp";
        Path marker = classes.resolve(MARKER);
        if (Files.exists(work.resolve(stampFile)) && Files.readString(work.resolve(stampFile)).equals(stamp)
                && Files.exists(apk) && Files.isDirectory(gen) && Files.exists(marker)) {
            System.out.println("AarPrep: up to date");
            return;
        }
        long t0 = System.currentTimeMillis();
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);
        Files.createDirectories(classes);
        Files.createDirectories(apk.toAbsolutePath().getParent());
        readFramework();

        // 1. explode each AAR, unpack its jars into --classes
        boolean known = Files.exists(marker); // without it, nothing in --classes is known to be the app's
        for (String f : known ? Files.readAllLines(marker) : List.<String>of()) Files.deleteIfExists(classes.resolve(f)); // a previous run's
        Set<String> unpacked = new TreeSet<>();
        List<Path> exploded = new ArrayList<>();
        for (Path aar : aars) {
            Path dir = work.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unzip(aar, dir);
            exploded.add(dir);
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs")))
                list(dir.resolve("libs")).stream().filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            for (Path jar : jars) if (Files.exists(jar)) unpackJar(jar, classes, unpacked, known);
        }
        Files.write(marker, unpacked);

        // 2. rewrite the AAR resources for aapt 1
        Map<String, String> macros = new HashMap<>();
        for (Path dir : exploded) for (Path f : valuesFiles(dir.resolve("res"))) {
            Matcher m = MACRO.matcher(Files.readString(f, RAW));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path dir : exploded) if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"), macros);

        // 3. the manifest without the android: attributes that framework-res lacks
        Path manifest = apk.toAbsolutePath().getParent().resolve("AndroidManifest.xml");
        String manifestText = dropUnknownAttrs(Files.readString(path("manifest"), RAW));
        Files.writeString(manifest, manifestText, RAW);
        Matcher pm = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\"").matcher(manifestText);
        String appPackage = pm.find() ? pm.group(1) : "";

        // 4. aapt, once
        Path symbols = work.resolve("symbols");
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of(opt.get("aapt").trim().split("\\s+")));
        cmd.addAll(List.of("package", "-f", "-m", "--auto-add-overlay", "--output-text-symbols", symbols.toString(),
                "-M", manifest.toString(), "-I", opt.get("framework"), "-J", gen.toString(), "-F", apk.toString()));
        if (Files.isDirectory(path("res"))) cmd.addAll(List.of("-S", path("res").toString()));
        if (Files.isDirectory(path("assets"))) cmd.addAll(List.of("-A", path("assets").toString()));
        for (Path dir : exploded) if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!out.isBlank()) System.err.print(out); // aapt's warnings, or its errors
        if (p.waitFor() != 0) {
            fail("aapt failed (exit " + p.exitValue() + "): " + String.join(" ", cmd));
        }

        // 5. one R.java per library package, from its R.txt and aapt's symbol table
        int written = writeLibraryRs(exploded, symbols.resolve("R.txt"), appPackage, gen, work.resolve("R-missing.txt"));
        Files.writeString(work.resolve(stampFile), stamp);
        System.out.printf("AarPrep: %d AARs, %d files unpacked, %d library R classes, %d ms%n",
                aars.size(), unpacked.size(), written, System.currentTimeMillis() - t0);
    }

    static Path path(String key) { return Paths.get(opt.get(key)).toAbsolutePath().normalize(); }

    static void fail(String msg) { System.err.println("AarPrep: " + msg); System.exit(1); }

    static List<Path> list(Path dir) throws IOException { try (Stream<Path> s = Files.list(dir)) { return s.collect(Collectors.toList()); } }

    static List<Path> walk(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    /** A hash of the arguments and of the size and mtime of every input file. */
    static String stamp(List<Path> aars) throws Exception {
        StringBuilder sb = new StringBuilder(new TreeMap<>(opt).toString()).append('\n');
        List<Path> inputs = new ArrayList<>(List.of(path("self"), path("manifest"), path("framework")));
        inputs.addAll(aars);
        inputs.addAll(walk(path("res")));
        inputs.addAll(walk(path("assets")));
        for (Path f : inputs) sb.append(f).append(' ').append(Files.exists(f) ? Files.size(f) + " " + Files.getLastModifiedTime(f).toMillis() : "-").append('\n');
        byte[] h = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(h);
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(target); continue; }
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Unpacks a jar's classes and resources, without signatures, manifests, module-info or the app's own files. */
    static void unpackJar(Path jar, Path classes, Set<String> unpacked, boolean known) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)") || n.equals(MARKER)) continue;
                Path target = classes.resolve(n).normalize();
                if (!target.startsWith(classes)) throw new IOException("bad entry " + n + " in " + jar);
                if (known && Files.exists(target) && !unpacked.contains(n)) continue; // the app's own file
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                unpacked.add(n);
            }
        }
    }

    /** Reads framework-res's public attrs, and the names each enum or flag attr accepts, from "aapt dump". */
    static void readFramework() throws Exception {
        List<String> cmd = new ArrayList<>(List.of(opt.get("aapt").trim().split("\\s+")));
        cmd.addAll(List.of("dump", "--values", "resources", opt.get("framework")));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Map<String, String> names = new HashMap<>(); // id -> "type/name"
        Map<String, Set<String>> keys = new HashMap<>(); // attr -> the ids of its bag entries
        Pattern spec = Pattern.compile("spec resource 0x(\\w+) android:(\\w+)/(\\w+): flags=0x(\\w+)");
        Pattern bag = Pattern.compile("^\\s+resource 0x\\w+ android:attr/(\\w+): <bag>"), key = Pattern.compile("^\\s+#\\d+ \\(Key=0x(\\w+)\\): \\(\\w+\\) #(\\w+)");
        String attr = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = spec.matcher(line), b = bag.matcher(line), k = key.matcher(line);
                if (m.find()) {
                    names.put(m.group(1), m.group(2) + "/" + m.group(3));
                    if (m.group(2).equals("attr") && m.group(4).equals("40000000")) knownAndroidAttrs.add(m.group(3));
                } else if (b.find()) attr = b.group(1);
                else if (k.find() && attr != null) {
                    if (!k.group(1).equals("01000000")) { keys.computeIfAbsent(attr, x -> new HashSet<>()).add(k.group(1)); continue; }
                    int format = Integer.parseUnsignedInt(k.group(2), 16); // the attr's formats: 2 string, 8 boolean, 0x30000 enum, flags
                    if ((format & 0x30000) == 0 || (format & 2) != 0) attr = null;
                    else if ((format & 8) != 0) keys.computeIfAbsent(attr, x -> new HashSet<>()).addAll(List.of("true", "false"));
                } else if (!line.contains("Parent=")) attr = null;
            }
        }
        keys.forEach((a, ids) -> attrValues.put(a, ids.stream().map(id -> id.matches("true|false") ? "id/" + id : names.getOrDefault(id, ""))
                .filter(n -> n.startsWith("id/")).map(n -> n.substring(3)).collect(Collectors.toSet()))); // the enum or flag names
        if (p.waitFor() != 0 || knownAndroidAttrs.size() < 1000) fail("cannot read the resources of " + opt.get("framework"));
    }

    /** Drops android:X="..." where framework-res lacks attr X, or lacks all the enum or flag names in the value. */
    static String dropUnknownAttrs(String xml) {
        return ANDROID_ATTR_XML.matcher(xml).replaceAll(m -> {
            String name = m.group(1), value = m.group(2);
            if (!knownAndroidAttrs.contains(name)) return "";
            Set<String> allowed = attrValues.get(name);
            if (allowed == null || !value.matches("[A-Za-z_][\\w|]*")) return Matcher.quoteReplacement(m.group());
            String kept = Arrays.stream(value.split("\\|")).filter(allowed::contains).collect(Collectors.joining("|"));
            return kept.isEmpty() ? "" : Matcher.quoteReplacement(m.group().replace("\"" + value + "\"", "\"" + kept + "\""));
        });
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        return walk(res).stream().filter(f -> f.getParent().getFileName().toString().startsWith("values")
                && f.toString().endsWith(".xml")).collect(Collectors.toList());
    }

    /** Rewrites one AAR res dir from the aapt2 dialect into what aapt 1 accepts (pitfall 7). */
    static void rewriteRes(Path res, Map<String, String> macros) throws IOException {
        for (Path dir : list(res)) {
            Matcher v = VERSION_QUALIFIER.matcher(dir.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) { deleteTree(dir); continue; }
            boolean values = dir.getFileName().toString().startsWith("values");
            for (Path f : walk(dir)) {
                if (!f.toString().endsWith(".xml")) continue;
                String s = Files.readString(f, RAW), t = values ? s : extractInline(f, s, macros);
                t = rewrite(t, values, macros);
                if (!t.equals(s)) Files.writeString(f, t, RAW);
            }
        }
    }

    static String rewrite(String t, boolean values, Map<String, String> macros) {
        if (values) {
            t = MACRO.matcher(t).replaceAll("");
            t = ID_TAG.matcher(t).replaceAll(m -> m.group(1).isEmpty() ? "<item type=\"id\"" : "</item>");
            t = FRACTION_DIMEN.matcher(t).replaceAll("<item type=\"dimen\" format=\"fraction\" $1>$2</item>");
            t = ATTR_TAG.matcher(t).replaceAll(m -> Matcher.quoteReplacement(m.group().contains("name=\"android:")
                    ? m.group().replaceAll("\\s+format=\"[^\"]*\"", "") : m.group()));
            t = STYLEABLE_ATTR.matcher(t).replaceAll(m -> knownAndroidAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
            t = STYLE_ITEM.matcher(t).replaceAll(m -> knownAndroidAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        } else {
            t = t.replace("\"@id/", "\"@+id/");
        }
        t = dropUnknownAttrs(t);
        for (int i = 0; i < 5 && t.contains("@macro/"); i++) // macros may refer to macros
            t = MACRO_REF.matcher(t).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        return t;
    }

    /** Moves each inline {@code <aapt:attr name="X">} resource into its own file NAME__N.xml, referenced as X="@TYPE/NAME__N". */
    static String extractInline(Path f, String t, Map<String, String> macros) throws IOException {
        String name = f.getFileName().toString().replaceFirst("\\.xml$", ""), type = f.getParent().getFileName().toString().split("-")[0];
        List<String> xmlns = XMLNS.matcher(t).results().map(MatchResult::group).filter(x -> !x.startsWith("xmlns:aapt=")).distinct().collect(Collectors.toList());
        for (int n = 0; ; n++) { // innermost first: the content of the matched aapt:attr holds no other
            Matcher m = INLINE.matcher(t);
            if (!m.find()) return t;
            String ref = name + "__" + n, body = m.group(4).trim();
            String decl = xmlns.stream().filter(x -> !body.contains(x.split("=")[0] + "=")).collect(Collectors.joining(" "));
            String inner = body.replaceFirst("^(<[\\w:.-]+)", "$1 " + Matcher.quoteReplacement(decl));
            String file = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + inner + "\n";
            Files.writeString(f.resolveSibling(ref + ".xml"), rewrite(file, false, macros), RAW);
            t = t.substring(0, m.start()) + m.group(1) + " " + m.group(3) + "=\"@" + type + "/" + ref + "\">" + t.substring(m.end());
        }
    }

    /** One symbol of a library R.txt: "int TYPE NAME VALUE" or "int[] styleable NAME { ... }". */
    record Sym(String javaType, String type, String name, String value) {}

    static List<Sym> readRTxt(Path f) throws IOException {
        List<Sym> syms = new ArrayList<>();
        for (String line : Files.readAllLines(f)) {
            String[] p = line.trim().split("\\s+", 4);
            if (p.length == 4) syms.add(new Sym(p[0], p[1], p[2], p[3]));
        }
        return syms;
    }

    static int parseId(String s) { return Integer.parseUnsignedInt(s.trim().replaceFirst("^0x", ""), s.trim().startsWith("0x") ? 16 : 10); }

    /** Writes GEN/PACKAGE/R.java per library package; returns how many were written (pitfall 8). */
    static int writeLibraryRs(List<Path> exploded, Path table, String appPackage, Path gen, Path missingFile) throws IOException {
        Map<String, Integer> ids = new HashMap<>();
        for (Sym s : readRTxt(table)) if (s.javaType().equals("int") && !s.type().equals("styleable")) ids.put(s.type() + "/" + s.name(), parseId(s.value()));
        Map<String, TreeMap<String, Map<String, String>>> packages = new TreeMap<>(); // package -> type -> name -> Java line
        List<String> missing = new ArrayList<>();
        for (Path dir : exploded) {
            Path rtxt = dir.resolve("R.txt"), man = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || !Files.exists(man)) continue;
            List<Sym> syms = readRTxt(rtxt);
            Matcher pm = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\"").matcher(Files.readString(man, RAW));
            if (syms.isEmpty() || !pm.find() || pm.group(1).equals(appPackage)) continue;
            String pkg = pm.group(1);
            TreeMap<String, Map<String, String>> types = packages.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (int i = 0; i < syms.size(); i++) {
                Sym s = syms.get(i);
                Map<String, String> fields = types.computeIfAbsent(s.type(), k -> new LinkedHashMap<>());
                if (s.javaType().equals("int") && !s.type().equals("styleable")) {
                    Integer id = ids.get(s.type() + "/" + s.name());
                    if (id == null) missing.add(pkg + " " + s.type() + " " + s.name());
                    fields.putIfAbsent(s.name(), String.format("public static final int %s = 0x%x;", s.name(), id == null ? 0 : id));
                } else if (s.javaType().equals("int[]")) {
                    // the index constants follow the array; rebuild both from the looked-up attr ids, sorted by id
                    String[] given = s.value().replaceAll("[{}\\s]", "").split(",");
                    List<String[]> attrs = new ArrayList<>(); // {constant name, id}
                    for (; i + 1 < syms.size() && syms.get(i + 1).type().equals("styleable") && syms.get(i + 1).javaType().equals("int")
                            && syms.get(i + 1).name().startsWith(s.name() + "_"); i++) {
                        Sym c = syms.get(i + 1);
                        int idx = Integer.parseInt(c.value()), givenId = idx < given.length && !given[idx].isEmpty() ? parseId(given[idx]) : 0;
                        String attr = c.name().substring(s.name().length() + 1);
                        Integer id = (givenId >>> 24) == 0x01 ? Integer.valueOf(givenId) : ids.get("attr/" + attr);
                        if (id == null) missing.add(pkg + " attr " + attr + " (styleable " + s.name() + ")");
                        attrs.add(new String[] {c.name(), Integer.toString(id == null ? 0 : id)});
                    }
                    attrs.sort(Comparator.comparingLong(a -> Integer.toUnsignedLong(Integer.parseInt(a[1]))));
                    if (fields.containsKey(s.name())) continue; // the first AAR of a shared package wins
                    fields.put(s.name(), "public static final int[] " + s.name() + " = { " + attrs.stream()
                            .map(a -> String.format("0x%x", Integer.parseInt(a[1]))).collect(Collectors.joining(", ")) + " };");
                    for (int k = 0; k < attrs.size(); k++)
                        fields.put(attrs.get(k)[0], "public static final int " + attrs.get(k)[0] + " = " + k + ";");
                }
            }
        }
        for (Map.Entry<String, TreeMap<String, Map<String, String>>> e : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("/* Generated by tools/AarPrep.java from the AAR's R.txt. Do not edit. */\n")
                    .append("package ").append(e.getKey()).append(";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, Map<String, String>> t : e.getValue().entrySet()) {
                sb.append("\n    public static final class ").append(t.getKey()).append(" {\n        private ").append(t.getKey()).append("() {}\n");
                for (String line : t.getValue().values()) sb.append("        ").append(line).append('\n');
                sb.append("    }\n");
            }
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
        Files.write(missingFile, missing);
        return packages.size();
    }
}
