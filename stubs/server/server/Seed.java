// Replacement server for the app's real server, which cannot be had: reads the seed data file.
// Line format: type|field1|field2|...   ('#' starts a comment line; blank lines ignored; fields trimmed;
// a literal \n inside a field becomes a line break). Rows are padded to 16 fields with "".
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public final class Seed {
    private static final List<String[]> lines = new ArrayList<>();

    static void load() {
        lines.clear();
        Path p = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.txt"));
        try {
            for (String l : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                l = l.trim();
                if (l.isEmpty() || l.startsWith("#")) continue;
                String[] f = Arrays.copyOf(l.split("\\|", -1), 17);
                for (int i = 0; i < f.length; i++) f[i] = f[i] == null ? "" : f[i].trim().replace("\\n", "\n");
                lines.add(f);
            }
        } catch (IOException e) {
            System.err.println("stub server: seed file not readable: " + p.toAbsolutePath() + " (" + e + ")");
        }
    }

    /** The rows of one type, without the type field: rows("company") of "company|1001|name" gives {"1001","name",...}. */
    public static List<String[]> rows(String type) {
        List<String[]> out = new ArrayList<>();
        for (String[] f : lines) if (f[0].equals(type)) out.add(Arrays.copyOfRange(f, 1, f.length));
        return out;
    }
}
