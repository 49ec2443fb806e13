/*
 * Tries each loader in the list in order and returns the first class found, falling back to the
 * parent loader only when every entry misses, so earlier entries win over later ones and over the
 * parent.
 */
package com.sy.core.lib.ext;

import android.util.Log;

import java.util.List;

public class MultiDexClassLoader extends ClassLoader {

    private List<ClassLoader> dexClassLoaders;

    public MultiDexClassLoader(ClassLoader parent, List<ClassLoader> dexClassLoaders) {
        super(parent);
        this.dexClassLoaders = dexClassLoaders;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {

        // An empty list goes straight to the parent lookup, and a null list throws
        // NullPointerException here.
        for (ClassLoader loader : dexClassLoaders) {
            try {
                Class clazz = loader.loadClass(name);
                if(clazz != null){
                    return clazz;
                }
            } catch (ClassNotFoundException e) {
                // A miss in one loader is silent, and the next loader is tried.
                continue;
            }
        }
        Class systemClass = super.loadClass(name);
        if (systemClass == null) {
            Log.e("sy-sdk-hotfix", "MultiDexClassLoader 系统类加载器也没有加载到类->" + name);
        }
        return systemClass;
    }
}
