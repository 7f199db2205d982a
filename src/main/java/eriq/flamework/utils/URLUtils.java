/*
 * Reflection helpers for FrontServlet. init calls getAllClassInJar once and feeds the resulting
 * array to getAllDoClass and getAllSingletonClass. getMethodAnnotedWith and checkIfAuthorized run
 * on every request to find the mapped method and test the session role.
 */
package eriq.flamework.utils;

import eriq.flamework.annotations.Controller;
import eriq.flamework.annotations.Singleton;
import eriq.flamework.annotations.URLMapping;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * class that contain utilities for servlet initialization code clarification
 *
 *
 */

public class URLUtils {
    public static Class[] getAllClassInJar(String jarPath) throws IOException, ClassNotFoundException{
        File jarFile=new File(jarPath);
        JarFile jar=new JarFile(jarFile);
        LinkedList<Class> liste=new LinkedList<Class>();
        try{
            Enumeration<JarEntry> entries=jar.entries();
            while ( entries.hasMoreElements() )
            {
                JarEntry entry = entries.nextElement();
                String realName=entry.getRealName();
                // Only compiled class entries are loaded.
                if(!realName.endsWith(Constantes.BINARY_EXTENSION)){
                    continue;
                }
                // "a/b/C.class" becomes "a.b.C"; cutting at the original length still works
                // because each slash becomes one dot.
                String fullName=realName.replaceAll("/",".").substring(0, realName.length()-Constantes.BINARY_EXTENSION.length());
                ClassLoader loader=Thread.currentThread().getContextClassLoader();
                // Uses the web application's context loader; one class failing to load aborts the
                // whole scan.
                liste.add(loader.loadClass(fullName));
            }
            Class[] classes=new Class[liste.size()];
            for(int i=0;i<classes.length;i++){
                classes[i]=liste.get(i);
            }
            return classes;
        }
        finally{
            jar.close();
        }

    }
    public static HashMap<String, Class> getAllDoClass(Class[] classes) throws Exception{
        HashMap<String, Class> doClass=new HashMap<String, Class>();
        for(Class c:classes){
            Annotation controllerAnnote=c.getAnnotation(Controller.class);
            if(controllerAnnote!=null){
                // Only methods declared by the controller itself are mapped, not inherited ones.
                Method[] methods=c.getDeclaredMethods();
                for(Method m:methods){
                    Annotation annote=m.getAnnotation(URLMapping.class);
                    if(annote!=null){
                        // When two methods share a value, the one met last in the scan wins.
                        doClass.put(annote.annotationType().getMethod(Constantes.URLMAPPING_FIELD).invoke(annote).toString(), c);
                    }
                }
            }
        }
        return doClass;
    }
    public static HashMap<Class, Object> getAllSingletonClass(Class[] classes) throws Exception{
        HashMap<Class, Object> liste=new HashMap<Class, Object>();
        for(Class c: classes){
            // Singleton is inherited, so a subclass of an annotated class counts too; no
            // Controller tag is required.
            Annotation annote=c.getAnnotation(Singleton.class);
            if(annote!=null){
                // Built once with the public no-argument constructor; a failure aborts
                // initialization.
                liste.put(c, c.getConstructor().newInstance());
            }
        }
        return liste;
    }

    public static Method getMethodAnnotedWith(Class doClass, Class annoteType, String annoteField, String value) throws Exception{
        Method[] methods=doClass.getDeclaredMethods();
        for(Method m:methods){
            Annotation annote=m.getAnnotation(annoteType);
            if(annote!=null){
                String annoteValue=annote.annotationType().getMethod(annoteField).invoke(annote).toString();
                // Returns the first matching declared method, or null when none matches.
                if (annoteValue.equals(value)){                    
                    return m;
                }
            }
        }
        return null;
    }

    public static boolean checkIfAuthorized(Object role, Annotation authAnnote) throws Exception{
        if(authAnnote==null){
            return true;
        }
        // A protected method refuses a session without a role.
        if(role==null){
            return false;
        }
        String nomRole=role.toString();
        // With Authenticate({"admin","user"}), role "user" passes and "guest" fails; an empty
        // array admits nobody.
        String[] permitted=(String[]) authAnnote.annotationType().getMethod(Constantes.AUTHENTICATE_FIELD).invoke(authAnnote);
        for(String permittedRole:permitted){
            if (nomRole.equals(permittedRole)){
                return true;
            }
        }
        return false;
    }
}
