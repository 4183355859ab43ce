/*
 * Keeps one instance per class name in a static map and creates it by reflection on first use,
 * through getInstance or registry. All map access goes through synchronized static methods, so
 * lookup and creation run under one class-wide lock. Subclasses reach the application context from
 * ApplicationManager via the protected constructor, so they need no context argument.
 */
package cc.pelnotra.androidapp.model;

import cc.pelnotra.androidapp.ApplicationManager;

import java.util.HashMap;
import java.util.Map;

public class SingletonModel extends BaseModel{
    /**
     * Raw map from fully qualified class name to its single instance.
     */
    private static Map singletonMap = new HashMap();

    /**
     * The reflective creation in registry calls a subclass's no-arg constructor, which reaches
     * this one.
     */
    protected SingletonModel(){
        super(ApplicationManager.getContext());
    }

    /**
     * When creation fails the name stays unregistered and null is returned, and the next call
     * tries again; callers must cast the result.
     */
    public static synchronized Object getInstance(String className ){
        if(!isRegistred(className)){
            registry(className);
        }

        return singletonMap.get(className);
    }

    public static Object getInstance(Class clazz ){
        return getInstance(clazz.getName() );
    }

    /**
     * InstantiationException, IllegalAccessException and ClassNotFoundException are printed and
     * swallowed, leaving nothing in the map.
     */
    public static synchronized void registry(String className){
        if (!singletonMap.containsKey(className)) {
            Class clazz = null;
            try {
                clazz = Class.forName(className);
                singletonMap.put(className, clazz.newInstance() );
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
    public static synchronized void registry(Class clazz){
        registry(clazz.getName() );
    }

    /**
     * After removal the next getInstance builds a fresh instance, while references already held
     * keep the old object and its state.
     */
    public static synchronized void unRegistry(String className){
        if (singletonMap.containsKey(className) ) {
            singletonMap.remove(className);
        }
    }

    public static synchronized void unRegistry(Class clazz){
        unRegistry(clazz.getName() );
    }

    public static synchronized boolean isRegistred(String className){
        return singletonMap.containsKey(className);
    }

    public static synchronized boolean isRegistred(Class clazz){
        return isRegistred(clazz.getName() );
    }
}
