/*
 * Unit tests for URLUtils run against the jar AppJar writes. They check that the scan maps URLs to
 * controller classes, skips classes without the Controller annotation, builds one instance per
 * singleton class, finds a method by its mapping value, and checks roles against Authenticate.
 */
package eriq.flamework.utils;

import static org.junit.jupiter.api.Assertions.*;

import eriq.flamework.annotations.Authenticate;
import eriq.flamework.annotations.URLMapping;
import eriq.flamework.servlet.ServletEntity;
import eriq.flamework.example.CountController;
import eriq.flamework.example.UserController;
import eriq.flamework.testapp.AppJar;

import java.lang.annotation.Annotation;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class URLUtilsTest {
    @Test
    void scanMapsControllersAndSingletons(@TempDir Path dir) throws Exception {
        Class[] classes = URLUtils.getAllClassInJar(AppJar.write(dir.resolve("app.jar")).toString());
        HashMap<String, Class> mapping = URLUtils.getAllDoClass(classes);
        assertEquals(UserController.class, mapping.get("hello.do"));
        assertEquals(CountController.class, mapping.get("count.do"));
        assertFalse(mapping.containsKey("hidden.do"));
        HashMap<Class, Object> singletons = URLUtils.getAllSingletonClass(classes);
        // Only CountController carries the singleton annotation, so it must be the only key.
        assertEquals(Set.of(CountController.class), singletons.keySet());
        assertInstanceOf(CountController.class, singletons.get(CountController.class));
        // The method is looked up by the value of the mapping annotation, so admin.do gives the
        // method admin.
        assertEquals("admin", URLUtils.getMethodAnnotedWith(UserController.class, URLMapping.class,
                Constantes.URLMAPPING_FIELD, "admin.do").getName());
    }

    @Test
    void checkIfAuthorizedFollowsTheAnnotationRoles() throws Exception {
        Annotation auth = UserController.class.getMethod("admin", ServletEntity.class).getAnnotation(Authenticate.class);
        // A method with no annotation lets everyone through, even with no role.
        assertTrue(URLUtils.checkIfAuthorized(null, null));
        assertFalse(URLUtils.checkIfAuthorized(null, auth));
        assertTrue(URLUtils.checkIfAuthorized("admin", auth));
        assertFalse(URLUtils.checkIfAuthorized("user", auth));
    }
}
