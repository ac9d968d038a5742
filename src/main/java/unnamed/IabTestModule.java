/*
 * Test variant of IabModule that also passes the play-test-files flag to its handler.
 */
package unnamed;

import android.content.Context;

public class IabTestModule extends IabModule {
    public IabTestModule(Context context, IabSession iab, IabListener listener) {
        super(context, iab, listener);
    }

    @Override
    public void setPlayTestFiles(boolean playTestFiles) {
        // getHandler() must return a TestFileHandler, or the cast below throws ClassCastException.
        super.setPlayTestFiles(playTestFiles);
        ((TestFileHandler) getHandler()).setPlayTestFiles(playTestFiles);
    }
}
