/*
 * Sends class lookups to the external loader first, then to the parent loader given as
 * systemClassLoader, so a class the external loader can supply wins over the parent's copy;
 * SDKCore installs one as the app's class loader.
 */
package com.sy.core.lib.ext;

import android.util.Log;

public class InjectClassLoader extends ClassLoader {

    private ClassLoader externalClassLoader;

    public InjectClassLoader(ClassLoader systemClassLoader, ClassLoader externalClassLoader) {
        super(systemClassLoader);
        this.externalClassLoader = externalClassLoader;
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {

        if(externalClassLoader != null){
            try{
                Class clazz = externalClassLoader.loadClass(name);
                if(clazz != null){
                    return clazz;
                }
            }catch (ClassNotFoundException exception){
                // A miss here is only logged. Control falls through to the parent lookup, which
                // throws ClassNotFoundException itself if the class is missing there too.
                Log.e("sy-sdk-hotfix", "InjectClassLoader 插件类加载器找不到类->" + name + " 错误信息" + exception.getMessage());
            }
        }

        Class systemClass =  super.loadClass(name);
        if (systemClass == null) {
            Log.e("sy-sdk-hotfix", "InjectClassLoader 系统类加载器也没有加载到类->" + name);
        }
        return systemClass;
    }
}
