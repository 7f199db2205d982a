package eriq.flamework.utils;

/**
 * class of final static attribute use in the program
 *
 *
 */
public class Constantes {
        //l'argument maison pour recuperer le nom du dossier contenant les librairies
        public static final String WEBINF_PARAM = "webinfdirectory";
        //l'argument maison pour recuperer le nom du dossier contenant les jar
        public static final String LIB_PARAM = "libdirectory";
        //l'argument maison pour recuperer le nom du jar du framework
        public static final String JAR_PARAM = "jarfile";
        //le donnees a acceder dans l'annotation URLMapping;
        public static final String URLMAPPING_FIELD = "value";
        //l'extension des fichiers binaires;
        public static final String BINARY_EXTENSION = ".class";
        //le type de contenu de cette qui va etre traiter par le servlet
        public static final String MULTIPART_REQCONTENT = "multipart/form-data";
        //le nom du servlet de depart
        public static final String INIT_SERVLET = "InitServlet";
        //Attribut du role du user stocker dans l'attribut session
        public static final String SESSION_ROLEATTRIBUTE="role";
        //donnees a acceder dans l'annotation Authenticate, il faut toujours etre un string[]
        public static final String AUTHENTICATE_FIELD = "value";
        //erreur d'autorisation de l'utilisateur
        public static final int ROLE_NOTPERMITTED = 1 ;
}
