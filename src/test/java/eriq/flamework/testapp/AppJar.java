/*
 * Builds a jar of the chosen classes by copying each compiled .class file from its class loader
 * under its package path, the layout the scan reads in WEB-INF/lib. Hidden is included so tests
 * can check that it is skipped.
 */
package eriq.flamework.testapp;

import eriq.flamework.example.CountController;
import eriq.flamework.example.UserController;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes the example's controllers and the test ones into a jar, as a web app ships them in WEB-INF/lib
 */
public class AppJar {
    public static Path write(Path jar) throws Exception {
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Class<?> c : new Class<?>[]{UserController.class, CountController.class, PlainController.class, Hidden.class}) {
                // For example, a.b.C becomes the entry a/b/C.class.
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
                    in.transferTo(out);
                }
            }
        }
        return jar;
    }
}
