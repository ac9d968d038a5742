package unnamed;

import android.content.Context;

/**
 * Billing over a session, reporting to a listener; the base of IabTestModule, which has no user.
 */
public class IabModule {

    private final IabSession session;

    public IabModule(Context context, IabSession session, IabListener listener) {
        this.session = session;
    }

    /** The session the module works on. */
    public IabSession getHandler() {
        return session;
    }

    /** The base keeps no test files; a subclass whose session can play them passes the flag on. */
    public void setPlayTestFiles(boolean playTestFiles) {
    }
}
