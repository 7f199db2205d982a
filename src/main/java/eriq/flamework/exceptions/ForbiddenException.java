/*
 * Checked exception whose message names a code and the refused role; a null role prints as null.
 */
package eriq.flamework.exceptions;

/**
 * Exception thrown when the user role is not permitted for the URL
 *
 *
 */
public class ForbiddenException extends Exception {
    public ForbiddenException(int code, String role) {
        super("Erreur " + code + " : le role " + role + " n'est pas autorise");
    }
}
