// Stand-in for the private state of okio.internal.ResourceFileSystem (okio 3.6.0): the class loader whose
// resources it serves and the file system that reads plain directories and jar files.
package standin.okio;

import okio.FileSystem;

public final class ResourceFileSystemState {
    public final ClassLoader classLoader;
    public final FileSystem systemFileSystem;

    public ResourceFileSystemState(ClassLoader classLoader, FileSystem systemFileSystem) {
        this.classLoader = classLoader;
        this.systemFileSystem = systemFileSystem;
    }
}
