/*
 * Redirect response carrying a target URL; the tests show it resolved under the context path, so
 * admin.do becomes /app/admin.do.
 */
package eriq.flamework.model;

/**
 * Method response redirecting to an url of the application
 *
 *
 */
public class ModelRedirect extends ModelMethod {
    private String url;
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
