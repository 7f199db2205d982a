/*
 * Carries a mapping but no Controller annotation; the tests expect hidden.do to be left unrouted.
 */
package eriq.flamework.testapp;

import eriq.flamework.annotations.URLMapping;

/**
 * Mapped method in a class without Controller: the scan leaves it out
 */
public class Hidden {
    @URLMapping("hidden.do")
    public void hidden() {
    }
}
