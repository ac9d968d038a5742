package unnamed;

/**
 * A billing session that can answer from test files instead of the store.
 */
public interface TestFileHandler {

    void setPlayTestFiles(boolean playTestFiles);
}
