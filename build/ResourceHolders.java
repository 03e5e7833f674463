/*
 * Reads the R class source that aapt produced, collects the field names of each nested resource
 * class, then writes one holder class per HOLDER=types argument into OUT_DIR. The first loop
 * builds a map from each resource type to its names in file order. The second loop, for each
 * argument, fixes a type order and merges names so that the first type holding a name supplies it.
 * It then emits a class whose constants point at R.type.name. Arguments are positional: the R.java
 * path, the output directory, then any number of holders.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step run after aapt: writes the resource holder classes (AppStrings, IdResources, ...) as
 * views of the R class that aapt made, so that a resource added to src/main/res is reachable under
 * every holder that names it. Each argument is HOLDER=type1,type2: the holder takes the fields of
 * those R types first, then of every other type, the first type that has a name winning. A string
 * holder takes strings only, so that a string missing from res fails the build instead of showing
 * another resource as text.
 * Usage: java ResourceHolders R.java OUT_DIR HOLDER=types...
 */
public class ResourceHolders {
    public static void main(String[] args) throws IOException {
        // Resource type (the nested class name, such as id or string) to its field names. Linked
        // maps keep R.java's order, which decides both the merge order of the remaining types and
        // the order of the generated constants.
        Map<String, Map<String, String>> types = new LinkedHashMap<>();
        Pattern typeStart = Pattern.compile("public static final class (\\w+) \\{");
        Pattern field = Pattern.compile("public static final int (\\w+)=");
        // Null until the first class header, so int fields above any nested class are ignored.
        Map<String, String> current = null;
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher m = typeStart.matcher(line);
            // A header line starts a fresh name map; a type declared twice keeps only its later
            // map, because put replaces the first.
            if (m.find()) {
                current = new LinkedHashMap<>();
                types.put(m.group(1), current);
                continue;
            }
            m = field.matcher(line);
            if (current != null && m.find()) {
                // Only the key is used later; the value just repeats the name.
                current.put(m.group(1), m.group(1));
            }
        }
        for (int i = 2; i < args.length; i++) {
            String[] parts = args[i].split("=");
            String holder = parts[0];
            // The listed types come first, in the given order: "IdResources=id" starts as [id]. An
            // argument without "=" starts from an empty list and so takes every type.
            List<String> order = new ArrayList<>(List.of(parts.length > 1 ? parts[1].split(",") : new String[0]));
            for (String t : types.keySet()) {
                // Appends each type not yet listed, skipping styleable, and adds nothing when the
                // list names string. So "AppStrings=string" stays [string], while "IdResources=id"
                // grows to id followed by every other type of R.java except styleable.
                if (!order.contains(t) && !t.equals("styleable") && !order.contains("string")) {
                    order.add(t);
                }
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (String t : order) {
                // A listed type that R.java does not declare yields null and adds no fields.
                Map<String, String> names = types.get(t);
                if (names != null) {
                    // putIfAbsent makes the first type in the order win: with order [id, string],
                    // a name present in both becomes R.id.name.
                    names.keySet().forEach(n -> fields.putIfAbsent(n, "R." + t + "." + n));
                }
            }
            String simple = holder.substring(holder.lastIndexOf('.') + 1);
            // A holder given with a dot is split into package and simple name. A bare name falls
            // into the fixed default package, which is also the package named by the generated
            // import of R.
            String holderPkg = holder.contains(".") ? holder.substring(0, holder.lastIndexOf('.')) : "com.dorsanex";
            StringBuilder out = new StringBuilder("package " + holderPkg + ";\n\nimport com.dorsanex.R;\n\n");
            out.append("/** Generated from R by build/ResourceHolders.java. */\npublic class ").append(simple).append(" {\n");
            fields.forEach((n, ref) -> out.append("    public static final int ").append(n).append(" = ").append(ref).append(";\n"));
            out.append("}\n");
            // The file goes under OUT_DIR in the package's directories, so a.b.Holder becomes
            // OUT_DIR/a/b/Holder.java. createDirectories does nothing when the directories exist,
            // and writeString replaces any earlier file.
            Path file = Path.of(args[1], holderPkg.replace('.', '/'), simple + ".java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        }
    }
}
