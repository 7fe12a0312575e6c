package com.fenreren.tool.heap.dumper;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a model (the VM model or the debug-info reader) from its jars.
 */
final class ModelClassLoader extends URLClassLoader {

  /**
   * Delegation is parent first, as in URLClassLoader, so a class the parent can load is never
   * taken from these jars.
   */
  ModelClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
}
