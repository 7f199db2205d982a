/*
 * Result a controller method returns: after the call FrontServlet either invalidates the session
 * or applies the removals and additions held in its SessionEntity.
 */
package eriq.flamework.model;

import eriq.flamework.servlet.SessionEntity;

/**
 * In charge of providing structural format for method response
 *
 *
 */
public class ModelMethod {
    private boolean toInvalidate;
    private SessionEntity sessionEntity;
    /**
     * Defaults keep the session alive with nothing to change.
     */
    public ModelMethod() {
        this.setToInvalidate(false);
        this.setSessionEntity(new SessionEntity());
    }
    public boolean isToInvalidate() {
        return toInvalidate;
    }
    public void setToInvalidate(boolean toInvalidate) {
        this.toInvalidate = toInvalidate;
    }
    public SessionEntity getSessionEntity() {
        return sessionEntity;
    }
    private void setSessionEntity(SessionEntity sessionEntity) {
        this.sessionEntity = sessionEntity;
    }
}
