/*
 * Holds an object only weakly, so the holder does not keep it alive; base() returns it, or null
 * after collection.
 */
package cn.jj.sdkcomtools.utils;

import java.lang.ref.WeakReference;

public class SimpleInnerClazz<T>
{
    private WeakReference<T> base;
    
    public SimpleInnerClazz(T obj)
    {
        base = new WeakReference<T>(obj);
    }
    
    public T base()
    {
        return base.get();
    }
    
}
