package loaders;

import dalvik.system.DelegateLastClassLoader;

/**
 * Creates a DelegateLastClassLoader for the given dex path and parent loader.
 */
public abstract class DelegateClassLoaderFactory {
    /**
     * The returned loader looks for classes in the given dex path before it asks the parent
     * loader.
     */
    public static DelegateLastClassLoader createDelegateLoader(String classesFileName, ClassLoader parentClassLoader) {
        DelegateLastClassLoader tmp = new DelegateLastClassLoader(classesFileName, parentClassLoader);
        return tmp;
    }
}
